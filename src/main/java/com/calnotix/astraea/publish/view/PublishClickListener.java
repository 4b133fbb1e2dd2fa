/*
 * View click listener that hands the clicked view to PublishActivity.openGallery, so opening the
 * gallery from the publish screen runs through that one method.
 */
package com.calnotix.astraea.publish.view;

import android.view.View;

final class PublishClickListener implements View.OnClickListener {
    private final PublishActivity activity;

    private PublishClickListener(PublishActivity activity) {
        this.activity = activity;
    }

    public static View.OnClickListener create(PublishActivity activity) {
        return new PublishClickListener(activity);
    }

    @Override
    public void onClick(View v) {
        activity.openGallery(v);
    }

}
