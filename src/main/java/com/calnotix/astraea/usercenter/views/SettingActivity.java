/*
 * Settings screen that shows the cache size, opens the version, help, customer-service chat and
 * account screens, and logs the user out. onCreate binds the views, hides the feedback and logout
 * rows for guests, creates the presenter and asks it to calculate the cache size. The SettingsView
 * callbacks below let the presenter set mPresenter, put the cache size into the text view, show
 * toasts and drive the progress dialog. A clear-cache click is passed to the presenter, and
 * onDestroy calls the presenter's onReload, so both depend on onResult having set mPresenter
 * first.
 */
package com.calnotix.astraea.usercenter.views;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.teldalin.astraealib.util.PermissionUtils;
import com.teldalin.astraealib.util.ToastUtils;
import com.calnotix.astraea.R;
import com.calnotix.astraea.authentication.view.LoginActivity;
import com.calnotix.astraea.authentication.view.RegisterActivity;
import com.calnotix.astraea.common.UserManager;
import com.calnotix.astraea.common.base.BaseTitleActivity;
import com.calnotix.astraea.eventlog.EventLogger;
import com.calnotix.astraea.common.oss.RxUtil;
import com.calnotix.astraea.usercenter.contract.SettingsContract.SettingsPresenter;
import com.calnotix.astraea.usercenter.contract.SettingsContract.SettingsView;
import com.calnotix.astraea.usercenter.presenter.SettingsPresenterImpl;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.CSCustomServiceInfo;

/**
 * Settings screen. It implements SettingsView, so the presenter can push the cache size, toasts and
 * progress state back into it.
 */
public class SettingActivity extends BaseTitleActivity implements SettingsView {
    @BindView(R.id.mine_tv_cache_size)
    TextView mTvCacheSize;
    @BindView(R.id.mine_frame_feedback)
    View mFrameFeedback;
    @BindView(R.id.info_tv_logout)
    View mLogout;
    private SettingsPresenter mPresenter;
    private rx.Subscription[] mSubscriptions = new rx.Subscription[2];
    /**
     * Holds the dialog that setLoading is showing, or null when none is open; setLoading replaces
     * it rather than stacking a second one.
     */
    private ProgressDialog mProgressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        ButterKnife.bind(this);
        setToolbarTitle("设置");
        setMoreVisible(false);
        // Visibility is decided only here, so a change of guest state while this screen is alive
        // shows up only when the screen is created again.
        if (UserManager.isGuest()) {
            mFrameFeedback.setVisibility(View.GONE);
            mLogout.setVisibility(View.GONE);
        } else {
            mFrameFeedback.setVisibility(View.VISIBLE);
            mLogout.setVisibility(View.VISIBLE);
        }
        // the presenter hands itself back through onResult
        new SettingsPresenterImpl(this, this);
        // mPresenter is assigned only inside onResult, which runs during the constructor call
        // above. Using it before that construction would hit a null presenter.
        mPresenter.calculateCache();
    }


    /**
     * One handler serves all six rows, switching on the view id; ids not listed in the switch do
     * nothing.
     */
    @OnClick({R.id.mine_frame_clear_cache, R.id.mine_frame_version, R.id.info_frame_reset
            , R.id.mine_frame_feedback, R.id.mine_frame_new_msg, R.id.info_tv_logout})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.mine_frame_version:
                startActivity(new Intent(this, VersionActivity.class));
                break;
            case R.id.mine_frame_new_msg:
                EventLogger.logEvent("Mine_HelpSetting");
                Intent intent = new Intent(this, WebEmbedActivity.class);
                intent.putExtra("video_url", "http://www.help-site.example/help-setting/summary.html");
                startActivity(intent);
                break;
            case R.id.mine_frame_feedback:
                // The service info carries the localized nickname, and the chat is opened through
                // the Rong IM kit with the service id read from resources.
                CSCustomServiceInfo customServiceInfo = new CSCustomServiceInfo.Builder().nickName(getString(R.string.desc_kefu)).build();
                RongIM.getInstance().startCustomerServiceChat(this, getString(R.string.customer_service_id), "在线客服", customServiceInfo);
                break;
            case R.id.mine_frame_clear_cache:
                // Needs mPresenter, which only onResult assigns; a null presenter here would
                // throw.
                mPresenter.clearCache();
                break;
            case R.id.info_frame_reset:
                // Guests are sent to login; signed-in users open registration with register_type
                // 1, reusing the intent variable declared in the help case, which is legal because
                // all cases share one switch block scope.
                if (UserManager.isGuest()) {
                    startActivity(new Intent(this, LoginActivity.class));
                } else {
                    intent = new Intent(this, RegisterActivity.class);
                    intent.putExtra("register_type", 1);
                    startActivity(intent);
                }
                break;
            case R.id.info_tv_logout:
                // The session is cleared before the screen closes: with no saved user id the reload
                // falls back to the device's guest. No other screen is started from here.
                PermissionUtils.saveUserId(this, null);
                UserManager.refresh();
                finish();
                break;
        }
    }

    /**
     * Cancels the stored subscriptions and then tells the presenter to reload as the screen goes
     * away; mPresenter must be non-null at this point.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        RxUtil.unsubscribeAll(mSubscriptions);
        mPresenter.onReload();
    }

    /**
     * The only place in this class that assigns mPresenter, so the clear-cache click and onDestroy
     * depend on this callback having run.
     */
    @Override
    public void onResult(SettingsPresenter presenter) {
        mPresenter = presenter;
    }

    @Override
    public void showMessage(String msg, int duration) {
        ToastUtils.show(this, msg, duration);
    }

    @Override
    public void showCacheSize(String size) {
        mTvCacheSize.setText(size);
    }

    /**
     * The three empty callbacks below are required by SettingsView and are ignored on this screen.
     */
    @Override
    public void onUserInfoUpdated() {

    }

    @Override
    public void onRoleChanged(int role) {

    }

    @Override
    public void onSizeSelected(int size) {

    }

    /**
     * With show true, any dialog still showing is dismissed and a new spinner with msg opens; it
     * is not cancelable, so the back key cannot close it. With show false, the dialog is dismissed
     * and the field is cleared, and nothing happens when the field is already null.
     */
    @Override
    public void setLoading(boolean show, String msg) {
        if (show) {
            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }
            mProgressDialog = new ProgressDialog(this);
            mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            mProgressDialog.setMessage(msg);
            mProgressDialog.setCancelable(false);
            mProgressDialog.setOwnerActivity(this);
            mProgressDialog.show();
        } else {
            if (mProgressDialog != null) {
                mProgressDialog.dismiss();
                mProgressDialog = null;
            }

        }
    }

}
