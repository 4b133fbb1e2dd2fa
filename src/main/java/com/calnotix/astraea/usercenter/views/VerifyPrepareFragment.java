/*
 * First page of the verification wizard: it shows the current user's avatar and nickname and a
 * button that starts the steps. A tap checks that the user has a mobile number. Without one it
 * shows a toast and opens BindMobileActivity; with one it posts ItemEvent(1) on the bus, which
 * VerifyActivity turns into a move to step one.
 */
package com.calnotix.astraea.usercenter.views;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;

import com.teldalin.astraealib.util.BusProvider;
import com.teldalin.astraealib.util.ImageLoader;
import com.teldalin.astraealib.util.ToastUtils;
import com.facebook.drawee.view.SimpleDraweeView;
import com.calnotix.astraea.R;
import com.calnotix.astraea.authentication.view.BindMobileActivity;
import com.calnotix.astraea.common.UserManager;
import com.calnotix.astraea.common.event.ItemEvent;
import com.calnotix.astraea.common.base.BaseFragment;

import java.util.concurrent.TimeUnit;

public class VerifyPrepareFragment extends BaseFragment {

    @BindView(R.id.sdv_avatar)
    SimpleDraweeView mSdvAvatar;
    @BindView(R.id.btn_verify)
    Button mBtnVerify;
    @BindView(R.id.tv_nickname)
    TextView mTvNickname;

    public static VerifyPrepareFragment newInstance() {
        return new VerifyPrepareFragment();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_prepare_verify;
    }

    @Override
    public void initView() {

    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Read from UserManager whenever the view is created, so a recreated view shows current
        // values.
        ImageLoader.load(mSdvAvatar, UserManager.getUser().avatar);
        mTvNickname.setText(UserManager.getUser().nickname);

        // throttleFirst passes the first tap and drops any others within one second, so repeated
        // taps don't post duplicate events; errors are only printed.
        com.jakewharton.rxbinding.view.RxView.clicks(mBtnVerify)
                .throttleFirst(1, TimeUnit.SECONDS)
                .subscribe(this::onVerifyClick, Throwable::printStackTrace);
    }

    final void onVerifyClick(Void aVoid) {
        // Only an empty or null mobile stops here. BindMobileActivity is started without a result,
        // so the user taps again after binding.
        if (TextUtils.isEmpty(UserManager.getUser().mobile)) {
            ToastUtils.show(getContext(), "请先绑定手机号", Toast.LENGTH_SHORT);
            startActivity(new Intent(getContext(), BindMobileActivity.class));
        } else {
            // Type 1 is the step index VerifyActivity switches to.
            ItemEvent itemEvent = new ItemEvent(1);
            BusProvider.getInstance().post(itemEvent);
        }
    }
}
