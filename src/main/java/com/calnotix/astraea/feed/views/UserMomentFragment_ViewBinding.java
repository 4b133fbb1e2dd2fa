/*
 * Binds the fragment's views: it finds the RecyclerView by id and reads the two audio-width
 * dimensions as pixel sizes into the target's fields. unbind clears the list reference and then
 * the target.
 */
package com.calnotix.astraea.feed.views;

import android.content.res.Resources;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.calnotix.astraea.R;

public class UserMomentFragment_ViewBinding<T extends UserMomentFragment> implements Unbinder {
    protected T target;

    public UserMomentFragment_ViewBinding(T target, View view) {
        this.target = target;

        target.mRecycler = Utils.findRequiredViewAsType(view, R.id.rv, "field 'mRecycler'", RecyclerView.class);
        Resources res=view.getResources();
        target.mAudioMinWidth= res.getDimensionPixelSize(R.dimen.x200);
        target.mAudioMaxWidth= res.getDimensionPixelSize(R.dimen.x300);
    }

  @Override
  public void unbind() {
    T target = this.target;
    // A second unbind throws, since target is set to null after the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mRecycler = null;

    this.target = null;
  }
}
