/*
 * Carries a shared video in chat as a stored, unread-counted message, holding its URL, cover,
 * size, duration and the sender's UserInfo. It is built from a VideoBean when sending. It converts
 * to and from UTF-8 JSON under the keys "video_url", "cover", "size", "duration" and "user", and
 * to and from a Parcel, whose field order must match on both sides.
 */
package com.calnotix.astraea.im;

import android.os.Parcel;

import com.calnotix.astraea.model.entity.VideoBean;

import io.rong.common.ParcelUtils;
import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

@MessageTag(value = "Astraea: VideoMsg", flag = 3)
public class VideoMessage
        extends MessageContent {
    public static final Creator<VideoMessage> CREATOR = new Creator<VideoMessage>() {
        @Override
        public VideoMessage createFromParcel(Parcel parcel) {
            return new VideoMessage(parcel);
        }

        @Override
        public VideoMessage[] newArray(int i) {
            return new VideoMessage[i];
        }
    };
    public String video_url;
    public String cover;
    public long size;
    public int duration;

    /**
     * Copies the four media fields from the bean. The sender's UserInfo is not set here.
     */
    public VideoMessage(VideoBean bean) {
        video_url = bean.video_url;
        cover = bean.cover;
        size = bean.size;
        duration = bean.duration;
    }

    /**
     * Decodes the JSON that encode produced. Missing keys leave the strings null, size and
     * duration 0, and the user info unset.
     */
    public VideoMessage(byte[] data) {
        super(data);
        String jsonStr = null;
        try {
            jsonStr = new String(data, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        try {
            JSONObject jsonObj = new JSONObject(jsonStr);
            if (jsonObj.has("video_url")) {
                video_url = jsonObj.optString("video_url");
            }
            if (jsonObj.has("cover")) {
                cover = jsonObj.optString("cover");
            }
            if (jsonObj.has("size")) {
                size = jsonObj.optLong("size");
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

        // A null video_url or cover is dropped from the JSON by org.json rather than being written
        // as null.
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("video_url", this.video_url);
            jsonObj.put("cover", this.cover);
            jsonObj.put("size", this.size);
            jsonObj.put("duration", this.duration);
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
     * Reads the fields in the order writeToParcel wrote them: video_url, cover, size as a long,
     * duration as an int, then the user info.
     */
    public VideoMessage(Parcel in) {
        video_url = ParcelUtils.readFromParcel(in);
        cover = ParcelUtils.readFromParcel(in);
        size = ParcelUtils.readLongFromParcel(in);
        duration = ParcelUtils.readIntFromParcel(in);

        setUserInfo(ParcelUtils.readFromParcel(in, UserInfo.class));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        ParcelUtils.writeToParcel(dest, video_url);
        ParcelUtils.writeToParcel(dest, cover);
        ParcelUtils.writeToParcel(dest, size);
        ParcelUtils.writeToParcel(dest, duration);
        ParcelUtils.writeToParcel(dest, getUserInfo());
    }
}
