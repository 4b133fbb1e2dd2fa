/*
 * Connects PartnerBindActivity to its layout. The constructor looks up each required view by id
 * from the source view, casts it, and stores it in the matching field of the target. It also
 * attaches click listeners that all forward to the target's single onClick. The four clickable
 * views are also kept in this object's own fields, apart from the target's.
 */
package com.calnotix.astraea.authentication.view;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.facebook.drawee.view.SimpleDraweeView;
import com.calnotix.astraea.R;
import com.calnotix.astraea.common.base.BaseTitleActivity_ViewBinding;

public class PartnerBindActivity_ViewBinding<T extends PartnerBindActivity> extends
        BaseTitleActivity_ViewBinding<T> {
    /**
     * The clickable views, kept here as well as on the target so this binding holds its own
     * references to the views it attached listeners to.
     */
    private View pwdSwitcherView;
    private View getCodeView;
    private View codeCountdownView;
    private View okView;

    public PartnerBindActivity_ViewBinding(final T target, View source) {
        super(target, source);

        // Each lookup fails with the given description if the id is absent from the layout or the
        // view has another type.
        target.mSdvAvatar = Utils.findRequiredViewAsType(source, R.id.sdv_avatar, "field 'mSdvAvatar'", SimpleDraweeView.class);
        target.mTvNickname = Utils.findRequiredViewAsType(source, R.id.tv_nickname, "field 'mTvNickname'", TextView.class);
        target.mTvBindMobile = Utils.findRequiredViewAsType(source, R.id.tv_bind_mobile, "field 'mTvBindMobile'", TextView.class);
        target.mTvBindTxt = Utils.findRequiredViewAsType(source, R.id.tv_bind_txt, "field 'mTvBindTxt'", TextView.class);
        target.mTvId = Utils.findRequiredViewAsType(source, R.id.tv_id, "field 'mTvId'", TextView.class);
        target.mTvType = Utils.findRequiredViewAsType(source, R.id.tv_type, "field 'mTvType'", TextView.class);

        // One lookup serves both the field and the click handler, which is why the description
        // names both.
        View pwdSwitcher = Utils.findRequiredView(source, R.id.iv_pwd_switcher, "field 'mIvPwdSwitcher' and method 'onClick'");
        target.mIvPwdSwitcher = Utils.castView(pwdSwitcher, R.id.iv_pwd_switcher, "field 'mIvPwdSwitcher'", ImageView.class);
        pwdSwitcherView = pwdSwitcher;
        // ButterKnife's debouncing listener collapses rapid repeat taps into one call to
        // target.onClick.
        pwdSwitcherView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });

        target.mEtMobile = Utils.findRequiredViewAsType(source, R.id.et_mobile, "field 'mEtMobile'", EditText.class);
        target.mEtCode = Utils.findRequiredViewAsType(source, R.id.et_code, "field 'mEtCode'", EditText.class);

        View getCode = Utils.findRequiredView(source, R.id.tv_get_code, "field 'mTvGetCode' and method 'onClick'");
        target.mTvGetCode = Utils.castView(getCode, R.id.tv_get_code, "field 'mTvGetCode'", TextView.class);
        getCodeView = getCode;
        getCodeView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });

        View codeCountdown = Utils.findRequiredView(source, R.id.tv_code_countdown, "field 'mTvCodeCountdown' and method 'onClick'");
        target.mTvCodeCountdown = Utils.castView(codeCountdown, R.id.tv_code_countdown, "field 'mTvCodeCountdown'",
                TextView.class);
        codeCountdownView = codeCountdown;
        codeCountdownView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });

        target.mEtPwd = Utils.findRequiredViewAsType(source, R.id.login_et_pwd, "field 'mEtPwd'", EditText.class);

        // iv_ok gets a listener but no field on the target; onClick tells it apart by view id.
        okView = Utils.findRequiredView(source, R.id.iv_ok, "method 'onClick'");
        okView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
    }

}
