package com.calnotix.camera.model;

import com.calnotix.camera.CameraFileUtils;
import com.teldalin.astraealib.util.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * One recording: its segments, the encoder's raw stream and the remuxed temp file in directory,
 * and the finished video (and its thumbnails) under the video directory, all named by key.
 */
public class RecordSession {
    private final String key;
    private final String directory;
    private final int bitRate;
    private final List<RecordSegment> segments = new ArrayList<>();

    public RecordSession(String key, String directory, int bitRate) {
        this.key = key;
        this.directory = directory;
        this.bitRate = bitRate;
    }

    public List<RecordSegment> getSegments() {
        return segments;
    }

    /**
     * The last segment, or null before the first one.
     */
    public RecordSegment getCurrentSegment() {
        return segments.isEmpty() ? null : segments.get(segments.size() - 1);
    }

    /**
     * A new segment, recording from now into the raw stream.
     */
    public RecordSegment addSegment() {
        RecordSegment segment = new RecordSegment();
        segment.recording = true;
        segment.startTime = System.currentTimeMillis();
        segment.mediaPath = getRawPath();
        segments.add(segment);
        return segment;
    }

    /**
     * Recorded ms: finished segments count their duration, a running one the time so far.
     */
    public int getDuration() {
        int duration = 0;
        for (RecordSegment segment : segments) {
            duration += segment.recording ? (int) (System.currentTimeMillis() - segment.startTime) : segment.duration;
        }
        return duration;
    }

    /**
     * Drops the segments and the session's working directory; a finished video stays.
     */
    public void delete() {
        segments.clear();
        FileUtils.deleteFile(directory);
    }

    public void deleteSegment(RecordSegment segment, boolean deleteFile) {
        segments.remove(segment);
        if (deleteFile && segments.isEmpty()) {
            FileUtils.deleteFile(segment.mediaPath);
        }
    }

    public String getRawPath() {
        return directory + File.separator + key + ".ts";
    }

    public String getTempPath() {
        return directory + File.separator + key + "_temp.mp4";
    }

    public String getOutputPath() {
        return getBaseName() + ".mp4";
    }

    /**
     * The finished video's path without extension, e.g. ".../DCIM/kankan/1500000000000".
     */
    public String getBaseName() {
        return CameraFileUtils.getVideoDir() + key;
    }

    public String getDirectory() {
        return directory;
    }

    public static class RecordSegment {
        public boolean recording;
        public boolean selected;
        public long startTime;
        public long endTime;
        public int duration;
        public int cutStartTime;
        public int cutEndTime;
        public String mediaPath;
    }
}
