package com.calnotix.astraea;

import android.view.View;

/**
 * Forwards every click to MainActivity.dismissGiftDialog and keeps no state besides the activity.
 */
final class MainButtonClickListener implements View.OnClickListener {
    private final MainActivity activity;

    private MainButtonClickListener(MainActivity activity) {
        this.activity = activity;
    }

    public static View.OnClickListener create(MainActivity activity) {
        return new MainButtonClickListener(activity);
    }

    @Override
    public void onClick(View view) {
        activity.dismissGiftDialog(view);
    }
}
