/*
 * Phone-number and password login screen that sends the typed credentials to a presenter, shows a
 * cancelable progress dialog while work runs, and finishes with RESULT_OK once login is done. The
 * presenter reaches this view through onResult, and the login click and dialog cancel both call
 * into it. While started, the activity is registered on the bus: a user-update event finishes the
 * login, and a result event either reports a network failure or opens profile completion. Quick
 * registration and forgotten password both open BindMobileActivity for a result, and any RESULT_OK
 * from a child screen is passed back to this screen's caller.
 */
package com.calnotix.astraea.authentication.view;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.teldalin.astraealib.util.BusProvider;
import com.teldalin.astraealib.util.ToastUtils;
import com.hwangjr.rxbus.annotation.Subscribe;
import com.jakewharton.rxbinding.widget.RxTextView;
import com.calnotix.astraea.R;
import com.calnotix.astraea.authentication.contract.LoginContract;
import com.calnotix.astraea.authentication.presenter.LoginPresenter;
import com.calnotix.astraea.common.event.ResultEvent;
import com.calnotix.astraea.common.event.UserUpdateEvent;
import com.calnotix.astraea.eventlog.EventLogger;

import java.util.concurrent.TimeUnit;

import rx.android.schedulers.AndroidSchedulers;

public class PhoneLoginActivity extends com.calnotix.astraea.common.base.BaseTitleActivity implements LoginContract.View2 {

    @BindView(R.id.login_et_mobile)
    EditText mEtMobile;
    @BindView(R.id.login_et_pwd)
    EditText mEtPwd;
    @BindView(R.id.login_delete)
    View mDelete;

    private LoginContract.Presenter presenter;
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phone_login);
        ButterKnife.bind(this);
        setToolbarTitle(getString(R.string.login));
        findViewById(R.id.toolbar_iv_back).setVisibility(View.GONE);
        initSoftInputMode();
        // Nothing keeps this instance here. The presenter field is assigned only in onResult,
        // so login, cancel and onDestroy all depend on that call having been made.
        new LoginPresenter(this, this);

        // Debounce means the delete button only updates once typing has paused for 300 ms.
        // Debounce emits on a background scheduler, so observeOn moves the view change back to the
        // main thread. The empty error handler swallows any stream error.
        RxTextView.textChanges(mEtMobile)
                .debounce(300, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(s -> updateDeleteVisibility(s), throwable -> { });
    }

    private void updateDeleteVisibility(CharSequence s) {
        // INVISIBLE rather than GONE keeps the button's space, so the layout does not shift as
        // text appears and clears.
        mDelete.setVisibility(s.length() > 0 ? View.VISIBLE : View.INVISIBLE);
    }

    public void initSoftInputMode() {
        // ADJUST_RESIZE shrinks the window so the fields stay above the keyboard, and
        // STATE_VISIBLE opens the keyboard when the screen appears.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
                | WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
    }

    @Override
    public void showLoading(boolean pShow, String pMsg) {
        if (pShow) {
            // The dialog can be cancelled (the last boolean is true), so Back closes it and runs
            // onLoadingCancel, which asks the presenter to cancel its requests.
            progressDialog = ProgressDialog.show(this, "", pMsg
                    , false, true, dialog -> onLoadingCancel(dialog));
        } else {
            // The null check lets hide be called more than once, as onDestroy and both bus
            // handlers do.
            if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
            }
        }
    }

    private void onLoadingCancel(DialogInterface dialogInterface) {
        presenter.cancelRequests();
    }

    @Override
    public void showMessage(String pTxt) {
        ToastUtils.show(this, pTxt, Toast.LENGTH_LONG);
    }

    @OnClick(R.id.login_iv_ok)
    public void onClickLogin(View v) {
        EventLogger.logEventById(3005, new Object[0]);
        // The raw field text is passed without trimming or checks.
        presenter.login(mEtMobile.getText().toString(), mEtPwd.getText().toString());
    }

    @OnClick(R.id.login_delete)
    public void onClickDelete(View v) {
        mEtMobile.setText("");
    }

    @OnClick(R.id.login_tv_quick_reg)
    public void onClickQuickReg(View v) {
        startBindMobile(0);
    }

    @OnClick(R.id.login_tv_forget_pwd)
    public void onClickForgetPwd(View v) {
        startBindMobile(1);
    }

    @Override
    public void onLoginSuccess() {
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void showProfileCompletion(String defaultName, String portraitUrl, int defaultGender, int userType) {
        Intent _intdnt = new Intent(this, UserInfoCompletionActivity.class);
        _intdnt.putExtra("page_id", "登录");
        startActivityForResult(_intdnt, 0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The bind-mobile and profile-completion screens both use request code 0, so an OK from
        // either one finishes this screen and forwards its data.
        if (resultCode == RESULT_OK) {
            setResult(RESULT_OK, data);
            finish();
        }
    }

    @Override
    public void onResult(LoginContract.Presenter pPresenter) {
        this.presenter = pPresenter;
    }

    // 0_快速注册; 1_忘记密码;
    private void startBindMobile(int registeType) {
        Intent _int = new Intent(this, BindMobileActivity.class);
        _int.putExtra("register_type", registeType);
        startActivityForResult(_int, 0);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        presenter.onReload();
        // Dismissing here closes any dialog still showing before the activity goes away.
        showLoading(false, "");
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registering in onStart and unregistering in onStop means the bus handlers below run only
        // while the screen is started.
        BusProvider.getInstance().register(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        BusProvider.getInstance().unregister(this);
    }

    @Subscribe
    public void userInfoCompleted(UserUpdateEvent event) {
        showLoading(false, "");
        onLoginSuccess();
    }

    @Subscribe
    public void userInfoNeedComplete(ResultEvent event) {
        showLoading(false, "");
        // A result of -1 shows a network-failure toast and 0 opens profile completion; any other
        // value only hides the dialog.
        if (event.result == -1) {
            showMessage("登录失败，网络异常");
        } else if (event.result == 0) {
            showProfileCompletion(null, null, 0, 0);
        }
    }
}
