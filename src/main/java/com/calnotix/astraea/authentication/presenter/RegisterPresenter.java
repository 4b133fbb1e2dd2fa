/*
 * Handles registration and password renewal with a verification code. The constructor hands the
 * presenter to the view and registers it on the event bus. onReload clears the pending request,
 * drops the view and unregisters. A successful request only stores the user through UserManager.
 * The screen then moves on through bus events: a ResultEvent when user info could not be fetched
 * or needs completing, or a UserUpdateEvent when it is complete. One CompositeSubscription holds
 * the live request and is cleared before each new one.
 */
package com.calnotix.astraea.authentication.presenter;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.teldalin.astraealib.util.BusProvider;
import com.teldalin.astraealib.util.HashUtils;
import com.teldalin.astraealib.net.ResultSubscriber;
import com.hwangjr.rxbus.annotation.Subscribe;
import com.calnotix.astraea.R;
import com.calnotix.astraea.a.ApiHolder;
import com.calnotix.astraea.authentication.contract.RegisterContract;
import com.calnotix.astraea.common.UserManager;
import com.calnotix.astraea.common.event.ResultEvent;
import com.calnotix.astraea.common.event.UserUpdateEvent;
import com.calnotix.astraea.common.oss.RxUtil;
import com.calnotix.astraea.model.entity.Messages;
import com.calnotix.astraea.model.entity.RegisterInfo;

import rx.Observable;
import rx.Subscription;
import rx.subscriptions.CompositeSubscription;

public class RegisterPresenter implements RegisterContract.Presenter {
    private RegisterContract.View2 view;
    private CompositeSubscription subscriptions;
    private Context context;

    public RegisterPresenter(Context context, RegisterContract.View2 view) {
        this.view = view;
        this.context = context;
        this.subscriptions = new CompositeSubscription();
        this.view.onResult(this);
        BusProvider.getInstance().register(this);
    }

    @Override
    public void onReload() {
        // onReload is the only place the constructor's bus registration is undone, so until it
        // runs the presenter keeps receiving events.
        subscriptions.clear();
        view = null;
        BusProvider.getInstance().unregister(this);
    }

    @Override
    public void submit(String mobile, String password, String code, final int mode) {
        // Checks run mobile, code, then password, and stop at the first failure; a 5-character
        // password such as "12345" is rejected, while 6 or more characters pass.
        if (TextUtils.isEmpty(mobile)) {
            view.showMessage("请输入手机号", Toast.LENGTH_SHORT);
            return;
        }
        if (TextUtils.isEmpty(code)) {
            view.showMessage("请输入验证码", Toast.LENGTH_SHORT);
            return;
        }
        if (TextUtils.isEmpty(password) || (password.length() < 6)) {
            view.showMessage("请至少输入6位密码", Toast.LENGTH_SHORT);
            return;
        }
        RegisterInfo info = new RegisterInfo();
        info.code = code;
        info.mobile = mobile;
        // Only the hash of the password goes into the request.
        info.pwd = HashUtils.hash(password);
        subscriptions.clear();
        Observable observable;
        // Mode 1 renews credentials through renewAuth; every other mode, 0 included, registers.
        switch (mode) {
            case 1:
                observable = ApiHolder.getLoginApi().renewAuth
                        (info);
                break;
            default:
                observable = ApiHolder.getLoginApi().register
                        (info);
                break;
        }
        // The Observable is raw, so the results of both endpoints are consumed as LOGIN_USER_OBJ
        // responses.
        Subscription subscription = observable.compose(RxUtil.ioMainRetryTransformer()).subscribe(new ResultSubscriber<Messages.LOGIN_USER_OBJ>() {
            @Override
            public void onResult(Messages.LOGIN_USER_OBJ data, int code) {
                // Loading is hidden only on failure; on success it stays up until one of the bus
                // handlers below hides it.
                if (data == null || data.data == null) {
                    view.showLoading(false);
                    view.showMessage(data == null ? context.getString(R.string.server_error_msg)
                            : data.message, Toast.LENGTH_LONG);
                } else {
                    // Renewal keeps the server's user type and shows a success toast, while a new
                    // registration is set to 1002; both then store the user.
                    if (mode == 1) {
                        view.showMessage("修改成功", Toast.LENGTH_SHORT);
                    } else {
                        data.data.userType = 1002;
                    }
                    UserManager.setUser(data.data);
                }
            }
        });
        subscriptions.add(subscription);
    }

    @Override
    public void sendCode(String mobile, int type) {
        view.showLoading(true);
        subscriptions.clear();
        Subscription subscription = ApiHolder.getLoginApi().requestAuthCode
                (mobile, type == 0)
                .compose(RxUtil.ioMainRetryTransformer()).subscribe(new ResultSubscriber<Messages.LOGIN_BOOL_OBJ>() {
                    @Override
                    public void onResult(Messages.LOGIN_BOOL_OBJ data, int code) {
                        view.showLoading(false);
                        if (data == null || data.data == null) {
                            view.showMessage(data == null ? context.getString(R.string.server_error_msg)
                                    : data.message, Toast.LENGTH_LONG);
                        } else {
                            // data.data was checked for null above, so it can be unboxed here
                            // without a further check.
                            if (data.data) {
                                view.showMessage("发送成功,请等待接收", Toast.LENGTH_SHORT);
                                view.onCodeSent();
                            } else {
                                view.showMessage("发送失败", Toast.LENGTH_SHORT);
                            }
                        }
                    }
                });
        subscriptions.add(subscription);
    }

    /**
     * 获取用户信息失败,需进一步补齐信息;
     */
    @Subscribe
    public void userInfoNeedComplete(ResultEvent event) {
        // Loading is hidden for every result value; -1 shows a network error, 0 asks the view for
        // user info, and any other value does nothing more.
        view.showLoading(false);
        if (event.result == -1) {
            view.showMessage("请求用户信息失败，网络异常", Toast.LENGTH_LONG);
        } else if (event.result == 0) {
            view.onNeedUserInfo();
        }
    }

    /**
     * 用户信息完善
     */
    @Subscribe
    public void userInfoCompleted(UserUpdateEvent event) {
        // Chat is initialised before the view is told that registration finished.
        view.showLoading(false);
        UserManager.initChat(context);
        view.onRegisterSuccess();
    }
}
