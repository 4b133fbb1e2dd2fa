/*
 * Fills VerifyPrepareFragment's three view fields from the inflated view and clears them on
 * unbind. The target is kept so unbind can null those fields. After the first unbind the target is
 * null, and a second call throws IllegalStateException.
 */
package com.calnotix.astraea.usercenter.views;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;

import butterknife.internal.Utils;

import com.facebook.drawee.view.SimpleDraweeView;
import com.calnotix.astraea.R;

public class VerifyPrepareFragment_ViewBinding<T extends VerifyPrepareFragment> implements Unbinder {
    protected T target;

    public VerifyPrepareFragment_ViewBinding(T target, View source) {
        this.target = target;

        // Each lookup throws if the id is absent or belongs to another view type.
        target.mSdvAvatar = Utils.findRequiredViewAsType(source, R.id.sdv_avatar, "field 'mSdvAvatar'", SimpleDraweeView.class);
        target.mBtnVerify = Utils.findRequiredViewAsType(source, R.id.btn_verify, "field 'mBtnVerify'", Button.class);
        target.mTvNickname = Utils.findRequiredViewAsType(source, R.id.tv_nickname, "field 'mTvNickname'", TextView.class);
    }

    @Override
    public void unbind() {
        T target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        // Nulling the fields stops the fragment from holding the views after its view is torn
        // down.
        target.mSdvAvatar = null;
        target.mBtnVerify = null;
        target.mTvNickname = null;

        this.target = null;
    }
}
