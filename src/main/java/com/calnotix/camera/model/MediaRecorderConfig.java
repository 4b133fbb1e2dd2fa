/*
 * Holds the recorder's settings, built through the nested builder and carried between components
 * as a Parcelable. The builder writes straight into one private instance, so any field it leaves
 * unset keeps its default. The Parcel constructor and writeToParcel must mirror each other field
 * by field. The getters only expose the stored values, except getBitRate, which derives its result
 * from videoQuality.
 */
package com.calnotix.camera.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The recorder's settings, passed to MediaRecorderActivity in its intent. The video quality
 * (1-10) sets the bit rate in kbit/s: quality 8 gives the recorder's default 2048.
 */
public class MediaRecorderConfig implements Parcelable {
    private boolean audio;
    private int previewWidth = 480;
    private int previewHeight = 480;
    /**
     * Durations are in milliseconds. setMaxDurationMs sets maxDuration, but minDuration has no
     * builder setter and stays at 3000 unless it is read from a parcel.
     */
    private int maxDuration = 30000;
    private int minDuration = 3000;
    private int frameRate = 20;
    private int videoQuality = 8;
    private int audioQuality = 8;
    private int thumbnailTime = 1;
    /**
     * Like minDuration, thumbnailTime, segmentCount and useTranscode have no builder setters, so
     * only their defaults or parcel values ever appear.
     */
    private int segmentCount = 8;
    private boolean useTranscode = true;

    private MediaRecorderConfig() {
    }

    public int getMaxDuration() {
        return maxDuration;
    }

    public int getMinDuration() {
        return minDuration;
    }

    public int getTargetFrameRate() {
        return frameRate;
    }

    /**
     * The rate kept when the camera supports none at or below the target.
     */
    public int getDefaultFrameRate() {
        return frameRate;
    }

    public int getPreviewWidth() {
        return previewWidth;
    }

    public int getPreviewHeight() {
        return previewHeight;
    }

    /**
     * The bit rate grows linearly with quality: quality 10 gives 10 * 256 = 2560 and quality 1
     * gives 256. There is no clamping, so a quality outside 1-10 passes straight through.
     */
    public int getBitRate() {
        return videoQuality * 256;
    }

    public int getThumbnailTime() {
        return thumbnailTime;
    }

    public int getSegmentCount() {
        return segmentCount;
    }

    public boolean getUseTranscode() {
        return useTranscode;
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them. Adding or reordering a
     * field in one method but not the other shifts every later value. Booleans travel as one byte,
     * and any nonzero byte means true.
     */
    protected MediaRecorderConfig(Parcel in) {
        audio = in.readByte() != 0;
        previewWidth = in.readInt();
        previewHeight = in.readInt();
        maxDuration = in.readInt();
        minDuration = in.readInt();
        frameRate = in.readInt();
        videoQuality = in.readInt();
        audioQuality = in.readInt();
        thumbnailTime = in.readInt();
        segmentCount = in.readInt();
        useTranscode = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte(audio ? (byte) 1 : (byte) 0);
        dest.writeInt(previewWidth);
        dest.writeInt(previewHeight);
        dest.writeInt(maxDuration);
        dest.writeInt(minDuration);
        dest.writeInt(frameRate);
        dest.writeInt(videoQuality);
        dest.writeInt(audioQuality);
        dest.writeInt(thumbnailTime);
        dest.writeInt(segmentCount);
        dest.writeByte(useTranscode ? (byte) 1 : (byte) 0);
    }

    @Override
    public int describeContents() {
        // No field is a file descriptor, so there are no content flags to report.
        return 0;
    }

    public static final Creator<MediaRecorderConfig> CREATOR = new Creator<MediaRecorderConfig>() {
        @Override
        public MediaRecorderConfig createFromParcel(Parcel source) {
            return new MediaRecorderConfig(source);
        }

        @Override
        public MediaRecorderConfig[] newArray(int size) {
            return new MediaRecorderConfig[size];
        }
    };

    public static class MediaRecorderConfigBuilder {
        /**
         * Starts from the private constructor's defaults: a 480x480 preview, 20 fps and quality 8.
         */
        private final MediaRecorderConfig config = new MediaRecorderConfig();

        public MediaRecorderConfigBuilder enableAudio(boolean audio) {
            config.audio = audio;
            return this;
        }

        public MediaRecorderConfigBuilder setWidth(int width) {
            config.previewWidth = width;
            return this;
        }

        public MediaRecorderConfigBuilder setHeight(int height) {
            config.previewHeight = height;
            return this;
        }

        public MediaRecorderConfigBuilder setMaxDurationMs(int maxDurationMs) {
            config.maxDuration = maxDurationMs;
            return this;
        }

        public MediaRecorderConfigBuilder setFrameRate(int frameRate) {
            config.frameRate = frameRate;
            return this;
        }

        public MediaRecorderConfigBuilder setVideoQuality(int videoQuality) {
            config.videoQuality = videoQuality;
            return this;
        }

        public MediaRecorderConfigBuilder setAudioQuality(int audioQuality) {
            config.audioQuality = audioQuality;
            return this;
        }

        /**
         * Returns the builder's own instance, not a copy. A setter called after build therefore
         * changes the config already handed out, so use each builder for one config only.
         */
        public MediaRecorderConfig build() {
            return config;
        }
    }
}
