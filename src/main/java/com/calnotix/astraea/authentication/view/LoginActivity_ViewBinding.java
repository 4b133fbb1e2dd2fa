/*
 * Looks up the login screen's views in source and wires their clicks to LoginActivity. It stores
 * the two inputs on the target and keeps the clickable views in its own fields. Each lookup here
 * goes through Utils.findRequiredView, which throws IllegalStateException naming the field or
 * method when an id is absent, so the layout must contain all nine ids. Each handler is a
 * DebouncingOnClickListener, which drops further clicks on any such listener until the main thread
 * has run its posted re-enable.
 */
package com.calnotix.astraea.authentication.view;

import android.view.View;
import android.widget.EditText;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.calnotix.astraea.R;
import com.calnotix.astraea.common.base.BaseTitleActivity_ViewBinding;

public class LoginActivity_ViewBinding<T extends LoginActivity> extends BaseTitleActivity_ViewBinding<T> {

    private View qqView;
    private View wbView;
    private View wxView;
    private View userAgreementView;
    private View okView;
    private View quickRegView;
    private View forgetPwdView;

    public LoginActivity_ViewBinding(final T target, View source) {
        super(target, source);

        // Only the two EditTexts are assigned to the target; every other view found below is held
        // only in this binding's fields.
        target.mEtMobile = Utils.findRequiredViewAsType(source, R.id.login_et_mobile, "field 'mEtMobile'", EditText.class);
        target.mEtPwd = Utils.findRequiredViewAsType(source, R.id.login_et_pwd, "field 'mEtPwd'", EditText.class);
        // The three partner icons share goPartnerLogin and pass the clicked view, so that view is
        // the only argument that distinguishes them.
        qqView = Utils.findRequiredView(source, R.id.iv_qq, "method 'goPartnerLogin'");
        qqView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.goPartnerLogin(v);
            }
        });
        wbView = Utils.findRequiredView(source, R.id.iv_wb, "method 'goPartnerLogin'");
        wbView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.goPartnerLogin(v);
            }
        });
        wxView = Utils.findRequiredView(source, R.id.iv_wx, "method 'goPartnerLogin'");
        wxView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.goPartnerLogin(v);
            }
        });
        // Unlike the other handlers, the agreement link calls a no-argument method, so the clicked
        // view is not forwarded.
        userAgreementView = Utils.findRequiredView(source, R.id.tv_user_agreement, "method 'onClickAgreement'");
        userAgreementView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClickAgreement();
            }
        });
        // The confirm icon, the quick-registration link and the forgot-password link all route to
        // onClickListener with the clicked view; a view added to this group reaches the same
        // method.
        okView = Utils.findRequiredView(source, R.id.iv_ok, "method 'onClickListener'");
        okView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClickListener(v);
            }
        });
        quickRegView = Utils.findRequiredView(source, R.id.login_tv_quick_reg, "method 'onClickListener'");
        quickRegView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClickListener(v);
            }
        });
        forgetPwdView = Utils.findRequiredView(source, R.id.login_tv_forget_pwd, "method 'onClickListener'");
        forgetPwdView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClickListener(v);
            }
        });
    }
}
