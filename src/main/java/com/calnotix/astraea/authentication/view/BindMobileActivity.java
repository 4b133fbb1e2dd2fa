/*
 * Binds a mobile number: the user enters an 11-digit number, requests a code, and submits the
 * number and code to a BindMobileContract presenter, which reports back through onCodeSent,
 * onBindSuccess, showLoading and showMessage. Input changes and clicks on the next and OK views go
 * through RxBinding streams, with a 300 ms debounce or a one-second throttle, to helper actions
 * that receive this activity. After a code is sent, a per-second countdown runs on the timer view
 * and turns it back into a resend button at the end. onDestroy stops the timer, releases the
 * presenter and dismisses any dialog.
 */
package com.calnotix.astraea.authentication.view;

import android.app.ProgressDialog;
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
import com.calnotix.astraea.authentication.contract.BindMobileContract;
import com.calnotix.astraea.authentication.presenter.BindMobilePresenterImpl;
import com.calnotix.astraea.common.base.BaseTitleActivity;
import com.calnotix.astraea.common.oss.RxUtil;

import java.util.concurrent.TimeUnit;

/**
 * 绑定手机
 */

public class BindMobileActivity extends BaseTitleActivity implements View.OnClickListener,
        BindMobileContract.View2 {
    /**
     * 输入手机号码
     */
    @BindView(R.id.reg_et_mobile)
    EditText mEtMobile;
    /**
     * 输入验证码
     */
    @BindView(R.id.reg_et_verify)
    EditText mEtCode;
    /**
     * 下一步
     */
    @BindView(R.id.toolbar_tv_more)
    View mNext;
    /**
     * 完成
     */
    @BindView(R.id.bind_iv_ok)
    View mOk;
    /**
     * 获取验证码
     */
    @BindView(R.id.reg_tv_verify_hint)
    TextView mTvCode;
    /**
     * 计时
     */
    @BindView(R.id.reg_tv_code_send_sec)
    TextView mSec;
    private BindMobileContract.Presenter presenter;
    /**
     * Length of the code countdown in seconds; onClick resets it to 60 before each send.
     */
    private int countdownSeconds = 60;
    /**
     * The running countdown; it is unsubscribed before a new one starts and in onDestroy.
     */
    private rx.Subscription countdownSubscription;
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_mobile);
        ButterKnife.bind(this);
        setToolbarTitle("绑定手机");
        setMoreVisible(false);
        // The presenter registers itself with this view through onResult. presenter is not
        // assigned before that point.
        new BindMobilePresenterImpl(this, this);

        // Only the last text value after 300 ms without typing is passed on, and it is delivered
        // on the main thread.
        com.jakewharton.rxbinding.widget.RxTextView.textChanges(mEtMobile)
                .debounce(300, TimeUnit.MILLISECONDS)
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(BindMobileTextAction.of(this), BindMobileTextErrorAction.getInstance());

        // throttleFirst keeps only the first click in each second, so a double tap passes on a
        // single click.
        com.jakewharton.rxbinding.view.RxView.clicks(mNext)
                .throttleFirst(1, TimeUnit.SECONDS)
                .subscribe(BindMobileSubmitAction.of(this), BindMobileSubmitErrorAction.getInstance());

        com.jakewharton.rxbinding.view.RxView.clicks(mOk)
                .throttleFirst(1, TimeUnit.SECONDS)
                .subscribe(BindMobileFormAction.of(this), BindMobileFormErrorAction.getInstance());

        adjustInputMode();
    }

    /**
     * The code hint turns black only when the text is exactly 11 characters long; any other length
     * uses the hint color.
     */
    void updateCodeColor(CharSequence text) {
        if (text.length() == 11) {
            mTvCode.setTextColor(Color.BLACK);
        } else {
            mTvCode.setTextColor(getResources().getColor(R.color.login_input_hint));
        }
    }

    /**
     * Sends the trimmed number and code to bindMobile; submitForm does exactly the same.
     */
    final void onSubmitClick(Void aVoid) {
        presenter.bindMobile(mEtMobile.getText().toString().trim(),
                mEtCode.getText().toString().trim());
    }

    void submitForm(Void aVoid) {
        presenter.bindMobile(mEtMobile.getText().toString().trim(),
                mEtCode.getText().toString().trim());
    }

    public void adjustInputMode() {
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
                | WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
    }

    @Override
    public void showLoading(boolean show) {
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
    public void showMessage(String message, int length) {
        ToastUtils.show(this, message, length);
    }

    public void startCountdown() {
        // Stops any running countdown first, so a resend does not leave two timers writing to
        // mSec.
        RxUtil.unsubscribe(countdownSubscription);
        // The interval fires at once; take(countdownSeconds + 1) keeps ticks 0 to 60, which is 61
        // values, before completing.
        countdownSubscription = rx.Observable.interval(0L, 1L, TimeUnit.SECONDS)
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .map(BindMobileCountdownMapper.of(this))
                .take(countdownSeconds + 1)
                .subscribe(new rx.Subscriber<Integer>() {
                    @Override
                    public void onCompleted() {
                        // At the end the label is cleared and the activity becomes its click
                        // listener again, so tapping it calls onClick to send a new code.
                        mSec.setText("");
                        mSec.setOnClickListener(BindMobileActivity.this);
                        mSec.setBackgroundResource(R.drawable.code_resend);
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        // ignored
                    }

                    @Override
                    public void onNext(Integer seconds) {
                        mSec.setText(String.valueOf(seconds));
                        // The timer view stays unclickable while the count runs.
                        mSec.setClickable(false);
                    }
                });

    }

    /**
     * Turns a tick into seconds left: tick 0 gives 60, and tick 60 gives 0.
     */
    Integer remainingSeconds(Long tick) {
        return countdownSeconds - tick.intValue();
    }

    @Override
    public void onCodeSent() {
        // Hides the request-code text and shows the timer view in its place before counting down.
        mTvCode.setVisibility(View.GONE);
        mEtCode.setHint("请输入验证码");
        mSec.setVisibility(View.VISIBLE);
        mSec.setBackgroundDrawable(null);
        startCountdown();
    }

    @Override
    public void onBindSuccess() {
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void onResult(BindMobileContract.Presenter presenter) {
        this.presenter = presenter;
    }

    @Override
    @OnClick({R.id.reg_tv_verify_hint, R.id.reg_tv_code_send_sec})
    public void onClick(View view) {
        String mobile = mEtMobile.getText().toString().trim();
        // A number needs at least 11 characters after trimming; shorter input only shows a toast.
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
        RxUtil.unsubscribe(countdownSubscription);
        presenter.onReload();
        // Dismisses any dialog still open so it does not outlive the activity.
        showLoading(false);
    }
}
