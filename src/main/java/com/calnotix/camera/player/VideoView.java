package com.calnotix.camera.player;

import android.content.Context;
import android.util.AttributeSet;
import android.view.TextureView;

/**
 * The player's drawing surface. Moving it to another container destroys its SurfaceTexture, and a
 * new one arrives (onSurfaceTextureAvailable) once it is attached and drawn again.
 */
public class VideoView extends TextureView {

    public VideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Called before the view moves to another container: it is measured again there.
     */
    public void prepareForReattach() {
        forceLayout();
    }
}
