/*
 * Drives mobile binding in two steps: it sends a code to a number, then verifies the code the user
 * typed, and turns each server reply into view messages and callbacks. Both calls share one
 * CompositeSubscription and clear it first, so starting either one cancels whichever request is
 * still pending. onReload clears it too and drops the view.
 */
package com.calnotix.astraea.usercenter.presenter;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.teldalin.astraealib.net.ResultSubscriber;
import com.calnotix.astraea.R;
import com.calnotix.astraea.a.ApiHolder;
import com.calnotix.astraea.common.oss.RxUtil;
import com.calnotix.astraea.model.entity.BindMobileBody;
import com.calnotix.astraea.model.entity.Messages;
import com.calnotix.astraea.usercenter.contract.BindMobileContract;

import rx.Subscription;
import rx.subscriptions.CompositeSubscription;

public class BindMobilePresenterImpl implements BindMobileContract.BindMobilePresenter {
    private BindMobileContract.BindMobileView view;
    private CompositeSubscription subscriptions;
    private Context context;

    public BindMobilePresenterImpl(Context context, BindMobileContract.BindMobileView view) {
        this.view = view;
        this.context = context;
        this.subscriptions = new CompositeSubscription();
        // The view receives this presenter during construction.
        view.onResult(this);
    }

    @Override
    public void verifyCode(String code) {
        // An empty or null code only shows a prompt; no request is sent and loading is never
        // shown.
        if (TextUtils.isEmpty(code)) {
            view.showMessage("\u8bf7\u8f93\u5165\u9a8c\u8bc1\u7801", Toast.LENGTH_SHORT);
        } else {
            view.setLoading(true);
            BindMobileBody body = new BindMobileBody();
            body.code = code;
            // clear() unsubscribes earlier requests but keeps the composite usable, unlike
            // unsubscribe(), so later calls can still add to it.
            subscriptions.clear();
            Subscription subscription = ApiHolder.getMainApi().bindMobile(body)
                    .compose(RxUtil.ioMainTransformer())
                    .subscribe(new ResultSubscriber<Messages.BOOL_OBJ>() {
                        @Override
                        public void onResult(Messages.BOOL_OBJ bool_objInfo, int code) {
                            view.setLoading(false);
                            // There are three outcomes. Result true calls onVerifySuccess, and
                            // result false shows the failure text with the server message. A
                            // missing data or result shows that message alone, or server_error_msg
                            // when the whole reply is null.
                            if (bool_objInfo != null && bool_objInfo.data != null && bool_objInfo.data.result != null) {
                                if (bool_objInfo.data.result) {
                                    view.showMessage("\u9a8c\u8bc1\u6210\u529f", Toast.LENGTH_SHORT);
                                    view.onVerifySuccess();
                                } else {
                                    view.showMessage("\u9a8c\u8bc1\u5931\u8d25 " + bool_objInfo.message, Toast.LENGTH_SHORT);
                                }
                            } else {
                                view.showMessage(bool_objInfo == null ? context.getString(R.string.server_error_msg)
                                        : bool_objInfo.message, Toast.LENGTH_LONG);
                            }
                        }
                    });
            subscriptions.add(subscription);
        }
    }

    @Override
    public void sendCode(String mobile) {
        // The number is sent as given, with no emptiness check here.
        view.setLoading(true);
        subscriptions.clear();
        Subscription subscription = ApiHolder.getMainApi().requestMobileCode(mobile, false)
                .compose(RxUtil.ioMainTransformer())
                .subscribe(new ResultSubscriber<Messages.BOOL_OBJ>() {
                    @Override
                    public void onResult(Messages.BOOL_OBJ bool_objInfo, int code) {
                        view.setLoading(false);
                        if (bool_objInfo != null){
                            if (bool_objInfo.data != null && bool_objInfo.data.result != null && bool_objInfo.data.result) {
                                view.showMessage("\u53d1\u9001\u6210\u529f,\u8bf7\u7b49\u5f85\u63a5\u6536", Toast.LENGTH_SHORT);
                                view.onSendSuccess();
                            } else {
                                String msg;
                                // Reply codes 20004 and 20005 pick fixed messages; any other
                                // failure appends the server message.
                                if (bool_objInfo.code == 20004)
                                    msg = "\u540c\u4e00\u4e2a\u624b\u673a\u53f7\u4e00\u5929\u6700\u591a\u53ea\u80fd\u7533\u8bf73\u6b21\u9a8c\u8bc1\u7801\u54e6";
                                else if (bool_objInfo.code == 20005)
                                    msg = "\u8fd9\u4e2a\u624b\u673a\u53f7\u5df2\u7ecf\u88ab\u4f7f\u7528\u8fc7\u5566";
                                else
                                    msg = "\u53d1\u9001\u5931\u8d25 " + bool_objInfo.message;
                                view.showMessage(msg, Toast.LENGTH_SHORT);
                            }
                        } else {
                            view.showMessage(context.getString(R.string.server_error_msg),
                                    Toast.LENGTH_LONG);
                        }
                    }
                });
        subscriptions.add(subscription);
    }

    @Override
    public void onReload() {
        // clear() rather than unsubscribe(), so the composite can still take new requests
        // afterwards.
        subscriptions.clear();
        view = null;
    }
}
