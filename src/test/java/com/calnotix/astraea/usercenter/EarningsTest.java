/*
 * Covers the earnings screen: withdrawing through the SMS check, paging the ledger, and the rules
 * that refuse a withdrawal. Every test signs in a fresh account made with the MineTest helpers,
 * opens MyEarnedActivity from the mine tab, and taps through the screens. Each next screen is
 * built from the intent the previous one started. Where a screen is started for a result, the test
 * builds it by hand and later feeds that result back. Waits poll with idleUntil until the server's
 * records or a toast show the outcome.
 */
package com.calnotix.astraea.usercenter;

import static com.calnotix.astraea.AppTest.idleUntil;
import static com.calnotix.astraea.usercenter.MineTest.follow;
import static com.calnotix.astraea.usercenter.MineTest.mineTab;
import static com.calnotix.astraea.usercenter.MineTest.newUser;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.calnotix.astraea.AppTest;
import com.calnotix.astraea.MainActivity;
import com.calnotix.astraea.R;
import com.calnotix.astraea.pay.RechargeActivity;
import com.calnotix.astraea.usercenter.views.CheckMobileActivity;
import com.calnotix.astraea.usercenter.views.MyEarnedActivity;
import com.calnotix.astraea.usercenter.views.OrderDetailActivity;
import com.calnotix.astraea.model.entity.OrderDetail;
import com.teldalin.astraealib.adapter.BaseQuickAdapter;
import com.calnotix.astraea.usercenter.views.WithdrawCashActivity;
import com.calnotix.backend.Store;
import com.calnotix.backend.UserCenterApi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * Earnings: a host's withdrawal through the SMS check, and the rules around it.
 */
@RunWith(RobolectricTestRunner.class)
public class EarningsTest {

    /**
     * Signs in, shows the mine tab, taps the account row and builds the activity from the intent
     * that tap started; follow fails the test if the tap started anything other than
     * MyEarnedActivity.
     */
    static MyEarnedActivity earnings(Store.User user) {
        AppTest.signIn(user);
        MainActivity main = mineTab();
        main.findViewById(R.id.mine_frame_account).performClick();
        return follow(main, MyEarnedActivity.class);
    }

    /** The Alipay page of the withdrawal form, filled in; returns its apply button. */
    static View fill(WithdrawCashActivity withdraw, String yuan) {
        // The form's first fragment is taken as the Alipay page, so its fields are looked up in
        // that fragment's view rather than in the activity.
        View page = withdraw.getSupportFragmentManager().getFragments().get(0).getView();
        ((EditText) page.findViewById(R.id.cash_et_account)).setText("alipay@example.com");
        ((EditText) page.findViewById(R.id.cash_et_name)).setText("张三");
        ((EditText) page.findViewById(R.id.cash_et_money)).setText(yuan);
        return page.findViewById(R.id.cash_btn_apply);
    }

    @Test
    public void hostWithdrawsHundredsThroughTheSmsCheck() throws InterruptedException {
        // Role 1 makes a host, and 25000 is above the 10000 minimum that the poor-host test shows
        // being refused.
        Store.User host = newUser("host", 1);
        host.total_balance = 25000;
        MyEarnedActivity earned = earnings(host);
        earned.findViewById(R.id.cash_btn_apply).performClick();
        WithdrawCashActivity withdraw = follow(earned, WithdrawCashActivity.class);
        fill(withdraw, "200").performClick();
        // The apply tap starts the SMS check for a result. The intent is kept so that
        // receiveResult below can hand the outcome back against the same request.
        Intent check = shadowOf(withdraw).getNextStartedActivityForResult().intent;
        CheckMobileActivity mobile = Robolectric.buildActivity(CheckMobileActivity.class, check).setup().get();
        mobile.findViewById(R.id.reg_tv_verify_hint).performClick();
        // Tapping the hint asks the server for a code; the test waits until one has been issued
        // for the host's mobile, because the correct code is read from there later.
        idleUntil(() -> AppTest.server().lastSmsCode(host.mobile) != null);
        EditText code = mobile.findViewById(R.id.reg_et_verify);
        // A code the server did not send must be refused with a toast, and the check must stay
        // open.
        code.setText("12345");
        mobile.findViewById(R.id.bind_iv_ok).performClick();
        idleUntil(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(mobile.isFinishing());
        Thread.sleep(1000); // the button takes one tap a second
        code.setText(AppTest.server().lastSmsCode(host.mobile));
        mobile.findViewById(R.id.bind_iv_ok).performClick();
        idleUntil(mobile::isFinishing);
        assertEquals("验证成功", ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_OK, shadowOf(mobile).getResultCode());

        // Only the OK result passed back with the original request lets the withdrawal go ahead;
        // cash_type turning 1 on the server record marks that it was handled.
        shadowOf(withdraw).receiveResult(check, Activity.RESULT_OK, null);
        idleUntil(() -> host.cash_type == 1);
        // Worked numbers: 25000 beans minus 200 yuan leaves 5000, so 200 yuan cost 20000 beans,
        // 100 per yuan, and the ledger's newest entry records that as -20000.
        assertEquals(5000, host.total_balance);
        UserCenterApi.Entry recorded = UserCenterApi.ledger(host.user_id).get(0);
        assertEquals(-20000, recorded.fee_reward);
        idleUntil(withdraw::isFinishing);
        // A finished withdrawal closes the earnings page as well as the form.
        assertTrue(earned.isFinishing());
    }

    @Test
    public void ledgerPagesTheServersRecords() {
        Store.User user = newUser("spender", 0);
        // 25 entries with fees -1 to -25, recorded oldest first, so "礼物 25" is the newest.
        for (int i = 1; i <= 25; i++) {
            UserCenterApi.record(user.user_id, "礼物 " + i, 0, -i, null);
        }
        MyEarnedActivity earned = earnings(user);
        earned.findViewById(R.id.toolbar_tv_more).performClick();
        OrderDetailActivity ledger = follow(earned, OrderDetailActivity.class);
        RecyclerView list = ledger.findViewById(R.id.rv);
        BaseQuickAdapter<?> rows = (BaseQuickAdapter<?>) list.getAdapter();
        // The first page holds 20 rows, newest first. Scrolling to the last row loads the
        // remaining 5, which puts the oldest entry at index 24.
        idleUntil(() -> rows.getData().size() == 20);
        assertEquals("礼物 25", ((OrderDetail) rows.getData().get(0)).trade_title);
        list.scrollToPosition(rows.getItemCount() - 1);
        idleUntil(() -> rows.getData().size() == 25);
        assertEquals("礼物 1", ((OrderDetail) rows.getData().get(24)).trade_title);
    }

    @Test
    public void amountsThatAreNoWholeHundredOrExceedTheBalanceAreRefused() {
        Store.User host = newUser("host", 1);
        host.total_balance = 25000;
        MyEarnedActivity earned = earnings(host);
        earned.findViewById(R.id.cash_btn_apply).performClick();
        WithdrawCashActivity withdraw = follow(earned, WithdrawCashActivity.class);
        // 150 is not a whole hundred. 300 is, but at 100 beans per yuan it needs 30000 beans
        // against a balance of 25000. Idling the main looper lets each toast post before it is
        // read.
        fill(withdraw, "150").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("提现金额必须为整百", ShadowToast.getTextOfLatestToast());
        fill(withdraw, "300").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("提现金额大于余额", ShadowToast.getTextOfLatestToast());
        // Neither refused amount may open the SMS check or change the balance.
        assertNull(shadowOf(withdraw).getNextStartedActivity());
        assertEquals(25000, host.total_balance);
    }

    @Test
    public void poorHostsAreRefusedAndOthersAreSentToRecharge() {
        Store.User host = newUser("host", 1);
        // One bean under the 10000 threshold named in the toast.
        host.total_balance = 9999;
        MyEarnedActivity poor = earnings(host);
        poor.findViewById(R.id.cash_btn_apply).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("余额超过10000豆才能提现哦", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(poor).getNextStartedActivity());

        // A non-host with a large balance is sent to recharge instead, so the role, not the
        // balance, picks this branch.
        Store.User fan = newUser("fan", 0);
        fan.total_balance = 50000;
        MyEarnedActivity other = earnings(fan);
        other.findViewById(R.id.cash_btn_apply).performClick();
        assertEquals(RechargeActivity.class.getName(), shadowOf(other).getNextStartedActivity().getComponent().getClassName());
    }
}
