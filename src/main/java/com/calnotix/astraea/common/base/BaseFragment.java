/*
 * Inflates the subclass's layout, binds it with ButterKnife and calls initView before the view is
 * returned. lazyLoad is triggered from two places, so it runs whichever comes last: view creation
 * or the visible hint.
 */
package com.calnotix.astraea.common.base;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;
import butterknife.Unbinder;

/**
 * Inflates the subclass's layout into rootView and binds it. lazyLoad runs once the fragment is
 * both created and shown to the user.
 */
public abstract class BaseFragment extends Fragment {

    protected View rootView;

    private Unbinder unbinder;

    private boolean visible;

    protected abstract int getLayoutId();

    public void initView() {
    }

    public void lazyLoad() {
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(getLayoutId(), container, false);
        unbinder = ButterKnife.bind(this, rootView);
        initView();
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Covers a hint that turned visible before the view existed.
        if (visible) {
            lazyLoad();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        visible = isVisibleToUser;
        // Covers a hint that arrives after the view exists. lazyLoad runs again each time the
        // fragment becomes visible.
        if (isVisibleToUser && rootView != null) {
            lazyLoad();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing the binder makes a second onDestroyView do nothing.
        if (unbinder != null) {
            unbinder.unbind();
            unbinder = null;
        }
    }
}
