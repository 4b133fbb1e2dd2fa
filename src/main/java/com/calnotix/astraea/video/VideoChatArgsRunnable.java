/*
 * Runnable that later calls showError on a VideoChatActivity with the index and argument array
 * captured at creation. The array is kept by reference, so changes made to it before run are seen.
 */
package com.calnotix.astraea.video;

final class VideoChatArgsRunnable implements Runnable {
  private final VideoChatActivity activity;

  private final int index;

  private final Object[] args;

  private VideoChatArgsRunnable(VideoChatActivity activity, int index, Object[] args) {
    this.activity = activity;
    this.index = index;
    this.args = args;
  }

  public static Runnable create(VideoChatActivity activity, int index, Object[] args) {
    return new VideoChatArgsRunnable(activity, index, args);
  }

  @Override public void run() {
    activity.showError(index, args);
  }
}
