/*
 * Contract between the login screen and its presenter for password login and third-party platform
 * login. The view receives its presenter through the Callback hook. It then gets loading state,
 * messages, a profile-completion prompt or the login-success signal back.
 */
package com.calnotix.astraea.authentication.contract;

import com.calnotix.astraea.common.base.Callback;
import com.calnotix.astraea.common.base.Reloadable;

public interface LoginContract {

    interface View2 extends Callback<Presenter> {

        void showMessage(String message);

        /**
         * 需要补全信息或者信息错误
         *
         * @param defaultName  默认用户名
         * @param portraitUrl  默认头像
         * @param defaultGender 默认性别
         *                      请求完善信息后,该方法不应有loading
         */
        void showProfileCompletion(String defaultName, String portraitUrl, int defaultGender,int userType);

        void showLoading(boolean useDialog, String message);

        void onLoginSuccess();
    }

    interface Presenter extends Reloadable {

        /**
         * Drops any login requests still in flight.
         */
        void cancelRequests();

        /**
         * 第三方登录
         */
        void loginWithPlatform(int type);

        /**
         * 登录
         */
        void login(String mobile, String password);

    }

}
