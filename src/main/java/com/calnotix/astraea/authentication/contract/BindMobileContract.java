/*
 * Contract between the mobile-binding screen and its presenter: the view receives its presenter
 * through the Callback hook, then gets messages, loading state and the code-sent and bind-success
 * signals.
 */
package com.calnotix.astraea.authentication.contract;

import com.calnotix.astraea.common.base.Callback;
import com.calnotix.astraea.common.base.Reloadable;

public interface BindMobileContract {

    interface View2 extends Callback<Presenter> {

        void showMessage(String message, int level);

        void showLoading(boolean useDialog);

        void onCodeSent();

        void onBindSuccess();
    }

    interface Presenter extends Reloadable {

        void sendCode(String mobile);

        void bindMobile(String mobile, String code);

    }
}
