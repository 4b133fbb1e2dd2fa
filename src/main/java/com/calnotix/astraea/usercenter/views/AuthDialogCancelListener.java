/*
 * Relays a dialog's cancel callback to the profile presenter's onCancel with the cancelled dialog,
 * so the cancel handling stays in the presenter and not in the view.
 */
package com.calnotix.astraea.usercenter.views;

import android.content.DialogInterface;

import com.calnotix.astraea.authentication.contract.ProfileContract;

/**
 * 认证对话框取消
 *
 */
final class AuthDialogCancelListener implements DialogInterface.OnCancelListener {
    /**
     * Held for the listener's whole life, so the presenter stays reachable as long as the dialog
     * keeps this listener.
     */
    private final ProfileContract.Presenter presenter;

    private AuthDialogCancelListener(ProfileContract.Presenter presenter) {
        this.presenter = presenter;
    }

    public static DialogInterface.OnCancelListener create(ProfileContract.Presenter presenter) {
        return new AuthDialogCancelListener(presenter);
    }

    @Override
    public void onCancel(DialogInterface dialogInterface) {
        presenter.onCancel(dialogInterface);
    }
}
