/*
 * Hands the photo-picker dialog's dismiss callback to the media-pick presenter's dismissDialog,
 * along with the dismissed dialog. Dismiss fires however the dialog closes, so the presenter sees
 * cancels and dismissals made in code alike.
 */
package com.calnotix.astraea.usercenter.views;

import android.content.DialogInterface;

import com.calnotix.astraea.usercenter.contract.MediaPickContract;

/**
 * 选择照片对话框关闭事件触发
 *
 */
final class DialogDismissDelegate implements DialogInterface.OnDismissListener {
    private final MediaPickContract.MediaPickPresenter presenter;

    private DialogDismissDelegate(MediaPickContract.MediaPickPresenter presenter) {
        this.presenter = presenter;
    }

    public static DialogInterface.OnDismissListener create(MediaPickContract.MediaPickPresenter presenter) {
        return new DialogDismissDelegate(presenter);
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        presenter.dismissDialog(dialogInterface);
    }
}
