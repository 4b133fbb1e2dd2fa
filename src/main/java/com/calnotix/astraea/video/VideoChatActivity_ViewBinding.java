/*
 * Binds VideoChatActivity's view fields and two click handlers from an inflated layout, then fills
 * its size fields from dimension resources. The constructor does every lookup at once, so when it
 * returns each field it assigned holds a view, or an exception has already been thrown. The gifts
 * and follow views are also kept here so that unbind can detach their listeners. unbind nulls
 * every bound view field on the activity, clears both listeners and drops the target, and it may
 * succeed only once per binding.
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

public class VideoChatActivity_ViewBinding<T extends VideoChatActivity> implements Unbinder {
    /**
     * Set by the constructor and nulled by unbind, which uses null to detect a second unbind.
     */
    protected T target;

    /**
     * Kept only so unbind can remove the click listener it attached here.
     */
    private View giftsView;
    private View followView;

    /**
     * Each findRequired call throws IllegalStateException if the id is missing from source or the
     * view has the wrong type, so a layout change can make binding fail here.
     */
    public VideoChatActivity_ViewBinding(final T target, View source) {
        this.target = target;

        target.mSelfContainer = Utils.findRequiredViewAsType(source, R.id.self_preview_container, "field 'mSelfContainer'", ViewGroup.class);
        target.mUserContainer = Utils.findRequiredViewAsType(source, R.id.user_preview_container, "field 'mUserContainer'", ViewGroup.class);
        target.mRootView = Utils.findRequiredViewAsType(source, R.id.activity_video_chat, "field 'mRootView'", ViewGroup.class);
        target.mUserInfoContainer = Utils.findRequiredViewAsType(source, R.id.user_info_container, "field 'mUserInfoContainer'", ViewGroup.class);
        target.mSdvAvatar = Utils.findRequiredViewAsType(source, R.id.sdv_avatar, "field 'mSdvAvatar'", SimpleDraweeView.class);
        target.mSdvGiftAnim = Utils.findRequiredViewAsType(source, R.id.gifts_anim, "field 'mSdvGiftAnim'", SimpleDraweeView.class);
        target.mOverLay = Utils.findRequiredViewAsType(source, R.id.overlay, "field 'mOverLay'", ViewGroup.class);
        target.mViewGroupTip = Utils.findRequiredViewAsType(source, R.id.linear_tip, "field 'mViewGroupTip'", ViewGroup.class);
        target.mViewGroupGiftAnim = Utils.findRequiredViewAsType(source, R.id.group_gift_anim, "field 'mViewGroupGiftAnim'", ViewGroup.class);
        target.mBottomBar = Utils.findRequiredViewAsType(source, R.id.bottom_bar, "field 'mBottomBar'", ViewGroup.class);

        target.mEndCall = Utils.findRequiredView(source, R.id.end_call, "field 'mEndCall'");
        // The same view is stored both as the activity's mBtnPay and locally, so the listener can
        // be cleared after the activity field is nulled.
        giftsView = target.mBtnPay = Utils.findRequiredView(source, R.id.gifts, "field 'mBtnPay' and method 'onClick'");
        // The debouncing listener filters out rapid repeat clicks, so a double tap runs onClick
        // once.
        giftsView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                // The gifts and follow buttons both route to the same onClick, so the activity
                // must tell them apart by the clicked view.
                target.onClick(clicked);
            }
        });
        target.mBtnMuteAudio = Utils.findRequiredViewAsType(source, R.id.mute_audio, "field 'mBtnMuteAudio'", ImageView.class);
        target.mBtnMuteVideo = Utils.findRequiredViewAsType(source, R.id.mute_video, "field 'mBtnMuteVideo'", ImageView.class);
        target.mTvNickname = Utils.findRequiredViewAsType(source, R.id.tv_nickname, "field 'mTvNickname'", TextView.class);
        target.mTvCallFee = Utils.findRequiredViewAsType(source, R.id.tv_call_fee, "field 'mTvCallFee'", TextView.class);
        target.mTvTipFee = Utils.findRequiredViewAsType(source, R.id.tv_tip_fee, "field 'mTvTipFee'", TextView.class);
        target.mTvTime = Utils.findRequiredViewAsType(source, R.id.tv_time, "field 'mTvTime'", TextView.class);
        // The follow button is looked up as a plain View and then cast, because the untyped
        // reference is also needed for followView.
        View view = Utils.findRequiredView(source, R.id.btn_follow, "field 'mBtnFollow' and method 'onClick'");
        target.mBtnFollow = Utils.castView(view, R.id.btn_follow, "field 'mBtnFollow'", Button.class);
        followView = view;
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
        // resources -- size
        Resources resources = source.getResources();
        // Each size is a resource dimension scaled to the device and rounded to whole pixels, and
        // a nonzero value never becomes 0.
        target.mItemWidth = resources.getDimensionPixelSize(R.dimen.x380);
        target.mItemHeight = resources.getDimensionPixelSize(R.dimen.y570);
        target.mExtraItemSize = resources.getDimensionPixelSize(R.dimen.x140);
        target.mBtnFollowTotal = resources.getDimensionPixelSize(R.dimen.x132);
        target.mGiftHistoryHeight = resources.getDimensionPixelSize(R.dimen.y220);
    }

    @Override
    public void unbind() {
        final T target = this.target;
        // A second unbind finds target null and throws, so each binding can be unbound only once.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        // After this point any code that reads these activity fields sees null, so view access
        // must not happen after unbind.
        target.mSelfContainer = null;
        target.mUserContainer = null;
        target.mRootView = null;
        target.mUserInfoContainer = null;

        target.mSdvAvatar = null;
        target.mSdvGiftAnim = null;
        target.mOverLay = null;
        target.mViewGroupTip = null;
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

        // Removing the listeners stops later clicks from calling onClick on an unbound activity
        // and drops each listener's reference to the target.
        this.giftsView.setOnClickListener(null);
        this.giftsView = null;
        this.followView.setOnClickListener(null);
        this.followView = null;

        // Clearing target releases the activity and makes a repeat call fail the check at the top.
        this.target = null;
    }
}
