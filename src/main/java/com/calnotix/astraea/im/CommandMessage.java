/*
 * Defines a custom instant-messaging message content that carries four strings: code, channel,
 * account and details. For sending, encode turns the fields into a UTF-8 JSON object, and the
 * byte-array constructor reads them back from that form. For passing between Android components,
 * writeToParcel and readFromParcel use a fixed field order, and CREATOR rebuilds instances through
 * readFromParcel. The MessageTag annotation registers the class with the messaging library under
 * its type name.
 */
package com.calnotix.astraea.im;

import android.os.Parcel;
import android.os.Parcelable;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

import com.teldalin.astraealib.util.JsonUtils;

import org.json.JSONObject;

@MessageTag(value = "Astraea: CommandMessage", flag = 0)
public class CommandMessage extends MessageContent {

    /**
     * Each public field maps to a JSON key of the same name in encode and in the byte constructor;
     * a key missing from incoming JSON decodes as an empty string, because optString returns ""
     * for it.
     */
    public String code;
    public String channel;
    public String account;
    public String details;

    /**
     * Android uses this to rebuild a message from a Parcel: it creates an empty instance and lets
     * readFromParcel fill the fields in parcel order.
     */
    public static final Parcelable.Creator<CommandMessage> CREATOR=new Parcelable.Creator<CommandMessage>() {

        @Override
        public CommandMessage createFromParcel(Parcel source) {
            return parseFromParcel(source);
        }

        @Override
        public CommandMessage[] newArray(int size) {
            return newMessageArray(size);
        }

        public CommandMessage parseFromParcel(Parcel source) {
            CommandMessage message = new CommandMessage();
            message.readFromParcel(source);
            return message;
        }


        public CommandMessage[] newMessageArray(int size) {
            return new CommandMessage[size];
        }
    };

    public CommandMessage() {
    }

    /**
     * If the bytes are not valid JSON, the exception is printed and all four fields stay null; the
     * object is still built.
     */
    public CommandMessage(byte[] data) {
        super(data);
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(new String(data, "UTF-8"));
            this.code = jsonObject.optString("code");
            this.channel=jsonObject.optString("channel");
            this.account=jsonObject.optString("account");
            this.details=jsonObject.optString("details");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public CommandMessage(String code,String channel,String account,String details){
        this.code=code;
        this.channel=channel;
        this.account=account;
        this.details=details;
    }

    /**
     * org.json's put removes a key when the value is null, so a null field is left out of the
     * payload and decodes as "" on the other side. For example, details == null gives
     * {"code":…,"channel":…,"account":…} with no details key. On any exception this returns null.
     */
    public byte[] encode() {
        byte[] data = null;
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("code", code);
            jsonObject.put("channel", channel);
            jsonObject.put("account", account);
            jsonObject.put("details", details);
            data = jsonObject.toString().getBytes("UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return data;
    }

    public int describeContents() {
        return 0;
    }

    /**
     * Parcel order is code, account, channel, details, which is not the JSON key order;
     * readFromParcel must read in exactly this order or values land in the wrong fields.
     */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.code);
        dest.writeString(this.account);
        dest.writeString(this.channel);
        dest.writeString(this.details);
    }

    public String toString(){
        return JsonUtils.toJson(this);
    }

    /**
     * Mirrors writeToParcel's order field for field; change both together.
     */
    public void readFromParcel(Parcel source) {
        this.code =source.readString();
        this.account=source.readString();
        this.channel=source.readString();
        this.details=source.readString();
    }
}
