/*
 * Screen that lets a signed-in user confirm the mobile number already on their account by
 * requesting an SMS code and entering it. It is the view side of BindMobileContract. The
 * presenter, handed in through onResult, sends and verifies the code, then calls back
 * onSendSuccess, onVerifySuccess, setLoading and showMessage. A successful send starts a
 * one-second countdown on the resend control, which becomes clickable again when the countdown
 * reaches zero. A successful verification returns RESULT_OK to the caller and closes the screen.
 */
package com.calnotix.astraea.usercenter.views;

import android.app.ProgressDialog;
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
import com.jakewharton.rxbinding.view.RxView;
import com.calnotix.astraea.R;
import com.calnotix.astraea.common.UserManager;
import com.calnotix.astraea.common.base.BaseTitleActivity;
import com.calnotix.astraea.common.oss.RxUtil;
import com.calnotix.astraea.usercenter.contract.BindMobileContract;
import com.calnotix.astraea.usercenter.presenter.BindMobilePresenterImpl;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;

import java.util.concurrent.TimeUnit;

public class CheckMobileActivity extends BaseTitleActivity implements View.OnClickListener, BindMobileContract.BindMobileView {

    @BindView(R.id.mobile)
    TextView mMobile;
    @BindView(R.id.reg_et_verify)
    EditText mEtCode;
    @BindView(R.id.toolbar_tv_more)
    View mNext;
    @BindView(R.id.bind_iv_ok)
    TextView mOk;
    @BindView(R.id.reg_tv_verify_hint)
    TextView mTvCode;
    @BindView(R.id.reg_tv_code_send_sec)
    TextView mSec;

    private ProgressDialog progressDialog;
    private BindMobileContract.BindMobilePresenter presenter;
    private Subscription countdownSubscription;
    /**
     * Length of the resend countdown in seconds; the countdown emits this many values plus one.
     */
    private int countdownSeconds = 60;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_check_mobile);
        ButterKnife.bind(this);
        setToolbarTitle("验证手机");
        setMoreVisible(false);
        mOk.setText("确认申请");
        mMobile.setText(UserManager.getUser().mobile);
        // The new instance is not kept. presenter is set only through onResult, and every
        // handler below relies on that.
        new BindMobilePresenterImpl(this, this);
        // throttleFirst passes the first tap in each one-second window and drops the rest, so a
        // double tap within a second sends one request.
        RxView.clicks(mNext)
                .throttleFirst(1, TimeUnit.SECONDS)
                .subscribe(this::submitVerifyCode, Throwable::printStackTrace);
        // The confirm button submits the same trimmed code as the toolbar action.
        RxView.clicks(mOk)
                .throttleFirst(1,TimeUnit.SECONDS)
                .subscribe(this::onSubmitClicked, Throwable::printStackTrace);
        setAdjustResizeMode();
    }

    final void submitVerifyCode(Void ignored) {
        presenter.verifyCode(mEtCode.getText().toString().trim());
    }

    void onSubmitClicked(Void unused) {
        presenter.verifyCode(mEtCode.getText().toString().trim());
    }

    public void setAdjustResizeMode() {
        // Resizes the window for the soft keyboard and shows the keyboard on entry, so the code
        // field is ready for typing.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
    }

    @Override
    public void setLoading(boolean loading) {
        // A true argument always builds and shows a new spinner dialog. A false argument dismisses
        // the current dialog and clears the field, and does nothing when no dialog is showing.
        if (loading) {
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
    public void showMessage(String message, int duration) {
        ToastUtils.show(this, message, duration);
    }

    public void startCountdown() {
        // Cancels any running countdown first, so a resend restarts from the full count instead of
        // two timers writing to mSec.
        RxUtil.unsubscribe(countdownSubscription);
        // interval starts at 0 and ticks every second. With 60 seconds the ticks map to 60, 59,
        // ... 0, and take(61) completes right after 0 is shown.
        countdownSubscription = Observable.interval(0, 1, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .map(this::countdownRemaining)
                .take(countdownSeconds + 1)
                .subscribe(new Subscriber<Integer>() {
                    @Override
                    public void onCompleted() {
                        // At completion the label is cleared and this activity becomes the click
                        // listener again, which also makes mSec clickable. The resend background
                        // is then restored.
                        mSec.setText("");
                        mSec.setOnClickListener(CheckMobileActivity.this);
                        mSec.setBackgroundResource(R.drawable.code_resend);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // countdown errors are ignored
                    }

                    @Override
                    public void onNext(Integer integer) {
                        mSec.setText(String.valueOf(integer));
                        // Each tick keeps mSec unclickable, so a second code can't be requested
                        // mid-countdown.
                        mSec.setClickable(false);
                    }
                });
    }

    Integer countdownRemaining(Long elapsedSeconds) {
        // Subtracts the elapsed ticks from the length; for example, tick 15 of a 60-second
        // countdown gives 45.
        return countdownSeconds - elapsedSeconds.intValue();
    }

    @Override
    public void onSendSuccess() {
        // Replaces the send hint with the countdown label and drops mSec's background while the
        // numbers run.
        mTvCode.setVisibility(View.GONE);
        mEtCode.setHint("请输入验证码");
        mSec.setVisibility(View.VISIBLE);
        mSec.setBackgroundDrawable(null);
        startCountdown();
    }

    @Override
    public void onVerifySuccess() {
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void onResult(BindMobileContract.BindMobilePresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    @OnClick({R.id.reg_tv_verify_hint, R.id.reg_tv_code_send_sec})
    public void onClick(View v) {
        String mobile = UserManager.getUser().mobile;
        // Accepts any stored mobile of 11 or more characters. Empty or shorter values only show
        // the prompt toast and send nothing.
        if (!TextUtils.isEmpty(mobile) && mobile.length() >= 11) {
            countdownSeconds = 60;
            presenter.sendCode(mobile);
        } else {
            showMessage("请先输入11位手机号码", Toast.LENGTH_SHORT);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the countdown before the views go away, then lets the presenter reset and
        // dismisses any dialog still showing.
        RxUtil.unsubscribe(countdownSubscription);
        presenter.onReload();
        setLoading(false);
    }
}
