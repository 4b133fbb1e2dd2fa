/*
 * Adapts a ChatSettingsActivity to a dialog button listener: every button click is forwarded, with
 * the dialog and the which code, to the activity's onClearHistoryConfirmed.
 */
package com.calnotix.astraea.im.views;

import android.content.DialogInterface;

final class ChatSettingsClickListener implements DialogInterface.OnClickListener {
  private final ChatSettingsActivity activity;

  private ChatSettingsClickListener(ChatSettingsActivity activity) {
    this.activity = activity;
  }

  public static DialogInterface.OnClickListener create(ChatSettingsActivity activity) {
    return new ChatSettingsClickListener(activity);
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    activity.onClearHistoryConfirmed(dialog, which);
  }
}
