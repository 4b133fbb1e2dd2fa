/*
 * Shows the following feed as a moment list and acts as the view half of a presenter pair.
 * onCreate builds the presenter, which hands itself back through onResult. Pull-to-refresh and the
 * adapter's load-more then call presenter.loadMoments, and the answer comes back through
 * showMomentList, showLoadError and showEmptyState, where the refresh flag picks between replacing
 * the list and appending a page. Row taps lead to details, images, video, profiles, audio, likes,
 * calls, deletion or the pay dialog. Bus events re-run updateLoginState, and every activity result
 * is passed on to the presenter.
 */
package com.calnotix.astraea.feed.views;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindDimen;
import butterknife.BindView;
import butterknife.OnClick;

import com.teldalin.astraealib.AuthConfig;
import com.teldalin.astraealib.adapter.BaseQuickAdapter;
import com.teldalin.astraealib.adapter.listener.OnItemChildClickListener;
import com.teldalin.astraealib.util.AppSettings;
import com.teldalin.astraealib.util.BusProvider;
import com.teldalin.astraealib.util.ImageLoader;
import com.teldalin.astraealib.util.NetworkUtils;
import com.teldalin.astraealib.util.SettingsUtils;
import com.teldalin.astraealib.util.ToastUtils;
import com.facebook.drawee.view.SimpleDraweeView;
import com.hwangjr.rxbus.annotation.Subscribe;
import com.hwangjr.rxbus.thread.EventThread;
import com.calnotix.astraea.AstraeaApplication;
import com.calnotix.astraea.R;
import com.calnotix.astraea.authentication.view.LoginActivity;
import com.calnotix.astraea.common.AppLifecycleCallbacks;
import com.calnotix.astraea.common.AppState;
import com.calnotix.astraea.common.UserManager;
import com.calnotix.astraea.common.base.BaseFragment;
import com.calnotix.astraea.common.event.RangeEvent;
import com.calnotix.astraea.common.event.UserKickOffEvent;
import com.calnotix.astraea.common.oss.BeanSpanBuilder;
import com.calnotix.astraea.common.widgets.ImageViewCheckBox;
import com.calnotix.astraea.common.widgets.PtrHeaderView;
import com.calnotix.astraea.common.widgets.audio.AudioPlayer;
import com.calnotix.astraea.common.widgets.ninegrid.NineGridAdapter;
import com.calnotix.astraea.eventlog.EventLogger;
import com.calnotix.astraea.feed.adapter.FollowingFeedAdapter;
import com.calnotix.astraea.feed.cache.MomentLocalSource;
import com.calnotix.astraea.feed.data.MomentRepository;
import com.calnotix.astraea.feed.presenter.MomentContract;
import com.calnotix.astraea.feed.presenter.MomentPresenterImpl;
import com.calnotix.astraea.feed.remote.MomentRemote;
import com.calnotix.astraea.im.ImManager;
import com.calnotix.astraea.model.entity.ImageInfo;
import com.calnotix.astraea.model.entity.MomentInfo;
import com.calnotix.astraea.model.entity.UserInfo;
import com.calnotix.astraea.pay.PayDialog;
import com.calnotix.astraea.pay.RechargeActivity;
import com.calnotix.astraea.video.CallSignalManager;
import com.calnotix.astraea.video.VideoActivity;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;

import io.rong.imkit.RongIM;

import java.io.IOException;
import java.util.List;

/**
 * Following-feed page: guests see a placeholder with a login button, signed-in users see a
 * pull-to-refresh list of moments. The presenter field is assigned only in onResult, and
 * onViewCreated uses it at once, so onResult must have run before the view is created.
 */
public class FollowingFeedFragment extends BaseFragment implements MomentContract.MomentView {

    @BindView(R.id.ptr)
    PtrFrameLayout mPtrFrame;
    @BindView(R.id.rv)
    RecyclerView mRecycler;
    @BindView(R.id.empty)
    ViewGroup mFrameEmpty;

    /**
     * Pixel size of the bean icon span in the call-fee hint.
     */
    @BindDimen(R.dimen.x40)
    int mBeanSize;

    /**
     * Passed to the adapter together with mAudioMaxWidth, with the maximum given first.
     */
    @BindDimen(R.dimen.x200)
    int mAudioMinWidth;

    @BindDimen(R.dimen.x300)
    int mAudioMaxWidth;

    /**
     * Starts with no data; setNewData and addData fill it from presenter results.
     */
    FollowingFeedAdapter adapter;
    MomentContract.MomentPresenter presenter;
    private LinearLayoutManager layoutManager;
    private View emptyView;
    private TextView emptyText;
    private ImageView emptyImage;

    private Dialog callFeeDialog;

    /**
     * The row last opened in the details screen; showMoment copies returned fields onto this
     * object.
     */
    MomentInfo currentMoment;

    /**
     * Non-null only while the spinner from setLoading(true) is on screen.
     */
    private ProgressDialog progressDialog;
    private PayDialog payDialog;

    /**
     * Rebuilt on each onViewCreated with a fresh error listener.
     */
    AudioPlayer audioPlayer;
    /**
     * Stays -1 until a signed-in viewer taps a gated image. showMomentUpdate writes to this index, so
     * it must be set before a pay result comes back.
     */
    private int clickedPosition = -1;
    /**
     * Last value given to setUserVisibleHint; false until the first call.
     */
    boolean userVisible;

    public static FollowingFeedFragment newInstance() {
        return new FollowingFeedFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The constructed presenter is not stored here; the field is filled through onResult.
        // The same page id goes to every loadMoments call in this class.
        new MomentPresenterImpl(getContext(), this, MomentRepository.getInstance(MomentLocalSource
                .getInstance(AstraeaApplication.getAppContext()), MomentRemote.getInstance()), 80000016);
        adapter = new FollowingFeedAdapter(null, new NineGridAdapter<ImageInfo>() {
            @Override
            protected void bindImage(Context context, SimpleDraweeView holder, ImageInfo item, boolean single) {
                // A single image is aligned to the start (FIT_START); grid images are cropped to
                // fill each cell.
                holder.getHierarchy().setActualImageScaleType(single ? com.facebook.drawee.drawable.ScalingUtils.ScaleType.FIT_START : com.facebook.drawee.drawable.ScalingUtils.ScaleType.CENTER_CROP);
                ImageLoader.load(holder, item.image_url);
            }

            @Override
            protected void onItemClick(Context context, int index, MomentInfo moment, int position) {
                if (moment.status == 2) {
                    // Other users' paid moments must be bought before viewing
                    if (TextUtils.equals(UserManager.getUser().user_id, moment.user.user_id) || moment.pay != 0) {
                        openAtlas(index, moment);
                        return;
                    }
                    // Guests are sent to login. A signed-in viewer gets the pay dialog, and the
                    // tapped position is kept for showMomentUpdate.
                    if (UserManager.isGuest()) {
                        showLoginRequired();
                    } else {
                        clickedPosition = position;
                        showPaidMoment(true, moment);
                    }
                } else {
                    openAtlas(index, moment);
                }
            }
        });
        // Built once per fragment. Its pay listener is rebound for each moment in showPaidMoment.
        payDialog = new PayDialog(getActivity(), this::onRechargeClick);
    }

    /**
     * Reached from the pay dialog's recharge button; request code 115 brings the result back
     * through onActivityResult to the presenter.
     */
    private void onRechargeClick(View view) {
        if (UserManager.isGuest()) {
            showLoginRequired();
        } else {
            startActivityForResult(new Intent(getContext(), RechargeActivity.class), 115);
        }
    }

    /**
     * Opens the image viewer at the tapped image, passing the moment's whole image list.
     */
    private void openAtlas(int index, MomentInfo moment) {
        Intent intent = new Intent(getContext(), AtlasActivity.class);
        intent.putExtra("image_list", moment.images);
        intent.putExtra("index", index);
        startActivity(intent);
    }

    @Override
    @SuppressLint("InflateParams")
    public void onViewCreated(final View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Attach and bus registration are paired with onReload and unregister in onDestroyView,
        // so each view creation registers once.
        presenter.attachView(this);
        BusProvider.getInstance().register(this);
        audioPlayer = new AudioPlayer();
        audioPlayer.setErrorListener(this::showPlayError);
        // With no item animator, notifyItemChanged after a like or update redraws the row without
        // the default change animation.
        mRecycler.setItemAnimator(null);
        mRecycler.addOnItemTouchListener(new OnItemChildClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                MomentInfo moment = FollowingFeedFragment.this.adapter.getItem(position);
                if (moment != null) {
                    currentMoment = moment;
                    // This exact object is later updated in place by showMoment when the details
                    // screen returns.
                    startActivityForResult(new Intent(getContext(), MomentDetailsActivity.class).putExtra("moment", moment), 113);
                }
            }

            @Override
            public void onSimpleItemChildClick(BaseQuickAdapter adapter, final View view, final int position) {
                final MomentInfo moment = FollowingFeedFragment.this.adapter.getItem(position);
                switch (view.getId()) {
                    case R.id.iv_like:
                        ImageViewCheckBox checkBox = (ImageViewCheckBox) view;
                        // The checkbox is toggled before the request. presenter.likeMoment
                        // receives the new checked state, not the old one.
                        checkBox.toggle(2);
                        presenter.likeMoment(moment, checkBox.isChecked());
                        // Adapter positions count header rows, so the data index is shifted: with
                        // one header, data item 3 is adapter position 4.
                        FollowingFeedFragment.this.adapter.notifyItemChanged(FollowingFeedFragment.this.adapter.getHeaderLayoutCount() + position);
                        break;
                    case R.id.call_state:
                        if (UserManager.isGuest()) {
                            showLoginRequired();
                            return;
                        }
                        // A call starts only when the author has live info with live_status 0; any
                        // other case leaves the tap without effect.
                        if (moment.user.live != null && moment.user.live.live_status == 0) {
                            // While the fee prompt is enabled the user confirms in
                            // showCallFeeDialog first; otherwise the call starts at once.
                            if (SettingsUtils.isCallFeePromptEnabled(getContext())) {
                                showCallFeeDialog(moment.user);
                            } else
                                startCall(moment.user);
                        }
                        break;
                    case R.id.sdv_cover:
                        Intent intent = new Intent(getContext(), VideoActivity.class);
                        intent.putExtra("video", moment.video);
                        startActivity(intent);
                        break;
                    case R.id.sdv_avatar:
                    case R.id.tv_nickname:
                        openUserFeed(moment.user);
                        break;
                    case R.id.frame_audio: {
                        // Rows with no audio or an empty URL ignore the tap; the row's animation
                        // view is handed to the player along with the URL.
                        if (moment.audio != null && !TextUtils.isEmpty(moment.audio.audio_url)) {
                            audioPlayer.play(moment.audio.audio_url, view.findViewById(R.id.iv_audio_anim));
                        }
                    }
                    break;
                    case R.id.tv_xiajia:
                        // Deletion happens only through the confirm button; cancel leaves the row
                        // as it is.
                        new AlertDialog.Builder(getActivity()).setTitle("确定永久删除？")
                                .setPositiveButton("删除", (dialog, which) -> onDeleteConfirmed(moment, position, dialog, which)).setNegativeButton("取消", null).show();
                        break;
                }
            }

            final void onDeleteConfirmed(MomentInfo moment, int position, DialogInterface dialog, int which) {
                // Sends the viewer id, author id, moment id, status and list position to the
                // presenter.
                presenter.deleteMomentPermanently(UserManager.getUser().user_id, moment.user.user_id, moment.moment_id, moment.status, position);
            }
        });
        layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        mRecycler.setLayoutManager(layoutManager);
        mRecycler.setAdapter(adapter);
        final PtrHeaderView mHeader = PtrHeaderView.create(getContext(), mPtrFrame);
        mPtrFrame.setHeaderView(mHeader);
        mPtrFrame.addPtrUIHandler(mHeader);
        mPtrFrame.setPullToRefresh(true);
        mPtrFrame.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // Hidden fragments never start app init or auto-login from a pull; those branches
                // call refreshComplete() instead. A ready session reloads directly.
                if (AppState.domainCheckEnabled) {
                    if (userVisible) {
                        AppLifecycleCallbacks.getInstance().fetchDomain(getContext().getApplicationContext(), this::onLoginResult);
                    } else {
                        mPtrFrame.refreshComplete();
                    }
                } else if (AuthConfig.isValid()) {
                    showRefreshing(false);
                    presenter.loadMoments(true, 80000016, "");
                } else if (userVisible) {
                    UserManager.checkLogin(this::onLoginChecked);
                } else {
                    mPtrFrame.refreshComplete();
                }
            }

            final void onLoginChecked(Boolean loggedIn) {
                if (loggedIn) {
                    showRefreshing(false);
                    presenter.loadMoments(true, 80000016, "");
                } else {
                    // The message depends on connectivity: a connected device gets the server
                    // error text and an offline one gets the network error text.
                    showMessage(NetworkUtils.isConnected() ? getContext().getString(R.string.server_error_msg) : getContext().getString(R.string.network_error_msg), Toast.LENGTH_LONG);
                    mPtrFrame.refreshComplete();
                }
            }

            final void onLoginResult(Boolean loggedIn) {
                if (loggedIn) {
                    showRefreshing(false);
                    presenter.loadMoments(true, 80000016, "");
                } else {
                    mPtrFrame.refreshComplete();
                }
            }
        });
        // Inflated without a parent, so the XML root's layout params are dropped and MATCH_PARENT
        // is set by hand to fill the list area.
        emptyView = LayoutInflater.from(getContext()).inflate(R.layout.empty_view, null);
        emptyView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        emptyText = emptyView.findViewById(R.id.empty_tv);
        emptyImage = emptyView.findViewById(R.id.empty_iv);
        emptyText.setText(getString(R.string.following_no_more_data));
        adapter.setEmptyView(emptyView);
        // The load-more callback posts a non-refresh loadMoments, so the result is appended in
        // showMomentList.
        adapter.setOnLoadMoreListener(this::scrollToTop);
        adapter.setAudioWidthRange(mAudioMaxWidth, mAudioMinWidth);
        // Admins get the take-down item (tv_xiajia) on each row.
        adapter.setOffShelf(AppSettings.isSuperUser(getContext()));
        // Applies the guest or signed-in layout now; for signed-in users this leads to the first
        // load.
        updateLoginState();
    }

    /**
     * Posted from showEmptyState when a later page comes back empty, so the footer stops offering
     * more.
     */
    final void loadMoreEnd() {
        adapter.loadMoreEnd();
    }

    /**
     * Posted from showLoadError for a failed later page, so the footer shows its failed state.
     */
    final void loadMoreFailed() {
        adapter.loadMoreFail();
    }

    /**
     * Posting moves the request out of the adapter's load-more callback and onto a later
     * main-thread pass.
     */
    final void scrollToTop() {
        mRecycler.post(this::loadFirstPage);
    }

    final void loadFirstPage() {
        // A false refresh flag makes showMomentList, showLoadError and showEmptyState take their
        // later-page branches.
        presenter.loadMoments(false, 80000016, "");
    }

    /**
     * Playback errors only produce a short toast; the exception is not inspected.
     */
    private void showPlayError(IOException e) {
        showMessage("播放失败，请重试", Toast.LENGTH_SHORT);
    }

    protected void openUserFeed(UserInfo user) {
        Intent intent = new Intent(getContext(), UserFeedActivity.class);
        intent.putExtra("nickname", user.nickname);
        intent.putExtra("avatar", user.avatar);
        intent.putExtra("role_id", user.role_id);
        intent.putExtra("banner", user.banner);
        intent.putExtra("user_no", user.user_no);
        intent.putExtra("user_id", user.user_id);
        // One page id is sent when the profile belongs to the signed-in user and another for
        // anyone else.
        intent.putExtra("page_id", TextUtils.equals(user.user_id, UserManager.getUser().user_id) ? 80000005 : 80000004);
        startActivity(intent);
    }

    /**
     * Guests see only the placeholder frame. Signed-in users see the frame and list, and autoRefresh() is
     * posted on the frame, which loads the first page.
     */
    private void updateLoginState() {
        if (UserManager.isGuest()) {
            mFrameEmpty.setVisibility(View.VISIBLE);
            mPtrFrame.setVisibility(View.GONE);
            mRecycler.setVisibility(View.GONE);
        } else {
            mFrameEmpty.setVisibility(View.GONE);
            mPtrFrame.setVisibility(View.VISIBLE);
            mRecycler.setVisibility(View.VISIBLE);
            // autoRefresh is posted rather than called directly, and it leads to the handler's
            // onRefreshBegin.
            mPtrFrame.post(mPtrFrame::autoRefresh);
        }
    }

    /**
     * The dialog is built once and then reused; only the cancel listener is set at creation.
     */
    private void showCallFeeDialog(UserInfo user) {
        if (callFeeDialog == null) {
            callFeeDialog = new Dialog(getContext(), R.style.Theme_Dialog);
            callFeeDialog.setContentView(R.layout.dialog_call_fee);
            callFeeDialog.findViewById(R.id.cancel).setOnClickListener(this::dismissCallFeeDialog);
        }
        // The OK listener is replaced on every show so that it acts on this call's user and not
        // the first one.
        callFeeDialog.findViewById(R.id.ok).setOnClickListener(view -> onCallConfirm(user, view));
        TextView hint = callFeeDialog.findViewById(R.id.hint);
        // The fee standard fills the prompt string, and BeanSpanBuilder then sizes the bean icon
        // to mBeanSize.
        String text = getString(R.string.call_fee_prompt, user.live.fee_standard);
        hint.setText(BeanSpanBuilder.buildBeanSpan(getResources(), text, mBeanSize));
        callFeeDialog.show();
    }

    private void dismissCallFeeDialog(View view) {
        callFeeDialog.dismiss();
    }

    /**
     * The call starts before the checkbox is read; a checked box turns the prompt off, so later
     * call taps go straight to startCall.
     */
    private void onCallConfirm(UserInfo user, View view) {
        startCall(user);
        boolean checked = ((CheckBox) callFeeDialog.findViewById(R.id.cb)).isChecked();
        if (checked) {
            SettingsUtils.setCallFeePromptEnabled(getContext(), false);
        }
        callFeeDialog.dismiss();
    }

    /**
     * Updates the IM user cache, then shows a spinner that stays until CallSignalManager reports
     * finish or error.
     */
    private void startCall(UserInfo user) {
        refreshUserCache(user);
        setLoading(true, "请稍后...");
        CallSignalManager.startCall(getContext(), new CallSignalManager.CallListener() {
            @Override
            public void onFinish() {
                onCallFinished(true, "");
            }

            @Override
            public void onError(String msg) {
                onCallFinished(false, msg);
            }
        }, user.user_id, user.nickname, user.user_no, user.avatar);
    }

    /**
     * Both callbacks end here: the spinner closes either way, and only a failure shows its
     * message.
     */
    final void onCallFinished(boolean success, String hint) {
        setLoading(false, "");
        if (!success) {
            showMessage(hint, Toast.LENGTH_SHORT);
        }
    }

    private void refreshUserCache(UserInfo user) {
        // An avatar containing "http" is used as it is; any other value is prefixed, so "a/b.jpg"
        // becomes ImageLoader.baseUrl plus encodePath("a/b.jpg").
        RongIM.getInstance().refreshUserInfoCache(ImManager.toRongUserInfo(new UserInfo().setUser_id(user.user_id)
                .setAvatar(user.avatar.contains("http") ? user.avatar : ImageLoader.baseUrl + ImageLoader.encodePath(user.avatar))
                .setNickname(user.nickname)));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_follow_feed;
    }

    public void scrollToTopAndRefresh() {
        // Null checks cover calls made while no view is bound.
        if (mRecycler != null) {
            View firstView = mRecycler.getChildAt(0);
            int firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
            // Scrolls only when there are items and the list is away from the top: the first
            // visible position is above 0, or position 0 is partly off screen with a negative top
            // such as -30.
            if (adapter.getItemCount() > 0 && firstView != null && (firstVisibleItem > 0 || firstView.getTop() < 0)) {
                mRecycler.smoothScrollToPosition(0);
            }
        }

        // The refresh starts whatever the scroll position.
        if (mPtrFrame != null) {
            mPtrFrame.post(mPtrFrame::autoRefresh);
        }
    }

    @Override
    public void onResult(MomentContract.MomentPresenter presenter) {
        // The only place the presenter field is set; view setup, pull handlers and
        // onActivityResult all call through it.
        this.presenter = presenter;
    }

    @Override
    public void showRefreshing(boolean enable) {
        // Receives false right before each refresh request, so load-more cannot fire while the
        // first page reloads.
        adapter.setEnableLoadMore(enable);
    }

    @Override
    public void onRefreshRequested() {
        if (payDialog != null) {
            // Copies the stored user's total_balance into the pay dialog so that it shows the
            // current figure.
            payDialog.updateBalance(UserManager.getUser().total_balance);
        }
    }

    @Override
    public void showMoment(MomentInfo moment) {
        // Returns early when no row has been opened in details yet.
        if (adapter == null || currentMoment == null)
            return;

        // Only these seven fields are copied; the row keeps its old values for everything else.
        currentMoment.like_count = moment.like_count;
        currentMoment.like_status = moment.like_status;
        currentMoment.comment_count = moment.comment_count;
        currentMoment.images = moment.images;
        currentMoment.pay = moment.pay;
        currentMoment.reward = moment.reward;
        currentMoment.reward_money = moment.reward_money;

        // indexOf finds the row's current data index; -1 means it is no longer in the list, and
        // nothing is redrawn.
        int index = adapter.getData().indexOf(currentMoment);
        if (index != -1) {
            adapter.notifyItemChanged(index + adapter.getHeaderLayoutCount());
        }
    }

    @Override
    public void showMomentList(boolean refresh, List<MomentInfo> data) {
        // Drop entries that have no moment id
        for (int i = 0; i < data.size(); i++) {
            // Removing shifts later items left, so i steps back: for [a, "", b], index 1 is
            // removed, i returns to 0 and then 1, and b is checked next.
            if (TextUtils.isEmpty(data.get(i).moment_id)) {
                data.remove(i);
                i--;
            }
        }
        // A refresh replaces the whole list and closes the pull header; a later page is appended
        // on a posted call.
        if (refresh) {
            adapter.setNewData(data);
            mPtrFrame.refreshComplete();
        } else {
            mRecycler.post(() -> appendMoments(data));
        }
    }

    private void appendMoments(List data) {
        // Appends the page, then marks the load as done so the footer can offer more.
        adapter.addData(data);
        adapter.loadMoreComplete();
    }

    @Override
    public void showLoadError(boolean refresh, String error) {
        // A failed refresh turns the empty view into an error view with the message, and a failed
        // later page only marks the footer as failed; both cases toast.
        if (refresh) {
            emptyImage.setImageResource(R.drawable.error);
            emptyText.setText(error);
            mPtrFrame.refreshComplete();
        } else {
            mRecycler.post(this::loadMoreFailed);
        }
        showMessage(error, Toast.LENGTH_SHORT);
    }

    @Override
    public void showEmptyState(boolean empty) {
        // True clears the list and shows the empty image and text; false, for a later page, ends
        // load-more.
        if (empty) {
            emptyImage.setImageResource(R.drawable.empty);
            emptyText.setText(getString(R.string.following_no_more_data));
            adapter.getData().clear();
            adapter.notifyDataSetChanged();
            mPtrFrame.refreshComplete();
        } else {
            mRecycler.post(this::loadMoreEnd);
        }
    }

    @Override
    public void setLoading(boolean show, String content) {
        // Each show builds a new ProgressDialog and overwrites the reference; hiding dismisses it
        // and clears it, and does nothing when none is showing.
        if (show) {
            progressDialog = new ProgressDialog(getContext());
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setMessage(content);
            progressDialog.setOwnerActivity(getActivity());
            progressDialog.show();
        } else {
            if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
            }
        }
    }

    @Override
    public void showPaidMoment(boolean show, MomentInfo moment) {
        if (show) {
            // The pay listener is rebound on every show so it acts on this moment; the dialog gets
            // the price, the current balance and the hint.
            payDialog.setPayListener(view -> onMomentAction(moment, view));
            payDialog.show(moment.price, UserManager.getUser().total_balance, getString(R.string.pay_hint_moment));
        } else {
            payDialog.dismiss();
        }
    }

    private void onMomentAction(MomentInfo moment, View view) {
        // Guest state is checked again at the moment of paying, not only when the dialog opened.
        if (UserManager.isGuest())
            showLoginRequired();
        else
            presenter.payMoment(moment);
    }

    @Override
    public void showMessage(String content, int duration) {
        // Toasts only while the page is visible to the user; hidden pages stay silent.
        if (getUserVisibleHint())
            ToastUtils.show(getContext(), content, duration);
    }

    /**
     * These view callbacks have nothing to show on this page and are left empty.
     */
    @Override
    public void showFollowState(boolean followed) {
    }

    @Override
    public void showUser(UserInfo user) {
    }

    @Override
    public void showRoleState(boolean hasRole) {
    }

    @Override
    public void showUserNo(String userNo) {
    }

    @Override
    public void onBannerUpdated(String banner) {
    }

    @Override
    public void onMomentDeleted() {
    }

    @Override
    public MomentInfo getCurrentMoment() {
        // Returns the adapter's last loaded item, not currentMoment.
        return adapter.getLastData();
    }

    @Override
    @OnClick(R.id.tv_login)
    public void showLoginRequired() {
        // Also bound to the tv_login button in the guest placeholder; request code 106 returns
        // through onActivityResult.
        startActivityForResult(new Intent(getContext(), LoginActivity.class), 106);
    }

    @Override
    public void showMomentUpdate(MomentInfo mi) {
        // Replaces the row at clickedPosition with the given moment and redraws it at the
        // header-shifted position.
        adapter.getData().set(clickedPosition, mi);
        adapter.notifyItemChanged(clickedPosition + adapter.getHeaderLayoutCount());
    }

    @Override
    public void removeMomentAt(int idx) {
        // Removes by data index, then adds the header count to get the adapter position for the
        // removal.
        adapter.getData().remove(idx);
        adapter.notifyItemRemoved(adapter.getHeaderLayoutCount() + idx);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result, whatever its request code, goes on to the presenter; this class does not
        // read it.
        presenter.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        presenter.onReload();
        // Once unregistered, bus events no longer reach updateLoginState after the bound views are
        // gone.
        BusProvider.getInstance().unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Logged as a page start only when visible; setUserVisibleHint covers visibility changes
        // while resumed.
        if (getUserVisibleHint())
            trackPageVisibility(true);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (getUserVisibleHint())
            trackPageVisibility(false);
    }

    public void trackPageVisibility(boolean hidden) {
        // True logs a page start and false a page end, both under the same page name.
        if (hidden) {
            EventLogger.pageStart("关注");
        } else {
            EventLogger.pageEnd("关注");
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        userVisible = isVisibleToUser;
        // Logs only while resumed, so a hint change on a paused fragment leaves tracking to
        // onResume.
        if (isResumed()) {
            trackPageVisibility(isVisibleToUser);
        }
    }

    @Subscribe(thread = EventThread.MAIN_THREAD)
    public void onUserKickOff(UserKickOffEvent event) {
        // Re-reads guest state and switches between the placeholder and the list.
        updateLoginState();
    }

    @Subscribe(thread = EventThread.MAIN_THREAD)
    public void onLogout(RangeEvent event) {
        // Only start values 10000 and 10009 re-check login state; other range events are ignored.
        if (event.start == 10000 || event.start == 10009) {
            updateLoginState();
        }
    }
}
