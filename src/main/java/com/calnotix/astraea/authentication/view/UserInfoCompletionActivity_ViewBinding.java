/*
 * Binds the profile-completion layout into UserInfoCompletionActivity: the avatar, nickname, two
 * gender views and the toolbar action. Each click goes through a DebouncingOnClickListener to the
 * matching handler, and each required lookup throws IllegalStateException if its id is absent.
 */
package com.calnotix.astraea.authentication.view;

import android.view.View;
import android.widget.EditText;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.facebook.drawee.view.SimpleDraweeView;
import com.calnotix.astraea.R;
import com.calnotix.astraea.common.base.BaseTitleActivity_ViewBinding;

public class UserInfoCompletionActivity_ViewBinding<T extends UserInfoCompletionActivity> extends BaseTitleActivity_ViewBinding<T> {

    private View avatarView;
    private View maleView;
    private View femaleView;
    private View finishView;

    public UserInfoCompletionActivity_ViewBinding(final T target, View source) {
        super(target, source);
        // One lookup feeds both the mAvatar field, after castView checks it is a SimpleDraweeView,
        // and the avatar click handler.
        View avatarAreaView = Utils.findRequiredView(source, R.id.complete_sdv_avatar, "field 'mAvatar' and method 'onClickAvatar'");
        target.mAvatar = Utils.castView(avatarAreaView, R.id.complete_sdv_avatar, "field 'mAvatar'", SimpleDraweeView.class);
        avatarView = avatarAreaView;
        avatarView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClickAvatar();
            }
        });
        target.mEtNickname = Utils.findRequiredViewAsType(source, R.id.complete_et_nickname, "field 'mEtNickname'", EditText.class);
        // The chained assignment stores the same view on the target and here. onClickGender
        // compares against target.mTvMale, so this field must be set for the choice to resolve to
        // 1 or 2.
        maleView = target.mTvMale = Utils.findRequiredView(source, R.id.complete_tv_male, "field 'mTvMale' and method 'onClickGender'");
        maleView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClickGender(v);
            }
        });
        // The callOnClick calls in onCreate also run this listener, so a prefilled gender goes
        // through onClickGender like a tap.
        femaleView = target.mTvFemale = Utils.findRequiredView(source, R.id.complete_tv_female, "field 'mTvFemale' and method 'onClickGender'");
        femaleView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClickGender(v);
            }
        });
        // Only the click is bound for the toolbar action; no field for it is set on the target.
        finishView = Utils.findRequiredView(source, R.id.toolbar_tv_more, "method 'onClickFinish'");
        finishView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClickFinish(v);
            }
        });
    }
}
