/*
 * Runnable that fails one waiting upload when no token arrives: it passes a null request, a new
 * ClientException and no service exception.
 */
package com.calnotix.astraea.common.oss;

import com.alibaba.sdk.android.oss.ClientException;

final class TokenFailureTask implements Runnable {

  private final OssUploader.UploadListener listener;

  private TokenFailureTask(OssUploader.UploadListener listener) {
    this.listener = listener;
  }

  public static Runnable create(OssUploader.UploadListener listener) {
    return new TokenFailureTask(listener);
  }

  @Override public void run() {
    listener.onUploadFailure(null, new ClientException("获取token失败"), null);
  }
}
