/*
 * Binds the nickname field and the title string for ChangeNicknameActivity. It wires two views,
 * the toolbar action and the OK button, to onClickFinish. Each required lookup throws when its
 * view is missing, and DebouncingOnClickListener drops a second click that arrives right after a
 * handled one.
 */
package com.calnotix.astraea.usercenter.views;

import android.view.View;
import android.widget.EditText;

import com.calnotix.astraea.R;
import com.calnotix.astraea.common.base.BaseTitleActivity_ViewBinding;

public class ChangeNicknameActivity_ViewBinding<T extends ChangeNicknameActivity> extends BaseTitleActivity_ViewBinding<T> {
    private View okView;
    private View moreView;

    public ChangeNicknameActivity_ViewBinding(final T target, View view) {
        super(target, view);
        target.mEtNickname = butterknife.internal.Utils.findRequiredViewAsType(view, R.id.profile_et_nickname, "field 'mEtNickname'", EditText.class);
        moreView = butterknife.internal.Utils.findRequiredView(view, R.id.toolbar_tv_more, "method 'onClickFinish'");
        this.moreView.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onClickFinish();
            }
        });
        okView = butterknife.internal.Utils.findRequiredView(view, R.id.profile_ok, "method 'onClickFinish'");
        this.okView.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onClickFinish();
            }
        });
        // mTitle is loaded here at bind time, so it is ready when onCreate passes it to the
        // presenter right after ButterKnife.bind.
        target.mTitle = view.getResources().getString(R.string.change_nickname);
    }
}
