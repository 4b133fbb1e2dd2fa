/*
 * Helpers around the native FFmpeg runner. They build log options, grab one frame of a video as an
 * image, and copy a video's rotation metadata into an image's EXIF orientation. The frame grab
 * waits for the runner's exit code on the caller's thread.
 */
package com.calnotix.camera;

import android.media.ExifInterface;
import android.text.TextUtils;
import android.util.Log;

import com.teldalin.astraealib.util.FileUtils;
import com.yixia.videoeditor.adapter.UtilityAdapter;

import java.io.IOException;

public class FFmpegUtils {

    /**
     * With external storage available, logging goes to stdout at verbose level; otherwise it goes
     * to temp_ffmpeg.log in the cache directory.
     */
    public static String getLogOptions() {
        return CameraFileUtils.isSdcardAvailable() ? " -d stdout -loglevel verbose" : " -d \"" +
                CameraFileUtils.getCacheDir() + "temp_ffmpeg.log\" -loglevel verbose";
    }

    /**
     * Writes one frame of videoPath to outputPath at imageSize, e.g. "480x480" (null: the video's
     * own size). A null time seeks nowhere, otherwise time is passed to -ss. Returns true only on
     * exit code 0.
     */
    public static boolean extractFrame(String videoPath, String outputPath, String imageSize
            , String time) {
        // The old image is removed first, so a failed run does not leave a stale file at
        // outputPath.
        FileUtils.deleteFile(outputPath);
        // -ss before -i makes ffmpeg seek in the input before decoding. For example, time "2.0"
        // and size "480x480" give: ffmpeg  -ss 2.0 -i "in.mp4" -s 480x480 -vframes 1 "out.jpg".
        String cmd = String.format("ffmpeg %s -i \"%s\" %s -vframes 1 \"%s\""
                , time == null ? "" : " -ss " + time, videoPath, imageSize == null ? "" : "-s " + imageSize, outputPath);
        Log.d("FFMpegUtils", cmd);
        int exitCode = UtilityAdapter.FFmpegRun("", cmd);
        return exitCode == 0;
    }

    /**
     * Rotations of 90, 180 and 270 map to the matching EXIF values, and any other value, including
     * 0, maps to normal. The image is rewritten only when its tag differs, and I/O errors are only
     * printed.
     */
    public static void fixOrientation(String videoPath, String outputPath) {
        int orientation = UtilityAdapter.VideoGetMetadataRotate(videoPath);
        String exifOrientation;
        if(orientation == 90) {
            exifOrientation = String.valueOf(ExifInterface.ORIENTATION_ROTATE_90);
        } else if(orientation == 180) {
            exifOrientation = String.valueOf(ExifInterface.ORIENTATION_ROTATE_180);
        } else if(orientation == 270) {
            exifOrientation = String.valueOf(ExifInterface.ORIENTATION_ROTATE_270);
        } else {
            exifOrientation = String.valueOf(ExifInterface.ORIENTATION_NORMAL);
        }

        try {
            ExifInterface exif = new ExifInterface(outputPath);
            if(!TextUtils.equals(exif.getAttribute(ExifInterface.TAG_ORIENTATION),
                    exifOrientation)) {
                exif.setAttribute(ExifInterface.TAG_ORIENTATION, exifOrientation);
                exif.saveAttributes();
            }
        } catch(IOException e) {
            e.printStackTrace();
        }
    }
}
