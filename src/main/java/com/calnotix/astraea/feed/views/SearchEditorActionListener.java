/*
 * Passes editor actions from a TextView to SearchActivity.onEditorAction, with the view, action id
 * and key event unchanged.
 */
package com.calnotix.astraea.feed.views;

import android.view.KeyEvent;
import android.widget.TextView;

final class SearchEditorActionListener implements TextView.OnEditorActionListener {
    private final SearchActivity searchActivity;

    private SearchEditorActionListener(SearchActivity searchActivity) {
        this.searchActivity = searchActivity;
    }

    public static TextView.OnEditorActionListener create(SearchActivity searchActivity) {
        return new SearchEditorActionListener(searchActivity);
    }

    @Override
    public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
        // The boolean is returned as is; under TextView.OnEditorActionListener, true marks the
        // action consumed, so SearchActivity alone decides that.
        return this.searchActivity.onEditorAction(textView, i, keyEvent);
    }
}
