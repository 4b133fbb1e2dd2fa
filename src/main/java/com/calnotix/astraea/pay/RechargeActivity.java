/*
 * Lets a signed-in user buy beans by tapping a preset amount or typing one, starts a WeChat
 * payment through WxPayManager and waits for the result on the event bus. A result counts only if
 * its extData matches the trade number recorded when the order started. Success then asks the
 * server to confirm the order. Only a confirmed order adds the amount to the cached user's
 * balance, returns it to the caller and closes the screen. The bus registration made in onCreate
 * is undone in onDestroy, together with the pending check and the payment manager.
 */
package com.calnotix.astraea.pay;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.hwangjr.rxbus.annotation.Subscribe;
import com.hwangjr.rxbus.thread.EventThread;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.teldalin.astraealib.adapter.BaseQuickAdapter;
import com.teldalin.astraealib.adapter.listener.OnItemChildClickListener;
import com.teldalin.astraealib.net.ResultSubscriber;
import com.teldalin.astraealib.util.BusProvider;
import com.teldalin.astraealib.util.ToastUtils;
import com.calnotix.astraea.R;
import com.calnotix.astraea.a.ApiHolder;
import com.calnotix.astraea.authentication.view.LoginActivity;
import com.calnotix.astraea.common.UserManager;
import com.calnotix.astraea.common.base.BaseTitleActivity;
import com.calnotix.astraea.common.oss.RxUtil;
import com.calnotix.astraea.model.entity.CheckOrderInfo;
import com.calnotix.astraea.model.entity.Messages;
import com.calnotix.astraea.model.entity.PayInfo;

import rx.Subscription;

import java.util.Arrays;

/**
 * 充值: an amount of beans (100 beans = ￥1) from the list or typed in, paid with WeChat Pay. The
 * order counts only once WeChat reports it paid (WXPayEntryActivity) and the server confirms it;
 * then the cached balance grows and RESULT_OK carries the amount in "price".
 */
public class RechargeActivity extends BaseTitleActivity {
    @BindView(R.id.rv)
    RecyclerView mRv;
    @BindView(R.id.et_code)
    EditText mEtCode;
    @BindView(R.id.tv_submit)
    View mSubmit;

    private PayAmountAdapter adapter;
    private WxPayManager wxPayManager;
    private Subscription subscription;
    /**
     * The order handed to WeChat and its amount, until its result arrives.
     */
    private String outTradeNo;
    /**
     * Beans of the order held in outTradeNo; they are added to the balance once the server
     * confirms the order.
     */
    private long price;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recharge);
        ButterKnife.bind(this);
        BusProvider.getInstance().register(this);
        setToolbarTitle(getString(R.string.recharge));
        setMoreVisible(false);

        // Preset amounts in beans; 600 is ￥6 at 100 beans per yuan.
        adapter = new PayAmountAdapter(R.layout.item_pay_amount, Arrays.asList(600, 3000, 9800, 29800, 58800, 128800));
        // Three columns put the six presets in two rows.
        mRv.setLayoutManager(new GridLayoutManager(this, 3));
        mRv.addOnItemTouchListener(new OnItemChildClickListener() {
            @Override
            public void onSimpleItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                // RechargeActivity.this.adapter is needed because the listener's own adapter
                // parameter hides the field; the typed item unboxes to the long that pay takes.
                pay(RechargeActivity.this.adapter.getItem(position));
            }
        });
        mRv.setAdapter(adapter);
        mEtCode.setOnEditorActionListener(RechargeEditorListener.create(this));
        wxPayManager = new WxPayManager(this);
    }

    // Called from RechargeEditorListener: the keyboard's action submits the typed amount.
    boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Returning true marks the action as consumed, so the keyboard does not run its default
        // behaviour.
        onClick();
        return true;
    }

    @OnClick(R.id.tv_submit)
    public void onClick() {
        String text = mEtCode.getText().toString().trim();
        // Empty text, or text longer than nine characters, gives 0, which is rejected below; nine
        // digits always fit in a long.
        long amount = TextUtils.isEmpty(text) || text.length() > 9 ? 0 : Long.parseLong(text);
        // Example: 250 fails because 250 % 100 is 50; 3000 passes and pays 3000 beans.
        if (amount <= 0 || amount % 100 != 0) {
            showToast(getString(R.string.recharge_amount_rule));
            return;
        }
        pay(amount);
    }

    private void pay(final long amount) {
        // Guests are sent to login, and no order is started.
        if (UserManager.isGuest()) {
            startActivity(new Intent(this, LoginActivity.class));
            return;
        }
        wxPayManager.startPayment(UserManager.getUser().user_id, amount, new WxPayManager.WxPayCallback() {
            @Override
            public void onSuccess(String tradeNo) {
                // Recording the trade number arms onPayResp for this order; only the most recent
                // order is remembered.
                outTradeNo = tradeNo;
                price = amount;
            }

            @Override
            public void onError(String message) {
                showToast(message);
            }
        });
    }

    /**
     * WeChat's result for the order handed to it, from WXPayEntryActivity.
     */
    @Subscribe(thread = EventThread.MAIN_THREAD)
    public void onPayResp(PayResp resp) {
        // Results that arrive with no order pending, or that belong to another order, are ignored.
        if (outTradeNo == null || !TextUtils.equals(resp.extData, outTradeNo)) return;
        if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
            checkOrder();
        } else {
            // Clearing the number drops the order, so any later result for it is ignored.
            outTradeNo = null;
            showToast(getString(resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL ? R.string.pay_cancelled : R.string.wx_pay_error));
        }
    }

    private void checkOrder() {
        // A new check cancels one that is still running.
        RxUtil.unsubscribe(subscription);
        subscription = ApiHolder.getMainApi()
                .checkOrder(new CheckOrderInfo().setUser_id(UserManager.getUser().user_id).setPrice(price)
                        .setPay_style(PayInfo.STYLE_RECHARGE).setOut_trade_no(outTradeNo))
                .compose(RxUtil.<Messages.BOOL_OBJ>ioMainTransformer())
                .subscribe(new ResultSubscriber<Messages.BOOL_OBJ>() {
                    @Override
                    public void onResult(Messages.BOOL_OBJ result, int code) {
                        if (result == null) {
                            // With no reply, outTradeNo is kept and the order stays pending.
                            showToast(getString(R.string.network_error_msg));
                        } else if (result.data != null && Boolean.TRUE.equals(result.data.result)) {
                            outTradeNo = null;
                            // The balance changes locally only after the server reports result as
                            // true.
                            UserManager.getUser().total_balance += price;
                            showToast(getString(R.string.recharge_success));
                            // The caller reads the bean amount from the "price" extra.
                            setResult(RESULT_OK, new Intent().putExtra("price", price));
                            finish();
                        } else {
                            showToast(TextUtils.isEmpty(result.message) ? getString(R.string.order_error) : result.message);
                        }
                    }
                });
    }

    private void showToast(String message) {
        ToastUtils.show(this, message, Toast.LENGTH_SHORT);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering stops bus results from reaching a destroyed activity.
        BusProvider.getInstance().unregister(this);
        RxUtil.unsubscribe(subscription);
        wxPayManager.release();
    }
}
