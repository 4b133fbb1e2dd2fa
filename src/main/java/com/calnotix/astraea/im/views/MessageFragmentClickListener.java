/*
 * Forwards each click to MessageFragment.onRecommendNextClick. The fragment attaches it to the
 * recommendation footer's next button, so each press requests a new batch.
 */
package com.calnotix.astraea.im.views;

import android.view.View;

final class MessageFragmentClickListener implements View.OnClickListener {
  private final MessageFragment fragment;

  private MessageFragmentClickListener(MessageFragment fragment) {
    this.fragment = fragment;
  }

  public static View.OnClickListener create(MessageFragment fragment) {
    return new MessageFragmentClickListener(fragment);
  }

  @Override
  public void onClick(View view) {
    fragment.onRecommendNextClick(view);
  }
}
