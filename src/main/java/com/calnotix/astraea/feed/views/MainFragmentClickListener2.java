/*
 * Hands every click on its view to MainFragment.onMessageClick together with the view; the target
 * fragment is fixed at creation by the static create factory, and nothing else is stored.
 */
package com.calnotix.astraea.feed.views;

import android.view.View;

final class MainFragmentClickListener2 implements View.OnClickListener {
    private final MainFragment mainFragment;

    private MainFragmentClickListener2(MainFragment mainFragment) {
        this.mainFragment = mainFragment;
    }

    public static View.OnClickListener create(MainFragment mainFragment) {
        return new MainFragmentClickListener2(mainFragment);
    }

    @Override
    public void onClick(View view) {
        this.mainFragment.onMessageClick(view);
    }
}
