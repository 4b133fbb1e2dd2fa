/*
 * Renders the current user's profile page in one of three layouts: guest, unverified member, or
 * member with a positive role id. onCreate builds the presenter, which must have reached onResult
 * before onViewCreated. onViewCreated draws the page through onUserInfoUpdated, which calls
 * onRoleChanged first, and then registers on the event bus. The page is redrawn on a
 * UserUpdateEvent, or in onResume when the stored user id no longer matches UserManager. Clicks
 * all go through onClickListener, and several entries send guests to LoginActivity. Page-visit
 * logging pairs pageStart and pageEnd across setUserVisibleHint, onPause and onResume, sharing the
 * pausedWhileVisible flag.
 */
package com.calnotix.astraea.usercenter.views;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.SwitchCompat;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import butterknife.BindColor;
import butterknife.BindDimen;
import butterknife.BindString;
import butterknife.BindView;
import butterknife.OnClick;

import com.teldalin.astraealib.util.AppSettings;
import com.teldalin.astraealib.util.DateFormatter;
import com.teldalin.astraealib.util.ImageLoader;
import com.teldalin.astraealib.util.BusProvider;
import com.teldalin.astraealib.util.ToastUtils;
import com.facebook.drawee.view.SimpleDraweeView;
import com.hwangjr.rxbus.annotation.Subscribe;
import com.hwangjr.rxbus.thread.EventThread;
import com.calnotix.astraea.R;
import com.calnotix.astraea.authentication.view.LoginActivity;
import com.calnotix.astraea.common.UserManager;
import com.calnotix.astraea.common.event.RangeEvent;
import com.calnotix.astraea.common.event.UserUpdateEvent;
import com.calnotix.astraea.common.base.BaseFragment;
import com.calnotix.astraea.eventlog.EventLogger;
import com.calnotix.astraea.feed.views.UserFeedActivity;
import com.calnotix.astraea.model.entity.UserInfo;
import com.calnotix.astraea.pay.RechargeActivity;
import com.calnotix.astraea.usercenter.contract.SettingsContract;
import com.calnotix.astraea.usercenter.presenter.SettingsPresenterImpl;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.CSCustomServiceInfo;

/**
 * Fragment implementing the settings view contract; its fields are filled by the generated view
 * binding before onViewCreated runs.
 */
@SuppressWarnings("WeakerAccess")
public class UserCenterFragment extends BaseFragment implements SettingsContract.SettingsView {
    /**
     * Text for the verify button; onRoleChanged swaps it for mTxtVerifying while the role id is
     * -1.
     */
    @BindString(R.string.verify)
    String mTxtVerify;
    @BindString(R.string.verified)
    String mTxtVerified;
    @BindString(R.string.verifying)
    String mTxtVerifying;

    /**
     * Colour of the account title for signed-in users; guests get a fixed black instead.
     */
    @BindColor(R.color.status_txt_color)
    int mColorHint;
    /**
     * Pixel height used for guests, both for mGroupCall and for mFrameFollowing.
     */
    @BindDimen(R.dimen.y150)
    int mMinHeight;
    /**
     * Height of mFrameFollowing for signed-in users, between the guest and call-panel heights.
     */
    @BindDimen(R.dimen.y226)
    int mAccountHeight;
    /**
     * Height of mGroupCall for every non-guest, whatever the role.
     */
    @BindDimen(R.dimen.y240)
    int mMaxHeight;
    /**
     * Width and height of the bean icon drawn inside the chat price text.
     */
    @BindDimen(R.dimen.x40)
    int mBeanSize;
    /**
     * Title text sizes in pixels; they are applied with COMPLEX_UNIT_PX so no further density
     * scaling happens.
     */
    @BindDimen(R.dimen.y46)
    int mSizeTitle;
    @BindDimen(R.dimen.y36)
    int mSizeHintTitle;

    @BindView(R.id.tv_login)
    TextView mTvLogin;
    @BindView(R.id.iv_vip)
    View mIvVip;
    @BindView(R.id.mine_tv_earned)
    TextView mTvEarned;
    @BindView(R.id.mine_tv_fans)
    TextView mTvFans;
    @BindView(R.id.mine_tv_id)
    TextView mTvID;
    @BindView(R.id.mine_tv_moments)
    TextView mTvMoments;
    @BindView(R.id.tv_pay)
    TextView mTvPay;
    @BindView(R.id.linear_account)
    ViewGroup mGroupAccountInfo;
    @BindView(R.id.frame_call)
    ViewGroup mGroupCall;
    @BindView(R.id.linear_call_data)
    ViewGroup mGroupCallData;
    /**
     * Bound to the account frame; onUserInfoUpdated switches its height between mMinHeight and
     * mAccountHeight.
     */
    @BindView(R.id.mine_frame_account)
    View mFrameFollowing;
    @BindView(R.id.mine_frame_black_list)
    View mFrameBlacklist;
    @BindView(R.id.mine_linear_verified)
    View mFrameVerified;
    @BindView(R.id.mine_tv_follows)
    TextView mTvFollows;
    @BindView(R.id.tv_chat_price)
    TextView mTvChatPrice;
    @BindView(R.id.mine_tv_blacklist_size)
    TextView mTvBlacklistSize;
    @BindView(R.id.tv_accept_call_percent)
    TextView mTvCallPercent;
    @BindView(R.id.tv_account)
    TextView mTvAccountTitle;
    @BindView(R.id.tv_video_call_time)
    TextView mTvCallTime;
    @BindView(R.id.call_switch)
    SwitchCompat mCallSwitch;
    @BindView(R.id.tv_verify)
    TextView mTvVerify;
    @BindView(R.id.tv_verify_hint)
    TextView mTvVerifyHint;
    @BindView(R.id.mine_tv_nickname)
    TextView mTvNickname;
    @BindView(R.id.mine_sdv_avatar)
    SimpleDraweeView mSdvAvatar;
    @BindView(R.id.mine_tv_cache_size)
    TextView mTvCacheSize;
    @BindView(R.id.mine_frame_switch_user)
    View mFrameSwitchUser;
    /**
     * Null until onResult stores it; every lifecycle method below dereferences it.
     */
    private SettingsContract.SettingsPresenter presenter;
    /**
     * Non-null only while a loading dialog is showing; setLoading(false) clears it.
     */
    private ProgressDialog progressDialog;
    /**
     * Last rendered user; onResume compares its user_id with UserManager to detect a user switch.
     */
    private UserInfo userInfo;
    /**
     * Set in onPause only when the page was visible, so onResume restarts page logging just for a
     * pause that ended a logged visit.
     */
    private boolean pausedWhileVisible;

    /**
     * Takes no arguments; everything shown is read from UserManager at render time.
     */
    public static UserCenterFragment newInstance() {
        return new UserCenterFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The created instance is not kept here. The presenter field is filled only through
        // onResult, and onViewCreated dereferences it, so onResult must have run by then.
        new SettingsPresenterImpl(getContext(), this);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Needs presenter already set through onResult; if it is still null, this line throws.
        presenter.setView(this);
        // The first render happens before registering on the bus, so any later UserUpdateEvent
        // redraws a page that is already filled in.
        onUserInfoUpdated();
        BusProvider.getInstance().register(this);
        presenter.calculateCache();
        // The negative attribute matches the unchecked state, so the checked and unchecked tracks
        // take the first and second colours.
        mCallSwitch.setTrackTintList(new ColorStateList(
                new int[][]{
                        new int[]{android.R.attr.state_checked},
                        new int[]{-android.R.attr.state_checked}
                },
                new int[]{
                        0xFFF2D430,
                        0xFF979797
                }
        ));
        // A single colour for the thumb in all states.
        mCallSwitch.setThumbTintList(ColorStateList.valueOf(0xFFFFFFFF));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_mine;
    }

    @Override
    public void onResult(SettingsContract.SettingsPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every request code started here (1002, 115, 111, 116, 10010) goes on to the presenter.
        presenter.handleActivityResult(requestCode, resultCode, data);
    }

    /**
     * 身份变化
     *
     * @param roleId 角色Id
     */
    @Override
    public void onRoleChanged(int roleId) {
        userInfo = UserManager.getUser();
        // -1 is the role shown as "verifying", and onVerifyClick answers it with a please-wait
        // message.
        mTvVerify.setText(roleId == -1 ? mTxtVerifying : mTxtVerify);
        if (UserManager.isGuest()) {
            mTvPay.setVisibility(View.GONE);
            mIvVip.setVisibility(View.GONE);
            mTvVerify.setVisibility(View.VISIBLE);
            mTvPay.setVisibility(View.GONE);
            mGroupCallData.setVisibility(View.GONE);
            mCallSwitch.setVisibility(View.GONE);
            mTvVerifyHint.setVisibility(View.GONE);
            mTvChatPrice.setVisibility(View.GONE);
            mFrameBlacklist.setVisibility(View.GONE);
            // The layout is requested only when the height actually changes, which avoids a layout
            // pass on every redraw.
            if (mGroupCall.getLayoutParams().height != mMinHeight) {
                mGroupCall.getLayoutParams().height = mMinHeight;
                mGroupCall.requestLayout();
            }
            return;
        }

        if (roleId > 0) {
            if (userInfo.live != null) {
                mTvChatPrice.setVisibility(View.VISIBLE);
                // The price string is expected to contain the character 豆; that single character
                // is covered by the bean icon through an ImageSpan.
                String fee = getString(R.string.fee_standard, userInfo.live.fee_standard);
                SpannableString ss = new SpannableString(fee);
                Drawable db = getResources().getDrawable(R.drawable.bean);
                db.setBounds(0, 0, mBeanSize, mBeanSize);
                int beanIndex = fee.indexOf("豆");
                ss.setSpan(new ImageSpan(db), beanIndex, beanIndex + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                mTvChatPrice.setText(ss);
            } else {
                mTvChatPrice.setVisibility(View.GONE);
            }
            mFrameBlacklist.setVisibility(View.VISIBLE);
            mIvVip.setVisibility(View.VISIBLE);
            mTvVerify.setVisibility(View.GONE);
            mTvPay.setVisibility(View.GONE);
            mCallSwitch.setVisibility(View.VISIBLE);
            mGroupCallData.setVisibility(View.VISIBLE);
            mTvVerifyHint.setVisibility(View.GONE);

            if (userInfo.live != null) {
                // Checked only for live_status 0 or 1; any other value leaves the switch off.
                mCallSwitch.setChecked(userInfo.live.live_status >= 0 && userInfo.live.live_status < 2);
                BusProvider.getInstance().post(new RangeEvent(10007));
                // On the first render the listener is attached after setChecked, so that call does
                // not reach the presenter; on later renders a change in the checked state does.
                mCallSwitch.setOnCheckedChangeListener(this::onCallSwitchChanged);
                // With no calls yet the rate shows 100%, which avoids dividing by zero.
                if (userInfo.live.refuses + userInfo.live.answers == 0) {
                    mTvCallPercent.setText("100%");
                } else {
                    // The float ratio is truncated by the int cast. For example, refuses 1,
                    // answers 3 gives 300 / 4 = 75, shown as "75%(3次)".
                    mTvCallPercent.setText((int) (userInfo.live.answers * 100f
                            / (userInfo.live.refuses + userInfo.live.answers)) + "%"
                            + "("
                            + userInfo.live.answers
                            + "次)");
                }
                mTvCallTime.setText(DateFormatter.formatDuration(userInfo.live.durations));
            }
        } else {
            mFrameBlacklist.setVisibility(View.GONE);
            mTvChatPrice.setVisibility(View.GONE);
            mIvVip.setVisibility(View.GONE);
            mTvVerify.setVisibility(View.VISIBLE);
            mTvPay.setVisibility(View.VISIBLE);
            mCallSwitch.setVisibility(View.GONE);
            mGroupCallData.setVisibility(View.GONE);
            mTvVerifyHint.setVisibility(View.VISIBLE);
        }

        // Reached by every non-guest, so the call panel always ends at mMaxHeight here.
        if (mGroupCall.getLayoutParams().height != mMaxHeight) {
            mGroupCall.getLayoutParams().height = mMaxHeight;
            mGroupCall.requestLayout();
        }
    }

    void onCallSwitchChanged(CompoundButton buttonView, boolean isChecked) {
        // Passes the button so the presenter can act on the switch itself.
        presenter.setLiveStatus(buttonView, isChecked);
    }

    @Override
    public void showCacheSize(String size) {
        mTvCacheSize.setText(size);
    }

    @Override
    public void setLoading(boolean loading, String msg) {
        // Each true call creates and shows a new dialog; a false call with no dialog showing does
        // nothing.
        if (loading) {
            progressDialog = new ProgressDialog(getContext());
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setMessage(msg);
            progressDialog.setOwnerActivity(getActivity());
            progressDialog.show();
        } else if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * 用户信息更新
     */
    @Override
    public void onUserInfoUpdated() {
        userInfo = UserManager.getUser();
        onRoleChanged(userInfo.role_id);
        if (UserManager.isGuest()) {
            mTvBlacklistSize.setVisibility(View.GONE);
            mTvLogin.setVisibility(View.VISIBLE);
            mTvNickname.setVisibility(View.GONE);
            mFrameVerified.setVisibility(View.GONE);
            mGroupAccountInfo.setVisibility(View.GONE);
            mTvEarned.setVisibility(View.GONE);
            mTvID.setVisibility(View.GONE);
            // An empty Uri clears any avatar left over from a previous user.
            mSdvAvatar.setImageURI(Uri.EMPTY);
            mTvAccountTitle.setText("账户");
            mTvAccountTitle.setTextColor(0xFF000000);
            mTvAccountTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, mSizeTitle);
            mFrameFollowing.getLayoutParams().height = mMinHeight;
            mFrameFollowing.requestLayout();
        } else {
            mFrameFollowing.getLayoutParams().height = mAccountHeight;
            mFrameFollowing.requestLayout();
            mTvAccountTitle.setText("账户余额");
            mTvAccountTitle.setTextColor(mColorHint);
            mTvAccountTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, mSizeHintTitle);
            mTvBlacklistSize.setVisibility(View.VISIBLE);
            // Without live data the blacklist count keeps its previous text.
            if (userInfo.live != null) {
                mTvBlacklistSize.setText(String.valueOf(userInfo.live.live_black_users));
            }
            mTvLogin.setVisibility(View.GONE);
            mTvNickname.setVisibility(View.VISIBLE);
            mTvNickname.setText(userInfo.nickname);
            ImageLoader.load(mSdvAvatar, ImageLoader.resolveUrl(userInfo.avatar));
            mFrameVerified.setVisibility(View.VISIBLE);
            mTvFans.setText(String.valueOf(userInfo.fans));
            mTvFollows.setText(String.valueOf(userInfo.follows));
            mTvMoments.setText(String.valueOf(userInfo.moments));
            mGroupAccountInfo.setVisibility(View.VISIBLE);
            mTvEarned.setVisibility(View.VISIBLE);
            mTvEarned.setText(String.valueOf(userInfo.total_balance));

            // The ID row is hidden when user_no is null or empty.
            if (!TextUtils.isEmpty(userInfo.user_no)) {
                mTvID.setVisibility(View.VISIBLE);
                mTvID.setText(getString(R.string.kankan_id, userInfo.user_no));
            } else {
                mTvID.setVisibility(View.GONE);
            }

        }
    }

    @Override
    public void onSizeSelected(int size) {
        mTvBlacklistSize.setText(String.valueOf(size));
    }

    @Override
    public void showMessage(String message, int duration) {
        ToastUtils.show(getContext(), message, duration);
    }

    @OnClick
    public void onClickListener(View v) {
        switch (v.getId()) {
            case R.id.mine_frame_moments:
            case R.id.toolbar_tv_user:
                if (UserManager.isGuest()) {
                    startPage(LoginActivity.class, -1);
                    return;
                }
                EventLogger.logEventById(3012, new Object[]{});
                startPage(UserFeedActivity.class, 80000005);
                break;
            case R.id.tv_login:
                startPage(LoginActivity.class, -1);
                break;
            case R.id.frame_mine_info:
                if (UserManager.isGuest()) {
                    startPage(LoginActivity.class, -1);
                    return;
                }
                // Started for a result with request code 1002, which goes to the presenter through
                // onActivityResult.
                startActivityForResult(new Intent(getContext(), UserInfoActivity.class), 1002);
                break;
            case R.id.mine_frame_following:
                EventLogger.logEventById(3013, new Object[]{});
                startPage(MineInfoActivity.class, 80000006);
                break;
            case R.id.mine_frame_fans:
                EventLogger.logEventById(3011, new Object[]{});
                startPage(MyFansActivity.class, -1);
                break;
            case R.id.mine_frame_account:
                if (UserManager.isGuest()) {
                    startPage(LoginActivity.class, -1);
                    return;
                }
                EventLogger.logEventById(3010, new Object[]{});
                startPage(MyEarnedActivity.class, -1);
                break;
            case R.id.tv_pay:
                // Request code 115; the recharge result reaches the presenter through
                // onActivityResult.
                startActivityForResult(new Intent(getContext(), RechargeActivity.class), 115);
                break;
            case R.id.mine_frame_order:
                if (UserManager.isGuest()) {
                    startPage(LoginActivity.class, -1);
                    return;
                }
                EventLogger.logEventById(3015, new Object[]{});
                startPage(MineInfoActivity.class, 80000007);
                break;
            case R.id.tv_verify:
                if (UserManager.isGuest()) {
                    startPage(LoginActivity.class, -1);
                    return;
                }
                onVerifyClick();
                break;
            case R.id.mine_frame_black_list:
                if (UserManager.isGuest()) {
                    startPage(LoginActivity.class, -1);
                    return;
                }
                startActivityForResult(new Intent(getContext(), BlacklistActivity.class), 116);
                break;
            case R.id.mine_frame_clear_cache:
                presenter.clearCache();
                break;
            case R.id.mine_frame_feedback:
                // Opens the Rong IM customer-service chat, using a service id taken from
                // resources.
                CSCustomServiceInfo csInfo = new CSCustomServiceInfo.Builder()
                        .nickName("来撩客服")
                        .build();
                RongIM.getInstance().startCustomerServiceChat(getActivity(), getString(R.string.customer_service_id), "在线客服", csInfo);
                break;
            case R.id.mine_frame_version:
                startPage(VersionActivity.class, -1);
                break;
        }
    }

    private void onVerifyClick() {
        // Members with a positive role are already verified, so the click does nothing.
        if (UserManager.getUser().role_id > 0) {
            return;
        }
        if (UserManager.getUser().role_id == -1) {
            showMessage(getString(R.string.plz_waiting_verify), 0);
        } else {
            EventLogger.logEventById(3009, new Object[]{});
            // Request code 111; the outcome is handled by the presenter in onActivityResult.
            startActivityForResult(new Intent(getContext(), VerifyActivity.class), 111);
        }
    }


    /**
     * Runs each time the tab is shown: non-guests refresh from the server, the cache size is
     * recalculated, and the switch-user row is offered to super users only.
     */
    @Override
    public void lazyLoad() {
        if (!UserManager.isGuest()) {
            presenter.refreshUser();
        }
        presenter.calculateCache();
        mFrameSwitchUser.setVisibility(AppSettings.isSuperUser(getContext()) ? View.VISIBLE : View.GONE);
        // The listener is replaced on every call; request code 10010 reaches the presenter.
        mFrameSwitchUser.setOnClickListener(v -> startActivityForResult(new Intent(getContext(), SwitchUserActivity.class), 10010));
    }

    /**
     * -1 is the sentinel for "no page id", so no extra is added in that case.
     */
    private void startPage(Class<?> clz, int pageId) {
        Intent it = new Intent(getContext(), clz);
        if (pageId != -1) {
            it.putExtra("page_id", pageId);
        }
        startActivity(it);
    }


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The refresh happens in lazyLoad. pageStart pairs with pageEnd here or in onPause.
        if (isVisibleToUser) {
            EventLogger.pageStart("我的");
        } else {
            EventLogger.pageEnd("我的");
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The visit is ended only if it was being logged; the flag lets onResume restart it.
        if (getUserVisibleHint()) {
            pausedWhileVisible = true;
            EventLogger.pageEnd("我的");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Restarts logging only after a pause that ended a visible visit, so the first resume does
        // not call pageStart twice.
        if (pausedWhileVisible && getUserVisibleHint()) {
            EventLogger.pageStart("我的");
        }
        pausedWhileVisible = false;
        // TextUtils.equals treats two nulls as equal; a different id means the user changed while
        // the page was away, so the event is posted and the page redrawn.
        if (getUserVisibleHint() && !TextUtils.equals(UserManager.getUser().user_id, userInfo.user_id)) {
            BusProvider.getInstance().post(new RangeEvent(10000));
            onUserInfoUpdated();
        }
    }

    @Subscribe(thread = EventThread.MAIN_THREAD)
    public void onUserInfoChanged(UserUpdateEvent event) {
        userInfo = event.user;
        onUserInfoUpdated();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        presenter.onReload();
        // Matches the register call in onViewCreated, so the bus stops delivering events to a
        // fragment whose views are gone.
        BusProvider.getInstance().unregister(this);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }
}
