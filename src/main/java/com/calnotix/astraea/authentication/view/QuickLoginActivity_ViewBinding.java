/*
 * Connects QuickLoginActivity to its layout by looking up the three platform buttons by id and
 * giving each a debouncing click listener. Each listener forwards to the target's onClick, which
 * picks the platform by view id. Each lookup fails with the given description if the id is absent
 * from the layout.
 */
package com.calnotix.astraea.authentication.view;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.calnotix.astraea.R;
import com.calnotix.astraea.common.base.BaseTitleActivity_ViewBinding;

public class QuickLoginActivity_ViewBinding<T extends QuickLoginActivity> extends BaseTitleActivity_ViewBinding<T> {
    private View wxView;
    private View qqView;
    private View wbView;

    public QuickLoginActivity_ViewBinding(final T target, View source) {
        super(target, source);

        // Only listeners are attached; the activity has no fields for these views.
        wxView = Utils.findRequiredView(source, R.id.partner_wx, "method 'onClick'");
        wxView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });

        qqView = Utils.findRequiredView(source, R.id.partner_qq, "method 'onClick'");
        qqView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });

        wbView = Utils.findRequiredView(source, R.id.partner_wb, "method 'onClick'");
        wbView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
    }

}
