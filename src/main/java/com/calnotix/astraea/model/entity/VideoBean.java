/*
 * Describes one video, either a local file (bucket, id, path, size, thumbnails) or a remote one
 * (cover, video_url), and passes it between Android components as a Parcelable. The Parcel
 * constructor reads fields in exactly the order writeToParcel writes them, which is not
 * declaration order. isChecked is a selection flag that toggle flips.
 */
package com.calnotix.astraea.model.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class VideoBean implements Parcelable {

    public int bucketId;

    public int videoId;

    public long dateTaken;

    public String path;

    public int duration;

    public long size;

    public String resolution;

    public boolean isChecked;

    public boolean needCrop;

    public List<String> thumbnails;

    public String cover; //视频封面

    public String video_url; //视频链接地址

    public static final Creator<VideoBean> CREATOR = new Creator<VideoBean>() {
        @Override
        public VideoBean createFromParcel(Parcel source) {
            return new VideoBean(source);
        }

        @Override
        public VideoBean[] newArray(int size) {
            return new VideoBean[size];
        }
    };

    public VideoBean (){}

    /**
     * Leaves resolution, cover and video_url null and both flags false. thumbnails keeps the given
     * list object rather than a copy.
     */
    public VideoBean(int bucketId, int videoId, long dateTaken, String path, int duration, long size, List<String> thumbnails) {
        this.bucketId = bucketId;
        this.videoId = videoId;
        this.dateTaken = dateTaken;
        this.path = path;
        this.duration = duration;
        this.size = size;
        this.thumbnails = thumbnails;
    }

    /**
     * Parcel data is positional, so this order must mirror writeToParcel step for step; size comes
     * before duration and needCrop before isChecked. Swapping any pair shifts every later read.
     */
    protected VideoBean(Parcel in) {
        this.bucketId = in.readInt();
        this.videoId = in.readInt();
        this.dateTaken = in.readLong();
        this.size = in.readLong();
        this.duration = in.readInt();
        this.needCrop = in.readByte() != 0;
        this.isChecked = in.readByte() != 0;
        this.path = in.readString();
        this.resolution = in.readString();
        this.cover = in.readString();
        this.video_url = in.readString();
        this.thumbnails = in.createStringArrayList();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.bucketId);
        dest.writeInt(this.videoId);
        dest.writeLong(this.dateTaken);
        dest.writeLong(this.size);
        dest.writeInt(this.duration);
        // Each boolean is written as one byte, 1 or 0, and read back as byte != 0.
        dest.writeByte(this.needCrop ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isChecked ? (byte) 1 : (byte) 0);
        dest.writeString(this.path);
        dest.writeString(this.resolution);
        dest.writeString(this.cover);
        dest.writeString(this.video_url);
        // A null list is written as a negative length and comes back as null from
        // createStringArrayList.
        dest.writeStringList(this.thumbnails);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public void toggle() {
        isChecked = !isChecked;
    }

}
