/*
 * Wires GalleryActivity to its layout: it finds the required views by id, casts them to their
 * field types, and fills the two dimension fields with pixel sizes. Two click handlers are
 * attached. The album label calls onClickAlbum and the toolbar's more button calls onClickFinish,
 * each through a debouncing listener that drops rapid repeat clicks. A missing required view makes
 * the lookup throw, so the layout must contain every id used here.
 */
package com.calnotix.astraea.feed.views;

import android.content.res.Resources;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.calnotix.astraea.R;
import com.calnotix.astraea.common.base.BaseTitleActivity_ViewBinding;

public class GalleryActivity_ViewBinding<T extends GalleryActivity> extends BaseTitleActivity_ViewBinding<T> {
  private View target1;

  private View target2;

  public GalleryActivity_ViewBinding(final T target, View source) {
    super(target, source);

    View view;
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.rv, "field 'mRecyclerView'", RecyclerView.class);
    // The album label is both a bound field and a click target, so it is looked up once and used
    // for both.
    view = Utils.findRequiredView(source, R.id.gallery_tv_album, "field 'mTvAlbum' and method 'onClickAlbum'");
    target.mTvAlbum = Utils.castView(view, R.id.gallery_tv_album, "field 'mTvAlbum'", TextView.class);
    target1 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View view) {
        target.onClickAlbum();
      }
    });
    target.mTvSelectedCount = Utils.findRequiredViewAsType(source, R.id.selected_count, "field 'mTvSelectedCount'", TextView.class);
    view = Utils.findRequiredView(source, R.id.toolbar_tv_more, "method 'onClickFinish'");
    target2 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View view) {
        target.onClickFinish();
      }
    });

    Resources res = source.getResources();
    // Dimensions are converted to whole pixel sizes for the current screen density.
    target.mItemSize = res.getDimensionPixelSize(R.dimen.x262);
    target.mItemSpacing = res.getDimensionPixelSize(R.dimen.x8);
  }
}
