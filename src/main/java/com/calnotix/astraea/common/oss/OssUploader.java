/*
 * Uploads text or bytes to Alibaba Cloud OSS using temporary STS credentials. The token is read
 * from img_token.json at construction. When it is missing or expired, a new one is fetched through
 * the main API and saved back, and uploads requested during the fetch are queued until it returns.
 * doUpload builds a hashed, date-partitioned object key and starts an async put. It posts the
 * result to the handler as a SuccessTask or FailureTask and keeps each put so that cancelAll can
 * cancel it.
 */
package com.calnotix.astraea.common.oss;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.common.auth.OSSStsTokenCredentialProvider;
import com.alibaba.sdk.android.oss.internal.OSSAsyncTask;
import com.alibaba.sdk.android.oss.model.OSSRequest;
import com.alibaba.sdk.android.oss.model.OSSResult;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.teldalin.astraealib.net.ResultSubscriber;
import com.teldalin.astraealib.util.DateFormatter;
import com.teldalin.astraealib.util.FileUtils;
import com.teldalin.astraealib.util.HashUtils;
import com.teldalin.astraealib.util.JsonUtils;
import com.calnotix.astraea.R;
import com.calnotix.astraea.a.ApiHolder;
import com.calnotix.astraea.common.UserManager;
import com.calnotix.astraea.model.entity.AliStsToken;
import com.calnotix.astraea.model.entity.Messages;

import java.util.ArrayList;
import java.util.List;

public class OssUploader {

  /**
   * Holds every started put; entries are removed only by cancelAll.
   */
  private List<OSSAsyncTask<PutObjectResult>> pendingTasks;
  /**
   * Uploads asked for while a token is fetched, with their listeners: they start, or fail, when
   * it arrives.
   */
  private final List<Runnable> waitingUploads = new ArrayList<>();
  /**
   * Kept in the same order as waitingUploads, so a failed fetch can fail each queued request.
   */
  private final List<UploadListener> waitingListeners = new ArrayList<>();
  Context appContext;
  AliStsToken stsToken;
  private OSS ossClient;
  private rx.subscriptions.CompositeSubscription subscriptions;
  Handler handler;

  public OssUploader(Context context) {
    appContext = context.getApplicationContext();
    try {
      // If reading or parsing throws, stsToken stays null and the first upload fetches a token.
      String localTokenJson = FileUtils.readFile(context, "img_token.json");
      stsToken = JsonUtils.fromJson(localTokenJson, AliStsToken.class);
    } catch (Exception e) {
      e.printStackTrace();
    }
    pendingTasks = new ArrayList<>();
    subscriptions = new rx.subscriptions.CompositeSubscription();
    // new Handler() binds to the calling thread's Looper, so construct this on a thread that has
    // one; every listener callback runs there.
    handler = new Handler();
  }

  public void upload(final String extend, final int seq, final UploadData data,
      final UploadListener listener) {
    // expire_time is compared with epoch milliseconds. A token that is missing, or at or past that
    // time, is fetched again before the upload; one fetch serves every upload asked for meanwhile.
    if (stsToken == null || System.currentTimeMillis() >= stsToken.expire_time) {
      waitingUploads.add(() -> doUpload(extend, seq, data, listener));
      waitingListeners.add(listener);
      // Example: three calls arrive before the reply. The first subscribes, the second and third
      // return here, and all three run when the token arrives.
      if (waitingUploads.size() > 1) {
        return;
      }
      // Drops any earlier token subscription before starting this one.
      subscriptions.clear();
      rx.Subscription subscription =
          ApiHolder.getMainApi()
              .getAliToken()
              .compose(RxUtil.ioMainRetryTransformer())
              .map(TokenMapper.getInstance())
              .subscribe(new ResultSubscriber<AliStsToken>() {
                @Override public void onResult(AliStsToken token, int code) {
                  // The queues are copied and cleared first, so any later upload call starts a new
                  // fetch instead of joining a batch already handled.
                  List<Runnable> uploads = new ArrayList<>(waitingUploads);
                  List<UploadListener> listeners = new ArrayList<>(waitingListeners);
                  waitingUploads.clear();
                  waitingListeners.clear();
                  if (token != null) {
                    stsToken = token;
                    // Saved so that the next OssUploader can reuse the token until it expires.
                    FileUtils.writeFile(appContext, "img_token.json", JsonUtils.toJson(token));
                    for (Runnable upload : uploads) {
                      upload.run();
                    }
                  } else {
                    // A null token ends the requests with failures posted to the handler, and no
                    // upload starts.
                    for (UploadListener waiting : listeners) {
                      handler.post(TokenFailureTask.create(waiting));
                    }
                  }
                }
              });
      subscriptions.add(subscription);
    } else {
      doUpload(extend, seq, data, listener);
    }
  }

  static AliStsToken toToken(Messages.ALI_TOKEN_OBJ response) {
    return (AliStsToken) response.data.result;
  }

  /**
   * Requires a non-null stsToken. The client is built once, and later calls swap in the current
   * credentials so a refreshed token takes effect. The endpoint is the token's, else the
   * oss_endpoint setting.
   */
  final void doUpload(String extend, int seq, UploadData data, UploadListener listener) {
    OSSStsTokenCredentialProvider credentialProvider =
        new OSSStsTokenCredentialProvider(stsToken.access_key_id, stsToken.access_key_secret,
            stsToken.token);
    String endpoint = TextUtils.isEmpty(stsToken.endpoint) ? appContext.getString(R.string.oss_endpoint)
        : stsToken.endpoint;
    String bucketName = stsToken.bucket;
    if (ossClient == null) {
      ossClient = new OSSClient(appContext, endpoint, credentialProvider);
    } else {
      ossClient.updateCredentialProvider(credentialProvider);
    }

    // 对象名: 用户id + 时间戳 + "0" + 序号 取哈希, 按扩展名放在 video/ audio/ image/ 下的 yyyyMM/dd 目录
    String uid = UserManager.getUser().user_id;
    String shuf = uid + System.currentTimeMillis();
    // Example: user 42 with seq 3 hashes "42" followed by the current millis and "03". The seq
    // keeps keys apart for uploads made in the same millisecond.
    shuf += "0" + seq;
    String md5File = HashUtils.hash(shuf);

    // Only the exact strings ".mp4" and ".mp3" match, so extend must include the dot; any other
    // value, including null, goes under image/.
    String parentDir = ".mp4".equals(extend) ? "video/" : ".mp3".equals(extend)? "audio/" : "image/";
    String datePath = DateFormatter.formatDate(System.currentTimeMillis(), "yyyyMM/dd");

    // The put sends the text only when bytes is null.
    final String objectKey = parentDir + datePath + "/" + md5File + extend;
    // 构造上传请求
    PutObjectRequest put = data.bytes == null ? new PutObjectRequest(bucketName, objectKey, data.text)
        : new PutObjectRequest(bucketName, objectKey, data.bytes);
    OSSAsyncTask<PutObjectResult> task =
        ossClient.asyncPutObject(put, new OSSCompletedCallback() {
          @Override public void onFailure(OSSRequest request, ClientException exception,
              ServiceException serviceException) {
            handleFailure((PutObjectRequest) request, exception, serviceException);
          }

          @Override public void onSuccess(OSSRequest request, OSSResult result) {
            handleSuccess((PutObjectRequest) request, (PutObjectResult) result);
          }

          public void handleSuccess(PutObjectRequest request, PutObjectResult result) {
            // objectKey comes from the enclosing doUpload call, so the listener learns where this
            // put was stored.
            handler.post(SuccessTask.create(listener, objectKey, request, result));
          }

          public void handleFailure(PutObjectRequest request, ClientException exception,
              ServiceException serviceException) {
            // 请求异常
            if (exception != null) {
              exception.printStackTrace();
            }
            if (serviceException != null) {
              serviceException.printStackTrace();
            }
            handler.post(FailureTask.create(listener, request, exception, serviceException));
          }
        });
    pendingTasks.add(task);
  }

  public void cancelAll() {
    // Queued listeners get no callback from here; each put that has not finished is cancelled.
    subscriptions.clear();
    waitingUploads.clear();
    waitingListeners.clear();
    for (OSSAsyncTask<PutObjectResult> pendingTask : pendingTasks) {
      if (!pendingTask.isCompleted()) {
        pendingTask.cancel();
      }
    }
    pendingTasks.clear();
  }

  public interface UploadListener {
    void onUploadSuccess(String objectKey, PutObjectRequest request, PutObjectResult result);

    void onUploadFailure(PutObjectRequest request, ClientException clientException,
        ServiceException serviceException);
  }
  /**
   * Each constructor sets one field and leaves the other null, and doUpload checks bytes to choose
   * which one to send.
   */
  public static class UploadData {
    public String text;
    public byte[] bytes;

    public UploadData(String localTokenJson) {
      text = localTokenJson;
    }

    public UploadData(byte[] bytes) {
      this.bytes = bytes;
    }
  }
}
