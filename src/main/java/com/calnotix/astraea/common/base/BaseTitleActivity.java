/*
 * Base activity that adds toolbar helpers: a back arrow that calls onBackPressed, and setters for
 * the title text, the whole toolbar's visibility, and the visibility and text of the "more" view.
 * Each setter looks up its view by id and does nothing if the current layout lacks it.
 */
package com.calnotix.astraea.common.base;

import android.view.View;
import android.widget.TextView;

import butterknife.OnClick;

import com.calnotix.astraea.R;

public class BaseTitleActivity extends BaseActivity {

  /**
   * The generated BaseTitleActivity_ViewBinding routes toolbar_iv_back clicks here.
   */
  @OnClick(R.id.toolbar_iv_back)
  public void onClickBack() {
    onBackPressed();
  }

  /**
   * 设置头部标题
   */
  protected void setToolbarTitle(String aTitle) {
    final TextView titleView = findViewById(R.id.toolbar_tv_title);
    if (titleView != null)
      titleView.setText(aTitle);
  }

  protected void setToolbarVisible(boolean isVisible) {
    final View toolbar = findViewById(R.id.common_toolbar);
    if (toolbar != null) {
      toolbar.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }
  }

  protected void setMoreVisible(boolean isVisible) {
    final View btnSet = findViewById(R.id.toolbar_tv_more);
    if (btnSet != null) {
      btnSet.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }
  }
  protected void setMoreText(String more) {
    final TextView btnMore = findViewById(R.id.toolbar_tv_more);
    if (btnMore != null) {
      btnMore.setText(more);
    }
  }
}
