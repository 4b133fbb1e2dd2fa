/*
 * Drives the registration and forgotten-password form: text, click and timer streams from
 * RxBinding and RxJava call back into this activity through small Action1 and Func1 wrapper
 * classes, and the collected input goes to the presenter. Sending a code runs onClick, then
 * presenter.sendCode, then onCodeSent and startCountdown. The countdown shows 60 down to 0 on mSec
 * and then turns it into a resend button wired back to onClick. onRegisterSuccess ends the screen
 * with RESULT_OK, while onNeedUserInfo first opens UserInfoCompletionActivity, whose RESULT_OK is
 * passed on the same way.
 */
package com.calnotix.astraea.authentication.view;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.teldalin.astraealib.util.ToastUtils;
import com.calnotix.astraea.R;
import com.calnotix.astraea.authentication.contract.RegisterContract;
import com.calnotix.astraea.authentication.presenter.RegisterPresenter;
import com.calnotix.astraea.common.base.BaseTitleActivity;
import com.calnotix.astraea.common.oss.RxUtil;

import java.util.concurrent.TimeUnit;

/**
 * Screen for both registration and forgotten password. The same form submits through
 * presenter.submit, and registerType tells the two apart.
 */
public class RegisterActivity extends BaseTitleActivity implements RegisterContract.View2, View.OnClickListener {

    @BindView(R.id.reg_et_mobile)
    EditText mEtMobile;

    @BindView(R.id.reg_et_verify)
    EditText mEtCode;

    @BindView(R.id.reg_et_pwd)
    EditText mEtPwd;

    @BindView(R.id.toolbar_tv_more)
    View mNext;

    @BindView(R.id.iv_ok)
    View mOk;

    @BindView(R.id.reg_tv_verify_hint)
    TextView mTvCode;

    @BindView(R.id.reg_tv_code_send_sec)
    TextView mSec;

    private RegisterContract.Presenter presenter;
    /**
     * Upper bound of the countdown, reset to 60 before each code request. The timer emits
     * countdownSeconds + 1 values, so 60 gives 61 values running from 60 down to 0.
     */
    private int countdownSeconds = 60;
    /**
     * Kept so that a new countdown or onDestroy can unsubscribe the running timer.
     */
    private rx.Subscription countdownSubscription;
    private int registerType; //注册类型: 0 - 普通, 1 - 忘记密码
    /**
     * The current spinner, or null when none is shown; showLoading(false) checks for null to skip
     * dismissing.
     */
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        ButterKnife.bind(this);
        setMoreText(getString(R.string.next_step));
        // The instance is not kept here. presenter is assigned only through onResult, and
        // every later presenter call depends on that.
        new RegisterPresenter(this, this);

        // A missing extra yields 0, and every value other than 1 takes the default branch. Unknown
        // types therefore get the registration title but still pass their raw number to the
        // presenter.
        registerType = getIntent().getIntExtra("register_type", 0);
        switch (registerType) {
            case 1:
                setToolbarTitle(getString(R.string.forget_password));
                mEtPwd.setHint("请输入新密码");
                break;
            default:
                setToolbarTitle(getString(R.string.reg));
                break;
        }

        // Debounce holds colour updates until typing pauses for 300 ms. Debounce emits on a
        // background scheduler by default, so observeOn switches back to the main thread before
        // the TextView is touched.
        com.jakewharton.rxbinding.widget.RxTextView.textChanges(mEtMobile).debounce(300L, TimeUnit.MILLISECONDS)
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(RegisterTextAction.of(this), ThrowableLogAction.getInstance());

        // throttleFirst lets through only the first toolbar click in each one-second window, so a
        // double tap submits once; mOk below does the same with its own wrapper.
        com.jakewharton.rxbinding.view.RxView.clicks(mNext).throttleFirst(1L, TimeUnit.SECONDS)
                .subscribe(RegisterSubmitAction.of(this), TraceDumpAction.getInstance());

        com.jakewharton.rxbinding.view.RxView.clicks(mOk).throttleFirst(1L, TimeUnit.SECONDS)
                .subscribe(RegisterFormAction.of(this), ErrorTraceAction.getInstance());

        adjustInputMode();
    }

    /**
     * 根据手机号长度更新获取验证码文字颜色
     */
    void updateCodeColor(CharSequence s) {
        // Compares the raw, untrimmed length, so exactly 11 characters, spaces included, turns the
        // text black, while 10 or 12 keep the hint colour.
        if (s.length() == 11) {
            mTvCode.setTextColor(Color.BLACK);
        } else {
            mTvCode.setTextColor(getResources().getColor(R.color.login_input_hint));
        }
    }


    /**
     * Submits the trimmed mobile, password and code plus registerType. submitForm below does the
     * same; one serves the toolbar button and the other the confirm icon.
     */
    final void onSubmitClick(Void aVoid) {
        presenter.submit(mEtMobile.getText().toString().trim(), mEtPwd.getText().toString().trim(), mEtCode.getText().toString().trim(), registerType);
    }

    void submitForm(Void aVoid) {
        presenter.submit(mEtMobile.getText().toString().trim(), mEtPwd.getText().toString().trim(), mEtCode.getText().toString().trim(), registerType);
    }

    public void adjustInputMode() {
        // Resizes the window when the keyboard opens and asks for the keyboard to be shown on
        // entry.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
    }

    /**
     * 显示或关闭进度对话框
     */
    @Override
    public void showLoading(boolean show) {
        // Each show builds a fresh dialog. Hiding dismisses it and clears the field, so repeated
        // hide calls, such as the one in onDestroy, do nothing.
        if (show) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setMessage("请稍等...");
            progressDialog.setOwnerActivity(this);
            progressDialog.show();
        } else if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    @Override
    public void showMessage(String tip, int duration) {
        ToastUtils.show(this, tip, duration);
    }


    @Override
    public void onNeedUserInfo() {
        Intent intent = new Intent(this, UserInfoCompletionActivity.class);
        // UserInfoCompletionActivity passes this page_id into its ProfileEditPresenter.
        intent.putExtra("page_id", "注册");
        // Request code 0; the child's result comes back through onActivityResult below.
        startActivityForResult(intent, 0);
    }

    public void startCountdown() {
        // Stops any earlier countdown first so two timers never write to mSec at once.
        RxUtil.unsubscribe(countdownSubscription);

        // interval emits 0 at once and then 1, 2, ... each second. The mapper turns tick n into
        // countdownSeconds - n, and take stops after countdownSeconds + 1 items, so with 60 the
        // user sees 60, 59, ..., 0 before onCompleted runs. take's limit is fixed at subscription,
        // while the map reads countdownSeconds on every tick.
        countdownSubscription = rx.Observable.interval(0L, 1L, TimeUnit.SECONDS)
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .map(RegisterCountdownMapper.of(this))
                .take(countdownSeconds + 1)
                .subscribe(new rx.Subscriber<Integer>() {
                    @Override
                    public void onCompleted() {
                        // Setting this activity as the listener replaces the binding's debouncing
                        // listener and makes mSec clickable again, so a tap now calls onClick
                        // directly to resend.
                        mSec.setText("");
                        mSec.setOnClickListener(RegisterActivity.this);
                        mSec.setBackgroundResource(R.drawable.code_resend);
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(Integer integer) {
                        mSec.setText(String.valueOf(integer));
                        // Turns off clicks on every tick so the number cannot trigger a resend
                        // while counting.
                        mSec.setClickable(false);
                    }
                });
    }

    /**
     * 获取剩余的倒数时间数
     */
    Integer remainingSeconds(Long aLong) {
        // For example, tick 5 with countdownSeconds 60 returns 55; the Long is narrowed with
        // intValue.
        return countdownSeconds - aLong.intValue();
    }

    @Override
    public void onCodeSent() {
        // Swaps the request hint for the countdown view and clears its background, so the digits
        // show plainly until onCompleted sets the resend image.
        mTvCode.setVisibility(View.GONE);
        mEtCode.setHint("请输入验证码");
        mSec.setVisibility(View.VISIBLE);
        mSec.setBackgroundDrawable(null);
        //验证码发送成功开始计时
        startCountdown();
    }

    @Override
    public void onRegisterSuccess() {
        // Tells the caller that registration finished.
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void onResult(RegisterContract.Presenter presenter) {
        this.presenter = presenter;
    }

    /**
     * ButterKnife binds this method to both the hint and the countdown view; after a countdown
     * ends, mSec also calls it directly as its listener.
     */
    @OnClick({R.id.reg_tv_verify_hint, R.id.reg_tv_code_send_sec})
    @Override
    public void onClick(View v) {
        String mobile = mEtMobile.getText().toString().trim();
        // Anything shorter than 11 characters is rejected with a toast; longer input passes this
        // check unchanged.
        if (TextUtils.isEmpty(mobile) || mobile.length() < 11) {
            showMessage("请先输入11位手机号码", Toast.LENGTH_SHORT);
            return;
        }
        //重置倒计时并请求发送验证码
        countdownSeconds = 60;     //倒计时
        // The countdown does not start here. It begins in onCodeSent once sending succeeds.
        presenter.sendCode(mobile, registerType);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Ends the timer so no further ticks write to this destroyed activity's views, then calls
        // presenter.onReload and closes any open spinner.
        RxUtil.unsubscribe(countdownSubscription);
        presenter.onReload();
        showLoading(false);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // requestCode is not checked, so any child that returns RESULT_OK also ends this screen
        // with RESULT_OK.
        if (resultCode == RESULT_OK) { //用户信息收集完成
            setResult(RESULT_OK);
            finish();
        }
    }
}
