/*
 * Binds FeedFragment's pull frame and list views by id and reads two dimension resources as pixel
 * sizes into its audio width fields. The constructor throws if a view is missing or of the wrong
 * type; unbind clears both view fields and then the target.
 */
package com.calnotix.astraea.feed.views;

import android.content.res.Resources;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.calnotix.astraea.R;

import in.srain.cube.views.ptr.PtrFrameLayout;

public class FeedFragment_ViewBinding<T extends FeedFragment> implements Unbinder {
    protected T target;

    public FeedFragment_ViewBinding(final T target, View source) {
        this.target = target;

        target.mPtrFrame = Utils.findRequiredViewAsType(source, R.id.ptr, "field 'mPtrFrame'",
                PtrFrameLayout.class);
        target.mRecycler = Utils.findRequiredViewAsType(source, R.id.rv, "field 'mRecycler'",
                RecyclerView.class);

        Resources res = source.getResources();
        target.mAudioMinWidth = res.getDimensionPixelSize(R.dimen.x200);
        target.mAudioMaxWidth = res.getDimensionPixelSize(R.dimen.x300);
    }

    @Override
    public void unbind() {
        T target = this.target;
        // A second unbind throws, since the first one cleared the target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.mPtrFrame = null;
        target.mRecycler = null;

        this.target = null;
    }
}
