/*
 * Carries a red packet in chat as a stored, unread-counted message, holding a description, an
 * optional extra string, an amount and the sender's UserInfo. It converts to and from UTF-8 JSON
 * under the keys "desc", "amount", "extra" and "user", and to and from a Parcel, in a fixed field
 * order.
 */
package com.calnotix.astraea.im;

import android.os.Parcel;

import io.rong.common.ParcelUtils;
import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

@MessageTag(value = "Astraea: RedEnvelopeMsg", flag = 3)
public class RedPacketMessage
        extends MessageContent {
    public static final Creator<RedPacketMessage> CREATOR = new Creator<RedPacketMessage>() {
        @Override
        public RedPacketMessage createFromParcel(Parcel parcel) {
            return new RedPacketMessage(parcel);
        }

        @Override
        public RedPacketMessage[] newArray(int i) {
            return new RedPacketMessage[i];
        }
    };
    public String desc;
    public String extra;
    /**
     * The amount is written and read as a long in both JSON and the Parcel. It is 0 when the key
     * is absent.
     */
    public long amount;

    /**
     * extra stays null here. Because org.json drops keys with null values, encode then leaves
     * "extra" out, and the decoder keeps the field null.
     */
    public RedPacketMessage(String desc, long amount) {
        this.desc = desc;
        this.amount = amount;
    }

    /**
     * Only the keys present are applied, so for example {"desc":"hi"} gives desc "hi", extra null
     * and amount 0.
     */
    public RedPacketMessage(byte[] data) {
        String jsonStr = null;
        try {
            jsonStr = new String(data, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        try {
            JSONObject jsonObj = new JSONObject(jsonStr);
            if (jsonObj.has("desc")) {
                desc = jsonObj.optString("desc");
            }
            if (jsonObj.has("extra")) {
                extra = jsonObj.optString("extra");
            }
            if (jsonObj.has("amount")) {
                amount = jsonObj.optLong("amount");
            }
            if (jsonObj.has("user")) {
                setUserInfo(parseJsonToUserInfo(jsonObj.optJSONObject("user")));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public byte[] encode() {

        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("desc", this.desc);
            jsonObj.put("amount", this.amount);
            jsonObj.put("extra", this.extra);
            jsonObj.put("user", getJSONUserInfo());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            return jsonObj.toString().getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * The read order (desc, extra, amount, user info) must mirror writeToParcel, or later fields
     * are read from the wrong positions.
     */
    public RedPacketMessage(Parcel in) {
        desc = ParcelUtils.readFromParcel(in);
        extra = ParcelUtils.readFromParcel(in);
        amount = ParcelUtils.readLongFromParcel(in);

        setUserInfo(ParcelUtils.readFromParcel(in, UserInfo.class));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        ParcelUtils.writeToParcel(dest, desc);
        ParcelUtils.writeToParcel(dest, extra);
        ParcelUtils.writeToParcel(dest, amount);
        ParcelUtils.writeToParcel(dest, getUserInfo());
    }
}
