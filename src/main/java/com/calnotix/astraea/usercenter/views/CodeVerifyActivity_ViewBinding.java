/*
 * Binds the code field and the OK button of CodeVerifyActivity and fills its title string from
 * resources. The OK button gets a debouncing listener that calls onClickOk.
 */
package com.calnotix.astraea.usercenter.views;

import android.content.res.Resources;
import android.view.View;
import android.widget.EditText;

import com.calnotix.astraea.R;
import com.calnotix.astraea.common.base.BaseTitleActivity_ViewBinding;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class CodeVerifyActivity_ViewBinding<T extends CodeVerifyActivity> extends BaseTitleActivity_ViewBinding<T> {
    public CodeVerifyActivity_ViewBinding(final T target, View source) {
        super(target, source);

        target.mEtVerifyCode = Utils.findRequiredViewAsType(source, R.id.verify_et_nickname, "field 'mEtVerifyCode'", EditText.class);
        View view;

        view = Utils.findRequiredView(source, R.id.verify_ok, "method 'onClickOk'");
        okButtonView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClickOk();
            }
        });

        // The title comes from the bound view's resources rather than from a view lookup. Because
        // it is set here, it is ready before onCreate passes it to setToolbarTitle.
        Resources res = source.getResources();
        target.mTitle = res.getString(R.string.verify);
    }

    private View okButtonView;
}
