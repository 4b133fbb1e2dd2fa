/*
 * Pairs the mobile-binding screen with a presenter that sends a code to a number and then verifies
 * it; the view receives its presenter through Callback.onResult.
 */
package com.calnotix.astraea.usercenter.contract;

import com.calnotix.astraea.common.base.Callback;
import com.calnotix.astraea.common.base.Reloadable;

public interface BindMobileContract {
    interface BindMobileView extends Callback<BindMobilePresenter> {
        void showMessage(String msg, int duration);

        void setLoading(boolean show);

        void onSendSuccess();

        void onVerifySuccess();
    }

    interface BindMobilePresenter extends Reloadable {
        void verifyCode(String code);

        void sendCode(String mobile);
    }
}
