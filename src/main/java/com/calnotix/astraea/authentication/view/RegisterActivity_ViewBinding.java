/*
 * Binds the registration layout's views into RegisterActivity's fields and routes clicks on the
 * code hint and the countdown view to its onClick through DebouncingOnClickListener. Each required
 * lookup throws IllegalStateException when its id is missing.
 */
package com.calnotix.astraea.authentication.view;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.calnotix.astraea.R;
import com.calnotix.astraea.common.base.BaseTitleActivity_ViewBinding;

public class RegisterActivity_ViewBinding<T extends RegisterActivity> extends BaseTitleActivity_ViewBinding<T> {

    private View codeVerifyView;
    private View secView;

    public RegisterActivity_ViewBinding(final T target, View source) {
        super(target, source);
        target.mEtMobile = Utils.findRequiredViewAsType(source, R.id.reg_et_mobile, "field 'mEtMobile'", EditText.class);
        target.mEtCode = Utils.findRequiredViewAsType(source, R.id.reg_et_verify, "field 'mEtCode'", EditText.class);
        target.mEtPwd = Utils.findRequiredViewAsType(source, R.id.reg_et_pwd, "field 'mEtPwd'", EditText.class);
        // mNext and mOk get no click listener here; RegisterActivity subscribes to their clicks
        // with RxView instead.
        target.mNext = Utils.findRequiredView(source, R.id.toolbar_tv_more, "field 'mNext'");
        target.mOk = Utils.findRequiredView(source, R.id.iv_ok, "field 'mOk'");
        // One lookup serves both the field and the click handler; castView then checks that the
        // view is a TextView before assigning it.
        View codeHintView = Utils.findRequiredView(source, R.id.reg_tv_verify_hint, "field 'mTvCode' and method 'onClick'");
        target.mTvCode = Utils.castView(codeHintView, R.id.reg_tv_verify_hint, "field 'mTvCode'", TextView.class);
        codeVerifyView = codeHintView;
        codeVerifyView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        View secTextView = Utils.findRequiredView(source, R.id.reg_tv_code_send_sec, "field 'mSec' and method 'onClick'");
        target.mSec = Utils.castView(secTextView, R.id.reg_tv_code_send_sec, "field 'mSec'", TextView.class);
        secView = secTextView;
        // RegisterActivity replaces this listener on mSec when a countdown completes, so later
        // resend taps skip debouncing.
        secView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
    }
}
