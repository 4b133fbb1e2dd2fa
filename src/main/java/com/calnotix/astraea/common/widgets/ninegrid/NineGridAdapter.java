package com.calnotix.astraea.common.widgets.ninegrid;

import android.content.Context;

import com.facebook.drawee.view.SimpleDraweeView;
import com.calnotix.astraea.model.entity.MomentInfo;

/**
 * What a {@link NineGridImageView} does with its cells: how one image is drawn and what a tap on
 * one does.
 */
public abstract class NineGridAdapter<T> {

    /**
     * isSingle is true when the moment has just this one image, which then gets a larger cell.
     */
    protected abstract void bindImage(Context context, SimpleDraweeView imageView, T image, boolean isSingle);

    /**
     * index is the tapped image's index in the moment; listPosition is the one the grid was given
     * with its adapter (the moment's data position in its list).
     */
    protected abstract void onItemClick(Context context, int index, MomentInfo moment, int listPosition);
}
