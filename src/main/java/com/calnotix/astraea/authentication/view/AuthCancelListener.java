/*
 * Adapts a dialog's cancel callback to the profile presenter: create wraps one presenter, and
 * every cancel of a dialog this listener is set on is passed unchanged to that presenter's
 * onCancel.
 */
package com.calnotix.astraea.authentication.view;

import android.content.DialogInterface;

import com.calnotix.astraea.authentication.contract.ProfileContract;

final class AuthCancelListener implements DialogInterface.OnCancelListener {

    private final ProfileContract.Presenter owner;

    private AuthCancelListener(ProfileContract.Presenter owner) {
        this.owner = owner;
    }

    public static DialogInterface.OnCancelListener create(ProfileContract.Presenter owner) {
        return new AuthCancelListener(owner);
    }

    @Override
    public void onCancel(DialogInterface dialogInterface) {
        owner.onCancel(dialogInterface);
    }
}
