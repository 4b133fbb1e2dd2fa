package com.calnotix.astraea.video;

import rx.functions.Action1;

/**
 * Forwards each item to onMuteVideoClick; a non-Void item fails the cast.
 */
final class MuteVideoClickAction implements Action1 {
  private final VideoChatActivity activity;

  private MuteVideoClickAction(VideoChatActivity activity) {
    this.activity = activity;
  }

  public static Action1 create(VideoChatActivity activity) {
    return new MuteVideoClickAction(activity);
  }

  @Override public void call(Object p1) {
    activity.onMuteVideoClick((Void) p1);
  }
}
