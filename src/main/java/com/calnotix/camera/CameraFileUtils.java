package com.calnotix.camera;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * The recorder's directories, each ending in "/": finished videos (set by the caller, e.g.
 * DCIM/kankan/), raw sessions, thumbnails and the cache. initialize creates them.
 */
public class CameraFileUtils {
    private static String videoDir;
    private static String recordDir;
    private static String thumbnailDir;
    private static String cacheDir;

    /**
     * A video directory not set before falls back to the app's external (else internal) files.
     */
    public static void initialize(Context context) {
        File cache = context.getExternalCacheDir() != null ? context.getExternalCacheDir() : context.getCacheDir();
        cacheDir = cache.getPath() + "/";
        recordDir = cacheDir + "record/";
        thumbnailDir = cacheDir + "thumbnail/";
        if (videoDir == null) {
            File files = context.getExternalFilesDir(null) != null ? context.getExternalFilesDir(null) : context.getFilesDir();
            videoDir = files.getPath() + "/kankan/";
        }
        for (String dir : new String[]{videoDir, recordDir, thumbnailDir}) {
            new File(dir).mkdirs();
        }
    }

    public static boolean isSdcardAvailable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    public static String getVideoDir() {
        return videoDir;
    }

    public static void setVideoDir(String dir) {
        videoDir = dir.endsWith("/") ? dir : dir + "/";
    }

    public static String getRecordDir() {
        return recordDir;
    }

    public static String getThumbnailDir() {
        return thumbnailDir;
    }

    public static String getCacheDir() {
        return cacheDir;
    }
}
