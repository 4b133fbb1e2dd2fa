/*
 * Back button listener for the embedded web screen. It passes the clicked view to the activity's
 * onBackClicked, which decides what going back does.
 */
package com.calnotix.astraea.usercenter.views;

import android.view.View;

/**
 * 返回按钮点击
 *
 */
final class WebEmbedClickListener implements View.OnClickListener {

    private final WebEmbedActivity activity;

    private WebEmbedClickListener(WebEmbedActivity activity) {
        this.activity = activity;
    }

    public static View.OnClickListener create(WebEmbedActivity activity) {
        return new WebEmbedClickListener(activity);
    }

    @Override
    public void onClick(View view) {
        activity.onBackClicked(view);
    }
}
