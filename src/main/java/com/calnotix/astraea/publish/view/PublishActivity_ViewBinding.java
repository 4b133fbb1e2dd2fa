/*
 * Binds PublishActivity's views, clicks and dimensions after the base title binding has run
 * through super. Each view is required by its id. The play, delete-audio and toolbar "more" taps
 * go through debouncing listeners to onClickPlay, onClickDelAudio and onClickPublish. The two
 * dimension resources are read as pixel sizes into mGridSpacing and mItemSize. These values exist
 * before onCreate builds the grid, because ButterKnife.bind runs first.
 */
package com.calnotix.astraea.publish.view;

import android.content.res.Resources;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.calnotix.astraea.R;
import com.calnotix.astraea.common.base.BaseTitleActivity_ViewBinding;
import com.calnotix.astraea.common.widgets.audio.AudioRecordButton;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class PublishActivity_ViewBinding<T extends PublishActivity> extends BaseTitleActivity_ViewBinding<T> {
  private View viewPlay;

  private View viewDelAudio;

  private View viewPublish;

  public PublishActivity_ViewBinding(T target, View source) {
    // The base binding runs first so the shared toolbar fields are filled before this class adds
    // its own.
    super(target, source);

    View view;
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.rv, "field 'mRecyclerView'", RecyclerView.class);
    target.mEtContent = Utils.findRequiredViewAsType(source, R.id.publish_et_content, "field 'mEtContent'", EditText.class);
    target.mAudioRecordButton = Utils.findRequiredViewAsType(source, R.id.publish_btn_audio, "field 'mAudioRecordButton'", AudioRecordButton.class);
    // The play text is both a field and a click target, so it is found once and then cast.
    view = Utils.findRequiredView(source, R.id.publish_audio_play, "field 'mTvPlay' and method 'onClickPlay'");
    target.mTvPlay = Utils.castView(view, R.id.publish_audio_play, "field 'mTvPlay'", TextView.class);
    viewPlay = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickPlay();
      }
    });
    target.mTvPriceHint =Utils.findRequiredViewAsType(source, R.id.publish_price_hint, "field 'mTvPriceHint'", TextView.class);
    view = Utils.findRequiredView(source, R.id.publish_audio_del, "method 'onClickDelAudio'");
    viewDelAudio = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickDelAudio();
      }
    });

    // The toolbar's "more" text, labelled in onCreate through setMoreText, is the publish button.
    // Its lookup is done on the same source view.
    view = Utils.findRequiredView(source, R.id.toolbar_tv_more, "method 'onClickPublish'");
    viewPublish = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickPublish();
      }
    });

    // getDimensionPixelSize converts the dimension resources into whole pixels for the current
    // display.
    final Resources res = source.getResources();
    target.mGridSpacing = res.getDimensionPixelSize(R.dimen.x8);
    target.mItemSize = res.getDimensionPixelSize(R.dimen.x249);
  }
}
