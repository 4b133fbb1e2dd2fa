package com.youth.banner.loader;

import android.content.Context;
import android.view.View;

/**
 * Stand-in for youth banner 1.4's image loader: makes a page's view and shows one image in it.
 */
public interface ImageLoaderInterface<T extends View> {
    void displayImage(Context context, Object path, T imageView);

    T createImageView(Context context);
}
