/*
 * Binds the back arrow of a BaseTitleActivity. The constructor gives toolbar_iv_back a debounced
 * listener that calls onClickBack. unbind removes that listener and drops both references, so a
 * second unbind throws IllegalStateException.
 */
package com.calnotix.astraea.common.base;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.calnotix.astraea.R;

public class BaseTitleActivity_ViewBinding<T extends BaseTitleActivity> implements Unbinder {
    protected T target;

    private View view;

    public BaseTitleActivity_ViewBinding(final T target, View source) {
        this.target = target;

        View view;
        // findRequiredView throws if the id is absent, so every layout bound this way must contain
        // the back arrow.
        view = Utils.findRequiredView(source, R.id.toolbar_iv_back, "method 'onClickBack'");
        this.view = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(android.view.View p0) {
                target.onClickBack();
            }
        });
    }

    @Override
    public void unbind() {
        if (this.target == null) throw new IllegalStateException("Bindings already cleared.");

        this.view.setOnClickListener(null);
        this.view = null;

        this.target = null;
    }
}
