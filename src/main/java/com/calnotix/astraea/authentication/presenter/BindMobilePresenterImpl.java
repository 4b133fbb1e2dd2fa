/*
 * Validates input and sends the verification-code and bind requests for a mobile number, reporting
 * progress and outcome to the view. The constructor hands the presenter to the view through
 * onResult, and the view then calls sendCode and bindMobile. Each response passes through the
 * shared RxUtil transformer before its callback runs. A successful bind also writes the new number
 * into the cached user through UserManager before notifying the view. After onReload the view
 * field is null, so no method should be called afterwards.
 */
package com.calnotix.astraea.authentication.presenter;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.teldalin.astraealib.net.ResultSubscriber;
import com.calnotix.astraea.R;
import com.calnotix.astraea.a.ApiHolder;
import com.calnotix.astraea.authentication.contract.BindMobileContract;
import com.calnotix.astraea.common.UserManager;
import com.calnotix.astraea.common.oss.RxUtil;
import com.calnotix.astraea.model.entity.BindMobileBody;
import com.calnotix.astraea.model.entity.Messages;

import rx.Subscription;
import rx.subscriptions.CompositeSubscription;

/**
 * Binds a mobile number to the current user. Both requests share one subscription holder, and
 * subscriptions.clear() is called before every new request and again in onReload.
 */
public class BindMobilePresenterImpl implements BindMobileContract.Presenter {
    private BindMobileContract.View2 view;
    /**
     * Holds the single live request; since it is cleared before each new one, a code request
     * cancels a pending bind and a bind cancels a pending code request.
     */
    private CompositeSubscription subscriptions;
    private Context context;

    public BindMobilePresenterImpl(Context context, BindMobileContract.View2 view) {
        this.view = view;
        this.context = context;
        this.subscriptions = new CompositeSubscription();
        this.view.onResult(this);
    }

    @Override
    public void onReload() {
        // Cancels the pending request before dropping the view, so its callback is not delivered
        // to a null view.
        subscriptions.clear();
        view = null;
    }

    @Override
    public void bindMobile(final String mobile, String code) {
        // Mobile is checked before the code, so with both empty only the mobile prompt shows.
        if (TextUtils.isEmpty(mobile)) {
            view.showMessage("请输入手机号", Toast.LENGTH_SHORT);
            return;
        }
        if (TextUtils.isEmpty(code)) {
            view.showMessage("请输入验证码", Toast.LENGTH_SHORT);
            return;
        }
        // Loading is shown only after validation passes; every response branch below hides it
        // again.
        view.showLoading(true);
        BindMobileBody info = new BindMobileBody();
        info.code = code;
        info.mobile = mobile;
        subscriptions.clear();
        Subscription subscription = ApiHolder.getMainApi().bindMobile
                (info).compose(RxUtil.ioMainTransformer()).subscribe(new ResultSubscriber<Messages.BOOL_OBJ>() {
            @Override
            public void onResult(Messages.BOOL_OBJ data, int code) {
                view.showLoading(false);
                // A null response shows the generic server-error string; a response whose nested
                // result is null shows the server's own message instead.
                if (data == null || data.data == null || data.data.result == null) {
                    view.showMessage(data == null ? context.getString(R.string.server_error_msg)
                            : data.message, Toast.LENGTH_LONG);
                } else {
                    if (data.data.result) {
                        view.showMessage("绑定成功", Toast.LENGTH_SHORT);
                        // Updates the cached user's mobile in place, then saves that same object,
                        // before telling the view.
                        UserManager.getUser().mobile = mobile;
                        UserManager.saveUser(UserManager.getUser());
                        view.onBindSuccess();
                    }else {
                        view.showMessage("绑定失败", Toast.LENGTH_SHORT);
                    }
                }
            }
        });
        subscriptions.add(subscription);
    }

    @Override
    public void sendCode(String mobile) {
        view.showLoading(true);
        subscriptions.clear();
        // The true flag is passed unchanged to requestMobileCode.
        Subscription subscription = ApiHolder.getMainApi().requestMobileCode(mobile, true)
                .compose(RxUtil.ioMainTransformer()).subscribe(new ResultSubscriber<Messages.BOOL_OBJ>() {
                    @Override
                    public void onResult(Messages.BOOL_OBJ data, int code) {
                        view.showLoading(false);
                        if (data == null) {
                            view.showMessage(context.getString(R.string.server_error_msg),
                                    Toast.LENGTH_LONG);
                        } else {
                            // Only an explicit true result counts as sent; null data, a null
                            // result or false all fall to the failure branch.
                            if (data.data != null && data.data.result != null && data.data.result) {
                                view.showMessage("发送成功,请等待接收", Toast.LENGTH_SHORT);
                                view.onCodeSent();
                            } else {
                                String errorMessage = "发送失败";
                                // Two server codes get their own messages; any other code keeps
                                // the generic failure text.
                                if (data.code == 20004) {
                                    errorMessage = "同一个手机号一天最多只能申请3次验证码哦";
                                } else if (data.code == 20005) {
                                    errorMessage = "这个手机号已经被使用过啦";
                                }
                                view.showMessage(errorMessage, Toast.LENGTH_SHORT);
                            }
                        }
                    }
                });
        subscriptions.add(subscription);
    }
}
