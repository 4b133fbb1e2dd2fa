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

import com.teldalin.astraealib.utils.ToastUtils;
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
    @BindView
    EditText mEtMobile;
    /**
     * 输入验证码
     */
    @BindView
    EditText mEtCode;
    /**
     * 下一步
     */
    @BindView
    View mNext;
    /**
     * 完成
     */
    @BindView
    View mOk;
    /**
     * 获取验证码
     */
    @BindView
    TextView mTvCode;
    /**
     * 计时
     */
    @BindView
    TextView mSec;
    private BindMobileContract.Presenter presenter;
    private int countdownSeconds = 60;
    private f.l countdownSubscription;
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_mobile);
        ButterKnife.bind(this);
        setTitle2("绑定手机");
        setMoreVisible(false);
        // The presenter registers itself with this view through setPresenter. presenter is not
        // assigned before that point.
        new BindMobilePresenterImpl(this, this);

        com.a.a.c.a_2.a(mEtMobile)
                .c(300, TimeUnit.MILLISECONDS)
                .a(f.a.b.a_2.a())
                .a(this::updateCodeColor, Throwable::printStackTrace);

        com.a.a.b.a_2.a(mNext)
                .e(1, TimeUnit.SECONDS)
                .a(this::onNextClicked, Throwable::printStackTrace);

        com.a.a.b.a_2.a(mOk)
                .e(1, TimeUnit.SECONDS)
                .a(this::onOkClicked, Throwable::printStackTrace);

        adjustInputMode();
    }

    private void updateCodeColor(CharSequence text) {
        // The "get code" hint turns black only at exactly 11 characters.
        if (text.length() == 11) {
            mTvCode.setTextColor(Color.BLACK);
        } else {
            mTvCode.setTextColor(getResources().getColor(R.color.login_input_hint));
        }
    }

    final void onNextClicked(Void aVoid) {
        presenter.bindMobile(mEtMobile.getText().toString().trim(),
                mEtCode.getText().toString().trim());
    }

    /**
     * The toolbar "more" view and the OK button submit the same mobile and code.
     */
    private void onOkClicked(Void aVoid) {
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

    /**
     * Any running countdown is dropped first, so a resend never leaves two timers writing to mSec.
     */
    public void startCountdown() {
        RxUtil.unsubscribe(countdownSubscription);
        countdownSubscription = f.e_2.a(0L, 1L, TimeUnit.SECONDS)
                .a(f.a.b.a_2.a())
                .c(this::remainingSeconds)
                .a(countdownSeconds + 1)
                .b(new f.k<Integer>() {
                    @Override
                    public void l_() {
                        mSec.setText("");
                        // Once the count ends, mSec becomes clickable again for a resend with the
                        // resend background. During ticks it is set not clickable.
                        mSec.setOnClickListener(BindMobileActivity.this);
                        mSec.setBackgroundResource(R.drawable.code_resend);
                    }

                    @Override
                    public void a(Throwable throwable) {
                        // ignored
                    }

                    @Override
                    public void a(Integer seconds) {
                        mSec.setText(String.valueOf(seconds));
                        mSec.setClickable(false);
                    }
                });

    }

    /**
     * Tick 0 gives 60, and tick 60 gives 0 when countdownSeconds is 60.
     */
    private Integer remainingSeconds(Long tick) {
        return countdownSeconds - tick.intValue();
    }

    @Override
    public void onCodeSent() {
        // The first request view is hidden, and mSec then shows the countdown.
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
    public void setPresenter(BindMobileContract.Presenter presenter) {
        this.presenter = presenter;
    }

    @Override
    @OnClick
    public void onClick(View view) {
        String mobile = mEtMobile.getText().toString().trim();
        // At least 11 characters are required, and longer input is also accepted. The countdown is
        // reset to 60 before each send.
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
        // The presenter is released before any open loading dialog is dismissed.
        presenter.onReload();
        showLoading(false);
    }
}
