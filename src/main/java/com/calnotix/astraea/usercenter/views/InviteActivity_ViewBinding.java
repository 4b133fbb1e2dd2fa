/*
 * Binds InviteActivity's views during ButterKnife.bind: it looks up the QR ImageView, routes taps
 * on the share button and on the toolbar's extra text to onClick through debouncing listeners, and
 * reads the x480 dimension into mQrCodeSize as whole pixels. A lookup fails with the quoted
 * description if that id is missing from the layout.
 */
package com.calnotix.astraea.usercenter.views;

import android.content.res.Resources;
import android.view.View;
import android.widget.ImageView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.calnotix.astraea.R;
import com.calnotix.astraea.common.base.BaseTitleActivity_ViewBinding;

public class InviteActivity_ViewBinding<T extends InviteActivity> extends BaseTitleActivity_ViewBinding<T> {
  private View viewBtnShare;

  private View viewToolbarTvMore;

  public InviteActivity_ViewBinding(final T target, View source) {
    super(target, source);

    View view;
    target.mQrcode = Utils.findRequiredViewAsType(source, R.id.qrcode, "field 'mQrcode'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.btn_share, "method 'onClick'");
    viewBtnShare = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.toolbar_tv_more, "method 'onClick'");
    viewToolbarTvMore = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    Resources res = source.getResources();
    target.mQrCodeSize = res.getDimensionPixelSize(R.dimen.x480);
  }
}
