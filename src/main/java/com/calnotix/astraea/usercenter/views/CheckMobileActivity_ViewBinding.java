/*
 * Wires CheckMobileActivity's fields to the views of its layout and routes taps on the send hint
 * and the countdown label to the activity's onClick. Every lookup is required, so a layout missing
 * one of these ids fails when binding runs, not later with a null field.
 */
package com.calnotix.astraea.usercenter.views;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.calnotix.astraea.R;
import com.calnotix.astraea.common.base.BaseTitleActivity_ViewBinding;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class CheckMobileActivity_ViewBinding<T extends CheckMobileActivity> extends BaseTitleActivity_ViewBinding<T> {
    public CheckMobileActivity_ViewBinding(final T target, View source) {
        super(target, source);

        target.mMobile = Utils.findRequiredViewAsType(source, R.id.mobile, "field 'mMobile'", TextView.class);
        target.mEtCode = Utils.findRequiredViewAsType(source, R.id.reg_et_verify, "field 'mEtCode'", EditText.class);
        target.mNext = Utils.findRequiredView(source, R.id.toolbar_tv_more, "field 'mNext'");
        target.mOk = Utils.findRequiredViewAsType(source, R.id.bind_iv_ok, "field 'mOk'", TextView.class);
        View view;
        // The hint view is looked up once and serves both as mTvCode and as a click target.
        view = Utils.findRequiredView(source, R.id.reg_tv_verify_hint, "field 'mTvCode' and method 'onClick'");
        target.mTvCode = Utils.castView(view, R.id.reg_tv_verify_hint, "field 'mTvCode'", TextView.class);
        codeHintView = view;
        // DebouncingOnClickListener filters rapid repeat taps before calling onClick.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.reg_tv_code_send_sec, "field 'mSec' and method 'onClick'");
        target.mSec = Utils.castView(view, R.id.reg_tv_code_send_sec, "field 'mSec'", TextView.class);
        secondButtonView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });

    }

    /**
     * Hold the two views that received click listeners.
     */
    private View codeHintView;
    private View secondButtonView;
}
