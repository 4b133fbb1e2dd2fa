/*
 * Robolectric tests of the beans flows (recharge, tipping in chat and the pay dialog) run against
 * the in-process backend from AppTest.server(). Balances are checked both on the server's user
 * record and in UserManager's local copy. WeChat is faked in three steps. installWeChat registers
 * a package the opensdk accepts. payWithWeChat catches the intent the app starts toward it and
 * reads the PayReq back out of its extras. payResult then builds WXPayEntryActivity with an answer
 * intent made by wxAnswer, echoing that request's order. A test signs a user in first; the tip
 * test also connects RongIM before opening the chat, since the red packet travels as a chat
 * message.
 */
package com.calnotix.astraea.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Bundle;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.calnotix.astraea.AppTest;
import com.calnotix.astraea.MainActivity;
import com.calnotix.astraea.R;
import com.calnotix.astraea.common.UserManager;
import com.calnotix.astraea.im.ImTest;
import com.calnotix.astraea.im.RedPacketMessage;
import com.calnotix.astraea.im.views.ConversationActivity;
import com.calnotix.astraea.wxapi.WXPayEntryActivity;
import com.calnotix.backend.ImPayStore;
import com.calnotix.backend.Store;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;

/**
 * Beans: recharge with WeChat Pay, tips in chat, the pay dialog.
 */
@RunWith(RobolectricTestRunner.class)
public class BeansTest {
    /**
     * One SDK version, announced both in the fake package's metadata and in every answer intent,
     * so the two always agree.
     */
    private static final int WX_SDK = 0x27000D00;
    /**
     * Named in the metadata and registered as an activity of the fake package; payWithWeChat
     * asserts the started intent resolves to it.
     */
    private static final String WX_PAY_ENTRY = "com.tencent.mm.PayEntryActivity";

    /** RechargeActivity as the mine tab starts it, for a signed-in user with balance beans. */
    static ShadowActivity.IntentForResult rechargeFromMineTab(long balance) {
        // The balance is set on the user before sign-in, so the signed-in session starts with it.
        Store.User me = ImTest.user("充值");
        me.total_balance = balance;
        AppTest.signIn(me);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.main_tab_mine).performClick();
        // The pay entry appears only once the mine tab has loaded, so the test waits for the view
        // instead of clicking at once.
        AppTest.idleUntil(() -> main.findViewById(R.id.tv_pay) != null);
        main.findViewById(R.id.tv_pay).performClick();
        // Robolectric records the start instead of launching; callers build RechargeActivity
        // themselves from the returned intent.
        return shadowOf(main).getNextStartedActivityForResult();
    }

    /**
     * A WeChat app as the opensdk recognises it: its signature, an open SDK version, and the pay entry activity
     * that sendReq(PayReq) starts (named in WeChat's OPEN_SDK_PAY_ENTRY_CLASSNAME metadata).
     */
    public static void installWeChat() throws Exception {
        // Reads the opensdk's private signature constant by reflection, so the fake package
        // carries exactly the signature the SDK compares against.
        Field signature = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm").getDeclaredField("WX_APP_SIGNATURE");
        signature.setAccessible(true);
        PackageInfo info = new PackageInfo();
        info.packageName = "com.tencent.mm";
        info.signatures = new Signature[]{new Signature((String) signature.get(null))};
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = "com.tencent.mm";
        info.applicationInfo.metaData = new Bundle();
        info.applicationInfo.metaData.putInt("com.tencent.mm.BuildInfo.OPEN_SDK_VERSION", WX_SDK);
        info.applicationInfo.metaData.putString("com.tencent.mm.BuildInfo.OPEN_SDK_PAY_ENTRY_CLASSNAME", WX_PAY_ENTRY);
        ActivityInfo payEntry = new ActivityInfo();
        payEntry.packageName = "com.tencent.mm";
        payEntry.name = WX_PAY_ENTRY;
        payEntry.applicationInfo = info.applicationInfo;
        // Listing the pay entry as an activity lets resolveActivity in payWithWeChat find it by
        // the name given in the metadata.
        info.activities = new ActivityInfo[]{payEntry};
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    /** WeChat's answer resp to a request of appId, as WeChat sends it to the app's entry activity. */
    public static Intent wxAnswer(Class<? extends Activity> entry, BaseResp resp, String appId) {
        Bundle bundle = new Bundle();
        // Writes the response fields as extras, which the entry activity parses back into a
        // response object.
        resp.toBundle(bundle);
        // The appId comes from the request being answered, so the answer names the same app the
        // request was made for.
        String content = "weixin://sendresp?appid=" + appId;
        return new Intent(RuntimeEnvironment.getApplication(), entry).putExtras(bundle)
                .putExtra("_mmessage_content", content).putExtra("_mmessage_sdkVersion", WX_SDK)
                .putExtra("_mmessage_appPackage", "com.tencent.mm").putExtra("wx_token_key", "com.tencent.mm.openapi.token")
                .putExtra("_mmessage_checksum", com.tencent.mm.opensdk.channel.a.a.a(content, WX_SDK, "com.tencent.mm"))
                .putExtra("_wxapi_command_type", resp.getType());
    }

    /** WeChat's answer to the pay request, delivered to WXPayEntryActivity. */
    static void payResult(PayReq req, int errCode) throws Exception {
        PayResp resp = new PayResp();
        resp.errCode = errCode;
        // prepayId and extData are echoed from the request; extData is the key of the server order
        // (see server().impay.order below), so this ties the answer to that order.
        resp.prepayId = req.prepayId;
        resp.extData = req.extData;
        // setup() runs onCreate with the answer intent, which is how the result reaches the app.
        Robolectric.buildActivity(WXPayEntryActivity.class, wxAnswer(WXPayEntryActivity.class, resp, req.appId)).setup();
    }

    /** Starts recharge, taps the 600 beans amount; returns the pay request handed to WeChat. */
    static PayReq payWithWeChat(RechargeActivity recharge) {
        RecyclerView rv = recharge.findViewById(R.id.rv);
        // Taps the pay control of the first amount row, the 600-bean amount.
        AppTest.tap(rv, rv.getChildAt(0).findViewById(R.id.tv_pay));
        // One-slot array so the lambda below can store the intent it catches.
        Intent[] toWx = new Intent[1];
        // Each poll takes the next started activity, discarding any not aimed at WeChat's package;
        // a toast instead ends the test at once through failed() with the toast text, rather than
        // waiting out idleUntil.
        AppTest.idleUntil(() -> (toWx[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null
                && "com.tencent.mm".equals(toWx[0].getComponent().getPackageName())
                || ShadowToast.shownToastCount() > 0 && failed(ShadowToast.getTextOfLatestToast()));
        // The intent has to resolve to the pay entry activity named in the metadata, as the
        // opensdk starts it.
        assertEquals(WX_PAY_ENTRY, RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(toWx[0], 0).activityInfo.name);
        PayReq req = new PayReq();
        // PayReq.fromBundle restores the request the app built, including appId, prepayId and
        // extData.
        req.fromBundle(toWx[0].getExtras());
        return req;
    }

    /**
     * Returns boolean so it can sit inside the idleUntil condition; fail throws an AssertionError,
     * so the return is not reached.
     */
    static boolean failed(String why) {
        fail(why);
        return true;
    }

    @Test
    public void rechargeIsCreditedOnlyAfterWeChatReportsItPaid() throws Exception {
        ShadowActivity.IntentForResult start = rechargeFromMineTab(0);
        // The support library packs its own fragment index into the upper 16 bits of a request
        // code started from a fragment; masking with 0xffff leaves the app's code, 115.
        assertEquals(115, start.requestCode & 0xffff);
        RechargeActivity recharge = Robolectric.buildActivity(RechargeActivity.class, start.intent).setup().get();
        installWeChat();
        PayReq req = payWithWeChat(recharge);
        // extData of the pay request is the order's key on the fake server.
        ImPayStore.Order order = AppTest.server().impay.order(req.extData);
        assertEquals(600, order.price);
        // ERR_COMM is a failed payment: the test expects the error toast, an unpaid order and an
        // open recharge screen.
        payResult(req, PayResp.ErrCode.ERR_COMM);
        AppTest.idleUntil(() -> ShadowToast.showedToast(recharge.getString(R.string.wx_pay_error)));
        assertFalse(order.paid);
        assertFalse(recharge.isFinishing());

        ShadowToast.reset(); // a failed order is done with: the user pays again, a new order
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // a second tap, not a double tap
        PayReq again = payWithWeChat(recharge);
        // errCode 0 is a successful payment.
        payResult(again, 0);
        AppTest.idleUntil(recharge::isFinishing);
        assertTrue(AppTest.server().impay.order(again.extData).paid);
        // The failed first order stays unpaid; only the second, paid order is credited, so the
        // balance goes from 0 to 600, not 1200.
        assertFalse(order.paid);
        // Checked on both sides: the server's user record and the session copy in UserManager.
        assertEquals(600, AppTest.server().user(UserManager.getUser().user_id).total_balance);
        assertEquals(600, UserManager.getUser().total_balance);
        assertEquals(Activity.RESULT_OK, shadowOf(recharge).getResultCode());
        // The recharge screen returns the credited price as a long extra.
        assertEquals(600L, shadowOf(recharge).getResultIntent().getLongExtra("price", 0));
    }

    @Test
    public void withoutWeChatNothingIsPaidOrCredited() throws Exception {
        RechargeActivity recharge = Robolectric.buildActivity(RechargeActivity.class, rechargeFromMineTab(0).intent).setup().get();
        ((EditText) recharge.findViewById(R.id.et_code)).setText("150");
        recharge.findViewById(R.id.tv_submit).performClick();
        AppTest.idleUntil(() -> ShadowToast.showedToast(recharge.getString(R.string.recharge_amount_rule).toString()));
        shadowOf(Looper.getMainLooper()).idle(); // butterknife takes the next click after this
        ((EditText) recharge.findViewById(R.id.et_code)).setText("3000");
        recharge.findViewById(R.id.tv_submit).performClick();
        AppTest.idleUntil(() -> ShadowToast.showedToast("支付失败，未安装微信客户端"));
        // Neither attempt reached the server, so the balance stays 0.
        assertEquals(0, AppTest.server().user(UserManager.getUser().user_id).total_balance);

        assertFalse(recharge.isFinishing());
    }

    @Test
    public void tipInChatMovesBeansAndSendsARedPacket() {
        Store.User me = ImTest.user("打赏");
        me.total_balance = 1000;
        AppTest.signIn(me);
        // Chat has to be connected before the conversation opens, because the red packet is sent
        // as a RongIM message.
        UserManager.initChat(RuntimeEnvironment.getApplication());
        AppTest.idleUntil(() -> RongIMClient.getInstance().getCurrentConnectionStatus()
                == RongIMClient.ConnectionStatusListener.ConnectionStatus.CONNECTED);
        Store.User her = ImTest.user("她");
        ConversationActivity chat = ImTest.openChat(Robolectric.buildActivity(MainActivity.class).setup().get(), her);
        ImTest.button(chat.findViewById(R.id.container), "红包").performClick();
        // The red packet button starts TipActivity for a result, carrying the recipient's user_id.
        ShadowActivity.IntentForResult start = shadowOf(chat).getNextStartedActivityForResult();
        assertEquals(her.user_id, start.intent.getStringExtra("user_id"));
        TipActivity tip = Robolectric.buildActivity(TipActivity.class, start.intent).setup().get();
        EditText money = tip.findViewById(R.id.tip_et_money);
        // Each pair is an amount and the toast that refuses it: under 100, not a multiple of 100,
        // and 1100, which is over the 1000 balance.
        String[][] refused = {{"50", "不能少于100豆哦"}, {"250", "打赏必须是100的整数倍哦"}, {"1100", tip.getString(R.string.not_enough_money)}};
        for (String[] input : refused) {
            money.setText(input[0]);
            tip.findViewById(R.id.tip_btn_pay).performClick();
            AppTest.idleUntil(() -> ShadowToast.showedToast(input[1]));
            shadowOf(Looper.getMainLooper()).idle(); // butterknife takes the next click after this
        }
        // None of the refused amounts may open the pay dialog.
        assertNull(ShadowDialog.getLatestDialog());
        money.setText("300");
        tip.findViewById(R.id.tip_btn_pay).performClick();
        AppTest.idleUntil(() -> ShadowDialog.getLatestDialog() != null);
        Dialog pay = ShadowDialog.getLatestDialog();
        // The balance shown in the dialog fills in later, so the test waits for it before paying.
        AppTest.idleUntil(() -> "1000".equals(((TextView) pay.findViewById(R.id.tv_balance)).getText().toString()));
        shadowOf(Looper.getMainLooper()).idle(); // butterknife takes the next click after this
        pay.findViewById(R.id.tv_pay).performClick();
        AppTest.idleUntil(tip::isFinishing);
        // 1000 - 300 = 700 left on the sender; the 300 is credited to the recipient.
        assertEquals(700, me.total_balance);
        assertEquals(300, her.total_balance);
        // The first message in the private conversation with her has to be the red packet carrying
        // the tipped amount.
        RedPacketMessage sent = (RedPacketMessage) RongIMClient.getInstance()
                .getMessages(Conversation.ConversationType.PRIVATE, her.user_id).get(0).getContent();
        assertEquals(300, sent.amount);
        // The sent red packet also shows in the open chat with its amount.
        AppTest.idleUntil(() -> ImTest.texts(chat.findViewById(R.id.container)).contains("300"));
    }

    @Test
    public void payDialogShowsServerBalanceRefusesMoreAndLinksToRecharge() {
        Store.User me = ImTest.user("弹窗");
        AppTest.signIn(me);
        // Set after sign-in on the server's user object, so a dialog showing 200 proves it read
        // the balance from the server and not from the session copy.
        me.total_balance = 200;
        TipActivity tip = Robolectric.buildActivity(TipActivity.class,
                new Intent().putExtra("user_id", ImTest.user("她").user_id)).setup().get();
        // This preset carries a price of 50000 (checked below), far above the 200 balance.
        tip.findViewById(R.id.tip_group_8).performClick();
        AppTest.idleUntil(() -> ShadowDialog.getLatestDialog() != null);
        Dialog pay = ShadowDialog.getLatestDialog();
        TextView payButton = pay.findViewById(R.id.tv_pay);
        AppTest.idleUntil(() -> "200".equals(((TextView) pay.findViewById(R.id.tv_balance)).getText().toString()));
        assertEquals("50000", ((TextView) pay.findViewById(R.id.tv_price)).getText().toString());
        // 50000 > 200, so the pay button is disabled and its text says the balance is short.
        assertFalse(payButton.isClickable());
        assertEquals("确认支付，余额不足", payButton.getText().toString());
        pay.findViewById(R.id.tv_recharge).performClick();
        ShadowActivity.IntentForResult recharge = shadowOf(tip).getNextStartedActivityForResult();
        assertEquals(RechargeActivity.class.getName(), recharge.intent.getComponent().getClassName());
        // The pay dialog opens recharge with the same request code, 115, as the mine tab.
        assertEquals(115, recharge.requestCode & 0xffff);
    }
}
