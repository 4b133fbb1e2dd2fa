package com.calnotix.astraea.video;

import rx.functions.Action1;

/**
 * RxJava action bound to one VideoChatActivity that casts each emitted value to Void and forwards
 * it to onGiftHistoryClick.
 */
final class GiftHistoryClickAction implements Action1 {
  private final VideoChatActivity activity;

  private GiftHistoryClickAction(VideoChatActivity activity) {
    this.activity = activity;
  }

  public static Action1 create(VideoChatActivity activity) {
    return new GiftHistoryClickAction(activity);
  }

  @Override public void call(Object p1) {
    activity.onGiftHistoryClick((Void) p1);
  }
}
