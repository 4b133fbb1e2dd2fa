/*
 * Click listener that calls the step-one fragment's setGenderFemale with the clicked view; the
 * sibling listener for the same fragment calls setGenderMale instead.
 */
package com.calnotix.astraea.usercenter.views;

import android.view.View;

final class VerifyStepOneSecondClickListener implements View.OnClickListener {
    private final VerifyStepOneFragment fragment;

    private VerifyStepOneSecondClickListener(VerifyStepOneFragment fragment) {
        this.fragment = fragment;
    }

    public static View.OnClickListener create(VerifyStepOneFragment fragment) {
        return new VerifyStepOneSecondClickListener(fragment);
    }

    @Override
    public void onClick(View view) {
        fragment.setGenderFemale(view);
    }
}
