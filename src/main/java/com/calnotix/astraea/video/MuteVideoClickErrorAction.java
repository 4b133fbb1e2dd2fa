/*
 * Shared stateless RxJava error action that casts what it receives to Throwable and prints its
 * stack trace.
 */
package com.calnotix.astraea.video;

import rx.functions.Action1;

final class MuteVideoClickErrorAction implements Action1 {
  private static final MuteVideoClickErrorAction INSTANCE = new MuteVideoClickErrorAction();

  private MuteVideoClickErrorAction() {
  }

  public static Action1 getInstance() {
    return INSTANCE;
  }

  @Override public void call(Object p1) {
    ((Throwable) p1).printStackTrace();
  }
}
