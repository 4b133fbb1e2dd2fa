/*
 * Connects PhoneLoginActivity's layout to its fields and click methods. The base class binding
 * runs first, then the two text fields and the delete view are looked up and stored on the target.
 * Four views get click listeners that call the matching target methods, and those views are kept
 * in fields.
 */
package com.calnotix.astraea.authentication.view;

import android.view.View;
import android.widget.EditText;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.calnotix.astraea.R;
import com.calnotix.astraea.common.base.BaseTitleActivity_ViewBinding;

public class PhoneLoginActivity_ViewBinding<T extends PhoneLoginActivity> extends BaseTitleActivity_ViewBinding<T> {

    private View deleteView;
    private View loginView;
    private View quickRegView;
    private View forgetPwdView;

    public PhoneLoginActivity_ViewBinding(final T target, View source) {
        super(target, source);
        // findRequiredViewAsType fails with the given description if the id is missing from the
        // layout or is not an EditText.
        target.mEtMobile = Utils.findRequiredViewAsType(source, R.id.login_et_mobile, "field 'mEtMobile'", EditText.class);
        target.mEtPwd = Utils.findRequiredViewAsType(source, R.id.login_et_pwd, "field 'mEtPwd'", EditText.class);
        // The chained assignment stores one view both in the target's mDelete field and in
        // deleteView.
        deleteView = target.mDelete = Utils.findRequiredView(source, R.id.login_delete, "field 'mDelete' and method 'onClickDelete'");
        // The debouncing listener drops a second click that arrives before the first one has
        // finished being handled, so a double tap fires only once.
        deleteView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClickDelete(p0);
            }
        });
        loginView = Utils.findRequiredView(source, R.id.login_iv_ok, "method 'onClickLogin'");
        loginView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClickLogin(p0);
            }
        });
        quickRegView = Utils.findRequiredView(source, R.id.login_tv_quick_reg, "method 'onClickQuickReg'");
        quickRegView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClickQuickReg(p0);
            }
        });
        forgetPwdView = Utils.findRequiredView(source, R.id.login_tv_forget_pwd, "method 'onClickForgetPwd'");
        forgetPwdView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClickForgetPwd(p0);
            }
        });
    }
}
