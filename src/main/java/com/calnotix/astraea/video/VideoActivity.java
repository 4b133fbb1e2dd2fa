/*
 * Plays one feed video full screen with the system bars hidden, driving a VideoItemView over the
 * activity content while mCover shows the cover image. The video comes from the video extra, and a
 * relative URL is completed with ImageLoader.baseUrl before playback starts. Every exit path goes
 * through finish, which releases the player: back, completion and the callback handed to the
 * player.
 */
package com.calnotix.astraea.video;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.teldalin.astraealib.util.ImageLoader;
import com.teldalin.astraealib.util.ScreenUtils;
import com.facebook.drawee.view.SimpleDraweeView;
import com.calnotix.astraea.R;
import com.calnotix.astraea.common.base.BaseActivity;
import com.calnotix.astraea.model.entity.VideoBean;

/**
 * 信息流视频 浮层版
 */

public class VideoActivity extends BaseActivity {

    @BindView(R.id.feed_item_image)
    SimpleDraweeView mCover;
    @BindView(R.id.activity_video)
    View mContentView;

    private VideoItemView player;

    private VideoBean videoBean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video);
        ButterKnife.bind(this);
        hideSystemUi();

        videoBean = getIntent().getParcelableExtra("video");
        player = new VideoItemView(this, findViewById(android.R.id.content),
            () -> finish());
        // A non-empty URL without "http" anywhere is treated as relative: "v/1.mp4" becomes
        // baseUrl + "v/1.mp4". This must happen before setVideo.
        if (!TextUtils.isEmpty(videoBean.video_url) && !videoBean.video_url.contains("http")) {
            videoBean.video_url = ImageLoader.baseUrl + videoBean.video_url;
        }
        player.setVideo(videoBean);
        player.setCompletionListener(() -> finish());

        // The screen width is used for both sides, so a 1080-pixel-wide screen requests a 1080 by
        // 1080 cover.
        int thumbSize = ScreenUtils.getScreenWidth(this);
        ImageLoader.load(mCover, videoBean.cover, thumbSize, thumbSize);
        player.play();
    }


    @Override
    public void onBackPressed() {
        // Back closes the screen only when tryExitFullscreen returns false.
        if (!player.tryExitFullscreen()) {
            super.onBackPressed();
        }
    }


    @Override
    public void finish() {
        if (player != null) {
            player.release();
        }
        super.finish();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pausing the activity is passed on to the player.
        player.onPause();
    }

    @SuppressLint("InlinedApi")
    private void hideSystemUi() {
        // Dims and hides both bars in sticky immersive mode; the layout flags lay content out as
        // if the bars were gone, so it does not shift when they reappear after a swipe.
        mContentView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE
            | View.SYSTEM_UI_FLAG_FULLSCREEN
            | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
    }
}
