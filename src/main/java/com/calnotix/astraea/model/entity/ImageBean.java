/*
 * Groups two lists of ImageInfo, small and big, and parcels both as typed lists.
 */
package com.calnotix.astraea.model.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class ImageBean implements Parcelable {

    public List<ImageInfo> small;
    public List<ImageInfo> big;

    public ImageBean() {
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // small is written before big; the constructor reads them back in the same order through
        // ImageInfo.CREATOR, which builds each element.
        dest.writeTypedList(this.small);
        dest.writeTypedList(this.big);
    }

    protected ImageBean(Parcel in) {
        this.small = in.createTypedArrayList(ImageInfo.CREATOR);
        this.big = in.createTypedArrayList(ImageInfo.CREATOR);
    }

    public static final Creator<ImageBean> CREATOR = new Creator<ImageBean>() {
        @Override
        public ImageBean createFromParcel(Parcel source) {
            return new ImageBean(source);
        }

        @Override
        public ImageBean[] newArray(int size) {
            return new ImageBean[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }
}
