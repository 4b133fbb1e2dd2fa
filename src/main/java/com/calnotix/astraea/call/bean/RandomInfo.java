/*
 * Carries a user's random-call account (id, balance, remaining call limit, duration) and can
 * travel in a Parcel, for example inside an Intent.
 */
package com.calnotix.astraea.call.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 随机盒信息
 */

public class RandomInfo implements Parcelable {

    public String user_id;
    public long balance;
    public long limit;//可发起随机会话的限额
    public long duration;

    public RandomInfo() {
    }

    /**
     * Reads the fields in the same order writeToParcel writes them: user_id, balance, limit,
     * duration. Changing one order without the other puts values into the wrong fields.
     */
    protected RandomInfo(Parcel in) {
        user_id = in.readString();
        balance = in.readLong();
        limit = in.readLong();
        duration = in.readLong();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(user_id);
        dest.writeLong(balance);
        dest.writeLong(limit);
        dest.writeLong(duration);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<RandomInfo> CREATOR = new Creator<RandomInfo>() {
        @Override
        public RandomInfo createFromParcel(Parcel in) {
            return new RandomInfo(in);
        }

        @Override
        public RandomInfo[] newArray(int size) {
            return new RandomInfo[size];
        }
    };
}
