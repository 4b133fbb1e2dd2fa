package com.calnotix.astraea.feed.views;

import android.content.Context;
import android.content.res.Resources;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;

import com.calnotix.astraea.R;

import in.srain.cube.views.ptr.PtrFrameLayout;

public class UserShowcaseFragment_ViewBinding<T extends UserShowcaseFragment> implements Unbinder {
  protected T target;

  public UserShowcaseFragment_ViewBinding(T target, View source) {
    this.target = target;

    // The layout must contain views with ids R.id.ptr and R.id.rv.
    target.mPtrFrame = butterknife.a.c_2.b(source, R.id.ptr, "field 'mPtrFrame'", PtrFrameLayout.class);
    target.mRecycler = butterknife.a.c_2.b(source, R.id.rv, "field 'mRecycler'", RecyclerView.class);

    Context context = source.getContext();
    Resources res = context.getResources();
    Resources.Theme theme = context.getTheme();
    target.mBgColor = butterknife.a.c_2.a(res, theme, R.color.discovery_bg);
    // getDimensionPixelSize rounds to whole pixels, and both grid gaps use that value.
    target.mGirdLayoutSpacing = res.getDimensionPixelSize(R.dimen.x16);
  }
}
