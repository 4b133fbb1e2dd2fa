/*
 * Connects ConversationActivity's toolbar more button to goDetails and the start-call view to
 * onClick, both through debounced click listeners, after the base binding has run.
 */
package com.calnotix.astraea.im.views;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.calnotix.astraea.R;
import com.calnotix.astraea.common.base.BaseTitleActivity_ViewBinding;

public class ConversationActivity_ViewBinding<T extends ConversationActivity> extends BaseTitleActivity_ViewBinding<T> {

    private View moreView;
    private View startCallView;

    public ConversationActivity_ViewBinding(final T target, View source) {
        super(target, source);

        // Both views are required. A layout without toolbar_tv_more or start_call fails here with
        // the quoted description, not at click time.
        moreView = Utils.findRequiredView(source, R.id.toolbar_tv_more, "method 'goDetails'");

        moreView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.goDetails();
            }
        });

        startCallView = Utils.findRequiredView(source, R.id.start_call, "method 'onClick'");

        startCallView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onClick(clickedView);
            }
        });
    }

}
