/*
 * Binds FollowingFeedFragment's views, login click and dimensions from the inflated layout, then
 * clears them on unbind. The constructor fills the target's fields, and unbind nulls them so a
 * second unbind throws.
 */
package com.calnotix.astraea.feed.views;

import android.content.res.Resources;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.calnotix.astraea.R;

import in.srain.cube.views.ptr.PtrFrameLayout;

/**
 * Holds the target only between construction and unbind; a null target marks the bindings as
 * cleared.
 */
public class FollowingFeedFragment_ViewBinding<T extends FollowingFeedFragment> implements Unbinder {
    protected T target;

    private View loginView;

    public FollowingFeedFragment_ViewBinding(final T target, View source) {
        this.target = target;
        // Each required lookup fails with an error naming the field when the view is missing or of
        // the wrong type.
        target.mPtrFrame = Utils.findRequiredViewAsType(source, R.id.ptr, "field 'mPtrFrame'", PtrFrameLayout.class);
        target.mRecycler = Utils.findRequiredViewAsType(source, R.id.rv, "field 'mRecycler'", RecyclerView.class);
        target.mFrameEmpty = Utils.findRequiredViewAsType(source, R.id.empty, "field 'mFrameEmpty'", ViewGroup.class);
        View view = Utils.findRequiredView(source, R.id.tv_login, "method 'showLoginRequired'");
        this.loginView = view;
        // The debouncing listener drops rapid repeat taps before showLoginRequired.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.showLoginRequired();
            }
        });

        // Dimension resources are read as whole pixel sizes into the target's fields.
        Resources res = source.getResources();
        target.mBeanSize = res.getDimensionPixelSize(R.dimen.x40);
        target.mAudioMinWidth = res.getDimensionPixelSize(R.dimen.x200);
        target.mAudioMaxWidth = res.getDimensionPixelSize(R.dimen.x300);
    }

    public void unbind() {
        FollowingFeedFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        target.mPtrFrame = null;
        target.mRecycler = null;
        target.mFrameEmpty = null;
        // The login listener is removed before the view reference is dropped.
        this.loginView.setOnClickListener(null);
        this.loginView = null;
        this.target = null;
    }
}
