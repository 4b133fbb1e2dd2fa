/*
 * Holds a user's live-call statistics and current live status, and carries them through a Parcel
 * as six longs followed by one int.
 */
package com.calnotix.astraea.model.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 用于标示用户的直播信息
 */
public class LiveInfo implements Parcelable {
    /**
     * Codes 0, 1 and 2 for live_status; nothing in this class restricts live_status to them.
     */
    public static final int STATE_FREE = 0;//闲置
    public static final int STATE_LIVING = 1;//正在通话中
    public static final int STATE_OFFLINE = 2;//离线
    public long live_black_users;//拉黑的用户人数
    public long fee_standard;//金钥标准
    public long lives;//直播总次数
    public long durations;//直播总时长
    public long answers;//接听次数
    public long refuses;//拒绝次数
    public int live_status;


    public LiveInfo() {
    }

    protected LiveInfo(Parcel in) {
        this.live_black_users = in.readLong();
        this.fee_standard = in.readLong();
        this.lives = in.readLong();
        this.durations = in.readLong();
        this.answers = in.readLong();
        this.refuses = in.readLong();
        this.live_status = in.readInt();
    }

    public static final Creator<LiveInfo> CREATOR = new Creator<LiveInfo>() {
        @Override
        public LiveInfo createFromParcel(Parcel source) {
            return new LiveInfo(source);
        }

        @Override
        public LiveInfo[] newArray(int size) {
            return new LiveInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Written in declaration order; the Parcel constructor reads the same six longs then the
        // int, and any change to one list must be mirrored in the other or every later field
        // shifts.
        dest.writeLong(this.live_black_users);
        dest.writeLong(this.fee_standard);
        dest.writeLong(this.lives);
        dest.writeLong(this.durations);
        dest.writeLong(this.answers);
        dest.writeLong(this.refuses);
        dest.writeInt(this.live_status);
    }
}
