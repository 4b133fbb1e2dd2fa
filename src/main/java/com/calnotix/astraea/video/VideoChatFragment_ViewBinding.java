/*
 * Wires the video chat fragment's views, click handlers and dimensions at construction, and
 * removes them in unbind. The constructor looks up every view by id and stores it in the target's
 * fields. It attaches debouncing listeners that pass gift and follow taps to the target's onClick,
 * and reads seven dimensions in pixels. unbind clears the same fields and listeners; it must come
 * after construction and may run only once.
 */
package com.calnotix.astraea.video;

import android.content.res.Resources;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.facebook.drawee.view.SimpleDraweeView;
import com.calnotix.astraea.R;

/**
 * Binds the views and dimensions of VideoChatFragment (layout activity_video_chat) into its
 * fields; the gifts and follow buttons reach onClick.
 */
public class VideoChatFragment_ViewBinding<T extends VideoChatFragment> implements Unbinder {
    /**
     * Non-null from construction until unbind, which uses it to tell whether it has already run.
     */
    protected T target;

    /**
     * giftsView and followView are kept so unbind can remove the listeners set on them.
     */
    private View giftsView;
    private View followView;

    public VideoChatFragment_ViewBinding(final T target, View source) {
        this.target = target;

        // Each required lookup throws an exception naming the field from its description if the
        // layout lacks the id or the view has another type. A layout mismatch therefore shows up
        // when the fragment binds, not later.
        target.mSelfContainer = Utils.findRequiredViewAsType(source, R.id.self_preview_container, "field 'mSelfContainer'", ViewGroup.class);
        target.mUserContainer = Utils.findRequiredViewAsType(source, R.id.user_preview_container, "field 'mUserContainer'", ViewGroup.class);
        // The layout root is itself looked up by id, so source must be or contain that view.
        target.mRootView = Utils.findRequiredViewAsType(source, R.id.activity_video_chat, "field 'mRootView'", ViewGroup.class);
        target.mUserInfoContainer = Utils.findRequiredViewAsType(source, R.id.user_info_container, "field 'mUserInfoContainer'", ViewGroup.class);
        target.mSdvAvatar = Utils.findRequiredViewAsType(source, R.id.sdv_avatar, "field 'mSdvAvatar'", SimpleDraweeView.class);
        target.mSdvGiftAnim = Utils.findRequiredViewAsType(source, R.id.gifts_anim, "field 'mSdvGiftAnim'", SimpleDraweeView.class);
        target.mOverLay = Utils.findRequiredViewAsType(source, R.id.overlay, "field 'mOverLay'", ViewGroup.class);
        target.mViewGroupTip = Utils.findRequiredViewAsType(source, R.id.linear_tip, "field 'mViewGroupTip'", ViewGroup.class);
        // Plain findRequiredView does no cast, so any view type passes.
        target.mTipArrow = Utils.findRequiredView(source, R.id.tip_arrow, "field 'mTipArrow'");
        target.mViewGroupGiftAnim = Utils.findRequiredViewAsType(source, R.id.group_gift_anim, "field 'mViewGroupGiftAnim'", ViewGroup.class);
        target.mBottomBar = Utils.findRequiredViewAsType(source, R.id.bottom_bar, "field 'mBottomBar'", ViewGroup.class);
        target.mEndCall = Utils.findRequiredView(source, R.id.end_call, "field 'mEndCall'");
        // The gifts view fills mBtnPay and is also kept for unbind.
        giftsView = target.mBtnPay = Utils.findRequiredView(source, R.id.gifts, "field 'mBtnPay' and method 'onClick'");
        // The debouncing listener drops a click that arrives before the previous one has been
        // handled, so a double tap runs onClick once.
        giftsView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onClick(clicked);
            }
        });
        target.mBtnMuteAudio = Utils.findRequiredViewAsType(source, R.id.mute_audio, "field 'mBtnMuteAudio'", ImageView.class);
        target.mBtnMuteVideo = Utils.findRequiredViewAsType(source, R.id.mute_video, "field 'mBtnMuteVideo'", ImageView.class);
        target.mTvNickname = Utils.findRequiredViewAsType(source, R.id.tv_nickname, "field 'mTvNickname'", TextView.class);
        target.mTvCallFee = Utils.findRequiredViewAsType(source, R.id.tv_call_fee, "field 'mTvCallFee'", TextView.class);
        target.mTvTipFee = Utils.findRequiredViewAsType(source, R.id.tv_tip_fee, "field 'mTvTipFee'", TextView.class);
        target.mTvTime = Utils.findRequiredViewAsType(source, R.id.tv_time, "field 'mTvTime'", TextView.class);
        // The follow button is looked up once, cast to Button for mBtnFollow, and kept untyped in
        // followView for its listener.
        View view = Utils.findRequiredView(source, R.id.btn_follow, "field 'mBtnFollow' and method 'onClick'");
        // castView throws, naming mBtnFollow, if the view is not a Button.
        target.mBtnFollow = Utils.castView(view, R.id.btn_follow, "field 'mBtnFollow'", Button.class);
        followView = view;
        // Both listeners call the same onClick, with the clicked view as its argument.
        followView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onClick(clicked);
            }
        });
        target.mTvID = Utils.findRequiredViewAsType(source, R.id.tv_id, "field 'mTvID'", TextView.class);
        target.mBtnSwitchCamera = Utils.findRequiredView(source, R.id.switch_camera, "field 'mBtnSwitchCamera'");
        target.mRvHistory = Utils.findRequiredViewAsType(source, R.id.rv_history, "field 'mRvHistory'", RecyclerView.class);
        target.mBtnExtraMenu = Utils.findRequiredView(source, R.id.extra_menu, "field 'mBtnExtraMenu'");
        target.mGroupCallFee = Utils.findRequiredView(source, R.id.linear_fee, "field 'mGroupCallFee'");

        // getDimensionPixelSize rounds each dimension to whole pixels for the current density.
        Resources resources = source.getResources();
        target.mItemWidth = resources.getDimensionPixelSize(R.dimen.x380);
        target.mItemHeight = resources.getDimensionPixelSize(R.dimen.y570);
        target.mExtraItemSize = resources.getDimensionPixelSize(R.dimen.x140);
        target.mBtnFollowTotal = resources.getDimensionPixelSize(R.dimen.x132);
        target.mGiftHistoryHeight = resources.getDimensionPixelSize(R.dimen.y220);
        target.mTipFansMinWidth = resources.getDimensionPixelSize(R.dimen.x200);
        target.mTipReceiverMinWidth = resources.getDimensionPixelSize(R.dimen.x260);
    }

    @Override
    public void unbind() {
        final T target = this.target;
        // A second unbind finds target null and throws instead of clearing twice.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        // Clearing the fields lets the views be collected while the fragment lives on.
        target.mSelfContainer = null;
        target.mUserContainer = null;
        target.mRootView = null;
        target.mUserInfoContainer = null;
        target.mSdvAvatar = null;
        target.mSdvGiftAnim = null;
        target.mOverLay = null;
        target.mViewGroupTip = null;
        target.mTipArrow = null;
        target.mViewGroupGiftAnim = null;
        target.mBottomBar = null;
        target.mEndCall = null;
        target.mBtnPay = null;
        target.mBtnMuteAudio = null;
        target.mBtnMuteVideo = null;
        target.mTvNickname = null;
        target.mTvCallFee = null;
        target.mTvTipFee = null;
        target.mTvTime = null;
        target.mBtnFollow = null;
        target.mTvID = null;
        target.mBtnSwitchCamera = null;
        target.mRvHistory = null;
        target.mBtnExtraMenu = null;
        target.mGroupCallFee = null;

        // Listeners are removed before the references are dropped, since the listeners hold the
        // target.
        giftsView.setOnClickListener(null);
        giftsView = null;
        followView.setOnClickListener(null);
        followView = null;

        // Nulling target marks the binding as used up.
        this.target = null;
    }
}
