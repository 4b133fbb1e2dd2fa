/*
 * Binds BindMobileActivity's fields to views in the given source by ID through ButterKnife
 * helpers, and routes clicks on the code-request text and on the countdown timer to the activity's
 * onClick. The superclass constructor binds the base title-activity views first. The two views
 * that get listeners are also kept in fields.
 */
package com.calnotix.astraea.authentication.view;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.calnotix.astraea.R;
import com.calnotix.astraea.common.base.BaseTitleActivity_ViewBinding;

/**
 * @description: 手机绑定
 */
public class BindMobileActivity_ViewBinding<T extends BindMobileActivity> extends BaseTitleActivity_ViewBinding<T> {
    private View tvCodeView;
    private View secView;

    public BindMobileActivity_ViewBinding(final T target, View source) {
        super(target, source);
        // Each lookup throws an exception naming the field if its ID is missing or has the wrong
        // type, so the layout must contain all six views.
        target.mEtMobile = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.reg_et_mobile, "field 'mEtMobile'", EditText.class);
        target.mEtCode = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.reg_et_verify, "field 'mEtCode'", EditText.class);
        target.mNext = butterknife.internal.Utils.findRequiredView(source, R.id.toolbar_tv_more, "field 'mNext'");
        target.mOk = butterknife.internal.Utils.findRequiredView(source, R.id.bind_iv_ok, "field 'mOk'");
        View view = butterknife.internal.Utils.findRequiredView(source, R.id.reg_tv_verify_hint, "field 'mTvCode' and method 'onClick'");
        target.mTvCode = butterknife.internal.Utils.castView(view, R.id.reg_tv_verify_hint, "field 'mTvCode'", TextView.class);
        tvCodeView = view;
        // The debouncing listener ignores a click that arrives before the previous one has been
        // handled, so rapid taps do not trigger two code requests.
        view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = butterknife.internal.Utils.findRequiredView(source, R.id.reg_tv_code_send_sec, "field 'mSec' and method 'onClick'");
        target.mSec = butterknife.internal.Utils.castView(view, R.id.reg_tv_code_send_sec, "field 'mSec'", TextView.class);
        secView = view;
        view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
    }
}
