package com.calnotix.astraea.video;

import rx.functions.Action1;

/**
 * Forwards each item to onMuteAudioClick; a non-Void item fails the cast.
 */
final class MuteAudioClickAction implements Action1 {
  private final VideoChatActivity activity;

  private MuteAudioClickAction(VideoChatActivity activity) {
    this.activity = activity;
  }

  public static Action1 create(VideoChatActivity activity) {
    return new MuteAudioClickAction(activity);
  }

  @Override public void call(Object p1) {
    activity.onMuteAudioClick((Void) p1);
  }
}
