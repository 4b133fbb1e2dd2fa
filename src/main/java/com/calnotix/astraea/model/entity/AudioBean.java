/*
 * Carries a voice clip's length and URL, and can travel in an Android Parcel; writeToParcel and
 * the Parcel constructor must keep the same field order.
 */
package com.calnotix.astraea.model.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class AudioBean implements Parcelable {
    public long duration; //语音时长
    public String audio_url;//语音URL
    public AudioBean(long duration, String audio_url) {
        this.duration = duration;
        this.audio_url = audio_url;
    }

    public AudioBean() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Duration goes first and the URL second; the Parcel constructor reads them back in this
        // order, so changing one side alone would misread the data.
        dest.writeLong(this.duration);
        dest.writeString(this.audio_url);
    }

    protected AudioBean(Parcel in) {
        this.duration = in.readLong();
        this.audio_url = in.readString();
    }

    public static final Parcelable.Creator<AudioBean> CREATOR = new Parcelable.Creator<AudioBean>() {
        @Override
        public AudioBean createFromParcel(Parcel source) {
            return new AudioBean(source);
        }

        @Override
        public AudioBean[] newArray(int size) {
            return new AudioBean[size];
        }
    };
}
