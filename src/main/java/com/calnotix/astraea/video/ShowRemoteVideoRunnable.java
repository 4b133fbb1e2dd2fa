/*
 * Runnable that calls showRemoteVideo on its VideoChatActivity with the index captured at
 * creation, so the call can be posted and run later.
 */
package com.calnotix.astraea.video;

final class ShowRemoteVideoRunnable implements Runnable {
  private final VideoChatActivity activity;

  private final int index;

  private ShowRemoteVideoRunnable(VideoChatActivity activity, int index) {
    this.activity = activity;
    this.index = index;
  }

  public static Runnable create(VideoChatActivity activity, int index) {
    return new ShowRemoteVideoRunnable(activity, index);
  }

  @Override public void run() {
    activity.showRemoteVideo(index);
  }
}
