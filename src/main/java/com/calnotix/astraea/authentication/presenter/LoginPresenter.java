/*
 * Runs password login and third-party platform login for the login screen. Requests live in a
 * three-slot array: slot 0 for the partner login, slot 1 for the user-info fetch that follows it,
 * and slot 2 for password login. Each slot's old subscription is cancelled before the slot is
 * reused, and onReload and cancelRequests cancel all three. Platform login goes out through
 * SocialLogin, and its answer comes back through PlatformAuthCallback into onPlatformResult.
 * Success is handed on through UserManager and, for platform login, also through a UserUpdateEvent
 * on the bus.
 */
package com.calnotix.astraea.authentication.presenter;

import android.app.Activity;
import android.text.TextUtils;

import com.teldalin.astraealib.util.BusProvider;
import com.teldalin.astraealib.util.HashUtils;
import com.teldalin.astraealib.net.ResultSubscriber;
import com.teldalin.athena.social.SocialLogin;
import com.calnotix.astraea.R;
import com.calnotix.astraea.a.ApiHolder;
import com.calnotix.astraea.authentication.contract.LoginContract;
import com.calnotix.astraea.common.UserManager;
import com.calnotix.astraea.common.event.UserUpdateEvent;
import com.calnotix.astraea.common.oss.RxUtil;
import com.calnotix.astraea.model.entity.LoginInfo;
import com.calnotix.astraea.model.entity.Messages;
import com.calnotix.astraea.model.entity.PartnerLoginInfo;
import com.calnotix.astraea.social.bean.SLoginInfo;

import rx.Subscription;

public class LoginPresenter implements LoginContract.Presenter {
    private LoginContract.View2 view;
    private Activity activity;
    private Subscription[] requests;

    public LoginPresenter(Activity activity, LoginContract.View2 view) {
        this.activity = activity;
        this.view = view;
        this.view.onResult(this);
        this.requests = new Subscription[3];
    }

    @Override
    public void onReload() {
        RxUtil.unsubscribeAll(requests);
    }

    @Override
    public void cancelRequests() {
        RxUtil.unsubscribeAll(requests);
    }

    @Override
    public void loginWithPlatform(int type) {
        // Loading stays up until onPlatformResult reaches an end branch; on a successful
        // authorization it stays up through both the partner login and the user-info request.
        view.showLoading(true, "正在授权登录，请稍候...");
        // The callback carries type back, since onPlatformResult needs it to pick the platform
        // code and the user type.
        SocialLogin.launch(activity, type, PlatformAuthCallback.create(this, type));
    }

    /**
     * Package-private so PlatformAuthCallback can reach it. Any data that is not an SLoginInfo is
     * treated as no authorization.
     */
    final void onPlatformResult(final int type, Object data, int code) {
        if (data instanceof SLoginInfo) {
            final SLoginInfo info = (SLoginInfo) data;
            //构建第三方登录参数
            PartnerLoginInfo loginInfo = new PartnerLoginInfo();
            loginInfo.accessToken = info.access_token;
            loginInfo.expireTime = info.expires_in;
            loginInfo.openId = info.openid;
            loginInfo.partnerUId = info.openid;
            loginInfo.portrait = info.avatar;
            // Gender 1 maps to "M" and 2 to "F"; any other value leaves sex unassigned.
            if (info.gender == 1) {
                loginInfo.sex = "M";
            } else if (info.gender == 2) {
                loginInfo.sex = "F";
            }
            loginInfo.nickName = info.nickname;
            // type indexes platformCodes, so it must be a valid index into that array.
            loginInfo.partnerTypeId = SocialLogin.platformCodes[type];

            // Cancels any earlier partner login before the new one takes slot 0.
            RxUtil.unsubscribe(requests[0]);
            requests[0] = ApiHolder
                    .getLoginApi()
                    .partnerLogin(loginInfo)
                    .compose(RxUtil.ioMainRetryTransformer())
                    .subscribe(new ResultSubscriber<Messages.LOGIN_USER_OBJ>() {
                        @Override
                        public void onResult(final Messages.LOGIN_USER_OBJ loginObj, int code) {
                            if (loginObj == null) {
                                view.showLoading(false, "");
                                view.showMessage(activity.getString(R.string.server_error_msg));
                            } else if (loginObj.data != null) {
                                // Platform indices 0, 1 and 2 each get a fixed user type; any
                                // other index keeps whatever the server returned.
                                switch (type) {
                                    case 0:
                                        loginObj.data.userType = 1004;
                                        break;
                                    case 1:
                                        loginObj.data.userType = 1005;
                                        break;
                                    case 2:
                                        loginObj.data.userType = 1006;
                                        break;
                                    default:
                                        break;
                                }
                                // The platform's nickname, avatar and gender overwrite the
                                // server's values before the user is stored.
                                loginObj.data.nickname = info.nickname;
                                loginObj.data.avatar = info.avatar;
                                loginObj.data.gender = info.gender;
                                // Stores the partner login result, with false as the second
                                // argument, before the full user info is fetched.
                                UserManager.setUser(loginObj.data, false);
                                RxUtil.unsubscribe(requests[1]);
                                requests[1] = ApiHolder
                                        .getMainApi()
                                        .getUserInfo()
                                        .compose(RxUtil.ioMainRetryTransformer())
                                        .subscribe(new ResultSubscriber<Messages.USER_OBJ>() {
                                            @Override
                                            public void onResult(Messages.USER_OBJ userResult, int code) {
                                                view.showLoading(false, "");
                                                // Loading is hidden first on every outcome. A null
                                                // response ends with a network-failure message, and
                                                // the user stays set from the partner login. A
                                                // missing profile or nickname leads to completion
                                                // with the platform's defaults and this login's user
                                                // type.
                                                if (userResult == null) {
                                                    view.showMessage("登录失败，网络异常");
                                                } else if (userResult.data == null || userResult.data.result == null || userResult.data.result.nickname == null) {
                                                    // 需要完善信息
                                                    view.showProfileCompletion(info.nickname, info.avatar, info.gender, loginObj.data.userType);
                                                } else {
                                                    // The fetched profile takes the user type and
                                                    // credential from the partner login result before it
                                                    // is saved.
                                                    userResult.data.result.userType = loginObj.data.userType;
                                                    userResult.data.result.credential = loginObj.data.credential;
                                                    UserManager.saveUser(userResult.data.result);
                                                    // Reports the sign-in to analytics with the user
                                                    // type as the provider and user_id as the account.
                                                    com.umeng.analytics.MobclickAgent.onProfileSignIn(String.valueOf(userResult.data.result.userType), userResult.data.result.user_id);
                                                    // 登录完成: the view's UserUpdateEvent handler starts chat and finishes.
                                                    BusProvider.getInstance().post(new UserUpdateEvent(userResult.data.result, true));
                                                }
                                            }
                                        });
                            } else {
                                // 登录失败
                                view.showLoading(false, "");
                                view.showMessage(loginObj.message);
                            }
                        }
                    });
        } else {
            // Without an SLoginInfo the loading is always hidden, but a message shows only when
            // code is non-zero; code 0 ends silently.
            view.showLoading(false, "");
            if (code != 0)
                view.showMessage("授权失败");
        }
    }

    @Override
    public void login(String mobile, String password) {
        // Mobile is checked before the password, and the password is sent only as its HashUtils
        // hash.
        if (TextUtils.isEmpty(mobile)) {
            view.showMessage("请输入手机号");
            return;
        }
        if (TextUtils.isEmpty(password)) {
            view.showMessage("请输入密码");
            return;
        }
        view.showLoading(true, "正在登录...");
        // Slot 2 is separate from the platform slots, so a password login does not cancel a
        // platform login in progress.
        RxUtil.unsubscribe(requests[2]);
        requests[2] = ApiHolder.getLoginApi().login
                (new LoginInfo(mobile, HashUtils.hash(password))).compose(RxUtil.ioMainRetryTransformer()).subscribe(
                new ResultSubscriber<Messages.LOGIN_USER_OBJ>() {
                    @Override
                    public void onResult(Messages.LOGIN_USER_OBJ data, int code) {
                        // Loading is hidden only on this failure branch; on success it stays up
                        // after setUser, since that branch does not hide it.
                        if (data == null || data.data == null) {
                            view.showLoading(false, "");
                            view.showMessage(data == null ? activity.getString(R.string.server_error_msg) : data.message);
                        } else {
                            // Password logins always get user type 1002, replacing the server's
                            // value.
                            data.data.userType = 1002;
                            UserManager.setUser(data.data);
                        }
                    }
                });
    }
}
