/*
 * Connects AtlasActivity's three view fields to the views with matching ids under `source` and
 * clears them again on unbind. Utils' required lookups throw when an id is missing or has the
 * wrong view type, and the message names the field. unbind nulls each field and the stored target,
 * so a second call throws.
 */
package com.calnotix.astraea.feed.views;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.calnotix.astraea.R;
import com.calnotix.astraea.common.widgets.FixedViewPager;

@SuppressWarnings("unchecked")
public class AtlasActivity_ViewBinding<T extends AtlasActivity> implements Unbinder {
    protected T target;

    public AtlasActivity_ViewBinding(T target, View source) {
        this.target = target;
        target.mContentView = Utils.findRequiredView(source, R.id.atlas_frame_root, "field 'mContentView'");
        target.mViewPager = Utils.findRequiredViewAsType(source, R.id.atlas_vp, "field 'mViewPager'", FixedViewPager.class);
        target.mTvPage = Utils.findRequiredViewAsType(source, R.id.atlas_tv_page, "field 'mTvPage'", TextView.class);
    }

    @Override
    public void unbind() {
        T target = this.target;
        // A null target means unbind already ran, so repeat calls fail instead of passing
        // silently.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.mContentView = null;
        target.mViewPager = null;
        target.mTvPage = null;

        this.target = null;
    }
}
