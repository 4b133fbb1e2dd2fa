/*
 * Binds UserInfoActivity's layout to its fields and its click handler. The parent binding handles
 * the title bar first. Then seven views are looked up by id into the activity's fields, and five
 * clickable views each get a listener that calls the activity's onClick with the tapped view,
 * where a switch on the view id picks the action. The phone frame is looked up only as a field,
 * because the activity sets its listener itself.
 */
package com.calnotix.astraea.usercenter.views;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.facebook.drawee.view.SimpleDraweeView;
import com.calnotix.astraea.R;
import com.calnotix.astraea.common.base.BaseTitleActivity_ViewBinding;

public class UserInfoActivity_ViewBinding<T extends UserInfoActivity> extends BaseTitleActivity_ViewBinding<T> {
    /**
     * References to the five views that receive click listeners.
     */
    private View viewAvatar;
    private View viewNickname;
    private View viewLogout;
    private View viewVerify;
    private View viewReset;

    public UserInfoActivity_ViewBinding(final T target, View source) {
        // Runs first, so the base class's title bar views are bound before this screen's own.
        super(target, source);

        // findRequiredViewAsType throws when the id is missing from the layout or the view has
        // another type; the quoted text names the field in that error.
        target.mTvNickname = Utils.findRequiredViewAsType(source, R.id.info_tv_nickname, "field 'mTvNickname'", TextView.class);
        target.mFramePhone = Utils.findRequiredViewAsType(source, R.id.info_frame_phone, "field 'mFramePhone'", FrameLayout.class);
        target.mTvPhoneState = Utils.findRequiredViewAsType(source, R.id.info_tv_phone_state, "field 'mTvPhoneState'", TextView.class);
        target.mTvBoundPhone = Utils.findRequiredViewAsType(source, R.id.info_tv_bound_phone, "field 'mTvBoundPhone'", TextView.class);
        target.mTvVerifyState = Utils.findRequiredViewAsType(source, R.id.info_tv_verify_state, "field 'mTvVerifyState'", TextView.class);
        target.mTvGender = Utils.findRequiredViewAsType(source, R.id.info_tv_gender, "field 'mTvGender'", TextView.class);
        target.mSdvAvatar = Utils.findRequiredViewAsType(source, R.id.info_sdv_avatar, "field 'mSdvAvatar'", SimpleDraweeView.class);
        // Only a View is needed here, because a method is bound rather than a field.
        viewAvatar = Utils.findRequiredView(source, R.id.info_frame_avatar, "method 'onClick'");
        // Debouncing listeners drop any click that arrives before the main thread re-enables
        // clicks, so a double tap calls onClick once, and a near-simultaneous tap on another bound
        // view is dropped too.
        viewAvatar.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        viewNickname = Utils.findRequiredView(source, R.id.info_frame_nickname, "method 'onClick'");
        viewNickname.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        // Logout goes through the same handler, so the activity's switch must keep a case for
        // info_tv_logout.
        viewLogout = Utils.findRequiredView(source, R.id.info_tv_logout, "method 'onClick'");
        viewLogout.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        viewVerify = Utils.findRequiredView(source, R.id.info_frame_verify, "method 'onClick'");
        viewVerify.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        viewReset = Utils.findRequiredView(source, R.id.info_frame_reset, "method 'onClick'");
        viewReset.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
    }
}
