/*
 * Connects the fragment's annotated fields and its click handler to the inflated layout, and
 * disconnects them again. The constructor looks up each required id, stores typed views in the
 * target's fields, and wraps clicks in debouncing listeners that all forward to
 * target.onClickListener. It then reads colour, pixel sizes and strings from the source view's
 * resources. unbind clears the view fields and detaches every listener, and a second call throws.
 */
package com.calnotix.astraea.usercenter.views;

import android.content.Context;
import android.content.res.Resources;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.facebook.drawee.view.SimpleDraweeView;
import com.calnotix.astraea.R;

/**
 * Generic over T so a subclass of the fragment can reuse these bindings.
 */
@SuppressWarnings("ConstantConditions")
public class UserCenterFragment_ViewBinding<T extends UserCenterFragment> implements Unbinder {
    /**
     * Set to null by unbind; that null is what marks the bindings as already cleared.
     */
    protected T target;

    /**
     * Every view that gets a click listener is kept here so unbind can detach it.
     */
    private View loginView;
    private View payView;
    private View accountView;
    private View blacklistView;
    private View verifyView;
    private View orderView;
    private View clearCacheView;
    private View feedbackView;
    private View versionView;
    private View followingView;
    private View fansView;
    private View momentsView;
    private View toolbarUserView;
    private View mineInfoView;

    public UserCenterFragment_ViewBinding(final T target, View source) {
        this.target = target;

        // Temporary holder for views that serve as both a typed field and a click source.
        View view;
        // The description string appears in the exception message if the id is missing from the
        // layout.
        target.mFrameVerified = Utils.findRequiredView(source, R.id.mine_linear_verified, "field 'mFrameVerified'");
        // The account frame is stored as mFrameFollowing and also reports clicks, which reach the
        // mine_frame_account case.
        target.mFrameFollowing = Utils.findRequiredView(source, R.id.mine_frame_account, "field 'mFrameFollowing' and method 'onClickListener'");
        accountView = target.mFrameFollowing;
        // A DebouncingOnClickListener drops a second tap that arrives before the first is handled,
        // so a double tap does not start two activities.
        accountView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClickListener(v);
            }
        });
        target.mFrameBlacklist = Utils.findRequiredView(source, R.id.mine_frame_black_list, "field 'mFrameBlacklist' and method 'onClickListener'");
        blacklistView = target.mFrameBlacklist;
        blacklistView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClickListener(v);
            }
        });

        // Bound without a click listener; lazyLoad attaches its own listener to this row.
        target.mFrameSwitchUser = Utils.findRequiredView(source, R.id.mine_frame_switch_user, "field 'mFrameSwitchUser'");
        target.mIvVip = Utils.findRequiredView(source, R.id.iv_vip, "field 'mIvVip'");
        target.mTvEarned = Utils.findRequiredViewAsType(source, R.id.mine_tv_earned, "field 'mTvEarned'", TextView.class);
        target.mTvFans = Utils.findRequiredViewAsType(source, R.id.mine_tv_fans, "field 'mTvFans'", TextView.class);
        target.mTvID = Utils.findRequiredViewAsType(source, R.id.mine_tv_id, "field 'mTvID'", TextView.class);
        target.mTvMoments = Utils.findRequiredViewAsType(source, R.id.mine_tv_moments, "field 'mTvMoments'", TextView.class);
        view = Utils.findRequiredView(source, R.id.tv_login, "field 'mTvLogin' and method 'onClickListener'");
        // The view is looked up once and then cast, so the typed field and the click source are
        // the same object.
        target.mTvLogin = Utils.castView(view, R.id.tv_login, "field 'mTvLogin'", TextView.class);
        loginView = view;
        loginView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClickListener(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.tv_pay, "field 'mTvPay' and method 'onClickListener'");
        target.mTvPay = Utils.castView(view, R.id.tv_pay, "field 'mTvPay'", TextView.class);
        payView = view;
        payView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClickListener(v);
            }
        });
        target.mGroupAccountInfo = Utils.findRequiredViewAsType(source, R.id.linear_account, "field 'mGroupAccountInfo'", ViewGroup.class);
        target.mGroupCall = Utils.findRequiredViewAsType(source, R.id.frame_call, "field 'mGroupCall'", ViewGroup.class);
        target.mGroupCallData = Utils.findRequiredViewAsType(source, R.id.linear_call_data, "field 'mGroupCallData'", ViewGroup.class);
        target.mTvFollows = Utils.findRequiredViewAsType(source, R.id.mine_tv_follows, "field 'mTvFollows'", TextView.class);
        target.mTvBlacklistSize = Utils.findRequiredViewAsType(source, R.id.mine_tv_blacklist_size, "field 'mTvBlacklistSize'", TextView.class);
        target.mTvCallPercent = Utils.findRequiredViewAsType(source, R.id.tv_accept_call_percent, "field 'mTvCallPercent'", TextView.class);
        target.mTvAccountTitle = Utils.findRequiredViewAsType(source, R.id.tv_account, "field 'mTvAccountTitle'", TextView.class);
        target.mTvCallTime = Utils.findRequiredViewAsType(source, R.id.tv_video_call_time, "field 'mTvCallTime'", TextView.class);
        target.mCallSwitch = Utils.findRequiredViewAsType(source, R.id.call_switch, "field 'mCallSwitch'", SwitchCompat.class);
        target.mTvChatPrice = Utils.findRequiredViewAsType(source, R.id.tv_chat_price, "field 'mTvChatPrice'", TextView.class);
        view = Utils.findRequiredView(source, R.id.tv_verify, "field 'mTvVerify' and method 'onClickListener'");
        target.mTvVerify = Utils.castView(view, R.id.tv_verify, "field 'mTvVerify'", TextView.class);
        verifyView = view;
        verifyView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClickListener(v);
            }
        });
        target.mTvVerifyHint = Utils.findRequiredViewAsType(source, R.id.tv_verify_hint, "field 'mTvVerifyHint'", TextView.class);
        target.mTvNickname = Utils.findRequiredViewAsType(source, R.id.mine_tv_nickname, "field 'mTvNickname'", TextView.class);
        target.mSdvAvatar = Utils.findRequiredViewAsType(source, R.id.mine_sdv_avatar, "field 'mSdvAvatar'", SimpleDraweeView.class);
        target.mTvCacheSize = Utils.findRequiredViewAsType(source, R.id.mine_tv_cache_size, "field 'mTvCacheSize'", TextView.class);
        // Bound only for clicks; the view is passed as v, and onClickListener chooses its action
        // by the view's id.
        orderView = Utils.findRequiredView(source, R.id.mine_frame_order, "method 'onClickListener'");
        orderView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClickListener(v);
            }
        });
        clearCacheView = Utils.findRequiredView(source, R.id.mine_frame_clear_cache, "method 'onClickListener'");
        clearCacheView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClickListener(v);
            }
        });
        feedbackView = Utils.findRequiredView(source, R.id.mine_frame_feedback, "method 'onClickListener'");
        feedbackView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClickListener(v);
            }
        });
        versionView = Utils.findRequiredView(source, R.id.mine_frame_version, "method 'onClickListener'");
        versionView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClickListener(v);
            }
        });
        followingView = Utils.findRequiredView(source, R.id.mine_frame_following, "method 'onClickListener'");
        followingView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClickListener(v);
            }
        });
        fansView = Utils.findRequiredView(source, R.id.mine_frame_fans, "method 'onClickListener'");
        fansView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClickListener(v);
            }
        });
        momentsView = Utils.findRequiredView(source, R.id.mine_frame_moments, "method 'onClickListener'");
        momentsView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClickListener(v);
            }
        });
        toolbarUserView = Utils.findRequiredView(source, R.id.toolbar_tv_user, "method 'onClickListener'");
        toolbarUserView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClickListener(v);
            }
        });
        mineInfoView = Utils.findRequiredView(source, R.id.frame_mine_info, "method 'onClickListener'");
        mineInfoView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClickListener(v);
            }
        });

        // Resources come from the layout's own context; getDimensionPixelSize rounds each
        // dimension to whole pixels.
        Context context = source.getContext();
        Resources res = context.getResources();
        // ContextCompat resolves the colour in a way that works across API levels.
        target.mColorHint = android.support.v4.content.ContextCompat.getColor(context, R.color.status_txt_color);
        target.mMinHeight = res.getDimensionPixelSize(R.dimen.y150);
        target.mAccountHeight = res.getDimensionPixelSize(R.dimen.y226);
        target.mMaxHeight = res.getDimensionPixelSize(R.dimen.y240);
        target.mBeanSize = res.getDimensionPixelSize(R.dimen.x40);
        target.mSizeTitle = res.getDimensionPixelSize(R.dimen.y46);
        target.mSizeHintTitle = res.getDimensionPixelSize(R.dimen.y36);
        target.mTxtVerify = res.getString(R.string.verify);
        target.mTxtVerified = res.getString(R.string.verified);
        target.mTxtVerifying = res.getString(R.string.verifying);
    }

    @Override
    public void unbind() {
        T target = this.target;
        // A second unbind fails fast instead of calling methods on views that were already
        // cleared.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }

        // Fields are nulled first; the listener views are kept in this class, so detaching them
        // below still works.
        target.mFrameVerified = null;
        target.mFrameFollowing = null;
        target.mFrameBlacklist = null;
        target.mFrameSwitchUser = null;
        target.mIvVip = null;
        target.mTvEarned = null;
        target.mTvFans = null;
        target.mTvID = null;
        target.mTvMoments = null;
        target.mTvLogin = null;
        target.mTvPay = null;
        target.mGroupAccountInfo = null;
        target.mGroupCall = null;
        target.mGroupCallData = null;
        target.mTvFollows = null;
        target.mTvBlacklistSize = null;
        target.mTvCallPercent = null;
        target.mTvAccountTitle = null;
        target.mTvCallTime = null;
        target.mCallSwitch = null;
        target.mTvChatPrice = null;
        target.mTvVerify = null;
        target.mTvVerifyHint = null;
        target.mTvNickname = null;
        target.mSdvAvatar = null;
        target.mTvCacheSize = null;

        // Each listener holds a reference to target, so it is removed before its view is dropped.
        accountView.setOnClickListener(null);
        accountView = null;
        blacklistView.setOnClickListener(null);
        blacklistView = null;
        loginView.setOnClickListener(null);
        loginView = null;
        payView.setOnClickListener(null);
        payView = null;
        verifyView.setOnClickListener(null);
        verifyView = null;
        orderView.setOnClickListener(null);
        orderView = null;
        clearCacheView.setOnClickListener(null);
        clearCacheView = null;
        feedbackView.setOnClickListener(null);
        feedbackView = null;
        versionView.setOnClickListener(null);
        versionView = null;
        followingView.setOnClickListener(null);
        followingView = null;
        fansView.setOnClickListener(null);
        fansView = null;
        momentsView.setOnClickListener(null);
        momentsView = null;
        toolbarUserView.setOnClickListener(null);
        toolbarUserView = null;
        mineInfoView.setOnClickListener(null);
        mineInfoView = null;

        // Cleared last, so the null check above catches any later call.
        this.target = null;
    }
}
