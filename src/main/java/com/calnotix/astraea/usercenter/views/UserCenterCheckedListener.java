/*
 * Forwards the user center switch's checked-state changes to the fragment's onCallSwitchChanged
 * with the button and its new state. Android also calls this when setChecked changes the state
 * from code, so the fragment sees those changes too.
 */
package com.calnotix.astraea.usercenter.views;

import android.widget.CompoundButton;

/**
 * Switch按钮的状态改变辣
 *
 */
final class UserCenterCheckedListener implements CompoundButton.OnCheckedChangeListener {
    private final UserCenterFragment fragment;

    private UserCenterCheckedListener(UserCenterFragment fragment) {
        this.fragment = fragment;
    }

    public static CompoundButton.OnCheckedChangeListener create(UserCenterFragment fragment) {
        return new UserCenterCheckedListener(fragment);
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
        fragment.onCallSwitchChanged(compoundButton, b);
    }
}
