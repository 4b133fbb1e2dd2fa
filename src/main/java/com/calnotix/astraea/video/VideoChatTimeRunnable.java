/*
 * Runnable that calls removeRemoteVideo on its VideoChatActivity with the index captured at
 * creation, so the removal can be posted and run later.
 */
package com.calnotix.astraea.video;

final class VideoChatTimeRunnable implements Runnable {
  private final VideoChatActivity activity;

  private final int index;

  private VideoChatTimeRunnable(VideoChatActivity activity, int index) {
    this.activity = activity;
    this.index = index;
  }

  public static Runnable create(VideoChatActivity activity, int index) {
    return new VideoChatTimeRunnable(activity, index);
  }

  @Override public void run() {
    activity.removeRemoteVideo(index);
  }
}
