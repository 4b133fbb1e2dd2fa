/*
 * Login screen: it passes mobile and password, or a platform code for the three partner icons, to
 * a LoginContract presenter, shows a cancelable progress dialog during requests, and finishes with
 * RESULT_OK on success. Registration, password recovery and profile completion are opened for a
 * result, and an OK result from any of them also ends this screen. While started, it listens on
 * the event bus: a UserUpdateEvent completes the login, and a ResultEvent either reports a network
 * failure or opens profile completion for the current user.
 */
package com.calnotix.astraea.authentication.view;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.teldalin.astraealib.util.BusProvider;
import com.teldalin.astraealib.util.ToastUtils;
import com.hwangjr.rxbus.annotation.Subscribe;
import com.hwangjr.rxbus.thread.EventThread;
import com.calnotix.astraea.R;
import com.calnotix.astraea.authentication.contract.LoginContract;
import com.calnotix.astraea.authentication.presenter.LoginPresenter;
import com.calnotix.astraea.common.UserManager;
import com.calnotix.astraea.common.event.ResultEvent;
import com.calnotix.astraea.common.event.UserUpdateEvent;
import com.calnotix.astraea.common.base.BaseTitleActivity;
import com.calnotix.astraea.eventlog.EventLogger;
import com.calnotix.astraea.model.entity.UserInfo;
import com.calnotix.astraea.usercenter.views.WebEmbedActivity;

/**
 * 登录页面
 */
public class LoginActivity extends BaseTitleActivity implements LoginContract.View2 {
    private LoginContract.Presenter presenter;
    private ProgressDialog progressDialog;
    @BindView(R.id.login_et_mobile)
    EditText mEtMobile;
    @BindView(R.id.login_et_pwd)
    EditText mEtPwd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        ButterKnife.bind(this);
        // The presenter assigns itself through onResult, which sets the presenter field.
        new LoginPresenter(this, this);
        setToolbarTitle("登录");
        setMoreVisible(false);
    }

    @Override
    public void onBackPressed() {
        EventLogger.logEventById(3002);
        super.onBackPressed();
    }

    @OnClick({R.id.iv_qq, R.id.iv_wb, R.id.iv_wx})
    public void goPartnerLogin(View view) {
        switch (view.getId()) {
            case R.id.iv_wx:
                presenter.loginWithPlatform(1);
                break;
            case R.id.iv_qq:
                presenter.loginWithPlatform(0);
                break;
            case R.id.iv_wb:
                presenter.loginWithPlatform(2);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Register, password recovery and profile completion all use request code 0, so an OK
        // result from any of them ends login.
        if (resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        } else {
            UserManager.refresh();    //刷新用户信息
        }
    }

    @OnClick(R.id.tv_user_agreement)
    public void onClickAgreement() {
        Intent intent = new Intent(this, WebEmbedActivity.class);
        intent.putExtra("video_url", "http://cms.videoapp.example/agree/agreement.html");
        startActivity(intent);
    }

    @OnClick({R.id.iv_ok, R.id.login_tv_quick_reg, R.id.login_tv_forget_pwd})
    public void onClickListener(View view) {
        switch (view.getId()) {
            case R.id.iv_ok:
                // 用户点击登录
                EventLogger.logEventById(3005);
                presenter.login(mEtMobile.getText().toString(), mEtPwd.getText().toString());
                break;
            case R.id.login_tv_quick_reg:
                //注册
                startRegister(0);
                break;
            case R.id.login_tv_forget_pwd:
                //找回密码
                startRegister(1);
                break;
        }

    }

    /**
     * 启动注册功能
     * type 0，快速注册  1， 找回密码（修改密码）
     *
     * @param type
     */
    private void startRegister(int type) {
        Intent intent = new Intent(LoginActivity.this, RegisterActivity.class);
        intent.putExtra("register_type", type);
        startActivityForResult(intent, 0);
    }

    @Override
    public void showProfileCompletion(String nickname, String avatar, int gender, int userType) {
        Intent intent = new Intent(LoginActivity.this, UserInfoCompletionActivity.class);
        intent.putExtra("page_id", "登录");
        intent.putExtra("nickname", nickname);
        intent.putExtra("avatar", avatar);
        intent.putExtra("gender", gender);
        intent.putExtra("user_type", userType);
        startActivityForResult(intent, 0);
    }

    @Override
    public void onLoginSuccess() {
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void onResult(LoginContract.Presenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void showLoading(boolean isShow, String msg) {
        // Any open dialog is dismissed first so at most one is shown; the new one is cancelable,
        // with a cancel listener built from this activity.
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        if (isShow) {
            progressDialog = ProgressDialog.show(this, "", msg, true, true, LoginDialogCancelListener.of(this));
        }
    }

    /**
     * Canceling stops the presenter's requests and drops the dialog reference, since the dialog is
     * already going away.
     */
    void onDialogCancel(DialogInterface dialogInterface) {
        presenter.cancelRequests();
        progressDialog = null;
    }

    @Override
    public void showMessage(String msg) {
        ToastUtils.show(this, msg, Toast.LENGTH_SHORT);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registered only between onStart and onStop, so bus events posted while the screen is
        // stopped are not delivered here.
        BusProvider.getInstance().register(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        BusProvider.getInstance().unregister(this);
    }


    @Subscribe(thread = EventThread.MAIN_THREAD)
    public void userInfoCompleted(UserUpdateEvent event) {
        UserManager.initChat(this);
        showLoading(false, "");
        onLoginSuccess();
    }

    @Subscribe(thread = EventThread.MAIN_THREAD)
    public void userInfoNeedComplete(ResultEvent event) {
        showLoading(false, "");
        // A result of -1 reports a network failure, and 0 opens profile completion with user type
        // 1003; any other value only hides the dialog.
        if (event.result == -1) {
            showMessage("登录失败，网络异常");
        } else if (event.result == 0) {
            UserInfo userInfo = UserManager.getUser();
            showProfileCompletion(userInfo.nickname, userInfo.avatar, userInfo.gender, 1003);
        }
    }

}
