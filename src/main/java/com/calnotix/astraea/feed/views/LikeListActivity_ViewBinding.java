/*
 * Runs the base title-activity binding, then looks up the recycler view by id and stores it in the
 * activity; the required lookup fails if the layout lacks that view.
 */
package com.calnotix.astraea.feed.views;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.internal.Utils;

import com.calnotix.astraea.R;
import com.calnotix.astraea.common.base.BaseTitleActivity_ViewBinding;

public class LikeListActivity_ViewBinding<T extends LikeListActivity> extends BaseTitleActivity_ViewBinding<T> {

  public LikeListActivity_ViewBinding(T target, View source) {
    super(target, source);

    target.mRecycler = Utils.findRequiredViewAsType(source, R.id.rv, "field 'mRecycler'", RecyclerView.class);
  }
}
