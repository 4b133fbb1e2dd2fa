/*
 * Lets the user post a video received as the "video" Parcelable extra. The screen shows the
 * video's cover, plays it on tap, offers a cover editor, and publishes it with text.
 * VideoPublishPresenter hands itself back through onResult. Publishing calls
 * presenter.onVideoPath, and choosing a cover calls presenter.onVideoSelected. hideVideoUi opens
 * EditCoverActivity, and that activity's result is forwarded to the presenter. showVideo swaps in
 * an updated video and reloads the cover.
 */
package com.calnotix.astraea.publish.view;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import butterknife.BindDimen;
import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.teldalin.astraealib.util.ImageLoader;
import com.teldalin.astraealib.util.ToastUtils;
import com.facebook.drawee.view.SimpleDraweeView;
import com.calnotix.astraea.R;
import com.calnotix.astraea.common.base.BaseTitleActivity;
import com.calnotix.astraea.model.entity.VideoBean;
import com.calnotix.astraea.publish.contract.VideoContract;
import com.calnotix.astraea.publish.presenter.VideoPublishPresenter;
import com.calnotix.astraea.video.VideoActivity;

import java.util.concurrent.TimeUnit;

public class PublishVideoActivity extends BaseTitleActivity implements VideoContract.View2 {

  /**
   * Edge length in pixels of the square cover image.
   */
  @BindDimen(R.dimen.x350) int mCoverSize;

  @BindView(R.id.publish_et_content) EditText mPublishEtContent;
  @BindView(R.id.publish_cover) SimpleDraweeView mCover;
  @BindView(R.id.toolbar_tv_more) View mPublish;

  private VideoContract.Presenter presenter;
  private ProgressDialog progressDialog;
  private VideoBean video;

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_publish_video);

    ButterKnife.bind(this);
    setToolbarTitle("发布视频");
    setMoreText("发布");
    // The extra is required, because video.cover is read on the next line.
    video = getIntent().getParcelableExtra("video");
    ImageLoader.load(mCover,video.cover,mCoverSize,mCoverSize);
    // The presenter reaches this screen only through onResult.
    new VideoPublishPresenter(this,video);
    // Only the first publish tap in any one-second window gets through, and later taps in that
    // window are dropped. Stream errors are printed.
    com.jakewharton.rxbinding.view.RxView.clicks(mPublish)
        .throttleFirst(1L, TimeUnit.SECONDS)
        .subscribe(this::publish, Throwable::printStackTrace);
  }
  /**
   * The Void parameter matches the click stream's item type and is not used.
   */
  void publish(Void vo){
    presenter.onVideoPath(mPublishEtContent.getText().toString().trim());
  }

  @Override public void showError(String message, int duration) {
    ToastUtils.show(this, message, duration);
  }

  @Override public void showVideoUi() {
    setResult(RESULT_OK);
    finish();
  }

  /**
   * cancelable decides whether back or an outside tap can dismiss the spinner. Each call with show
   * set builds a new dialog.
   */
  @Override public void showSaveResult(boolean show, String message, boolean cancelable) {
    if (show) {
      progressDialog = new ProgressDialog(this);
      progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
      progressDialog.setMessage(message);
      progressDialog.setOwnerActivity(this);
      progressDialog.setCancelable(cancelable);
      progressDialog.show();
    } else if (progressDialog != null) {
      progressDialog.dismiss();
      progressDialog = null;
    }
  }

  @OnClick(R.id.publish_tv_choose_cover) public void onClickEditCover() {
    presenter.onVideoSelected(video);
  }

  @Override  public void hideVideoUi() {
    Intent intent = new Intent(this,EditCoverActivity.class);
    intent.putExtra("video",video);
    // The editor's result (request code 1001) reaches the presenter through onActivityResult.
    startActivityForResult(intent,1001);
  }
  @OnClick(R.id.publish_cover)
  public void playVideo(){
    Intent intent = new Intent(this, VideoActivity.class);
    intent.putExtra("video",video);
    startActivity(intent);
  }

  /**
   * Replacing the field means later playback and cover edits use the updated video.
   */
  @Override public void showVideo(VideoBean video) {
    this.video = video;
    ImageLoader.load(mCover,video.cover,mCoverSize,mCoverSize);
  }

  @Override public Context getContext() {
    return this;
  }

  @Override public void onResult(VideoContract.Presenter presenter) {
    this.presenter = presenter;
  }

  @Override protected void onDestroy() {
    super.onDestroy();
    // Lets the presenter react to the screen closing.
    presenter.onReload();
  }

  @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    presenter.onActivityResult(requestCode, resultCode, data);
  }
}
