/*
 * Fills SelectIdentityActivity's bound fields from the inflated view and its resources. It looks
 * up the required RecyclerView by id, resolves the two text colors through ContextCompat and
 * converts the two spacing dimensions to whole pixels.
 */
package com.calnotix.astraea.usercenter.views;

import android.content.Context;
import android.content.res.Resources;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.internal.Utils;

import com.calnotix.astraea.R;
import com.calnotix.astraea.common.base.BaseTitleActivity_ViewBinding;

public class SelectIdentityActivity_ViewBinding<T extends SelectIdentityActivity> extends BaseTitleActivity_ViewBinding<T> {
  public SelectIdentityActivity_ViewBinding(T target, View source) {
    super(target, source);

    // Throws with a message naming mRecyclerView if the layout has no RecyclerView with id rv.
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.rv, "field 'mRecyclerView'", RecyclerView.class);
    Context context = source.getContext();
    Resources res = context.getResources();
    target.mBlack = android.support.v4.content.ContextCompat.getColor(context, R.color.black);
    target.mGray = android.support.v4.content.ContextCompat.getColor(context, R.color.status_txt_color);
    target.mHorizontalSpace = res.getDimensionPixelSize(R.dimen.x46);
    target.mVerticalSpace = res.getDimensionPixelSize(R.dimen.y73);
  }
}
