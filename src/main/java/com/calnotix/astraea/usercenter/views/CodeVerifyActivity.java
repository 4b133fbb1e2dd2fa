/*
 * Screen where a user enters an authentication code. Tapping OK sends the code and the stored
 * mobile number to the authUser API. A true result sets the user's role to 1, saves the user and
 * returns RESULT_OK; any other outcome shows a toast and keeps the screen open. A spinner dialog
 * covers the request from send to reply.
 */
package com.calnotix.astraea.usercenter.views;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.Toast;

import butterknife.BindString;
import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.teldalin.astraealib.util.ToastUtils;
import com.teldalin.astraealib.net.ResultSubscriber;
import com.calnotix.astraea.R;
import com.calnotix.astraea.a.ApiHolder;
import com.calnotix.astraea.common.UserManager;
import com.calnotix.astraea.common.base.BaseTitleActivity;
import com.calnotix.astraea.common.oss.RxUtil;
import com.calnotix.astraea.model.entity.Messages;

import rx.Subscription;

import java.util.HashMap;

/**
 * 认证码输入页面
 */
public class CodeVerifyActivity extends BaseTitleActivity {
    @BindString(R.string.verify)
    String mTitle;
    @BindView(R.id.verify_et_nickname)
    EditText mEtVerifyCode;
    /**
     * The pending authUser request, cancelled before a new one is sent.
     */
    private Subscription requestSubscription;
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_code_verify);
        ButterKnife.bind(this);

        setToolbarTitle(mTitle);
        setMoreVisible(false);
    }

    @OnClick(R.id.verify_ok)
    public void onClickOk() {
        String code = mEtVerifyCode.getText().toString().trim();
        // After trimming, an empty or whitespace-only entry is rejected locally and no request is
        // made.
        if (TextUtils.isEmpty(code)) {
            ToastUtils.show(this,"请输入认证码",Toast.LENGTH_LONG);
        } else {
            showProgress(true);
            // Drops any earlier request still in flight, so only the latest reply can close the
            // screen.
            RxUtil.unsubscribe(requestSubscription);
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("invite_code", code);
            params.put("mobile", UserManager.getUser().mobile);
            // RxUtil's ioMainTransformer is applied before subscribing, and the progress dialog is
            // hidden inside onResult.
            requestSubscription = ApiHolder.getMainApi().authUser(params)
                    .compose(RxUtil.<Messages.BOOL_OBJ>ioMainTransformer())
                    .subscribe(new ResultSubscriber<Messages.BOOL_OBJ>() {
                        @Override
                        public void onResult(Messages.BOOL_OBJ result, int retcode) {
                            showProgress(false);
                            // Success needs every level to be present and data.result to be true;
                            // a Boolean false or null there counts as a wrong code.
                            if (result != null && result.data != null && result.data.result != null && result.data.result) {
                                ToastUtils.show(CodeVerifyActivity.this, getString(R.string.verify_success), Toast.LENGTH_SHORT);
                                // setRole_id is chained inside saveUser, so the saved user is the
                                // current one with role_id set to 1.
                                UserManager.saveUser(UserManager.getUser().setRole_id(1));
                                setResult(RESULT_OK);
                                finish();
                            } else if (result != null) {
                                ToastUtils.show(CodeVerifyActivity.this, getString(R.string.verify_code_error), Toast.LENGTH_SHORT);
                            } else {
                                // A null result is reported as a server error rather than a wrong
                                // code.
                                ToastUtils.show(CodeVerifyActivity.this, getString(R.string.verify_code_server_error), Toast.LENGTH_SHORT);
                            }
                        }
                    });
        }
    }

    public void showProgress(boolean isShow) {
        // A true argument shows a new spinner; a false argument dismisses it and clears the field,
        // and does nothing when no dialog is showing.
        if (isShow) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setMessage("正在认证...");
            progressDialog.setOwnerActivity(this);
            progressDialog.show();
        } else if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }
}
