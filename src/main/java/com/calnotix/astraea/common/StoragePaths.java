/*
 * Fixed directory paths under the external storage root, each ending in a slash; CAMERA_DIR is the
 * camera subfolder of APP_DIR.
 */
package com.calnotix.astraea.common;

import android.os.Environment;

public interface StoragePaths {
    String CAMERA_DIR = Environment.getExternalStorageDirectory().getAbsolutePath() + "/com.calnotix.astraea/camera/";
    String APP_DIR = Environment.getExternalStorageDirectory().getAbsolutePath() + "/com.calnotix.astraea/";
}
