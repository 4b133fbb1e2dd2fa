/*
 * Carries call-control signals between users as a custom IM message that is serialized in two
 * ways: encode and the byte[] constructor turn it into and out of UTF-8 JSON for the wire, and
 * writeToParcel with the Parcel constructor move it between Android components. Each outgoing
 * message carries a numeric code from the constants below, plus channel_key and channel_name and,
 * when present, a nested income_user object and a nested gift object. The private helpers build
 * and read those nested objects, and their key names must stay in step with each other. Decoding
 * fills only the fields whose keys are present, so absent ones stay at their Java defaults.
 */
package com.calnotix.astraea.im;

import android.os.Parcel;

import com.calnotix.astraea.model.entity.CommandInfo;
import com.calnotix.astraea.model.entity.GiftInfo;

import io.rong.common.ParcelUtils;
import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Flag 0 is MessageTag.NONE in this SDK, so these command messages are neither stored in local
 * history nor counted as unread.
 */
@MessageTag(value = "Astraea: CommandMsg", flag = 0)
public class AstraeaCommandMessage extends MessageContent {
    /**
     * Android uses CREATOR to rebuild instances from a Parcel, and it delegates to the Parcel
     * constructor at the end of the class.
     */
    public static final Creator<AstraeaCommandMessage> CREATOR = new Creator<AstraeaCommandMessage>() {

        @Override
        public AstraeaCommandMessage createFromParcel(Parcel source) {
            return new AstraeaCommandMessage(source);
        }

        @Override
        public AstraeaCommandMessage[] newArray(int size) {
            return new AstraeaCommandMessage[size];
        }
    };
    /**
     * 心跳包
     */
    public final static int HEART_BEAT = 100;

    /**
     * 开启视频
     */
    public final static int START_VIDEO = 102;

    /**
     * 对方挂断
     */
    public final static int CALL_END_BY_PEER = 103;
    /**
     * 服务器挂断
     */
    public final static int CALL_END_BY_SERVER = 104;

    /**
     * 拒绝通话
     */
    public final static int REFUSE_CALL = 105;
    /**
     * 等待时间过长
     */
    public final static int WAIT_TOO_LONG = 106;

    /**
     * 接受视频邀请
     */
    public final static int ACCEPT_CALL = 10001;

    /**
     * 视频邀请
     */
    public final static int VIDEO_CALL = 101;

    /**
     * 视频占线
     */
    public final static int CALL_BUSY = 10003;
    /**
     * 赠送礼物
     */
    public final static int SEND_GIFT = 10004;

    /**
     * 关闭视频画面
     */
    public final static int MUTE_VIDEO = 10005;

    /**
     * 开启视频画面
     */
    public final static int ENABLE_VIDEO = 10006;
    /**
     * Holds one of the constants above. The decoder reads it with optInt, so a non-numeric value
     * decodes as 0, and a missing key also leaves it at 0.
     */
    public int code;
    public String channel_key;
    public String channel_name;
    /**
     * Both nested objects may be null. encode writes them only when they are set, and the decoder
     * leaves them null when their keys are absent.
     */
    public CommandInfo income_user;
    public GiftInfo gift;

    public AstraeaCommandMessage() {
    }

    /**
     * Sets only the code, so channel_key, channel_name, income_user and gift stay null until the
     * caller assigns them.
     */
    public AstraeaCommandMessage(int code) {
        this.code = code;
    }

    @Override
    public byte[] encode() {
        // org.json drops a key whose value is null, so an unset channel_key or channel_name is
        // left out of the JSON instead of being written as null. If put throws, the keys added so
        // far are still serialized below.
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("code", this.code);
            jsonObj.put("channel_key", channel_key);
            jsonObj.put("channel_name", channel_name);
            if (income_user != null) {
                JSONObject commandInfoJsonObj = getCommandinfoJsonObj(income_user);
                jsonObj.put("income_user", commandInfoJsonObj);
            }
            if (gift != null) {
                jsonObj.put("gift", getGiftJsonObj(gift));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            return jsonObj.toString().getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // Reached only if the platform does not support UTF-8.
        return null;
    }

    /**
     * Key names must match parseGiftJson. price and count are written as numbers and read back
     * with optLong and optInt.
     */
    private JSONObject getGiftJsonObj(GiftInfo gift) {
        JSONObject giftJsonObj = new JSONObject();
        try {
            giftJsonObj.put("giftNo", gift.giftNo);
            giftJsonObj.put("price", gift.price);
            giftJsonObj.put("gift", gift.gift);
            giftJsonObj.put("count", gift.count);
            giftJsonObj.put("href", gift.href);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return giftJsonObj;
    }

    /**
     * Key names must match parseCommandInfoJson. role_id and gender are written as numbers because
     * the reader uses optInt.
     */
    private JSONObject getCommandinfoJsonObj(CommandInfo income_user) {
        JSONObject commandInfoJsonObj = new JSONObject();
        try {
            commandInfoJsonObj.put("user_id", income_user.user_id);
            commandInfoJsonObj.put("user_no", income_user.user_no);
            commandInfoJsonObj.put("avatar", income_user.avatar);
            commandInfoJsonObj.put("nickname", income_user.nickname);
            commandInfoJsonObj.put("role_id", income_user.role_id);
            commandInfoJsonObj.put("gender", income_user.gender);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return commandInfoJsonObj;
    }

    /**
     * Decodes the JSON written by encode. For example, {"code":104,"channel_name":"x"} gives code
     * 104 and channel_name "x", while channel_key, income_user and gift stay null.
     */
    public AstraeaCommandMessage(byte[] data) {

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
            if (jsonObj.has("channel_key")) {
                channel_key = jsonObj.optString("channel_key");
            }
            if (jsonObj.has("channel_name")) {
                channel_name = jsonObj.optString("channel_name");
            }
            if (jsonObj.has("income_user")) {
                // getJSONObject throws when income_user is not a JSON object. The catch below then
                // ends parsing, so a gift that follows is not read.
                income_user = parseCommandInfoJson(jsonObj.getJSONObject("income_user"));
            }
            if (jsonObj.has("gift")) {
                gift = parseGiftJson(jsonObj.getJSONObject("gift"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private GiftInfo parseGiftJson(JSONObject jsonObject) {
        GiftInfo giftInfo = new GiftInfo();
        giftInfo.giftNo = jsonObject.optString("giftNo");
        giftInfo.price = jsonObject.optLong("price");
        giftInfo.gift = jsonObject.optString("gift");
        giftInfo.href = jsonObject.optString("href");
        giftInfo.count = jsonObject.optInt("count");
        return giftInfo;
    }

    /**
     * Keys missing inside income_user come back as "" for strings and 0 for ints, not null.
     */
    private CommandInfo parseCommandInfoJson(JSONObject jsonObject) {
        CommandInfo commandInfo = new CommandInfo();
        commandInfo.user_id = jsonObject.optString("user_id");
        commandInfo.user_no = jsonObject.optString("user_no");
        commandInfo.avatar = jsonObject.optString("avatar");
        commandInfo.nickname = jsonObject.optString("nickname");
        commandInfo.role_id = jsonObject.optInt("role_id");
        commandInfo.gender = jsonObject.optInt("gender");
        return commandInfo;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order here must match the read order in the Parcel constructor. Reordering one
     * side without the other shifts every later field.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        ParcelUtils.writeToParcel(dest, code);
        ParcelUtils.writeToParcel(dest, channel_key);
        ParcelUtils.writeToParcel(dest, channel_name);
        ParcelUtils.writeToParcel(dest, income_user);
        ParcelUtils.writeToParcel(dest, gift);

    }

    /**
     * Reads the fields back in the exact order writeToParcel wrote them: code, channel_key,
     * channel_name, income_user, gift.
     */
    public AstraeaCommandMessage(Parcel in) {
        this.code = ParcelUtils.readIntFromParcel(in);
        this.channel_key = ParcelUtils.readFromParcel(in);
        this.channel_name = ParcelUtils.readFromParcel(in);
        this.income_user = ParcelUtils.readFromParcel(in, CommandInfo.class);
        this.gift = ParcelUtils.readFromParcel(in, GiftInfo.class);
    }

}
