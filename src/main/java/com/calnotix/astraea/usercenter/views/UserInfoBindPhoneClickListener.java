/*
 * Click listener for the bind-phone entry on the user info screen. It passes the clicked view to
 * the activity's goBindPhone and keeps no state, so one instance can serve several views.
 */
package com.calnotix.astraea.usercenter.views;

import android.view.View;

/**
 * 点击绑定手机号。
 */
final class UserInfoBindPhoneClickListener implements View.OnClickListener {
    private final UserInfoActivity activity;

    private UserInfoBindPhoneClickListener(UserInfoActivity activity) {
        this.activity = activity;
    }

    public static View.OnClickListener create(UserInfoActivity activity) {
        return new UserInfoBindPhoneClickListener(activity);
    }

    @Override
    public void onClick(View view) {
        activity.goBindPhone(view);
    }
}
