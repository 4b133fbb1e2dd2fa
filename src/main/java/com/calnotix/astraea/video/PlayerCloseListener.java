/*
 * Completion listener for VideoHostController that finishes its VideoActivity when playback
 * completes, so the screen closes when the video ends.
 */
package com.calnotix.astraea.video;

import com.calnotix.camera.player.VideoHostController;

final class PlayerCloseListener implements VideoHostController.CompletionListener {
  private final VideoActivity activity;

  private PlayerCloseListener(VideoActivity activity) {
    this.activity = activity;
  }

  public static VideoHostController.CompletionListener create(VideoActivity activity) {
    return new PlayerCloseListener(activity);
  }

  @Override public void onPlaybackComplete() {
    activity.finish();
  }
}
