/*
 * Shows the current user's earnings and balance from UserManager and offers one action button
 * whose meaning depends on role_id: users with role_id above 0 withdraw, others recharge.
 * Withdrawal is gated, in order, by a pending cash-out, a minimum balance and a bound mobile
 * number. The bind-mobile detour re-runs the same checks when it succeeds. A successful recharge
 * refreshes the figures, and a bus event with start 10001 closes the screen. Bus registration in
 * onCreate is paired with unregistration in onDestroy.
 */
package com.calnotix.astraea.usercenter.views;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.teldalin.astraealib.util.BusProvider;
import com.teldalin.astraealib.util.ToastUtils;
import com.hwangjr.rxbus.annotation.Subscribe;
import com.hwangjr.rxbus.thread.EventThread;
import com.calnotix.astraea.R;
import com.calnotix.astraea.authentication.view.BindMobileActivity;
import com.calnotix.astraea.common.UserManager;
import com.calnotix.astraea.common.event.RangeEvent;
import com.calnotix.astraea.common.base.BaseTitleActivity;
import com.calnotix.astraea.model.entity.UserInfo;
import com.calnotix.astraea.pay.RechargeActivity;

public class MyEarnedActivity extends BaseTitleActivity {

    @BindView(R.id.earn_tv_today_earn)
    TextView mTvTodayEarn;
    @BindView(R.id.toolbar_tv_more)
    TextView mTvMore;
    @BindView(R.id.earn_tv_total_earn)
    TextView mTvTotalEarn;
    @BindView(R.id.earn_tv_cashing_money)
    TextView mTvCashing;
    @BindView(R.id.earn_tv_mine_money)
    TextView mTvMyMoney;
    @BindView(R.id.earn_linear_cashing)
    View mLinearCashing;
    @BindView(R.id.cash_btn_apply)
    Button mBtnSubmit;
    /**
     * Cached user snapshot shown by refreshEarnings; it is replaced only after a successful
     * recharge.
     */
    private UserInfo userInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_earned);
        ButterKnife.bind(this);
        BusProvider.getInstance().register(this);
        setToolbarTitle(getString(R.string.mine_account));
        mTvMore.setText("明细");
        mTvMore.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.y52));
        userInfo = UserManager.getUser();
        refreshEarnings();
    }

    private void refreshEarnings() {
        // The figures come from the cached snapshot, while the button label reads UserManager
        // again.
        mTvTodayEarn.setText(String.valueOf(userInfo.today_reward));
        mTvTotalEarn.setText(String.valueOf(userInfo.total_reward));
        mTvMyMoney.setText(String.valueOf(userInfo.total_balance));
        // The cashing row and amount show only while cash_type is 1.
        if (userInfo.cash_type == 1) {
            mLinearCashing.setVisibility(View.VISIBLE);
            mTvCashing.setText(String.valueOf(userInfo.total_cashing));
        } else {
            mLinearCashing.setVisibility(View.GONE);
        }
        mBtnSubmit.setText(UserManager.getUser().role_id > 0 ? "提现" : "充值");
    }

    @OnClick(R.id.cash_btn_apply)
    public void applyMoney() {
        // The checks run in this order and the first match wins, so a pending cash-out is reported
        // even when the balance is also too low.
        if (UserManager.getUser().role_id > 0) {
            if (UserManager.getUser().cash_type == 1) {
                showToast("你有一笔提现正在进行中，暂不能提现哦", Toast.LENGTH_SHORT);
            } else if (UserManager.getUser().total_balance < 10000) {
                showToast("余额超过10000豆才能提现哦", Toast.LENGTH_SHORT);
            } else if (TextUtils.isEmpty(UserManager.getUser().mobile)) {
                showBindMobileDialog();
            } else {
                startActivity(new Intent(this, WithdrawCashActivity.class));
            }
        } else {
            // Request code 115 marks the recharge result in onActivityResult.
            startActivityForResult(new Intent(this, RechargeActivity.class), 115);
        }
    }

    @OnClick(R.id.toolbar_tv_more)
    public void onClickDetail() {
        startActivity(new Intent(this, OrderDetailActivity.class));
    }

    private void showBindMobileDialog() {
        new AlertDialog.Builder(this)
                .setTitle(R.string.plz_bind_mobile)
                .setMessage(R.string.plz_bind_mobile_prompt)
                .setPositiveButton(R.string.go_bind, this::onBindMobileConfirmed)
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    void onBindMobileConfirmed(DialogInterface dialog, int which) {
        dialog.dismiss();
        // Request code 103 marks the bind-mobile result in onActivityResult.
        startActivityForResult(new Intent(this, BindMobileActivity.class), 103);
    }

    public void showToast(String message, int duration) {
        ToastUtils.show(this, message, duration);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results other than RESULT_OK are ignored for both request codes.
        if (resultCode == RESULT_OK) {
            if (requestCode == 103) {
                // After binding, applyMoney runs again so every check is re-evaluated with the
                // newly saved mobile.
                applyMoney();
            } else if (requestCode == 115) {
                userInfo = UserManager.getUser();
                refreshEarnings();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        BusProvider.getInstance().unregister(this);
    }

    @Subscribe(thread = EventThread.MAIN_THREAD)
    public void applySuccess(RangeEvent event) {
        if (event.start == 10001)
            finish();
    }
}
