/*
 * Click listener that calls the step-one fragment's setGenderMale with the clicked view, whatever
 * view it is attached to; its sibling listener calls setGenderFemale instead.
 */
package com.calnotix.astraea.usercenter.views;

import android.view.View;

final class VerifyStepOneClickListener implements View.OnClickListener {
    private final VerifyStepOneFragment fragment;

    private VerifyStepOneClickListener(VerifyStepOneFragment fragment) {
        this.fragment = fragment;
    }

    public static View.OnClickListener create(VerifyStepOneFragment fragment) {
        return new VerifyStepOneClickListener(fragment);
    }

    @Override
    public void onClick(View view) {
        fragment.setGenderMale(view);
    }
}
