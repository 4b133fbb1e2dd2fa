/*
 * Tipping screen. The user types an amount or taps a preset group; the amount is stored and a
 * PayDialog opens to confirm it against the cached user balance. Confirming sends the tip through
 * dealVirtual. On success the cached balance is reduced, an IM message goes to the recipient, and
 * the activity finishes with RESULT_OK. Recharge from the dialog opens RechargeActivity for a
 * result, whose return refreshes the open dialog's balance. The small listener classes in this
 * package forward dialog and text events back into this activity's package-private methods.
 */
package com.calnotix.astraea.pay;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.teldalin.astraealib.net.ResultSubscriber;
import com.teldalin.astraealib.util.BusProvider;
import com.teldalin.astraealib.util.HeightInputFilter;
import com.teldalin.astraealib.util.ToastUtils;
import com.jakewharton.rxbinding.widget.RxTextView;
import com.calnotix.astraea.R;
import com.calnotix.astraea.a.ApiHolder;
import com.calnotix.astraea.authentication.view.LoginActivity;
import com.calnotix.astraea.common.UserManager;
import com.calnotix.astraea.common.base.BaseTitleActivity;
import com.calnotix.astraea.common.oss.RxUtil;
import com.calnotix.astraea.im.ImManager;
import com.calnotix.astraea.model.entity.Messages;
import com.calnotix.astraea.model.entity.PayInfo;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;

import java.util.concurrent.TimeUnit;

/**
 * 打赏
 */
public class TipActivity extends BaseTitleActivity {
    @BindView(R.id.tv_hint)
    View mHint;  //输入提示
    @BindView(R.id.tv_balance)
    TextView mTvBalance; //余额提示
    @BindView(R.id.tip_et_des)
    EditText mEtDes; //打赏诉求
    @BindView(R.id.tip_et_money)
    EditText mEtMoney; //金额

    private String userId; //打赏对象ID
    private String nickname; //打赏对象昵称
    /**
     * Set by manual entry or a preset group before showPayDialog; this value is shown, submitted
     * as total_fee and subtracted from the cached balance.
     */
    private int amount; //打赏金额
    private ProgressDialog progressDialog;
    //订阅（网络请求）
    private Subscription[] subscriptions = new Subscription[1];

    /**
     * Created on first use and then reused, so a later recharge result can update the same dialog.
     */
    private PayDialog payDialog; //支付弹窗

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tip);
        ButterKnife.bind(this);
        // Registered here and unregistered in onDestroy; the two calls must stay paired.
        BusProvider.getInstance().register(this);

        mEtMoney.setFilters(new InputFilter[]{new HeightInputFilter()});

        //初始化用户信息
        userId = getIntent().getStringExtra("user_id");
        // userId is later sent as des_user_id and used as the target of the IM message.
        nickname = getIntent().getStringExtra("nickname");

        //输入时的监听事件
        RxTextView.textChanges(mEtMoney)
                .debounce(50L, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(HintUpdateAction.create(this), ErrorPrintAction.getInstance());

        //设置可用余额
        mTvBalance.setText(getString(R.string.available_balance, UserManager.getUser().total_balance));

        //取消自动获得焦点
        mHint.setFocusable(true);
        mHint.setFocusableInTouchMode(true);
        mHint.requestFocus();
    }

    /**
     * 根据输入内容显示或隐藏提示
     *
     * @param sequence 文本内容
     */
    void updateHint(CharSequence sequence) {
        // Called through HintUpdateAction after typing pauses for 50 ms; the hint hides as soon as
        // the field holds any character.
        mHint.setVisibility(sequence.length() > 0 ? View.GONE : View.VISIBLE);
    }

    @OnClick(R.id.tip_btn_pay)
    public void onClick(View view) {
        switch (view.getId()) {
            //确认打赏
            case R.id.tip_btn_pay:
                // Checks run in order, and the first failure shows a toast and stops: empty, above
                // the cached balance, below 100, not a multiple of 100, above 1000000. For
                // example, 250 with a balance of 1000 passes the balance check and then fails the
                // multiple-of-100 check.
                String moneyStr = mEtMoney.getText().toString();
                if (TextUtils.isEmpty(moneyStr)) {
                    showToast("金额不能为空", Toast.LENGTH_SHORT);
                    return;
                }
                Integer money = Integer.valueOf(moneyStr);
                //余额判断
                if (money > UserManager.getUser().total_balance) {
                    showToast(getString(R.string.not_enough_money), Toast.LENGTH_SHORT);
                    return;
                }
                //打赏规则判断
                if (money < 100) {
                    showToast("不能少于100豆哦", Toast.LENGTH_SHORT);
                    return;
                }
                if (money % 100 != 0) {
                    showToast("打赏必须是100的整数倍哦", Toast.LENGTH_SHORT);
                    return;
                }
                if (money > 1000000) {
                    showToast("打赏最多1000000豆", Toast.LENGTH_SHORT);
                    return;
                }

                //显示支付弹窗
                amount = money;
                showPayDialog();
                break;
        }
    }

    /**
     * 确认快速打赏
     */
    @OnClick({R.id.tip_group_0, R.id.tip_group_1, R.id.tip_group_2, R.id.tip_group_3, R.id.tip_group_4,
            R.id.tip_group_5, R.id.tip_group_6, R.id.tip_group_7, R.id.tip_group_8})
    public void onClickQuickPay(View view) {
        // The amount is read from the text of the tapped group's first child and is not run
        // through the manual-entry checks; the dialog still disables pay when the amount exceeds
        // the balance.
        amount = Integer.valueOf(((TextView) ((ViewGroup) view).getChildAt(0)).getText().toString());
        showPayDialog();
    }

    /**
     * 显示支付弹窗
     */
    public void showPayDialog() {
        if (payDialog == null) {
            // The recharge listener is fixed when the dialog is created, while the pay listener is
            // set again on every call.
            payDialog = new PayDialog(TipActivity.this, RechargeClickListener.create(this));
        }
        payDialog.setPayListener(PayConfirmClickListener.create(this));
        // Starts from the cached balance; the dialog then refreshes it from the server reply.
        payDialog.show(amount, UserManager.getUser().total_balance, getString(R.string.pay_hint_tip));
    }

    /**
     * 充值
     */
    final void onRechargeClick(View v) {
        // Guests go to login instead. Request code 115 is matched in onActivityResult to refresh
        // the dialog balance.
        if (UserManager.isGuest()) {
            startActivity(new Intent(TipActivity.this, LoginActivity.class));
        } else {
            startActivityForResult(new Intent(this, RechargeActivity.class), 115);
        }
    }

    /**
     * 确认支付
     */
    void onConfirmPay(View v) {
        if (UserManager.isGuest()) {
            startActivity(new Intent(TipActivity.this, LoginActivity.class));
        } else {
            //提交支付
            submitPayment();
        }
    }

    /**
     * 提交打赏
     */
    private void submitPayment() {
        // Cancelling first means only the latest submission's reply reaches onResult.
        RxUtil.unsubscribe(subscriptions[0]); //取消上一次订阅
        showProgress(true, "正在支付...");

        //打赏信息
        PayInfo payInfo = new PayInfo();
        payInfo.content = "来撩-打赏";
        payInfo.des_user_id = userId;
        payInfo.user_id = UserManager.getUser().user_id;
        payInfo.pay_style = 2;
        payInfo.pay_type = 3;
        payInfo.total_fee = amount;

        //发送打赏网络请求
        subscriptions[0] = ApiHolder.getMainApi()
                .dealVirtual(payInfo)
                .compose(RxUtil.<Messages.BOOL_OBJ>ioMainTransformer())
                .subscribe(new ResultSubscriber<Messages.BOOL_OBJ>() {
                    @Override
                    public void onResult(Messages.BOOL_OBJ result, int code) {
                        // Dismissed before any branch runs, so the spinner also closes on failure.
                        showProgress(false, "");
                        if (result == null) {
                            showToast(getString(R.string.network_error_msg), Toast.LENGTH_SHORT);
                        } else {
                            // Success requires a non-null payload whose result is Boolean true;
                            // any other reply shows the server's message.
                            if (result.data != null && result.data.result != null && (Boolean) result.data.result) {
                                showToast("打赏成功", Toast.LENGTH_SHORT);

                                //修改已有的金币
                                UserManager.getUser().total_balance -= amount;
                                //IM提示
                                ImManager.sendRedPacketMessage(userId, mEtDes.getText().toString().trim(), amount);
                                //返回结果
                                setResult(RESULT_OK);
                                // The balance was adjusted locally rather than fetched again
                                // before returning RESULT_OK to the caller.
                                finish();
                            } else {
                                showToast(result.message, Toast.LENGTH_SHORT);
                            }
                        }
                    }
                });
    }


    /**
     * 进度框
     *
     * @param show    true : 显示
     * @param message 提示语
     */
    public void showProgress(boolean show, String message) {
        if (show) {
            // The dialog is not cancelable, so only showProgress(false) closes it and clears the
            // field.
            progressDialog = new ProgressDialog(this);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setMessage(message);
            progressDialog.setOwnerActivity(this);
            progressDialog.setCancelable(false);
            progressDialog.show();
        } else {
            if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
            }

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only successful results are handled; 115 is the recharge request started in
        // onRechargeClick.
        if (RESULT_OK == resultCode) {
            switch (requestCode) {
                case 115:
                    if (payDialog != null) {
                        payDialog.updateBalance(UserManager.getUser().total_balance);
                    }
                    break;
            }
        }
    }

    /**
     * 弹出提示
     */
    private void showToast(String message, int length) {
        ToastUtils.show(this, message, length);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        BusProvider.getInstance().unregister(this);
        // Closes a progress dialog that is still open when the activity goes away.
        showProgress(false, "");
    }
}
