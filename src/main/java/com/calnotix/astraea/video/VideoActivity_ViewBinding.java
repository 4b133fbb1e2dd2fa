/*
 * Looks up VideoActivity's cover image and root view by id, throwing if either is missing; unbind
 * clears both and throws if called a second time.
 */
package com.calnotix.astraea.video;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.facebook.drawee.view.SimpleDraweeView;
import com.calnotix.astraea.R;

public class VideoActivity_ViewBinding<T extends VideoActivity> implements Unbinder {
  protected T target;

  public VideoActivity_ViewBinding(T target, View source) {
    this.target = target;

    target.mCover = Utils.findRequiredViewAsType(source, R.id.feed_item_image, "field 'mCover'", SimpleDraweeView.class);
    target.mContentView = Utils.findRequiredView(source, R.id.activity_video, "field 'mContentView'");
  }

  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mCover = null;
    target.mContentView = null;

    this.target = null;
  }
}
