/*
 * Carries a user's record: Gson fills it from JSON, it moves between Android components as a
 * Parcelable, and a multi-type list adapter reads it as an item keyed by hot_type. The chainable
 * setters return the same object, so several fields can be set in one expression. The Parcel
 * constructor and writeToParcel must keep an identical field order. clone gives a shallow copy.
 */
package com.calnotix.astraea.model.entity;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.IntDef;

import com.calnotix.astraea.call.bean.RandomInfo;
import com.teldalin.astraealib.adapter.entity.MultiItemEntity;
import com.google.gson.annotations.SerializedName;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class UserInfo implements Parcelable, MultiItemEntity, Cloneable {

    /**
     * This value sits apart from the 0 to 2 hot types below, so getItemType can report one more
     * distinct value.
     */
    public static final int HOT_TYPE_HEADER_NEW = 99;

    //热门类型
    public static final int HOT_TYPE_USER = 0;//用户
    public static final int HOT_TYPE_EVENT = 1;//活动
    public static final int HOT_TYPE_OTHER = 2;//其他

    public final static int LIVE_STATUS_FREE = 0;//空闲
    public final static int LIVE_STATUS_LIVING = 1;//视频中
    public final static int LIVE_STATUS_OFFLINE = 2;//下播

    public final static int AVAILABLE_CASH = 0;//可提现
    public final static int CASHING = 1;//提现中
    public final static int UNAVAILABLE_CASH = 2;//可用余额不足或没有可用余额

    /**
     * These are the values for userType, the same ones listed in the UserType annotation; GUEST is
     * the field's default.
     */
    public final static int GUEST = 1002;//用户类型，游客
    public final static int MOBILE = 1003;//用户类型，手机号登录
    public final static int QQ = 1004;//用户类型，qq登录
    public final static int WX = 1005;//用户类型，微信登录
    public final static int WB = 1006;//用户类型，微博登录

    /**
     * createFromParcel rebuilds a UserInfo through the protected Parcel constructor. newArray only
     * allocates the array and leaves every slot null.
     */
    public static final Parcelable.Creator<UserInfo> CREATOR =
            new Parcelable.Creator<UserInfo>() {
                @Override
                public UserInfo createFromParcel(Parcel in) {
                    return new UserInfo(in);
                }

                @Override
                public UserInfo[] newArray(int size) {
                    return new UserInfo[size];
                }
            };

    /**
     * 用户id.
     */
    @SerializedName(value = "user_id", alternate = {"uId"})
    public String user_id;

    /**
     * 用户编号.
     */
    public String user_no;

    /**
     * 登录凭证.
     */
    public String credential;

    /**
     * 角色id.
     */
    public int role_id;

    /**
     * 0=未认证；1=未视频认证；2=已视频认证；3=视频认证不通过.
     */
    public int identified;

    /**
     * 身份标题.
     */
    public String identify_title;

    /**
     * 用户昵称.
     */
    @SerializedName(value = "nickname", alternate = {"nickName"})
    public String nickname;

    /**
     * 用户头像.
     */
    @SerializedName(value = "avatar", alternate = {"portrait"})
    public String avatar;

    /**
     * 用户首页大头像.
     */
    public String big_avatar;

    /**
     * 手机号码.
     */
    public String mobile;

    /**
     * 用户封面(小图).
     */
    public String cover;

    /**
     * 背景(大图).
     */
    public String banner;

    /**
     * 性别：1=男；2=女；.
     */
    public int gender;

    /**
     * 粉丝数.
     */
    public int fans;

    /**
     * 关注数.
     */
    public int follows;

    /**
     * 动态数.
     */
    public int moments;

    /**
     * 0=未关注；1=已关注.
     */
    public int follow_status;

    /**
     * 生日.
     */
    public long birthday;

    /**
     * 上次发红包的时间.
     */
    public long last_red_packet_time;

    /**
     * 语音附加.
     */
    public long target_time;

    /**
     * 最后上报登录时间.
     */
    public long last_login_time;

    /**
     * 总登录次数.
     */
    public long total_login_count;

    /**
     * 0=健康；1=疑似抑郁情绪；2=可能为第一风险人群；3=可能为第二风险人群.
     */
    public int daemon;

    /**
     * 陪护人员头像.
     */
    public String daemon_avatar;

    /**
     * 当日互动的总积分.
     */
    public long today_reward;

    /**
     * 历史总奖励.
     */
    public long total_reward;

    /**
     * 历史总收入.
     */
    public long total_balance;

    /**
     * 总提现金额.
     */
    public long total_cashing;

    /**
     * 创建时间.
     */
    public long create_time;

    /**
     * 费用.
     */
    public long fee_standard;

    /**
     * 语音时长.
     */
    public long durations;

    /**
     * 是否是app新用户.
     */
    public boolean is_app_newuser;

    /**
     * 权限.
     */
    public int[] permission;

    /**
     * 热门等级.
     */
    public int hot_level;

    /**
     * 热门类型.
     */
    public int hot_type;

    /**
     * 发现热门跳转链接url.
     */
    public String href;

    /**
     * 用户所在地方.
     */
    public String area;

    /**
     * 提现类型.
     */
    public int cash_type;

    /**
     * 兑换咪豆花费咪币的数量.
     */
    public long code_fee;

    /**
     * 用户直播状态.
     */
    public int live_status;

    /**
     * 主播个人信息.
     */
    public LiveInfo live;

    /**
     * 个性签名.
     */
    public String remark;

    /**
     * 职业和气质标签.
     */
    public Label labels;

    /**
     * 评分 (0-5 星).
     */
    public float star;

    /**
     * 随机匹配的次数与费用, 由匹配页加载.
     */
    public RandomInfo random_info;

    /**
     * 用户类型.
     */
    public @UserType
    int userType = GUEST;

    @IntDef({GUEST, MOBILE, QQ, WX, WB})
    @Retention(RetentionPolicy.SOURCE)
    public @interface UserType {
    }

    /**
     * This is true only while userType is still GUEST. That is its starting value, so a new object
     * counts as a guest until setUserType or unparcelling changes it.
     */
    public boolean isGuest() {
        return userType == GUEST;
    }

    /**
     * The adapter receives hot_type unchanged. For example, a record with hot_type 1
     * (HOT_TYPE_EVENT) reports item type 1, and one with 99 reports 99.
     */
    @Override
    public int getItemType() {
        return hot_type;
    }

    /**
     * Gson and callers start here. Every field keeps its Java default (null, 0 or false) except
     * userType, which starts at GUEST.
     */
    public UserInfo() {
    }

    /**
     * Each setter assigns one field and returns this, so calls chain. For example, new
     * UserInfo().setUser_id(id).setNickname(name) yields one object with both fields set.
     */
    public UserInfo setUser_id(String user_id) {
        this.user_id = user_id;
        return this;
    }

    public UserInfo setCredential(String credential) {
        this.credential = credential;
        return this;
    }

    public UserInfo setRole_id(int role_id) {
        this.role_id = role_id;
        return this;
    }

    public UserInfo setIdentified(int identified) {
        this.identified = identified;
        return this;
    }

    public UserInfo setIdentify_title(String identify_title) {
        this.identify_title = identify_title;
        return this;
    }

    public UserInfo setNickname(String nickname) {
        this.nickname = nickname;
        return this;
    }

    public UserInfo setUserNo(String user_no) {
        this.user_no = user_no;
        return this;
    }

    public UserInfo setAvatar(String avatar) {
        this.avatar = avatar;
        return this;
    }

    public UserInfo setBig_avatar(String big_avatar) {
        this.big_avatar = big_avatar;
        return this;
    }

    public UserInfo setMobile(String mobile) {
        this.mobile = mobile;
        return this;
    }

    public UserInfo setCover(String cover) {
        this.cover = cover;
        return this;
    }

    public UserInfo setBanner(String banner) {
        this.banner = banner;
        return this;
    }

    public UserInfo setGender(int gender) {
        this.gender = gender;
        return this;
    }

    public UserInfo setFans(int fans) {
        this.fans = fans;
        return this;
    }

    public UserInfo setFollows(int follows) {
        this.follows = follows;
        return this;
    }

    public UserInfo setMoments(int moments) {
        this.moments = moments;
        return this;
    }

    public UserInfo setBirthday(long birthday) {
        this.birthday = birthday;
        return this;
    }

    public UserInfo setLast_red_packet_time(long last_red_packet_time) {
        this.last_red_packet_time = last_red_packet_time;
        return this;
    }

    public UserInfo setTarget_time(long target_time) {
        this.target_time = target_time;
        return this;
    }

    public UserInfo setLast_login_time(long last_login_time) {
        this.last_login_time = last_login_time;
        return this;
    }

    public UserInfo setTotal_login_count(long total_login_count) {
        this.total_login_count = total_login_count;
        return this;
    }

    public UserInfo setDaemon(int daemon) {
        this.daemon = daemon;
        return this;
    }

    public UserInfo setDaemon_avatar(String daemon_avatar) {
        this.daemon_avatar = daemon_avatar;
        return this;
    }

    public UserInfo setToday_reward(long today_reward) {
        this.today_reward = today_reward;
        return this;
    }

    public UserInfo setTotal_reward(long total_reward) {
        this.total_reward = total_reward;
        return this;
    }

    public UserInfo setCreate_time(long create_time) {
        this.create_time = create_time;
        return this;
    }

    public UserInfo setIs_app_newuser(boolean is_app_newuser) {
        this.is_app_newuser = is_app_newuser;
        return this;
    }

    /**
     * The caller's array itself is stored, not a copy, so later writes to that array show through
     * this object.
     */
    public UserInfo setPermission(int[] permission) {
        this.permission = permission;
        return this;
    }

    public UserInfo setUserType(int userType) {
        this.userType = userType;
        return this;
    }

    /**
     * Reads fields in the exact order writeToParcel writes them. A Parcel carries no field names,
     * so one missed or reordered read shifts every value after it. Note that live_status, userType
     * and cash_type come in that order, not declaration order. code_fee and random_info are never
     * read, so an unparcelled copy holds 0 and null for them.
     */
    protected UserInfo(Parcel in) {
        user_id = in.readString();
        user_no = in.readString();
        credential = in.readString();
        role_id = in.readInt();
        identified = in.readInt();
        identify_title = in.readString();
        nickname = in.readString();
        avatar = in.readString();
        big_avatar = in.readString();
        mobile = in.readString();
        cover = in.readString();
        banner = in.readString();
        gender = in.readInt();
        fans = in.readInt();
        follows = in.readInt();
        moments = in.readInt();
        follow_status = in.readInt();
        birthday = in.readLong();
        last_red_packet_time = in.readLong();
        target_time = in.readLong();
        last_login_time = in.readLong();
        total_login_count = in.readLong();
        daemon = in.readInt();
        daemon_avatar = in.readString();
        today_reward = in.readLong();
        total_reward = in.readLong();
        total_balance = in.readLong();
        total_cashing = in.readLong();
        create_time = in.readLong();
        fee_standard = in.readLong();
        durations = in.readLong();
        // The boolean arrives as one byte, and any nonzero byte reads as true.
        is_app_newuser = in.readByte() != 0;
        // A null permission array was written as a negative length and comes back as null here.
        permission = in.createIntArray();
        hot_level = in.readInt();
        hot_type = in.readInt();
        href = in.readString();
        area = in.readString();
        live_status = in.readInt();
        userType = in.readInt();
        cash_type = in.readInt();
        // The class loaders let the Parcel find the creators of LiveInfo and Label. A null written
        // by writeParcelable reads back as null.
        live = in.readParcelable(LiveInfo.class.getClassLoader());
        remark = in.readString();
        labels = in.readParcelable(Label.class.getClassLoader());
        star = in.readFloat();
    }

    /**
     * Object.clone copies each field value, so permission, live, labels and random_info stay
     * shared with the original; replace them rather than mutate them on the copy. Because the
     * class implements Cloneable, the declared exception is not raised here.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    /**
     * Returning 0 means the parcel holds no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes every field except code_fee and random_info, in the order the Parcel constructor
     * reads them. The flags argument i is passed on to the nested live and labels writes.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(user_id);
        parcel.writeString(user_no);
        parcel.writeString(credential);
        parcel.writeInt(role_id);
        parcel.writeInt(identified);
        parcel.writeString(identify_title);
        parcel.writeString(nickname);
        parcel.writeString(avatar);
        parcel.writeString(big_avatar);
        parcel.writeString(mobile);
        parcel.writeString(cover);
        parcel.writeString(banner);
        parcel.writeInt(gender);
        parcel.writeInt(fans);
        parcel.writeInt(follows);
        parcel.writeInt(moments);
        parcel.writeInt(follow_status);
        parcel.writeLong(birthday);
        parcel.writeLong(last_red_packet_time);
        parcel.writeLong(target_time);
        parcel.writeLong(last_login_time);
        parcel.writeLong(total_login_count);
        parcel.writeInt(daemon);
        parcel.writeString(daemon_avatar);
        parcel.writeLong(today_reward);
        parcel.writeLong(total_reward);
        parcel.writeLong(total_balance);
        parcel.writeLong(total_cashing);
        parcel.writeLong(create_time);
        parcel.writeLong(fee_standard);
        parcel.writeLong(durations);
        // true is written as 1 and false as 0, to match the != 0 read.
        parcel.writeByte((byte) (is_app_newuser ? 1 : 0));
        // writeIntArray writes a negative length for null, so permission may be null here.
        parcel.writeIntArray(permission);
        parcel.writeInt(hot_level);
        parcel.writeInt(hot_type);
        parcel.writeString(href);
        parcel.writeString(area);
        parcel.writeInt(live_status);
        parcel.writeInt(userType);
        parcel.writeInt(cash_type);
        // Anything added after live must also be read after it.
        parcel.writeParcelable(live, i);
        parcel.writeString(remark);
        parcel.writeParcelable(labels, i);
        parcel.writeFloat(star);
    }
}
