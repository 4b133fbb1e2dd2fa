/*
 * Describes one photo with its bucket, image id, date taken, path and checked flag, and travels
 * between components as a Parcelable. Identity rests on the path alone, so equals and hashCode
 * agree. A set or list lookup therefore finds an entry whatever its other fields hold.
 */
package com.calnotix.astraea.model.entity;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

/**
 * One device photo in the picker. Two entries are the same photo when their paths match, so a
 * selection handed back by a caller finds its entries in a freshly loaded album.
 */
public class PhotoEntry implements Parcelable {
    public int bucketId;
    public int imageId;
    public long dateTaken;
    public String path;
    public boolean isChecked;

    public PhotoEntry() {
    }

    public PhotoEntry(int bucketId, int imageId, long dateTaken, String path) {
        this.bucketId = bucketId;
        this.imageId = imageId;
        this.dateTaken = dateTaken;
        this.path = path;
    }

    public void toggle() {
        isChecked = !isChecked;
    }

    @Override
    public boolean equals(Object o) {
        // TextUtils.equals treats two null paths as equal, which matches hashCode returning 0 for
        // a null path.
        return o instanceof PhotoEntry && TextUtils.equals(path, ((PhotoEntry) o).path);
    }

    @Override
    public int hashCode() {
        return path == null ? 0 : path.hashCode();
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them: int, int, long, string,
     * byte. Changing one side without the other misreads every field after the change.
     */
    protected PhotoEntry(Parcel in) {
        bucketId = in.readInt();
        imageId = in.readInt();
        dateTaken = in.readLong();
        path = in.readString();
        isChecked = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(bucketId);
        dest.writeInt(imageId);
        dest.writeLong(dateTaken);
        dest.writeString(path);
        dest.writeByte(isChecked ? (byte) 1 : (byte) 0);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<PhotoEntry> CREATOR = new Creator<PhotoEntry>() {
        @Override
        public PhotoEntry createFromParcel(Parcel source) {
            return new PhotoEntry(source);
        }

        @Override
        public PhotoEntry[] newArray(int size) {
            return new PhotoEntry[size];
        }
    };
}
