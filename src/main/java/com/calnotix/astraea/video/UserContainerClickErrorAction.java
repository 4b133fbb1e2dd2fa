/*
 * Shared stateless RxJava error action that casts what it receives to Throwable and prints its
 * stack trace.
 */
package com.calnotix.astraea.video;

import rx.functions.Action1;

final class UserContainerClickErrorAction implements Action1 {
  private static final UserContainerClickErrorAction INSTANCE = new UserContainerClickErrorAction();

  private UserContainerClickErrorAction() {
  }

  public static Action1 getInstance() {
    return INSTANCE;
  }

  @Override public void call(Object p1) {
    ((Throwable) p1).printStackTrace();
  }
}
