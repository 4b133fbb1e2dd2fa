/*
 * Binds a VideoBean to a feed item's cover image and plays it through the VideoHostController
 * player. setVideo swaps in a new video and reloads the cover, a tap on the cover starts play, and
 * prepare and attachAndPlay choose the remote URL when present and the local path otherwise.
 * Confirmation dialogs are dismissed before the given listener runs, and abortPlayback notifies
 * the optional VideoItemListener.
 */
package com.calnotix.astraea.video;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;

import com.teldalin.astraealib.util.ImageLoader;
import com.facebook.drawee.view.SimpleDraweeView;
import com.calnotix.astraea.R;
import com.calnotix.astraea.model.entity.VideoBean;
import com.calnotix.camera.player.VideoHostController;

public class VideoItemView extends VideoHostController {
    protected boolean autoPlay = true;
    private VideoItemListener listener;
    public VideoBean video;

    public VideoItemView(final Activity activity, Fragment fragment, final View view) {
        super(activity, fragment, view.findViewById(R.id.feed_item_image));
    }

    /**
     * Only this constructor keeps a listener and installs the tap handler; the three-argument one
     * leaves both unset.
     */
    public VideoItemView(final Activity activity, final View view, VideoItemListener listener) {
        this(activity, null, view);
        this.listener = listener;
        init();
    }

    /**
     * A tap on the cover plays the video.
     */
    private void init() {
        hostView.setOnClickListener(v -> play());
    }

    @Override
    protected void takeOverFrom(VideoHostController holder) {
        // Takes the old holder's video only from another VideoItemView; otherwise video keeps its
        // value.
        if (holder instanceof VideoItemView) {
            video = ((VideoItemView) holder).video;
            if (video != null) ImageLoader.load((SimpleDraweeView) hostView, video.cover);
        }
    }

    @Override
    protected void showConfirmDialog(String message, String positiveLabel, String negativeLabel, DialogInterface.OnClickListener listener) {
        // Both buttons get the same listener; the which value tells them apart.
        new AlertDialog.Builder(activity)
                .setMessage(message)
                .setPositiveButton(positiveLabel, PositiveClickWrapper.create(listener))
                .setNegativeButton(negativeLabel, NegativeClickWrapper.create(listener))
                .show();
    }

    static void onPositiveClick(DialogInterface.OnClickListener listener, DialogInterface dialog, int which) {
        dialog.dismiss();
        if (listener != null) listener.onClick(dialog, which);
    }

    static void onNegativeClick(DialogInterface.OnClickListener listener, DialogInterface dialog, int which) {
        dialog.dismiss();
        if (listener != null) listener.onClick(dialog, which);
    }

    @Override
    public void resume() {
    }

    @Override
    public void pause() {
    }

    @Override
    public void restart() {
    }

    @Override
    public void prepare() {
        if (autoPlay) {
            // An empty video_url selects the local path and passes true as the second argument;
            // video must already be set.
            playerView.prepareVideo(TextUtils.isEmpty(video.video_url) ? video.path : video.video_url, TextUtils.isEmpty(video.video_url));
        }
    }

    @Override
    protected void checkNetworkAndPlay() {
        if (video != null) super.checkNetworkAndPlay();
    }

    @Override
    protected void attachAndPlay() {
        super.attachAndPlay();
        playerView.prepareVideo(TextUtils.isEmpty(video.video_url) ? video.path : video.video_url, TextUtils.isEmpty(video.video_url));
    }

    public void setVideo(VideoBean video) {
        // Compared by reference: the same object again does nothing, while a different one
        // releases the player, re-enables autoPlay and rebinds the cover, which must not be null.
        if (this.video != video) {
            release();
            autoPlay = true;
            this.video = video;
            bindCover(video);
        }
    }

    protected void bindCover(VideoBean video) {
        ImageLoader.load((SimpleDraweeView) hostView, video.cover);
    }


    @Override
    protected void abortPlayback() {
        // Without a listener an abort is ignored.
        if (listener != null) listener.onAction();
    }

    public interface VideoItemListener {
        void onAction();
    }
}
