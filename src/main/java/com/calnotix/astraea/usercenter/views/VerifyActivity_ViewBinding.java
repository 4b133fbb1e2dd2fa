/*
 * Connects VerifyActivity's toolbar to the activity once the base title-bar binding has run. Each
 * debounced tap on the more view becomes a call to onClickNext. The title field is filled inside
 * this constructor, which completes during ButterKnife.bind.
 */
package com.calnotix.astraea.usercenter.views;

import android.content.res.Resources;
import android.view.View;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.calnotix.astraea.R;
import com.calnotix.astraea.common.base.BaseTitleActivity_ViewBinding;

/**
 * Wires the toolbar "more" button to onClickNext. It also fills mTitle from R.string.verify before
 * onCreate passes it to setToolbarTitle.
 */
public class VerifyActivity_ViewBinding<T extends VerifyActivity> extends BaseTitleActivity_ViewBinding<T> {
    private View viewMore;

    public VerifyActivity_ViewBinding(final T target, View source) {
        super(target, source);

        // findRequiredView throws if toolbar_tv_more is absent, so the activity's layout must
        // contain that view.
        viewMore = Utils.findRequiredView(source, R.id.toolbar_tv_more, "method 'onClickNext'");
        viewMore.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClickNext();
            }
        });
        Resources res = source.getResources();
        // The string is read from the source view's resources, so it follows the current locale.
        target.mTitle = res.getString(R.string.verify);
    }
}
