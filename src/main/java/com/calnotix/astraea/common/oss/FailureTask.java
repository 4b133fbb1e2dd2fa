/*
 * Runnable that carries an upload failure to an OssUploader listener. OssUploader posts it to its
 * handler, so onUploadFailure runs on that handler's thread. Either exception may be null; both
 * are passed on unchanged along with the failed request.
 */
package com.calnotix.astraea.common.oss;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;

final class FailureTask implements Runnable {
  private final OssUploader.UploadListener listener;
  private final PutObjectRequest request;
  private final ClientException exception;
  private final ServiceException serviceException;

  private FailureTask(OssUploader.UploadListener listener,
      PutObjectRequest request,
      ClientException exception,
      ServiceException serviceException) {
    this.listener = listener;
    this.request = request;
    this.exception = exception;
    this.serviceException = serviceException;
  }

  public static Runnable create(OssUploader.UploadListener listener,
      PutObjectRequest request,
      ClientException exception,
      ServiceException serviceException) {
    return new FailureTask(listener, request, exception, serviceException);
  }

  @Override public void run() {
    listener.onUploadFailure(request, exception, serviceException);
  }
}
