/*
 * Signs the user in through one of three partner platforms and hands the result to
 * PartnerBindActivity. A tap picks a platform index and launches SocialLogin. onAuthResult turns
 * the returned profile into a PartnerLoginInfo and logs in with the server. On success it stores
 * the user, fetches the full user info and opens the bind screen with request code 106. Both
 * server requests go into one CompositeSubscription that onDestroy cancels.
 */
package com.calnotix.astraea.authentication.view;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.teldalin.astraealib.net.ResultSubscriber;
import com.teldalin.astraealib.util.ToastUtils;
import com.calnotix.astraea.R;
import com.calnotix.astraea.a.ApiHolder;
import com.calnotix.astraea.common.UserManager;
import com.calnotix.astraea.common.base.BaseTitleActivity;
import com.calnotix.astraea.common.oss.RxUtil;
import com.calnotix.astraea.model.entity.Messages;
import com.calnotix.astraea.model.entity.PartnerLoginInfo;
import com.calnotix.astraea.social.bean.SLoginInfo;
import com.teldalin.athena.social.SocialLogin;
import rx.Subscription;
import rx.subscriptions.CompositeSubscription;

public class QuickLoginActivity extends BaseTitleActivity {

    /**
     * Collects the partner login and user-info requests so onDestroy can cancel whichever are
     * still running.
     */
    private CompositeSubscription subscription;
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quick_login);
        ButterKnife.bind(this);
        setToolbarTitle("第三方登录");
        setMoreVisible(false);
        subscription = new CompositeSubscription();
    }

    @OnClick({
            R.id.partner_wx,
            R.id.partner_qq,
            R.id.partner_wb,
    })
    public void onClick(View v) {
        // Index 1 for partner_wx, 0 for partner_qq and 2 for partner_wb, so the order of the cases
        // differs from the index order.
        switch (v.getId()) {
            case R.id.partner_wx:
                startThirdPartyLogin(1);
                break;
            case R.id.partner_qq:
                startThirdPartyLogin(0);
                break;
            case R.id.partner_wb:
                startThirdPartyLogin(2);
                break;
            default:
                break;

        }
    }

    /**
     * The platform index must match SocialLogin.platformCodes and the userType switch below: 0
     * for partner_qq, 1 for partner_wx, 2 for partner_wb.
     */
    private void startThirdPartyLogin(int platform) {
        showLoading(true, "正在授权登录，请稍候...");
        // The lambda captures platform so the result handler knows which mapping to apply.
        SocialLogin.launch(this, platform, (entity, returnFlag) -> onAuthResult(platform, entity, returnFlag));
    }

    /**
     * Any entity that is not an SLoginInfo is treated as a failed or abandoned authorization.
     */
    final void onAuthResult(final int platform, Object entity, int returnFlag) {
        if (entity instanceof SLoginInfo) {
            final SLoginInfo loginInfo = (SLoginInfo) entity;
            PartnerLoginInfo partnerLoginInfo = new PartnerLoginInfo();
            { // 接收到的第三方用户信息
                partnerLoginInfo.accessToken = loginInfo.access_token;
                partnerLoginInfo.expireTime = loginInfo.expires_in;
                partnerLoginInfo.openId = loginInfo.openid;
                partnerLoginInfo.partnerUId = loginInfo.openid;
                partnerLoginInfo.portrait = loginInfo.avatar;
                // Gender 1 maps to "M" and 2 to "F"; any other value leaves sex unset.
                if (loginInfo.gender == 1) {
                    partnerLoginInfo.sex = "M";
                } else if (loginInfo.gender == 2) {
                    partnerLoginInfo.sex = "F";
                }
                partnerLoginInfo.nickName = loginInfo.nickname;
                // An index outside platformCodes would throw here, so the indexes sent by onClick
                // must stay within it.
                partnerLoginInfo.partnerTypeId = SocialLogin.platformCodes[platform];

            }
            // The openid doubles as partnerUId in the request above; the spinner from
            // startThirdPartyLogin stays up until a final branch below hides it.
            Subscription disposable = ApiHolder.getLoginApi().partnerLogin(partnerLoginInfo).compose(RxUtil.<Messages.LOGIN_USER_OBJ>ioMainTransformer())
                    .subscribe(new ResultSubscriber<Messages.LOGIN_USER_OBJ>() {
                        @Override
                        public void onResult(final Messages.LOGIN_USER_OBJ obj, int returnFlag) {
                            if (obj != null) {
                                if (obj.data != null) {  // 成功获取登录信息
                                    // Sets the login type that PartnerBindActivity labels: 1004
                                    // for index 0, 1005 for 1 and 1006 for 2.
                                    switch (platform) {
                                        case 0:
                                            obj.data.userType = 1004;
                                            break;
                                        case 1:
                                            obj.data.userType = 1005;
                                            break;
                                        case 2:
                                            obj.data.userType = 1006;
                                            break;
                                        default:
                                            break;
                                    }
                                    obj.data.nickname = loginInfo.nickname;
                                    obj.data.avatar = loginInfo.avatar;
                                    obj.data.gender = loginInfo.gender;
                                    // The server's user is stored with the partner profile's
                                    // nickname, avatar and gender, before the user-info call that
                                    // follows.
                                    UserManager.setUser(obj.data, false);

                                    Subscription disposable = ApiHolder.getMainApi().getUserInfo().compose(
                                            RxUtil.<Messages.USER_OBJ>ioMainTransformer())
                                            .subscribe(new ResultSubscriber<Messages.USER_OBJ>() {
                                                @Override
                                                public void onResult(
                                                        final Messages.USER_OBJ qqObj,
                                                        int returnFlag) {
                                                    showLoading(false, "");
                                                    if (qqObj != null) {
                                                        if (qqObj.data != null && qqObj.data
                                                                .result != null) {
                                                            Intent intent = new Intent(
                                                                    getApplicationContext(),
                                                                    PartnerBindActivity.class);
                                                            intent.putExtra("user", qqObj.data
                                                                    .result);
                                                            intent.putExtra("login_type", obj.data
                                                                    .userType);
                                                            // Request code 106 is checked in onActivityResult,
                                                            // which finishes this screen when binding succeeds.
                                                            startActivityForResult(intent, 106);
                                                        } else {
                                                            showToast(qqObj.message);
                                                        }
                                                    } else {
                                                        showToast("登录失败，网络异常");
                                                    }
                                                }
                                            });
                                    // The nested request joins the same CompositeSubscription as
                                    // the outer one.
                                    subscription.add(disposable);
                                } else {
                                    showLoading(false, "");
                                    showToast(obj.message);
                                }
                            } else {                                  // 获取不到服务端数据
                                showLoading(false, "");
                                showToast(getString(R.string.server_error_msg));
                            }
                        }
                    });
            subscription.add(disposable);
        } else {
            showLoading(false, "");
            // A returnFlag of 0 closes the spinner without a toast; any other value shows the
            // authorization failure toast.
            if (returnFlag != 0) {
                showToast("授权失败");
            }
        }
    }

    public void showLoading(boolean show, String content) {
        // A dialog that is no longer showing is not dismissed and its reference is kept until a
        // new one replaces it.
        if (progressDialog != null && progressDialog.isShowing()) {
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

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes the bind screen's success up, so whoever opened this screen also receives
        // RESULT_OK.
        if (resultCode == RESULT_OK &&
                requestCode == 106) {
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Hides the spinner and cancels both requests, so no callback runs against the destroyed
        // screen.
        showLoading(false, "");
        subscription.unsubscribe();
    }
}
