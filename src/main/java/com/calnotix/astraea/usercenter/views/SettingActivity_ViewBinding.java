/*
 * Binds SettingActivity to its layout. The constructor sets the cache-size text view and the
 * feedback and logout views on the target. It also attaches a debouncing click listener to each of
 * the six clickable rows, and every listener forwards to target.onClick. Each row view is also
 * kept in a private field of this binding. findRequiredView fails when an id is missing from the
 * layout, and the quoted text in each call names the field or method that needed it.
 */
package com.calnotix.astraea.usercenter.views;

import android.view.View;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.calnotix.astraea.R;
import com.calnotix.astraea.common.base.BaseTitleActivity_ViewBinding;

public class SettingActivity_ViewBinding<T extends SettingActivity> extends BaseTitleActivity_ViewBinding<T> {
    private View viewFeedback;
    private View viewNewMsg;
    private View viewLogout;
    private View viewReset;
    private View viewVersion;
    private View viewClearCache;

    public SettingActivity_ViewBinding(final T target, View source) {
        super(target, source);

        target.mTvCacheSize = Utils.findRequiredViewAsType(source, R.id.mine_tv_cache_size, "field 'mTvCacheSize'", TextView.class);
        View view;
        // Feedback and logout are both a bound field and a click target, so a single lookup sets
        // the field, the stored view and the listener.
        view = Utils.findRequiredView(source, R.id.mine_frame_feedback, "field 'mFrameFeedback' and method 'onClick'");
        target.mFrameFeedback = view;
        viewFeedback = view;
        // The debouncing listener ignores further clicks until the current one has been handled,
        // so a quick double tap reaches onClick only once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.info_tv_logout, "field 'mLogout' and method 'onClick'");
        target.mLogout = view;
        viewLogout = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        // The remaining four rows only take clicks, so only the stored view and the listener are
        // set for them.
        view = Utils.findRequiredView(source, R.id.info_frame_reset, "method 'onClick'");
        viewReset = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.mine_frame_new_msg, "method 'onClick'");
        viewNewMsg = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.mine_frame_version, "method 'onClick'");
        viewVersion = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.mine_frame_clear_cache, "method 'onClick'");
        viewClearCache = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
    }
}
