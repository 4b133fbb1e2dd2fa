package com.calnotix.astraea.model.entity;

import java.util.ArrayList;

/**
 * One album of the picker: a MediaStore bucket (or bucket 0, every photo), its cover and its
 * photos in the order they were added.
 */
public class AlbumEntry {
    public int bucketId;
    public String bucketName;
    public PhotoEntry coverPhoto;
    public ArrayList<PhotoEntry> photos = new ArrayList<>();

    public AlbumEntry(int bucketId, String bucketName, PhotoEntry coverPhoto) {
        this.bucketId = bucketId;
        this.bucketName = bucketName;
        this.coverPhoto = coverPhoto;
    }

    public void addPhoto(PhotoEntry photo) {
        photos.add(photo);
    }
}
