/*
 * Bridges DialogInterface cancel events to LoginActivity.onDialogCancel, passing the cancelled
 * dialog along. The of factory hides the constructor, so callers receive the plain
 * OnCancelListener type rather than this class.
 */
package com.calnotix.astraea.authentication.view;

import android.content.DialogInterface;

final class LoginDialogCancelListener implements DialogInterface.OnCancelListener {
    private final LoginActivity activity;

    private LoginDialogCancelListener(LoginActivity loginActivity) {
        this.activity = loginActivity;
    }

    public static DialogInterface.OnCancelListener of(LoginActivity loginActivity) {
        return new LoginDialogCancelListener(loginActivity);
    }

    @Override
    public void onCancel(DialogInterface dialogInterface) {
        this.activity.onDialogCancel(dialogInterface);
    }
}
