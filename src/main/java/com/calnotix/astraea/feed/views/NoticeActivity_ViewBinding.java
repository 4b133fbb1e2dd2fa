/*
 * After the base title-activity binding runs, binds the RecyclerView with id `rv` onto
 * NoticeActivity's `mRv`, failing if that view is missing.
 */
package com.calnotix.astraea.feed.views;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.calnotix.astraea.R;
import com.calnotix.astraea.common.base.BaseTitleActivity_ViewBinding;

import butterknife.internal.Utils;

public class NoticeActivity_ViewBinding<T extends NoticeActivity> extends BaseTitleActivity_ViewBinding<T> {
  public NoticeActivity_ViewBinding(T target, View source) {
    super(target, source);

    target.mRv = Utils.findRequiredViewAsType(source, R.id.rv, "field 'mRv'", RecyclerView.class);
  }

  }
