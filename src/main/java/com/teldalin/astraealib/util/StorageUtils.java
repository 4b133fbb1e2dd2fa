package com.teldalin.astraealib.util;

import android.os.Build;
import android.os.Environment;

import java.util.Arrays;

public class StorageUtils {

    /** Whether external storage is mounted and writable. */
    public static boolean hasSdcard() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /** Whether this device's model is one of the given models. */
    public static boolean isDeviceIn(String... models) {
        return Arrays.asList(models).contains(Build.MODEL);
    }
}
