/*
 * Forwards an authentication dialog's cancel event to the profile presenter's onCancel, passing
 * the same dialog so the presenter handles what cancelling means.
 */
package com.calnotix.astraea.usercenter.views;

import android.content.DialogInterface;

import com.calnotix.astraea.authentication.contract.ProfileContract;

/**
 * 认证对话框取消点击
 *
 */
final class AuthCancelListener implements DialogInterface.OnCancelListener {
    private final ProfileContract.Presenter presenter;

    /**
     * Private, so instances come only from create, which returns the plain platform listener type.
     */
    private AuthCancelListener(ProfileContract.Presenter presenter) {
        this.presenter = presenter;
    }

    public static DialogInterface.OnCancelListener create(ProfileContract.Presenter presenter) {
        return new AuthCancelListener(presenter);
    }

    @Override
    public void onCancel(DialogInterface dialogInterface) {
        presenter.onCancel(dialogInterface);
    }
}
