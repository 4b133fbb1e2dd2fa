/*
 * Describes a feed post with text, optional image, video and audio parts, its author, price and
 * pay state, like and comment counts, and rewards. It moves between Android components as a
 * Parcel, with writeToParcel and the protected Parcel constructor sharing one field order, and can
 * be filled through setters that return this for chaining. As a MultiItemEntity it reports a list
 * item type, choosing the video layout only when a video URL is present.
 */
package com.calnotix.astraea.model.entity;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.teldalin.astraealib.adapter.entity.MultiItemEntity;

public class MomentInfo implements Parcelable, MultiItemEntity {
    /**
     * Item types returned by getItemType; STYLE_NORMAL is the fallback for every post without a
     * usable video URL.
     */
    public static final int STYLE_NORMAL = 0;
    public static final int STYLE_VIDEO = 1;

    /**
     * moment_id : 动态id
     * user_id : 用户id
     * user : object,用户信息
     * content : 动态文字内容
     * images : 图片
     * video : 视频
     * status : 支付状态
     * price : 付费内容价格
     * create_time : 时间戳
     * target_time : 目标时间戳
     * product_id : 支付接口用,产品ID
     * like_count : 点赞数量
     * comment_count : 评论数量
     * reward : 打赏的金钥的数量
     * like_status : 0：未点赞 1：已点赞
     * pay : 支付状态
     */
    public AudioBean audio;
    public String moment_id;
    public String user_id;
    public String content;
    public ImageBean images;
    public VideoBean video;
    public UserInfo user;
    public long price;
    public int status;
    public long create_time;
    public long target_time;
    public String product_id;
    public int like_count;
    public int comment_count;
    public long reward;
    public long reward_money;
    public int like_status;
    public int pay;

    public MomentInfo() {
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.moment_id);
        dest.writeString(this.user_id);
        dest.writeString(this.content);
        // Nested parts are written as Parcelables in the order images, video, audio, user, even
        // though audio is declared first; the constructor below reads them in this same order,
        // each with its own class's loader.
        dest.writeParcelable(this.images, flags);
        dest.writeParcelable(this.video, flags);
        dest.writeParcelable(this.audio, flags);
        dest.writeParcelable(this.user, flags);
        // Scalar fields follow the nested parts; each long or int here is matched by a readLong or
        // readInt at the same position below, so adding a field means adding it at the same place
        // on both sides.
        dest.writeLong(this.price);
        dest.writeInt(this.status);
        dest.writeLong(this.create_time);
        dest.writeLong(this.target_time);
        dest.writeString(this.product_id);
        dest.writeInt(this.like_count);
        dest.writeInt(this.comment_count);
        dest.writeLong(this.reward);
        dest.writeLong(this.reward_money);
        dest.writeInt(this.like_status);
        dest.writeInt(this.pay);
    }

    protected MomentInfo(Parcel in) {
        this.moment_id = in.readString();
        this.user_id = in.readString();
        this.content = in.readString();
        // readParcelable needs a class loader that can find the concrete class, so each part
        // passes the loader of its declared type.
        this.images = in.readParcelable(ImageBean.class.getClassLoader());
        this.video = in.readParcelable(VideoBean.class.getClassLoader());
        this.audio = in.readParcelable(AudioBean.class.getClassLoader());
        this.user = in.readParcelable(UserInfo.class.getClassLoader());
        this.price = in.readLong();
        this.status = in.readInt();
        this.create_time = in.readLong();
        this.target_time = in.readLong();
        this.product_id = in.readString();
        this.like_count = in.readInt();
        this.comment_count = in.readInt();
        this.reward = in.readLong();
        this.reward_money = in.readLong();
        this.like_status = in.readInt();
        this.pay = in.readInt();
    }

    public static final Creator<MomentInfo> CREATOR = new Creator<MomentInfo>() {
        @Override
        public MomentInfo createFromParcel(Parcel source) {
            return new MomentInfo(source);
        }

        @Override
        public MomentInfo[] newArray(int size) {
            return new MomentInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Setters store the value unchanged and return this, so a moment can be built in one chained
     * expression such as new MomentInfo().setUser_id(id).setContent(text).
     */
    public MomentInfo setMoment_id(String moment_id) {
        this.moment_id = moment_id;
        return this;
    }

    public MomentInfo setUser_id(String user_id) {
        this.user_id = user_id;
        return this;
    }

    public MomentInfo setContent(String content) {
        this.content = content;
        return this;
    }

    public MomentInfo setImages(ImageBean images) {
        this.images = images;
        return this;
    }

    public MomentInfo setVideo(VideoBean video) {
        this.video = video;
        return this;
    }

    public MomentInfo setAudio(AudioBean audio) {
        this.audio = audio;
        return this;
    }

    public MomentInfo setUser(UserInfo user) {
        this.user = user;
        return this;
    }


    public MomentInfo setPrice(long price) {
        this.price = price;
        return this;
    }

    public MomentInfo setStatus(int status) {
        this.status = status;
        return this;
    }

    public MomentInfo setCreate_time(long create_time) {
        this.create_time = create_time;
        return this;
    }

    public MomentInfo setTarget_time(long target_time) {
        this.target_time = target_time;
        return this;
    }

    public MomentInfo setProduct_id(String product_id) {
        this.product_id = product_id;
        return this;
    }

    public MomentInfo setLike_count(int like_count) {
        this.like_count = like_count;
        return this;
    }

    public MomentInfo setComment_count(int comment_count) {
        this.comment_count = comment_count;
        return this;
    }

    public MomentInfo setReward(long reward) {
        this.reward = reward;
        return this;
    }

    public MomentInfo setReward_money(long reward_money) {
        this.reward_money = reward_money;
        return this;
    }

    public MomentInfo setLike_status(int like_status) {
        this.like_status = like_status;
        return this;
    }

    public MomentInfo setPay(int pay) {
        this.pay = pay;
        return this;
    }

    @Override
    public int getItemType() {
        // Both checks are needed: a post with no video object, or with a video whose video_url is
        // null or empty, gets STYLE_NORMAL (0); only a non-empty URL gives STYLE_VIDEO (1).
        // TextUtils.isEmpty treats null and an empty string alike.
        return ((this.video != null) && (!TextUtils.isEmpty(this.video.video_url))) ? STYLE_VIDEO : STYLE_NORMAL;
    }
}
