/*
 * Holds the gender filter chosen for random matching and implements Parcelable so it can be passed
 * in an Intent or Bundle.
 */
package com.calnotix.astraea.call.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class RandomSelection implements Parcelable {

    public int gender;

    public RandomSelection() {
    }

    /**
     * The single int is read back exactly as writeToParcel writes it, so any new field must be
     * added to both at the same position.
     */
    protected RandomSelection(Parcel in) {
        gender = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(gender);
    }

    public static final Creator<RandomSelection> CREATOR = new Creator<RandomSelection>() {
        @Override
        public RandomSelection createFromParcel(Parcel in) {
            return new RandomSelection(in);
        }

        @Override
        public RandomSelection[] newArray(int size) {
            return new RandomSelection[size];
        }
    };
}
