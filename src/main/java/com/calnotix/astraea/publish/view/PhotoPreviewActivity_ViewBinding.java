/*
 * Connects PhotoPreviewActivity to its layout. The constructor looks up each required view by id
 * and stores it in the activity's fields. It wraps the delete and back taps in debouncing
 * listeners that call onClickDel and onClickBack. viewDel and viewBack are kept so that unbind can
 * remove those listeners later. unbind clears everything once, and a second call throws.
 */
package com.calnotix.astraea.publish.view;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;

import com.calnotix.astraea.R;
import com.calnotix.astraea.common.widgets.FixedViewPager;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class PhotoPreviewActivity_ViewBinding<T extends PhotoPreviewActivity> implements Unbinder {
  protected T target;

  /**
   * Held only so unbind can detach the delete listener.
   */
  private View viewDel;

  private View viewBack;

  public PhotoPreviewActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.mViewPager = Utils.findRequiredViewAsType(source, R.id.preview_vp, "field 'mViewPager'", FixedViewPager.class);
    target.mContentView = Utils.findRequiredView(source, R.id.preview_frame_root, "field 'mContentView'");
    target.mTvPage = Utils.findRequiredViewAsType(source, R.id.preview_tv_page, "field 'mTvPage'", TextView.class);
    // The delete icon is both a field and a click target. It is found once as a plain View and
    // then cast, and the description names both uses for the error raised when the id is missing.
    view = Utils.findRequiredView(source, R.id.preview_iv_del, "field 'mIvDel' and method 'onClickDel'");
    target.mIvDel = Utils.castView(view, R.id.preview_iv_del, "field 'mIvDel'", ImageView.class);
    viewDel = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickDel();
      }
    });
    view = Utils.findRequiredView(source, R.id.preview_iv_back, "method 'onClickBack'");
    viewBack = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickBack();
      }
    });
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A second unbind finds target null and fails instead of touching cleared fields.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mViewPager = null;
    target.mContentView = null;
    target.mTvPage = null;
    target.mIvDel = null;

    // Removing the listeners stops the views from holding the anonymous listeners, which refer
    // back to target.
    viewDel.setOnClickListener(null);
    viewDel = null;
    viewBack.setOnClickListener(null);
    viewBack = null;

    this.target = null;
  }
}
