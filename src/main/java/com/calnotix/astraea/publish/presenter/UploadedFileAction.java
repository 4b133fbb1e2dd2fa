/*
 * Rx success callback for the image compression stream. Each compressed File is passed, together
 * with the stored content string, to PhotoPublishPresenter.uploadImage.
 */
package com.calnotix.astraea.publish.presenter;

import java.io.File;

import rx.functions.Action1;

final class UploadedFileAction implements Action1<File> {
    private final PhotoPublishPresenter presenter;
    // 动态的内容
    private final String content;

    private UploadedFileAction(PhotoPublishPresenter presenter, String audioPath) {
        this.presenter = presenter;
        // The constructor's audioPath argument is kept as the moment content and passed on
        // unchanged.
        this.content = audioPath;
    }

    public static Action1 of(PhotoPublishPresenter presenter, String audioPath) {
        return new UploadedFileAction(presenter, audioPath);
    }

    @Override
    public void call(File file) {
        presenter.uploadImage(content, file);
    }

}
