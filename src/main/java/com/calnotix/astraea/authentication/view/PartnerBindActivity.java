/*
 * Binds a mobile number to an account that signed in through a partner platform, then merges that
 * account into the one behind the number. onCreate reads the user and login type from the intent
 * and fills the header. The code button runs checkMobileAvailable, then sendVerificationCode, then
 * startCountdown. The confirm button opens a dialog, then runs submitBind, then mergeAccount.
 * registerMode is shared state: a server code from either the code request or the login turns it
 * on, so later submits register instead of logging in.
 */
package com.calnotix.astraea.authentication.view;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.teldalin.astraealib.net.ResultSubscriber;
import com.teldalin.astraealib.util.HashUtils;
import com.teldalin.astraealib.util.ImageLoader;
import com.teldalin.astraealib.util.StringUtils;
import com.teldalin.astraealib.util.ToastUtils;
import com.facebook.drawee.view.SimpleDraweeView;
import com.calnotix.astraea.R;
import com.calnotix.astraea.a.ApiHolder;
import com.calnotix.astraea.common.base.BaseTitleActivity;
import com.calnotix.astraea.common.oss.RxUtil;
import com.calnotix.astraea.model.entity.LoginInfo;
import com.calnotix.astraea.model.entity.Messages;
import com.calnotix.astraea.model.entity.RegisterInfo;
import com.calnotix.astraea.model.entity.UserInfo;
import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;

import java.util.HashMap;
import java.util.concurrent.TimeUnit;

public class PartnerBindActivity extends BaseTitleActivity {
    @BindView(R.id.sdv_avatar)
    SimpleDraweeView mSdvAvatar;
    @BindView(R.id.tv_nickname)
    TextView mTvNickname;
    @BindView(R.id.tv_bind_mobile)
    TextView mTvBindMobile;
    @BindView(R.id.tv_bind_txt)
    TextView mTvBindTxt;
    @BindView(R.id.tv_id)
    TextView mTvId;
    @BindView(R.id.tv_type)
    TextView mTvType;
    @BindView(R.id.iv_pwd_switcher)
    ImageView mIvPwdSwitcher;
    @BindView(R.id.et_mobile)
    EditText mEtMobile;
    @BindView(R.id.et_code)
    EditText mEtCode;
    @BindView(R.id.tv_get_code)
    TextView mTvGetCode;
    @BindView(R.id.tv_code_countdown)
    TextView mTvCodeCountdown;
    @BindView(R.id.login_et_pwd)
    EditText mEtPwd;
    /**
     * Holds the confirm or success dialog currently shown; every path dismisses and nulls it
     * before showing another, so at most one is open.
     */
    Dialog dialog;
    private UserInfo userInfo;
    private int loginType;
    /**
     * True when the passed user already has a mobile; then the stored number feeds both the check
     * and the submit, and the input field is hidden.
     */
    private boolean isBound;
    private boolean pwdVisible;
    /**
     * Starts false and is set true by code 10036 from the code request or 10006 from login;
     * nothing resets it, so every later submit calls register.
     */
    private boolean registerMode;
    /**
     * Five slots, one per request kind: 0 code request, 1 countdown, 2 login or register, 3 merge,
     * 4 mobile check. Each method unsubscribes its own slot before reusing it, so a repeat tap
     * cancels the earlier request of that kind.
     */
    private Subscription[] subscriptions;
    private ProgressDialog progressDialog;
    private int countdownSeconds = 60;// 倒计时秒数

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_partner_bind);
        ButterKnife.bind(this);
        setToolbarTitle("绑定手机账号");
        setMoreVisible(false);
        Intent intent = getIntent();
        userInfo = intent.getParcelableExtra("user");
        loginType = intent.getIntExtra("login_type", -1);
        // Without both extras the screen cannot work, so it closes before subscriptions is
        // allocated; the null check in onDestroy covers that path.
        if (userInfo == null || loginType == -1) {
            finish();
            return;
        }
        subscriptions = new Subscription[5];
        showUserInfo();
    }

    @Override
    protected void onDestroy() {
        if (subscriptions != null) {
            for (Subscription subscription : subscriptions) {
                RxUtil.unsubscribe(subscription);
            }
        }
        super.onDestroy();
    }

    private void showUserInfo() {
        ImageLoader.load(mSdvAvatar, ImageLoader.getUri(userInfo.avatar));
        mTvNickname.setText(userInfo.nickname);
        // Only 1004, 1005 and 1006 get a label, the same codes QuickLoginActivity assigns for
        // platforms 0, 1 and 2; any other value leaves the type text as laid out.
        switch (loginType) {
            case 1004:
                mTvType.setText("QQ登录");
                break;
            case 1005:
                mTvType.setText("微信登录");
                break;
            case 1006:
                mTvType.setText("微博登录");
                break;
            default:
                break;
        }
        if (!TextUtils.isEmpty(userInfo.user_no)) {
            mTvId.setVisibility(View.VISIBLE);
            mTvId.setText(getString(R.string.kankan_id, userInfo.user_no));
        } else {
            mTvId.setVisibility(View.GONE);
        }

        if (TextUtils.isEmpty(userInfo.mobile)) { // 没绑定，手机可编辑
            isBound = false;
            mEtMobile.setVisibility(View.VISIBLE);
            mTvBindMobile.setVisibility(View.GONE);
            mTvBindTxt.setText(getString(R.string.partner_bind_state_unbind));
        } else {
            // The number on file is shown through StringUtils.formatMobile and is never edited
            // here.
            isBound = true;
            mTvBindTxt.setText(getString(R.string.partner_bind_state_bind));
            mEtMobile.setVisibility(View.GONE);
            mTvBindMobile.setVisibility(View.VISIBLE);
            mTvBindMobile.setText(StringUtils.formatMobile(userInfo.mobile));
        }
    }

    @OnClick({
            R.id.iv_ok,
            R.id.tv_get_code,
            R.id.tv_code_countdown,
            R.id.iv_pwd_switcher
    })
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_ok:
                // Drops any earlier confirm dialog so repeated taps do not stack dialogs.
                if (dialog != null) {
                    dialog.dismiss();
                    dialog = null;
                }
                dialog = DialogUtils.showDialog(this, getString(R.string.partner_confirm_bind_title),
                        getString(R.string.partner_confirm_bind_content), this::onBindDialogClick);
                break;
            case R.id.tv_get_code:
                // The spinner stays up through the check and the code request; each failure
                // branch, and the success branch of sendVerificationCode, hides it.
                showLoading(true, "请稍等...");
                checkMobileAvailable();
                break;
            case R.id.tv_code_countdown:
                // Resend path: restores the full 60 seconds before the same check runs; this view
                // only accepts taps after the previous countdown has completed.
                countdownSeconds = 60;
                showLoading(true, "请稍等...");
                checkMobileAvailable();
                break;
            case R.id.iv_pwd_switcher:
                pwdVisible = !pwdVisible;
                mEtPwd.setTransformationMethod(pwdVisible ? HideReturnsTransformationMethod
                        .getInstance() : PasswordTransformationMethod.getInstance());
                mIvPwdSwitcher.setImageResource(pwdVisible ? R.drawable.show_pwd : R.drawable
                        .hide_pwd);
                // Swapping the transformation method resets the cursor, so it is moved back to the
                // end of the text.
                mEtPwd.setSelection(mEtPwd.getText().length());
                break;
            default:
                break;

        }
    }

    /**
     * The parameter named dialog shadows the field, so the negative branch dismisses through
     * this.dialog; a neutral button value does nothing.
     */
    private void onBindDialogClick(DialogInterface dialog, int which) {
        if (which == DialogInterface.BUTTON_POSITIVE) {
            showLoading(true, "请稍等...");
            submitBind();
        } else if (which == DialogInterface.BUTTON_NEGATIVE) {
            this.dialog.dismiss();
            this.dialog = null;
        }
    }

    // 绑定第一步，验证手机号可用性
    private void checkMobileAvailable() {
        // Bound users are checked with their stored number, others with the trimmed input, which
        // is not tested for emptiness here.
        final String mobile = isBound ? userInfo.mobile : mEtMobile.getText().toString().trim();
        RxUtil.unsubscribe(subscriptions[4]);
        subscriptions[4] = ApiHolder.getMainApi().checkMobile(mobile).compose(RxUtil.<Messages.BOOL_OBJ>ioMainTransformer())
                .subscribe(new ResultSubscriber<Messages.BOOL_OBJ>() {
                    @Override
                    public void onResult(final Messages.BOOL_OBJ qqObj, int returnFlag) {
                        // Only a non-null data.result of true continues; a false or null result
                        // shows the server's message, and a null response shows the generic server
                        // error.
                        if (qqObj != null) {
                            if (qqObj.data != null && qqObj.data.result != null && qqObj.data
                                    .result) {
                                // The first request passes isVoice true; the retry after 10036
                                // passes false.
                                sendVerificationCode(mobile, true);
                            } else {
                                showLoading(false, "");
                                showToast(qqObj.message);
                            }
                        } else {
                            showLoading(false, "");
                            showToast(getString(R.string.server_error_msg));
                        }
                    }
                });
    }

    // 绑定第二步，提交绑定信息
    private void submitBind() {
        final String mobile = this.isBound ? this.userInfo.mobile : this.mEtMobile.getText()
                .toString().trim();
        // Each validation failure hides the spinner shown by the dialog click before returning, so
        // the user can correct the fields and confirm again.
        if (TextUtils.isEmpty(mobile)) {
            showLoading(false, "");
            showToast("请输入手机号");
            return;
        }

        final String code = this.mEtCode.getText().toString().trim();
        if (TextUtils.isEmpty(code)) {
            showLoading(false, "");
            showToast("请输入验证码");
            return;
        }

        String pwd = this.mEtPwd.getText().toString().trim();
        if (TextUtils.isEmpty(pwd)) {
            showLoading(false, "");
            showToast("密码为空");
            return;
        }
        if (!StringUtils.isValidPassword(pwd)) {
            showLoading(false, "");
            showToast("密码不合规");
            return;
        }

        final RegisterInfo info = new RegisterInfo();
        info.code = code;
        info.mobile = mobile;
        // Only the HashUtils.hash of the password leaves the device, for both register and login.
        info.pwd = HashUtils.hash(pwd);

        RxUtil.unsubscribe(subscriptions[2]);
        Observable<Messages.LOGIN_USER_OBJ> flowable;
        // Login is tried first; registration is used once a 10006 or 10036 reply has switched
        // registerMode on.
        if (registerMode) {
            flowable = ApiHolder.getLoginApi().register(info);
        } else {
            flowable = ApiHolder.getLoginApi().login(new LoginInfo(info.mobile, info.pwd));
        }
        subscriptions[2] = flowable.compose(RxUtil.<Messages.LOGIN_USER_OBJ>ioMainTransformer())
                .subscribe(new ResultSubscriber<Messages.LOGIN_USER_OBJ>() {
                    @Override
                    public void onResult(final Messages.LOGIN_USER_OBJ userObj, int returnFlag) {
                        if (userObj != null) {
                            if (userObj.code == 10006) {              // 切换为注册模式后重新提交
                                registerMode = true;
                                // The recursive call reads and validates the fields again, and
                                // with registerMode now true it takes the register branch.
                                submitBind();

                            } else if (userObj.code == 10000) { // 合并用户
                                // The user_id of the logged-in or registered account becomes the
                                // merge target for this number; the spinner stays up until the
                                // merge returns.
                                mergeAccount(info.mobile, userObj.data.user_id);

                            } else {                                  // 错误提示
                                showLoading(false, "");
                                showToast(userObj.message);
                            }
                        } else {
                            showLoading(false, "");
                            showToast(getString(R.string.network_error_msg));
                        }
                    }
                });
    }

    // 合并账号
    private void mergeAccount(final String mobile, String desUserId) {
        RxUtil.unsubscribe(subscriptions[3]);
        HashMap<String, String> map = new HashMap<>();
        map.put("mobile", mobile);
        map.put("des_user_id", desUserId);
        subscriptions[3] = ApiHolder.getMainApi().mergeUser(map).compose(RxUtil.<Messages.BOOL_OBJ>ioMainTransformer())
                .subscribe(new ResultSubscriber<Messages.BOOL_OBJ>() {
                    @Override
                    public void onResult(final Messages.BOOL_OBJ qqObj, int returnFlag) {
                        // Hidden before any branch, since every outcome below ends the bind flow.
                        showLoading(false, "");
                        if (qqObj != null) {
                            if (qqObj.data != null && qqObj.data.result != null) {
                                // Only a result of true counts as success; false or null falls
                                // through to the server's message.
                                if (qqObj.data.result) {
                                    if (dialog != null) {
                                        dialog.dismiss();
                                        dialog = null;
                                    }
                                    dialog = DialogUtils.showDialog(PartnerBindActivity.this, "提示",
                                            getString(R.string.partner_bind_success), this::onSuccessDialogClick);

                                } else {
                                    showToast(qqObj.message);
                                }
                            } else {
                                showToast(qqObj.message);
                            }
                        } else {
                            showToast(getString(R.string.network_error_msg));
                        }
                    }

                    // Any button on the success dialog closes the screen with OK, which QuickLoginActivity
                    // waits for on 106.
                    private void onSuccessDialogClick(DialogInterface dialog, int which) {
                        setResult(RESULT_OK);
                        finish();
                    }
                });
    }

    // 拉取验证码
    private void sendVerificationCode(final String phone, boolean isVoice) {
        // Cancels any earlier code request, including the one being retried after 10036.
        RxUtil.unsubscribe(subscriptions[0]);
        subscriptions[0] = ApiHolder.getLoginApi().requestAuthCode(phone, isVoice).compose(RxUtil.<Messages.LOGIN_BOOL_OBJ>ioMainTransformer())
                .subscribe(new ResultSubscriber<Messages.LOGIN_BOOL_OBJ>() {
                    @Override
                    public void onResult(Messages.LOGIN_BOOL_OBJ data, int returnFlag) {
                        if (data != null) {
                            if (data.code == 10036) { // 切换为注册模式，重新拉取校验码
                                registerMode = true;
                                sendVerificationCode(phone, false);
                            } else if (data.code == 10000) {
                                showLoading(false, "");
                                showToast("发送成功,请等待接收");
                                mTvGetCode.setVisibility(View.GONE);
                                mTvCodeCountdown.setVisibility(View.VISIBLE);
                                // Clears the countdown background while counting; onCompleted puts
                                // the resend drawable back.
                                mTvCodeCountdown.setBackgroundDrawable(null);
                                startCountdown();
                            } else {
                                showLoading(false, "发送失败");
                                showToast(data.message);
                            }
                        } else {
                            showLoading(false, "");
                            showToast(getString(R.string.network_error_msg));
                        }
                    }
                });
    }

    // 校验码倒计时
    public void startCountdown() {
        RxUtil.unsubscribe(subscriptions[1]);
        // With countdownSeconds at 60, interval emits 0, 1, … at one-second steps, starting at
        // once. getRemainingSeconds maps these to 60 down to 0, and take(61) stops after the 0, so
        // onCompleted runs about 60 seconds later.
        subscriptions[1] = Observable.interval(0L, 1L, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .map(this::getRemainingSeconds)
                .take(countdownSeconds + 1)
                .subscribe(new Subscriber<Integer>() {
                    @Override
                    public void onNext(Integer second) {
                        mTvCodeCountdown.setText(String.valueOf(second));
                        // Disabled on every tick, so the resend tap is only accepted after
                        // onCompleted enables it.
                        mTvCodeCountdown.setClickable(false);
                    }

                    // An error leaves the text and clickability as the last tick set them.
                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onCompleted() {
                        mTvCodeCountdown.setText("");
                        mTvCodeCountdown.setClickable(true);
                        mTvCodeCountdown.setBackgroundResource(R.drawable.code_resend);
                    }
                });
    }

    /**
     * mills holds the tick count from interval; tick 15 with 60 seconds yields 45.
     */
    private Integer getRemainingSeconds(Long mills) {
        return countdownSeconds - mills.intValue();
    }

    /**
     * Always drops the current progress dialog first, so false hides it and true replaces it with
     * a new indeterminate, cancelable one.
     */
    public void showLoading(boolean show, String content) {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        if (show) {
            this.progressDialog = ProgressDialog.show(this, "", content, true, true);
        }
    }

    public void showToast(String toast) {
        ToastUtils.show(this, toast, 0);
    }
}
