/*
 * Records the outcome of a video call as a stored, unread-counted chat message, with a result
 * code, a duration and the sender's UserInfo. It converts to and from UTF-8 JSON under the keys
 * "code", "duration" and "user", and to and from a Parcel. CallMessageProvider renders it in the
 * conversation list.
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

@MessageTag(value = "Astraea: CallMsg", flag = 3)
public class CallMessage
        extends MessageContent {
    public static final Creator<CallMessage> CREATOR = new Creator<CallMessage>() {
        @Override
        public CallMessage createFromParcel(Parcel parcel) {
            return new CallMessage(parcel);
        }

        @Override
        public CallMessage[] newArray(int i) {
            return new CallMessage[i];
        }
    };
    /**
     * These are the values expected in code. CallMessageProvider shows a different label for each
     * one, depending on which side sent the message.
     */
    public  final static int CANCEL_BY_CALLER = 1000;
    public  final static int REFUSE = 1001;
    public  final static int CALL_END = 1002;
    public  final static int TIME_OUT = 1003;

    public int code;
    /**
     * CallMessageProvider multiplies this by 1000 before formatting it, so the value is in
     * seconds.
     */
    public long duration;

    public CallMessage(int code, long duration) {
        this.code = code;
        this.duration = duration;
    }

    /**
     * Keys that are absent leave code and duration at 0 and the user info unset.
     */
    public CallMessage(byte[] data) {
        String jsonStr = null;
        try {
            jsonStr = new String(data, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        try {
            JSONObject jsonObj = new JSONObject(jsonStr);
            if (jsonObj.has("code")) {
                code = jsonObj.optInt("code");
            }
            if (jsonObj.has("duration")) {
                duration = jsonObj.optInt("duration");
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
            jsonObj.put("code", code);
            jsonObj.put("duration", duration);
            // Stores the sender's UserInfo under "user", which the byte[] constructor reads back
            // through parseJsonToUserInfo.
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
     * The read order (code, duration, user info) must mirror writeToParcel.
     */
    public CallMessage(Parcel in) {
        code = ParcelUtils.readIntFromParcel(in);
        duration = ParcelUtils.readLongFromParcel(in);
        setUserInfo(ParcelUtils.readFromParcel(in, UserInfo.class));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        ParcelUtils.writeToParcel(dest, code);
        ParcelUtils.writeToParcel(dest, duration);
        ParcelUtils.writeToParcel(dest, getUserInfo());
    }
}
