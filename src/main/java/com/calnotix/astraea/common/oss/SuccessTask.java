/*
 * Runnable that OssUploader posts to its handler after a put succeeds. onUploadSuccess then runs
 * on the handler's thread and receives the object key built for the put, the request and the SDK
 * result.
 */
package com.calnotix.astraea.common.oss;

import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;

final class SuccessTask implements Runnable {

  private final OssUploader.UploadListener listener;
  private final String key;
  private final PutObjectRequest request;
  private final PutObjectResult result;

  private SuccessTask(OssUploader.UploadListener listener, String key, PutObjectRequest request,
      PutObjectResult result) {
    this.listener = listener;
    this.key = key;
    this.request = request;
    this.result = result;
  }

  public static Runnable create(OssUploader.UploadListener listener, String key,
      PutObjectRequest request, PutObjectResult result) {
    return new SuccessTask(listener, key, request, result);
  }

  @Override public void run() {
    listener.onUploadSuccess(key, request, result);
  }
}
