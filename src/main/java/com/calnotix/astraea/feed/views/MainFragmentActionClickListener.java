/*
 * Routes each click to MainFragment.onActionClick, passing the clicked view along; the fragment is
 * bound once through create and kept in a final field, so an instance always targets that same
 * fragment.
 */
package com.calnotix.astraea.feed.views;

import android.view.View;

final class MainFragmentActionClickListener implements View.OnClickListener {
    private final MainFragment mainFragment;

    private MainFragmentActionClickListener(MainFragment mainFragment) {
        this.mainFragment = mainFragment;
    }

    public static View.OnClickListener create(MainFragment mainFragment) {
        return new MainFragmentActionClickListener(mainFragment);
    }

    @Override
    public void onClick(View view) {
        this.mainFragment.onActionClick(view);
    }
}
