package com.teldalin.athena.social;

import android.app.Activity;
import android.content.Intent;

import com.teldalin.astraealib.util.ToastUtils;
import com.teldalin.athena.social.handler.LoginHandler;
import com.teldalin.athena.social.handler.QqLoginHandler;
import com.teldalin.athena.social.handler.WxLoginHandler;
import com.teldalin.athena.social.ui.SocialActivity;

public abstract class SocialLogin {
    public static Class<? extends Activity> loginActivity;
    public static String qqAppId;
    public static String wbAppKey;
    public static String wbApiBaseUrl;
    public static String wbRedirectUri;
    public static String wbScope;
    public static String wxAppId;
    public static String wxAppSecret;
    public static String wxApiBaseUrl;
    public static final String[] platformCodeMap;
    public static final String[] platformCodes;
    
    static 
    {
        SocialLogin.loginActivity = SocialActivity.class;
        SocialLogin.qqAppId = "";
        SocialLogin.wxAppId = "";
        SocialLogin.wxAppSecret = "";
        SocialLogin.wxApiBaseUrl = "";
        SocialLogin.wbAppKey = "";
        SocialLogin.wbApiBaseUrl = "";
        SocialLogin.wbRedirectUri = "";
        SocialLogin.wbScope = "";
        platformCodes = new String[] { "01", "02", "03" };
        // Each code appears twice in order, so entry i equals platformCodes[i / 2]; index 3 gives
        // "02".
        platformCodeMap = new String[] { "01", "01", "02", "02", "03", "03" };
    }
    
    /**
     * Only types 0, 1 and 2 go ahead; any other value returns without calling the callback.
     */
    public static void launch(final Activity activity, final int type, final SocialCallback callback) {
        if (type >= 0 && type < 3) {
            switch (type) {
                case 0: {
                    // When the client app is missing, a toast is shown and the callback gets code 0
                    // (no result, no further message), so the caller can hide its progress.
                    if (!QqLoginHandler.isQqInstalled(activity)) {
                        ToastUtils.show(activity, "\u767b\u5f55\u5931\u8d25,\u672a\u5b89\u88c5QQ\u5ba2\u6237\u7aef", 1);
                        callback.onResult(null, 0);
                        return;
                    }
                    break;
                }
                case 1: {
                    if (!WxLoginHandler.isWxInstalled(activity)) {
                        ToastUtils.show(activity, "\u767b\u5f55\u5931\u8d25,\u672a\u5b89\u88c5\u5fae\u4fe1\u5ba2\u6237\u7aef", 1);
                        callback.onResult(null, 0);
                        return;
                    }
                    break;
                }
                case 2: {
                    break;
                }
                default: {
                    return;
                }
            }
            // The request must be stored before the activity starts, because a handler built with
            // no pending request finishes its activity at once.
            LoginHandler.startRequest(type, callback);
            activity.overridePendingTransition(0, 0);
            activity.startActivity(new Intent(activity, SocialLogin.loginActivity));
        }
    }

    /**
     * Shares params to 0 QQ, 1 WeChat or 2 Weibo through the same activity and handlers as launch:
     * a request with share params shares. The callback gets 0 once the platform took the share,
     * -1001 on failure (also at once when the client app is missing) and -1002 on cancel.
     */
    public static void share(final Activity activity, final int type, final ShareParams params, final SocialCallback callback) {
        if ((type == 0 && !QqLoginHandler.isQqInstalled(activity)) || (type == 1 && !WxLoginHandler.isWxInstalled(activity))) {
            callback.onResult(null, -1001);
            return;
        }
        LoginHandler.startRequest(type, callback);
        LoginHandler.pendingRequest.shareParams = params;
        activity.overridePendingTransition(0, 0);
        activity.startActivity(new Intent(activity, SocialLogin.loginActivity));
    }
}
