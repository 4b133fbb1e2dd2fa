/*
 * Wires ReportActivity's views by id after the base binding. It fills the reason and photo lists
 * and hooks the submit button to onViewClicked through a listener that drops rapid repeat clicks.
 * It also converts three dimension resources to pixel sizes. A missing or mistyped view fails with
 * an error naming the field or method it was meant for.
 */
package com.calnotix.astraea.usercenter.views;

import android.content.res.Resources;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.calnotix.astraea.R;
import com.calnotix.astraea.common.base.BaseTitleActivity_ViewBinding;

public class ReportActivity_ViewBinding<T extends ReportActivity> extends BaseTitleActivity_ViewBinding<T> {

    private View submitButton;

    public ReportActivity_ViewBinding(T target, View view) {
        super(target, view);

        target.mRvReason = Utils.findRequiredViewAsType(view, R.id.rv_reason, "field 'mRvReason'", RecyclerView.class);
        target.mRvPic = Utils.findRequiredViewAsType(view, R.id.rv_pic, "field 'mRvPic'", RecyclerView.class);

        submitButton = Utils.findRequiredView(view, R.id.tv_submit, "method 'onViewClicked'");
        submitButton.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked();
            }
        });

        Resources resources = view.getResources();
        // getDimensionPixelSize gives whole pixels, so each size is rounded from the resource
        // value.
        target.mCoverSize = resources.getDimensionPixelSize(R.dimen.x490);
        target.mGridSpacing = resources.getDimensionPixelSize(R.dimen.x8);
        target.mItemSize = resources.getDimensionPixelSize(R.dimen.x249);
    }
}
