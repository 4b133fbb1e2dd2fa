/*
 * A click listener that forwards every click to its PhotoPagerAdapter's dispatchClick, which
 * passes it on only when a callback is set.
 */
package com.calnotix.astraea.feed.adapter;

import android.view.View;

final class PhotoClickWrapper implements View.OnClickListener {

    private final PhotoPagerAdapter<?> adapter;

    private PhotoClickWrapper(PhotoPagerAdapter<?> adapter) {
        this.adapter = adapter;
    }

    public static View.OnClickListener create(PhotoPagerAdapter<?> adapter) {
        return new PhotoClickWrapper(adapter);
    }

    @Override
    public void onClick(View v) {
        adapter.dispatchClick(v);
    }
}
