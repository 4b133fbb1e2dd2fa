/*
 * Contract for registration and password renewal: the view receives its presenter through the
 * Callback hook, and the presenter sends verification codes and submits, with mode picking which
 * flow runs.
 */
package com.calnotix.astraea.authentication.contract;

import com.calnotix.astraea.common.base.Callback;
import com.calnotix.astraea.common.base.Reloadable;

public interface RegisterContract {

    interface View2 extends Callback<Presenter> {

        void showMessage(String message, int level);

        void showLoading(boolean useDialog);

        void onNeedUserInfo();

        void onCodeSent();

        void onRegisterSuccess();
    }

    interface Presenter extends Reloadable {

        void sendCode(String mobile, int mode);

        void submit(String mobile, String password, String code,int mode);

    }

}
