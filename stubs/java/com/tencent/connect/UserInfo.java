package com.tencent.connect;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the QQ open SDK's UserInfo: the signed-in account's profile, made from its openid
 * (no network), answered on the main thread. Without a valid session it answers onError.
 */
public class UserInfo {
    private final QQToken token;

    public UserInfo(Context context, QQToken token) {
        this.token = token;
    }

    public void getUserInfo(final IUiListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            String openId = token.getOpenId();
            if (openId == null || !token.isSessionValid()) {
                listener.onError(new UiError(-1, "not signed in", null));
                return;
            }
            String figure = "http://q.qlogo.cn/qqapp/" + token.getAppId() + "/" + openId + "/";
            try {
                listener.onComplete(new JSONObject()
                        .put("ret", 0)
                        .put("nickname", "QQ\u7528\u6237" + openId.substring(openId.length() - 4))
                        .put("gender", "\u7537")
                        .put("figureurl_qq_1", figure + "40")
                        .put("figureurl_qq_2", figure + "100"));
            } catch (JSONException e) {
                listener.onError(new UiError(-1, e.getMessage(), null));
            }
        });
    }
}
