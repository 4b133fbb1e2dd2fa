/*
 * Runnable that calls switchLocalUid on its VideoChatActivity with the index captured at creation,
 * so the call can be posted and run later.
 */
package com.calnotix.astraea.video;

final class SwitchLocalUidRunnable implements Runnable {
  private final VideoChatActivity activity;

  private final int index;

  private SwitchLocalUidRunnable(VideoChatActivity activity, int index) {
    this.activity = activity;
    this.index = index;
  }

  public static Runnable create(VideoChatActivity activity, int index) {
    return new SwitchLocalUidRunnable(activity, index);
  }

  @Override public void run() {
    activity.switchLocalUid(index);
  }
}
