/*
 * Routes clicks to the step-two fragment's own onClick with the clicked view, so a single fragment
 * method handles every view this listener is set on.
 */
package com.calnotix.astraea.usercenter.views;

import android.view.View;

final class VerifyStepTwoClickListener implements View.OnClickListener {
    private final VerifyStepTwoFragment fragment;

    private VerifyStepTwoClickListener(VerifyStepTwoFragment fragment) {
        this.fragment = fragment;
    }

    public static View.OnClickListener create(VerifyStepTwoFragment fragment) {
        return new VerifyStepTwoClickListener(fragment);
    }

    @Override
    public void onClick(View view) {
        fragment.onClick(view);
    }
}
