/*
 * Drives a WeChat Pay recharge. The constructor registers the app id with the WeChat SDK.
 * startPayment checks the installed client, builds a PayInfo and asks the server to prepay, then
 * turns the returned order into a PayReq and hands it to the WeChat client. Results reach the
 * caller only through WxPayCallback. onError covers a missing or unsupported client, an empty or
 * failed server reply, or a rejected send. onSuccess carries the order's outTradeNo. release
 * cancels the pending server call and detaches the SDK; wxApi becomes null, so the manager cannot
 * be used afterwards.
 */
package com.calnotix.astraea.pay;

import android.content.Context;

import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.teldalin.astraealib.net.ResultSubscriber;
import com.calnotix.astraea.R;
import com.calnotix.astraea.a.ApiHolder;
import com.calnotix.astraea.common.oss.RxUtil;
import com.calnotix.astraea.model.entity.Messages;
import com.calnotix.astraea.model.entity.OrderInfo;
import com.calnotix.astraea.model.entity.PayInfo;

import rx.Subscription;

/**
 * 微信支付流程
 */
public class WxPayManager {
    private Context context;
    private IWXAPI wxApi;
    private Subscription subscription;

    /**
     * 微信支付构造方法
     */
    public WxPayManager(Context context) {
        // The application context is kept so the manager does not hold an Activity across the
        // asynchronous prepay call.
        this.context = context.getApplicationContext();
        //注册到微信
        wxApi = WXAPIFactory.createWXAPI(this.context, null);
        wxApi.registerApp(this.context.getString(R.string.wechat_app_id));

    }

    /**
     * 开始支付
     */
    public void startPayment(String userId, long amount, WxPayCallback callback) {
        // On false, the callback has already been told why WeChat cannot be used.
        if (!checkWxAvailable(callback)) return;

        PayInfo payInfo = new PayInfo();
        payInfo.content = "来撩-充值";
        payInfo.des_user_id = userId;
        payInfo.user_id = userId;
        payInfo.pay_style = 6;
        payInfo.pay_type = 3;
        payInfo.total_fee = amount;

        sendPayRequest(callback, payInfo);
    }

    //微信是否可用
    private boolean checkWxAvailable(WxPayCallback callback) {
        if (!wxApi.isWXAppInstalled()) {
            callback.onError("支付失败，未安装微信客户端");
        } else if (wxApi.getWXAppSupportAPI() < 0x22000001) { //当前客户端版本不支持支付功能
            callback.onError("支付失败，当前微信客户端版本不支持微信支付");
        } else {
            return true;
        }

        // Reached only from the two error branches, each of which has already called onError.
        return false;
    }

    //发送微信支付请求
    private void sendPayRequest(final WxPayCallback callback, PayInfo payInfo) {
        // Cancelling the earlier prepay means only the latest request's reply invokes a callback.
        RxUtil.unsubscribe(subscription);
        //从服务器请求订单
        subscription = ApiHolder.getMainApi()
                .prepay(payInfo)
                .compose(RxUtil.<Messages.ORDER_OBJ>ioMainTransformer())
                .subscribe(new ResultSubscriber<Messages.ORDER_OBJ>() {
                    @Override
                    public void onResult(Messages.ORDER_OBJ result, int code) {
                        // A null reply is reported as a server error. A reply without order data
                        // gets a dedicated message for code 20003 and the generic order error for
                        // any other code.
                        if (result == null) {
                            callback.onError(context.getString(R.string.server_error_msg));
                            return;
                        }

                        if (result.data == null || result.data.result == null) {
                            callback.onError(result.code == 20003 ? "你已经充值过了，请刷新页面试试吧" : context.getString(R.string.order_error));
                            return;
                        }

                        OrderInfo order = (OrderInfo) result.data.result;
                        PayReq req = new PayReq();
                        // Every field except packageValue, which is a fixed string, is copied from
                        // the server's order.
                        req.appId = context.getString(R.string.wechat_app_id);
                        req.partnerId = order.partnerid;
                        req.prepayId = order.prepayid;
                        req.packageValue = "Sign=WXPay";
                        req.nonceStr = order.noncestr;
                        req.timeStamp = order.timestamp;
                        req.sign = order.sign;
                        // WeChat hands extData back in its PayResp, so WXPayEntryActivity's
                        // result names the order it belongs to.
                        req.extData = order.outTradeNo;

                        // A true result only means the request was handed to the WeChat client,
                        // not that payment went through; onSuccess therefore reports just the
                        // order number.
                        if (wxApi.sendReq(req)) {
                            callback.onSuccess(order.outTradeNo);
                        } else {
                            callback.onError(context.getString(R.string.wx_pay_error));
                        }
                    }
                });
    }


    /**
     * 释放资源
     */
    public void release() {
        // The prepay subscription is cancelled before the SDK is unregistered, so no reply runs
        // against a detached API.
        RxUtil.unsubscribe(subscription);
        wxApi.unregisterApp();
        wxApi.detach();
        wxApi = null;
    }

    /**
     * 微信支付回调
     */
    public interface WxPayCallback {
        /**
         * Receives the outTradeNo of the order handed to WeChat.
         */
        void onSuccess(String outTradeNo);

        /**
         * Receives a message meant for the user, taken either from a fixed string or from a string
         * resource.
         */
        void onError(String message);
    }
}
