/*
 * Holds one image's pixel width, height and URL, and carries them through a Parcel in that order.
 */
package com.calnotix.astraea.model.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class ImageInfo implements Parcelable {
    public int width;//像素宽度
    public int height;//像素高度
    public String image_url;//图片的uri地址

    /**
     * Note the argument order: width, height, then the URL. No no-argument constructor exists, so
     * every instance outside parceling must be given all three values.
     */
    public ImageInfo( int width, int height,String image_url) {
        this.width = width;
        this.height = height;
        this.image_url = image_url;
    }

    protected ImageInfo(Parcel in) {
        this.width = in.readInt();
        this.height = in.readInt();
        this.image_url = in.readString();
    }

    public static final Creator<ImageInfo> CREATOR = new Creator<ImageInfo>() {
        @Override
        public ImageInfo createFromParcel(Parcel source) {
            return new ImageInfo(source);
        }

        @Override
        public ImageInfo[] newArray(int size) {
            return new ImageInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Read back by the Parcel constructor as two ints then a string.
        dest.writeInt(this.width);
        dest.writeInt(this.height);
        dest.writeString(this.image_url);
    }
}
