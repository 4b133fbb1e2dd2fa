/*
 * Turns a ConversationActivity into a view click listener; each click is forwarded with its view
 * to the activity's onFeeCancel.
 */
package com.calnotix.astraea.im.views;

import android.view.View;

final class ConversationActivityBackClickListener implements View.OnClickListener {
  private final ConversationActivity activity;

  private ConversationActivityBackClickListener(ConversationActivity activity) {
    this.activity = activity;
  }

  /**
   * This factory is the only way to build one, since the constructor is private.
   */
  public static View.OnClickListener create(ConversationActivity activity) {
    return new ConversationActivityBackClickListener(activity);
  }

  @Override
  public void onClick(View view) {
    activity.onFeeCancel(view);
  }
}
