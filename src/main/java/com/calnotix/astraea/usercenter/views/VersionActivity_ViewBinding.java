/*
 * Binds VersionActivity's version label after the base title-activity binding has run. The label
 * is stored in mTvVersion and kept in versionView, and debounced taps on it go to onClickVersion,
 * which counts them toward the debug unlock.
 */
package com.calnotix.astraea.usercenter.views;

import android.view.View;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.calnotix.astraea.R;
import com.calnotix.astraea.common.base.BaseTitleActivity_ViewBinding;

public class VersionActivity_ViewBinding<T extends VersionActivity> extends BaseTitleActivity_ViewBinding<T> {
  private View versionView;

  public VersionActivity_ViewBinding(final T target, View source) {
    super(target, source);

    View view;
    view = Utils.findRequiredView(source, R.id.app_version, "field 'mTvVersion' and method 'onClickVersion'");
    target.mTvVersion = Utils.castView(view, R.id.app_version, "field 'mTvVersion'", TextView.class);
    versionView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClickVersion();
      }
    });
  }

}
