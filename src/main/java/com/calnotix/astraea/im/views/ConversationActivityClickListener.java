/*
 * Turns a ConversationActivity into a view click listener; each click is forwarded with its view
 * to the activity's onFeeConfirm.
 */
package com.calnotix.astraea.im.views;

import android.view.View;

final class ConversationActivityClickListener implements View.OnClickListener {
  private final ConversationActivity activity;

  private ConversationActivityClickListener(ConversationActivity activity) {
    this.activity = activity;
  }

  /**
   * This factory is the only way to build one, since the constructor is private.
   */
  public static View.OnClickListener create(ConversationActivity activity) {
    return new ConversationActivityClickListener(activity);
  }

  @Override
  public void onClick(View view) {
    activity.onFeeConfirm(view);
  }
}
