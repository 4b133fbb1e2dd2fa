package com.calnotix.astraea;

import android.view.View;

/**
 * Forwards every click to MainActivity.hideMsgPoint and keeps no state besides the activity.
 */
final class MainSecondaryClickListener implements View.OnClickListener {
    private final MainActivity activity;

    private MainSecondaryClickListener(MainActivity activity) {
        this.activity = activity;
    }

    public static View.OnClickListener create(MainActivity activity) {
        return new MainSecondaryClickListener(activity);
    }

    @Override
    public void onClick(View view) {
        activity.hideMsgPoint(view);
    }
}
