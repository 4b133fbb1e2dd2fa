/*
 * Binds PublishVideoActivity's text field, cover image and cover-editing action, after the base
 * title binding has run through super. The cover and the choose-cover text get debouncing
 * listeners that call playVideo and onClickEditCover. The toolbar "more" view is only stored in
 * mPublish. Its taps are handled by the RxView subscription in the activity's onCreate.
 */
package com.calnotix.astraea.publish.view;

import android.content.res.Resources;
import android.view.View;
import android.widget.EditText;

import com.facebook.drawee.view.SimpleDraweeView;
import com.calnotix.astraea.R;
import com.calnotix.astraea.common.base.BaseTitleActivity_ViewBinding;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class PublishVideoActivity_ViewBinding<T extends PublishVideoActivity> extends BaseTitleActivity_ViewBinding<T> {
  private View viewCover;

  private View viewChooseCover;

  public PublishVideoActivity_ViewBinding(T target, View source) {
    super(target, source);

    View view;
    target.mPublishEtContent = Utils.findRequiredViewAsType(source, R.id.publish_et_content, "field 'mPublishEtContent'", EditText.class);
    // The cover is both a field and a click target, so it is found once and then cast.
    view = Utils.findRequiredView(source, R.id.publish_cover, "field 'mCover' and method 'playVideo'");
    target.mCover = Utils.castView(view, R.id.publish_cover, "field 'mCover'", SimpleDraweeView.class);
    viewCover = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.playVideo();
      }
    });
    // No listener is set here, so the throttled RxView stream is the only path from this view to
    // publishing.
    view = Utils.findRequiredView(source, R.id.toolbar_tv_more,"field 'mPublish'");
    target.mPublish = view;
    view = Utils.findRequiredView(source,R.id.publish_tv_choose_cover,"method 'onClickEditCover'");
    viewChooseCover=view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickEditCover();
      }
    });

    final Resources res = source.getResources();
    // Read in pixels before onCreate loads the cover at this square size.
    target.mCoverSize = res.getDimensionPixelSize(R.dimen.x350);
  }
}
