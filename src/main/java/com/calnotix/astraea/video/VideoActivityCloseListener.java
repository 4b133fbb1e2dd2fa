/*
 * VideoItemView listener that finishes its VideoActivity whenever the item view reports its
 * action; create binds it to one activity.
 */
package com.calnotix.astraea.video;

final class VideoActivityCloseListener implements VideoItemView.VideoItemListener {
  private final VideoActivity activity;

  private VideoActivityCloseListener(VideoActivity activity) {
    this.activity = activity;
  }

  public static VideoItemView.VideoItemListener create(VideoActivity activity) {
    return new VideoActivityCloseListener(activity);
  }

  @Override public void onAction() {
    activity.finish();
  }
}
