package com.teldalin.astraealib.util;

import android.net.Uri;
import android.text.TextUtils;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.ControllerListener;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

/**
 * Loads images into Fresco views. Image keys relative to {@link #baseUrl} are made absolute; URLs with a
 * scheme pass through and local paths become file URIs.
 */
public class ImageLoader {

    /** Image server base URL, ending in "/"; the application sets it at start. */
    public static String baseUrl = "http://127.0.0.1:18080/";

    public static String resolveUrl(String key) {
        if (TextUtils.isEmpty(key) || key.contains("://")) return key;
        return key.startsWith("/") ? "file://" + key : baseUrl + key;
    }

    public static Uri getUri(String key) {
        String url = resolveUrl(key);
        return TextUtils.isEmpty(url) ? null : Uri.parse(url);
    }

    /** Encodes a relative key for use in a URL, keeping its "/" separators. */
    public static String encodePath(String key) {
        return key == null ? null : Uri.encode(key, "/");
    }

    public static ImageRequest buildRequest(String url) {
        return ImageRequest.fromUri(getUri(url));
    }

    public static void load(SimpleDraweeView view, String url) {
        view.setImageURI(getUri(url));
    }

    public static void load(SimpleDraweeView view, Uri uri) {
        view.setImageURI(uri);
    }

    /** Loads the image decoded down to about width x height. */
    public static void load(SimpleDraweeView view, String url, int width, int height) {
        Uri uri = getUri(url);
        view.setController(Fresco.newDraweeControllerBuilder()
                .setOldController(view.getController())
                .setImageRequest(uri == null ? null : ImageRequestBuilder.newBuilderWithSource(uri)
                        .setResizeOptions(new ResizeOptions(width, height)).build())
                .build());
    }

    /** Loads the image, playing it if animated, and reports its load to listener. */
    public static void loadWithListener(SimpleDraweeView view, String url, ControllerListener listener) {
        view.setController(Fresco.newDraweeControllerBuilder()
                .setOldController(view.getController())
                .setUri(getUri(url))
                .setAutoPlayAnimations(true)
                .setControllerListener(listener)
                .build());
    }
}
