/*
 * Holds one share's target URL, title, summary and image, given as a bitmap or a URL; recycleImage
 * frees the bitmap and then drops the reference.
 */
package com.teldalin.athena.social;

import android.graphics.Bitmap;

public class ShareParams {
    public String targetUrl;
    public String title;
    public Bitmap image;
    public String summary;
    public String imageUrl;

    public void recycleImage() {
        if(image != null && !image.isRecycled()) {
            image.recycle();
            image = null;
        }
    }
}
