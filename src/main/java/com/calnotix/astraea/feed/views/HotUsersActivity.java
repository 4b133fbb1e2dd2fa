/*
 * Shows a list of popular users with pull-to-refresh and paged loading, and lets the viewer open a
 * user's feed or start a video call. Both kinds of load go through loadUsers, which keeps at most
 * one request running in loadCalls and sends the outcome to showUsers, showEmpty or showError;
 * each of these branches on whether the load was a refresh. A call requires a logged-in user whose
 * live_status is 0. It may first show a fee dialog, then updates the chat library's cached profile
 * for the callee and shows a progress dialog until the call signal finishes or fails.
 */
package com.calnotix.astraea.feed.views;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindDimen;
import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.teldalin.astraealib.adapter.BaseQuickAdapter;
import com.teldalin.astraealib.adapter.listener.OnItemChildClickListener;
import com.teldalin.astraealib.net.ResultSubscriber;
import com.teldalin.astraealib.util.ImageLoader;
import com.teldalin.astraealib.util.SettingsUtils;
import com.teldalin.astraealib.util.ToastUtils;
import com.calnotix.astraea.R;
import com.calnotix.astraea.a.ApiHolder;
import com.calnotix.astraea.authentication.view.LoginActivity;
import com.calnotix.astraea.common.UserManager;
import com.calnotix.astraea.common.base.BaseTitleActivity;
import com.calnotix.astraea.common.oss.RxUtil;
import com.calnotix.astraea.common.widgets.PtrHeaderView;
import com.calnotix.astraea.eventlog.EventLogger;
import com.calnotix.astraea.feed.adapter.CallStatusAdapter;
import com.calnotix.astraea.im.ImManager;
import com.calnotix.astraea.model.entity.Messages;
import com.calnotix.astraea.model.entity.UserInfo;
import com.calnotix.astraea.video.CallSignalManager;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;

import io.rong.imkit.RongIM;

import java.util.List;

/**
 * 热门
 */

public class HotUsersActivity extends BaseTitleActivity {


    @BindView(R.id.rv)
    RecyclerView mRv;
    @BindView(R.id.ptr)
    PtrFrameLayout mPtr;
    /**
     * Pixel size of the bean icon placed inside the fee prompt text.
     */
    @BindDimen(R.dimen.x40)
    int mBeanSize;
    private ProgressDialog progressDialog;
    private CallStatusAdapter adapter;
    private View emptyView;
    private TextView emptyText;
    private ImageView emptyImage;
    /**
     * A single slot holding the running load request, so a new load can cancel the previous one
     * and onDestroy can cancel whatever is left.
     */
    private rx.Subscription[] loadCalls;
    private Dialog callFeeDialog;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hot_users);
        ButterKnife.bind(this);
        setToolbarTitle("热门");
        setMoreVisible(false);
        loadCalls = new rx.Subscription[1];
        initViews();
        // Posting the refresh lets it start after the layout is attached, which triggers the first
        // load through the refresh handler.
        mPtr.post(mPtr::autoRefresh);
    }


    private void initViews() {
        adapter = new CallStatusAdapter(null);
        emptyView = LayoutInflater.from(this).inflate(R.layout.empty_view, null);
        emptyView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        emptyText = emptyView.findViewById(R.id.empty_tv);
        emptyImage = emptyView.findViewById(R.id.empty_iv);
        emptyText.setText(getString(R.string.no_more_data));
        adapter.setEmptyView(emptyView);
        adapter.setOnLoadMoreListener(this::refreshData);
        mRv.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        mRv.addOnItemTouchListener(new OnItemChildClickListener() {
            @Override
            public void onSimpleItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                UserInfo user = (UserInfo) HotUsersActivity.this.adapter.getItem(position);
                switch (view.getId()) {
                    case R.id.linear_call:
                        EventLogger.logEvent("VideoList_2", new Object[0]);
                        if (UserManager.isGuest()) {
                            startLogin();
                        } else {
                            // A call only starts when live_status is 0; taps on any other status
                            // do nothing.
                            if (user.live_status == 0) {
                                if (SettingsUtils.isCallFeePromptEnabled(HotUsersActivity.this)) {
                                    showCallFeeDialog(user);
                                } else {
                                    startCall(user);
                                }
                            }
                        }
                        break;
                }
            }

            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                openUserFeed((UserInfo) HotUsersActivity.this.adapter.getItem(position));
            }
        });
        final PtrHeaderView header = PtrHeaderView.create(this, mPtr);
        mPtr.setHeaderView(header);
        mPtr.addPtrUIHandler(header);
        mPtr.setPullToRefresh(true);
        mPtr.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // Load-more is turned off during a refresh so a page request cannot run against
                // data that is about to be replaced. onResult turns it back on.
                adapter.setEnableLoadMore(false);
                loadUsers(true);
            }
        });
        mRv.setAdapter(adapter);
    }

    final void refreshData() {
        // Load-more runs on a later frame of the list instead of inside the adapter's callback.
        mRv.post(this::loadMoreData);
    }

    final void loadMoreData(){
        loadUsers(false);
    }

    final void loadMoreFail(){
        adapter.loadMoreFail();
    }

    final void loadMoreEnd(){
        adapter.loadMoreEnd();
    }


    private void openUserFeed(UserInfo user) {
        Intent intent = new Intent(this, UserFeedActivity.class);
        intent.putExtra("nickname", user.nickname);
        intent.putExtra("avatar", user.avatar);
        intent.putExtra("role_id", user.role_id);
        intent.putExtra("banner", user.banner);
        intent.putExtra("user_no", user.user_no);
        intent.putExtra("user_id", user.user_id);
        // The page id depends on whether the opened profile belongs to the logged-in user.
        intent.putExtra("page_id", TextUtils.equals(user.user_id, UserManager.getUser().user_id) ? 80000005 : 80000004);
        startActivity(intent);
    }


    public void startLogin() {
        startActivityForResult(new Intent(this, LoginActivity.class), 106);
    }

    @OnClick(R.id.toolbar_tv_more)
    public void onClick(View v) {
        switch (v.getId()) {
        }
    }

    /**
     * The dialog is built once and reused. The confirm listener is set again on every show, so it
     * always calls the user passed this time. The bean icon takes the place of the first "豆" in
     * the prompt text.
     */
    private void showCallFeeDialog(UserInfo user) {
        if (callFeeDialog == null) {
            callFeeDialog = new Dialog(this, R.style.Theme_Dialog);
            callFeeDialog.setContentView(R.layout.dialog_call_fee);
            callFeeDialog.findViewById(R.id.cancel).setOnClickListener(this::onCallFeeCancel);
        }

        callFeeDialog.findViewById(R.id.ok).setOnClickListener(v -> onCallFeeConfirm(user, v));

        TextView hint = callFeeDialog.findViewById(R.id.hint);
        String normal = getString(R.string.call_fee_prompt, user.fee_standard);
        SpannableString ss = new SpannableString(normal);
        Drawable d = getResources().getDrawable(R.drawable.bean);
        d.setBounds(0, 0, mBeanSize, mBeanSize);
        int imageIndex = normal.indexOf("豆");
        ss.setSpan(new ImageSpan(d), imageIndex, imageIndex + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        hint.setText(ss);
        callFeeDialog.show();
    }

    private void onCallFeeCancel(View v) {
        callFeeDialog.dismiss();
    }

    private void onCallFeeConfirm(UserInfo user , View v) {
        startCall(user);
        CheckBox checkBox = callFeeDialog.findViewById(R.id.cb);
        // Ticking the box turns the prompt off for later calls; the current call has already
        // started either way.
        if (checkBox.isChecked()) {
            SettingsUtils.setCallFeePromptEnabled(this, false);
        }
        callFeeDialog.dismiss();
    }

    private void loadUsers(final boolean refresh) {
        // Cancels any load still running so that only the newest request writes to the list.
        RxUtil.unsubscribe(loadCalls[0]);
        long lastTime = -1;
        if (!refresh) {
            // Paging uses the target_time of the last loaded user as a cursor. A refresh sends -1
            // and the direction "DOWN"; load-more sends "UP". Each page asks for 10 users.
            lastTime = ((UserInfo) adapter.getLastData()).target_time;
        }

        loadCalls[0] = ApiHolder.getFeedApi().getHotUsers(lastTime, refresh ? "DOWN" : "UP", 10)
                .compose(RxUtil.ioMainRetryTransformer())
                .subscribe(new ResultSubscriber<Messages.USERS_OBJ>() {

                    @SuppressLint("SwitchIntDef")
                    @Override
                    public void onResult(Messages.USERS_OBJ baseJson, int failCode) {
                        if (refresh) {
                            adapter.setEnableLoadMore(true);
                        }
                        if (baseJson != null) {
                            if (baseJson.data != null && baseJson.data.result != null) {
                                // An empty result list counts as the end of the data, not as an
                                // error.
                                if (baseJson.data.result.size() > 0) {
                                    showUsers(refresh, baseJson.data.result);
                                } else {
                                    showEmpty(refresh);
                                }
                            } else {
                                // A response with no data or no result list is shown as an error
                                // with the server's message.
                                showError(refresh, baseJson.message);
                            }
                        } else {
                            switch (failCode) {
                                // Fail code 100 is shown as "no more data" and handled like an
                                // empty result. Code 103 uses the network error text; every other
                                // code uses the server error text.
                                case 100:
                                    showToast(getString(R.string.no_more_data));
                                    showEmpty(refresh);
                                    break;
                                case 103:
                                    showError(refresh, getString(R.string.network_error_msg));
                                    break;
                                default:
                                    showError(refresh, getString(R.string.server_error_msg));
                                    break;
                            }
                        }
                    }
                });
    }

    /**
     * A refresh replaces the whole list and ends the pull animation. Load-more appends on a later
     * frame and then marks that page complete.
     */
    public void showUsers(final boolean refresh, final List<UserInfo> users) {
        if (refresh) {
            adapter.setNewData(users);
            mPtr.refreshComplete();
        } else {
            mRv.post(() -> appendUsers(users));
        }
    }

    private void appendUsers(List list) {
        adapter.addData(list);
        adapter.loadMoreComplete();
    }

    /**
     * On a refresh, the empty view changes to the error image and message, but rows already loaded
     * are kept. On load-more, the footer shows a failure so the user can retry. A toast is shown
     * in both cases.
     */
    public void showError(final boolean refresh, final String msg) {
        if (refresh) {
            emptyImage.setImageResource(R.drawable.error);
            emptyText.setText(msg);
            mPtr.refreshComplete();
        } else {
            mRv.post(this::loadMoreFail);
        }
        showToast(msg);
    }

    /**
     * On a refresh, the list is cleared so the empty view shows. On load-more, the footer is
     * marked as having no more pages.
     */
    public void showEmpty(final boolean refresh) {
        if (refresh) {
            emptyImage.setImageResource(R.drawable.empty);
            emptyText.setText(getString(R.string.no_more_data));
            adapter.getData().clear();
            adapter.notifyDataSetChanged();
            mPtr.refreshComplete();
        } else {
            mRv.post(this::loadMoreEnd);
        }
    }

    /**
     * Each show creates a new dialog. Hiding dismisses it and clears the field, and a hide with no
     * dialog does nothing.
     */
    public void showProgress(boolean show, String msg) {
        if (show) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setMessage(msg);
            progressDialog.setOwnerActivity(this);
            progressDialog.show();
        } else if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }


    /**
     * The progress dialog stays up until the call listener reports onFinish or onError; onError
     * also shows its message.
     */
    private void startCall(UserInfo user) {
        refreshRongUserInfo(user);
        showProgress(true, "请稍后...");
        CallSignalManager.startCall(HotUsersActivity.this, new CallSignalManager.CallListener() {
            @Override
            public void onFinish() {
                showProgress(false, "");
            }

            @Override
            public void onError(String msg) {
                showProgress(false, "");
                showToast(msg);
            }
        }, user.user_id, user.nickname, user.user_no, user.avatar);
    }

    private void refreshRongUserInfo(UserInfo user) {
        RongIM.getInstance().refreshUserInfoCache(ImManager.toRongUserInfo(new UserInfo()
                .setUser_id(user.user_id)
                .setAvatar(user.avatar.contains("http") ? user.avatar : ImageLoader.baseUrl + user.avatar)
                .setNickname(user.nickname)));
    }

    public void showToast(String msg) {
        ToastUtils.show(this, msg, Toast.LENGTH_SHORT);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels the pending load so its callback does not update views after the activity is
        // gone.
        RxUtil.unsubscribeAll(loadCalls);
    }
}
