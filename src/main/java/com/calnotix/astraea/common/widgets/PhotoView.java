/*
 * A Fresco drawee view that loads one image by URL and, once the final image is set, lets a
 * PhotoViewAttacher handle touch gestures. The attacher's matrix is applied to the canvas on every
 * draw. After each layout and each completed load, the view passes the image's drawn bounds and
 * its own full rectangle to the attacher. Relative URLs are joined to ImageLoader.baseUrl. Decodes
 * are capped by the GPU's maximum texture size, which is queried once and shared by all instances.
 */
package com.calnotix.astraea.common.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.opengl.GLES10;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.teldalin.astraealib.util.ImageLoader;
import com.facebook.drawee.drawable.ScalingUtils;
import com.calnotix.astraea.R;

public class PhotoView extends com.facebook.drawee.view.GenericDraweeView {
    /**
     * Shared by all instances; 0 means the limit has not been read yet.
     */
    private static int maxTextureSize = 0;
    private PhotoViewAttacher attacher;
    /**
     * Set by the controller listener. While it is false, touches go to the normal drawee handling
     * rather than the attacher.
     */
    private boolean imageLoaded = false;
    /**
     * Both rects are reused on every bounds update to avoid new allocations during layout.
     */
    private final RectF visibleRect = new RectF();
    private final RectF imageRect = new RectF();

    public PhotoView(Context context) {
        super(context);
        initView();
    }

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public PhotoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    /**
     * This constructor skips initView, so the hierarchy passed in keeps its own scale type,
     * placeholder and progress bar.
     */
    public PhotoView(Context context, com.facebook.drawee.generic.GenericDraweeHierarchy hierarchy) {
        super(context, hierarchy);
        attacher = new PhotoViewAttacher(this, TransformGestureDetector.create(this));
    }

    public void setImageUrl(String url) {
        loadImage(url, null);
    }

    public void loadImage(String url, String thumbnailUrl) {
        // A null or empty URL does nothing and keeps the current image.
        if (!TextUtils.isEmpty(url)) {
            if (!url.contains("file://") && !url.contains("http")) {
                url = ImageLoader.baseUrl.concat(url);
            }

            // Query the GPU texture limit once so decoded images never exceed it
            if (maxTextureSize == 0) {
                int[] maxSize = new int[1];
                GLES10.glGetIntegerv(GLES10.GL_MAX_TEXTURE_SIZE, maxSize, 0);
                // If the query returns 0 or less, for example when no GL context is current, 2048
                // is used.
                maxTextureSize = maxSize[0] > 0 ? maxSize[0] : 2048;
            }

            com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder builder = com.facebook.drawee.backends.pipeline.Fresco.newDraweeControllerBuilder();
            // Progressive rendering shows partial JPEG scans as they arrive. The resize option
            // limits decoding to a square of the texture limit on each side.
            com.facebook.imagepipeline.request.ImageRequest imageRequest = com.facebook.imagepipeline.request.ImageRequestBuilder.newBuilderWithSource(Uri.parse(url))
                    .setProgressiveRenderingEnabled(true).setResizeOptions(new com.facebook.imagepipeline.common.ResizeOptions(maxTextureSize, maxTextureSize)).build();
            if (!TextUtils.isEmpty(thumbnailUrl)) {
                if (!thumbnailUrl.contains("file://") && !thumbnailUrl.contains("http")) {
                    thumbnailUrl = ImageLoader.baseUrl.concat(thumbnailUrl);
                }
                // When given, the thumbnail loads as the low-resolution request and shows until
                // the full image replaces it.
                builder.setLowResImageRequest(com.facebook.imagepipeline.request.ImageRequest.fromUri(thumbnailUrl));
            }
            com.facebook.drawee.controller.BaseControllerListener listener = new com.facebook.drawee.controller.BaseControllerListener<Object>() {
                @Override
                public void onFinalImageSet(String id, @Nullable Object imageInfo, @Nullable Animatable animatable) {
                    // The actual image bounds are only known after the final image is set, so
                    // gestures are enabled and bounds recomputed at this point.
                    imageLoaded = true;
                    updateBounds();
                }

                @Override
                public void onRelease(String id) {
                    imageLoaded = false;
                }
            };

            // Passing the old controller lets Fresco reuse it. Tap-to-retry reloads after a
            // failure, and animated images start playing on their own.
            setController(builder.setImageRequest(imageRequest).setOldController(getController()).setTapToRetryEnabled(true)
                    .setAutoPlayAnimations(true).setControllerListener(listener).build());
        }
    }

    private void initView() {
        attacher = new PhotoViewAttacher(this, TransformGestureDetector.create(this));

        com.facebook.drawee.generic.GenericDraweeHierarchy hierarchy = getHierarchy();
        hierarchy.setActualImageScaleType(ScalingUtils.ScaleType.FIT_CENTER);
        hierarchy.setPlaceholderImage(new ColorDrawable(0xFFDDDDDD));

        com.facebook.drawee.drawable.ProgressBarDrawable progress = new com.facebook.drawee.drawable.ProgressBarDrawable();
        progress.setColor(getResources().getColor(R.color.yellow_progress));

        hierarchy.setProgressBarImage(progress);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Saving and restoring the canvas limits the attacher's zoom and pan matrix to this view's
        // drawing.
        int saveCount = canvas.save();
        canvas.concat(attacher.getDrawMatrix());
        super.onDraw(canvas);
        canvas.restoreToCount(saveCount);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (imageLoaded) {
            // Every event is consumed once loaded, so parents and the default click handling get
            // none of them.
            attacher.onTouch(this, event);
            return true;
        }

        return super.onTouchEvent(event);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        // Recomputed after every layout because a size change moves both the image bounds and the
        // view rect.
        updateBounds();
    }

    private void updateBounds() {
        // visibleRect gets where the image is drawn inside the view, and imageRect the whole view
        // area. They are passed as image and view bounds.
        getHierarchy().getActualImageBounds(visibleRect);
        imageRect.set(0, 0, getWidth(), getHeight());
        attacher.setImageBounds(visibleRect);
        attacher.setViewBounds(imageRect);
    }
}
