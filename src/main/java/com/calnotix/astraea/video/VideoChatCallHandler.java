/*
 * RxJava action bound to one VideoChatActivity that casts each emitted value to Void and forwards
 * it to toggleSelfOverlay.
 */
package com.calnotix.astraea.video;

import rx.functions.Action1;

final class VideoChatCallHandler implements Action1 {
  private final VideoChatActivity activity;

  private VideoChatCallHandler(VideoChatActivity activity) {
    this.activity = activity;
  }

  public static Action1 create(VideoChatActivity activity) {
    return new VideoChatCallHandler(activity);
  }

  @Override public void call(Object p1) {
    activity.toggleSelfOverlay((Void) p1);
  }
}
