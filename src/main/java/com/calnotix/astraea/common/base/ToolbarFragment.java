package com.calnotix.astraea.common.base;

import android.view.View;
import android.widget.TextView;

import com.calnotix.astraea.R;

/**
 * A fragment base. Every helper reads rootView, so call them only after it is
 * set, or they throw NullPointerException.
 */
public abstract class ToolbarFragment extends BaseFragment {

  /**
   * 设置头部标题
   */
  protected void setTitle(String aTitle) {
    final TextView titleView = rootView.findViewById(R.id.toolbar_tv_title);
    if (titleView != null)
      titleView.setText(aTitle);
  }

  protected void setBackVisible(boolean isVisible) {
    final View btnSet = rootView.findViewById(R.id.toolbar_iv_back);
    if (btnSet != null) {
      btnSet.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }
  }
  protected void setMoreVisible(boolean isVisible) {
    final View btnSet = rootView.findViewById(R.id.toolbar_tv_more);
    if (btnSet != null) {
      btnSet.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }
  }
}
