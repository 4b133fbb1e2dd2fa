/*
 * Extends the base title binding. After it, looks up the pull-to-refresh frame, list, header,
 * toolbar, call-info and bottom-bar views of UserFeedActivity and stores them on the activity.
 * Eleven views get debounced click listeners that call the activity's handler methods. Each of
 * those eleven views is also kept in a private field here. Every lookup is required, so a missing
 * id or wrong view type fails during construction. Six dimension resources are then read into
 * sizing fields.
 */
package com.calnotix.astraea.feed.views;

import android.content.res.Resources;
import android.support.design.widget.AppBarLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.calnotix.astraea.R;
import com.calnotix.astraea.common.base.BaseTitleActivity_ViewBinding;

import in.srain.cube.views.ptr.PtrFrameLayout;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

@SuppressWarnings("unchecked")
public class UserFeedActivity_ViewBinding<T extends UserFeedActivity> extends BaseTitleActivity_ViewBinding<T> {
  /**
   * These fields hold the views that received click listeners, one per bound click target.
   */
  private View chatView;

  private View avatarView;

  private View bannerView;

  private View headerMenuView;

  private View toolbarMenuView;

  private View callView;

  private View followView;

  private View followingView;

  private View fansView;

  private View toolbarBackView;

  private View headerBackView;

  public UserFeedActivity_ViewBinding(final T target, View source) {
    super(target, source);

    target.mPtrFrame = Utils.findRequiredViewAsType(source, R.id.ptr, "field 'mPtrFrame'", PtrFrameLayout.class);
    target.mRecycler = Utils.findRequiredViewAsType(source, R.id.rv, "field 'mRecycler'", RecyclerView.class);
    target.mToolbar = Utils.findRequiredView(source, R.id.toolbar, "field 'mToolbar'");
    // The chained assignment stores the same view both on the activity as `mChatUser` and here as
    // `chatView`.
    chatView = target.mChatUser = Utils.findRequiredView(source, R.id.chat, "field 'mChatUser' and method 'chatUser'");
    chatView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view
      ) {
        target.chatUser();
      }
    });
    target.mFrameCallInfo = Utils.findRequiredView(source, R.id.frame_one_to_one, "field 'mFrameCallInfo'");
    target.mLinearArea = Utils.findRequiredView(source, R.id.linear_area, "field 'mLinearArea'");
    target.mAppBarLayout = Utils.findRequiredViewAsType(source, R.id.app_bar, "field 'mAppBarLayout'", AppBarLayout.class);
    // The view is found first and then cast to SimpleDraweeView. The cast fails during binding if
    // the layout uses another type for this id.
    avatarView = target.mAvatar = Utils.castView(Utils.findRequiredView(source, R.id.user_header_sdv_avatar, "field 'mAvatar' and method 'onClickAvatar'"), R.id.user_header_sdv_avatar, "field 'mAvatar'", SimpleDraweeView.class);
    avatarView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view
      ) {
        target.onClickAvatar();
      }
    });
    bannerView = target.mBanner = Utils.castView(Utils.findRequiredView(source, R.id.user_header_iv_banner, "field 'mBanner' and method 'onClickBanner'"), R.id.user_header_iv_banner, "field 'mBanner'", SimpleDraweeView.class);
    bannerView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view
      ) {
        target.onClickBanner();
      }
    });
    target.mHeader = Utils.findRequiredViewAsType(source, R.id.user_header_frame, "field 'mHeader'", FrameLayout.class);
    target.mGroupCallState = Utils.findRequiredViewAsType(source, R.id.group_call_state, "field 'mGroupCallState'", ViewGroup.class);
    target.mTvHeaderId = Utils.findRequiredViewAsType(source, R.id.user_header_tv_id, "field 'mTvHeaderId'", TextView.class);
    target.mTvCallState = Utils.findRequiredViewAsType(source, R.id.tv_call_state, "field 'mTvCallState'", TextView.class);
    target.mTvPrice = Utils.findRequiredViewAsType(source, R.id.tv_price, "field 'mTvPrice'", TextView.class);
    target.mTvArea = Utils.findRequiredViewAsType(source, R.id.tv_area, "field 'mTvArea'", TextView.class);
    target.mTvDuration = Utils.findRequiredViewAsType(source, R.id.tv_duration, "field 'mTvDuration'", TextView.class);
    target.mHeaderTvMoment = Utils.findRequiredViewAsType(source, R.id.user_header_tv_moments, "field 'mHeaderTvMoment'", TextView.class);
    target.mHeaderTvFans = Utils.findRequiredViewAsType(source, R.id.user_header_tv_fans, "field 'mHeaderTvFans'", TextView.class);
    target.mHeaderTvFollowing = Utils.findRequiredViewAsType(source, R.id.user_header_tv_following, "field 'mHeaderTvFollowing'", TextView.class);
    target.mHeaderIvGender = Utils.findRequiredViewAsType(source, R.id.iv_gender, "field 'mHeaderIvGender'", ImageView.class);
    target.mIvCallState = Utils.findRequiredViewAsType(source, R.id.iv_call_state, "field 'mIvCallState'", ImageView.class);
    // The header and toolbar menu icons both call `showMenu`, so the same menu opens from either
    // place.
    headerMenuView = target.mHeaderIvMenu = Utils.castView(Utils.findRequiredView(source, R.id.header_tv_menu, "field 'mHeaderIvMenu' and method 'showMenu'"), R.id.header_tv_menu, "field 'mHeaderIvMenu'", ImageView.class);
    headerMenuView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view
      ) {
        target.showMenu();
      }
    });
    toolbarMenuView = target.mToolbarIvMenu = Utils.castView(Utils.findRequiredView(source, R.id.toolbar_tv_menu, "field 'mToolbarIvMenu' and method 'showMenu'"), R.id.toolbar_tv_menu, "field 'mToolbarIvMenu'", ImageView.class);
    toolbarMenuView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view
      ) {
        target.showMenu();
      }
    });
    target.mIvVip = Utils.findRequiredView(source, R.id.user_header_iv_vip, "field 'mIvVip'");
    target.mBottomBar = Utils.findRequiredView(source, R.id.bottom_bar, "field 'mBottomBar'");
    target.mDivider = Utils.findRequiredView(source, R.id.divider, "field 'mDivider'");
    callView = target.mGroupCall = Utils.findRequiredView(source, R.id.call, "field 'mGroupCall' and method 'call'");
    callView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view
      ) {
        target.call();
      }
    });
    followView = target.mGroupFollow = Utils.findRequiredView(source, R.id.follow, "field 'mGroupFollow' and method 'onClickFollow'");
    followView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view
      ) {
        target.onClickFollow();
      }
    });
    target.mTvNickname = Utils.findRequiredViewAsType(source, R.id.user_header_tv_nickname, "field 'mTvNickname'", TextView.class);
    // The following and fans frames are only click targets and are not stored on the activity.
    // Both pass the clicked view to `onClick(View)`, which lets the activity tell them apart by
    // id.
    followingView = Utils.findRequiredView(source, R.id.frame_following, "method 'onClick'");
    followingView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view
      ) {
        target.onClick(view);
      }
    });
    fansView = Utils.findRequiredView(source, R.id.frame_fans, "method 'onClick'");
    fansView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view
      ) {
        target.onClick(view);
      }
    });
    // Both the toolbar and header back icons call `onClickBack`.
    toolbarBackView = Utils.findRequiredView(source, R.id.toolbar_iv_back, "method 'onClickBack'");
    toolbarBackView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view
      ) {
        target.onClickBack();
      }
    });
    headerBackView = Utils.findRequiredView(source, R.id.user_header_iv_back, "method 'onClickBack'");
    headerBackView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view
      ) {
        target.onClickBack();
      }
    });

    // Resources are read from the root view after all views are bound.
    Resources res = source.getResources();
    // `getDimension` keeps the fractional float value. The following calls use
    // `getDimensionPixelSize`, which rounds to int pixels.
    target.mMaxCollapseHeight = res.getDimension(R.dimen.y390);
    target.mAudioMinWidth = res.getDimensionPixelSize(R.dimen.x200);
    target.mAudioMaxWidth = res.getDimensionPixelSize(R.dimen.x300);
    target.mMinHeaderHeight = res.getDimensionPixelSize(R.dimen.y1028);
    target.mMaxHeaderHeight = res.getDimensionPixelSize(R.dimen.y1264);
    target.mBeanSize = res.getDimensionPixelSize(R.dimen.x40);
  }

  }
