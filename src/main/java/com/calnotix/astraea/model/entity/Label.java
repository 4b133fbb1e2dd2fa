/*
 * Groups a constellation string and two string lists, and makes them Parcelable so they can be
 * written into a Parcel and rebuilt from it.
 */
package com.calnotix.astraea.model.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * <p/>
 * Desc 标签组
 */
public class Label implements Parcelable {

    public String constellation;
    public List<String> industry;
    public List<String> character;

    public Label() {
    }

    /**
     * Fields must be read in the same order writeToParcel writes them (constellation, industry,
     * character); reordering either side swaps values between the two lists.
     */
    protected Label(Parcel in) {
        constellation = in.readString();
        industry = in.createStringArrayList();
        character = in.createStringArrayList();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(constellation);
        parcel.writeStringList(industry);
        parcel.writeStringList(character);
    }

    public static final Creator<Label> CREATOR = new Creator<Label>() {
        @Override
        public Label createFromParcel(Parcel in) {
            return new Label(in);
        }

        @Override
        public Label[] newArray(int size) {
            return new Label[size];
        }
    };
}
