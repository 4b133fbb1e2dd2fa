/*
 * Defines a custom instant-messaging message content holding a single msg string. encode sends it
 * as UTF-8 JSON with one "msg" key, and the byte-array constructor reads it back. Parcel transport
 * goes through ParcelUtils, and CREATOR rebuilds instances with the Parcel constructor.
 */
package com.calnotix.astraea.im;

import android.os.Parcel;
import android.os.Parcelable;

import io.rong.common.ParcelUtils;
import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

import org.json.JSONObject;

@MessageTag(value = "Astraea: NotificationMessage", flag = 1)
public class NotificationMessage extends MessageContent {

    public String msg;

    public static final Parcelable.Creator<NotificationMessage> CREATOR = new Parcelable.Creator<NotificationMessage>() {

        @Override
        public NotificationMessage createFromParcel(Parcel source) {
            return parseFromParcel(source);
        }

        @Override
        public NotificationMessage[] newArray(int size) {
            return newMessageArray(size);
        }

        public NotificationMessage parseFromParcel(Parcel source) {
            return new NotificationMessage(source);
        }

        public NotificationMessage[] newMessageArray(int size) {
            return new NotificationMessage[size];
        }
    };

    public NotificationMessage() {
    }

    /**
     * On bytes that are not valid JSON, the exception is printed and msg stays null; a missing key
     * gives "".
     */
    public NotificationMessage(byte[] data) {
        super(data);
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(new String(data, "UTF-8"));
            this.msg = jsonObject.optString("msg");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public NotificationMessage(String msg) {
        this.msg = msg;
    }

    /**
     * A null msg is dropped by put, so the payload is {} and decodes as "". On any exception this
     * returns null.
     */
    public byte[] encode() {
        byte[] data = null;
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("msg", msg);
            data = jsonObject.toString().getBytes("UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return data;
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        ParcelUtils.writeToParcel(dest, msg);
    }

    /**
     * Reads the single value that writeToParcel stores; the two must stay paired.
     */
    public NotificationMessage(Parcel in) {
        msg= ParcelUtils.readFromParcel(in);
    }

}
