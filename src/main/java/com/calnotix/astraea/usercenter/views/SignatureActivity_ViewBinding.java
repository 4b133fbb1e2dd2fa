/*
 * Binds SignatureActivity: the constructor sets the required editor and counter views on the
 * target, then sends submit taps to target.onClick through a debouncing listener, so quick repeat
 * taps submit only once.
 */
package com.calnotix.astraea.usercenter.views;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.calnotix.astraea.R;
import com.calnotix.astraea.common.base.BaseTitleActivity_ViewBinding;

public class SignatureActivity_ViewBinding<T extends SignatureActivity> extends BaseTitleActivity_ViewBinding<T> {
    private View viewSubmit;

    public SignatureActivity_ViewBinding(final T target, View source) {
        super(target, source);

        // findRequiredViewAsType throws if the id is missing or the view has another type, and the
        // quoted text names the field that needed it.
        target.mEditText = Utils.findRequiredViewAsType(source, R.id.et, "field 'mEditText'", EditText.class);
        target.mTvLimit = Utils.findRequiredViewAsType(source, R.id.tv_limit, "field 'mTvLimit'", TextView.class);
        View view;
        view = Utils.findRequiredView(source, R.id.tv_submit, "method 'onClick'");
        viewSubmit = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
    }
}
