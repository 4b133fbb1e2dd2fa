package com.calnotix.astraea;

import android.view.View;

/**
 * Forwards every click to MainActivity.onMessageTabClick and keeps no state besides the activity.
 */
final class MessageTabClickListener implements View.OnClickListener {
    private final MainActivity activity;

    private MessageTabClickListener(MainActivity activity) {
        this.activity = activity;
    }

    public static View.OnClickListener create(MainActivity activity) {
        return new MessageTabClickListener(activity);
    }

    @Override
    public void onClick(View view) {
        activity.onMessageTabClick(view);
    }
}
