/*
 * Runs QQ login or share through the Tencent SDK for the pending request, with this handler as the
 * SDK's listener. With no share params it logs in (stage 256); on success it stores the token,
 * sets it on the SDK and requests user info (stage 257), then finishes with an SLoginInfo holding
 * nickname, avatar and gender. With share params it builds a share bundle instead (stage 258).
 * onComplete dispatches on stage, so each response is read by the stage that issued its request,
 * and activity results must be forwarded through onActivityResult for the SDK to call back.
 */
package com.teldalin.athena.social.handler;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.teldalin.athena.social.R;
import com.teldalin.athena.social.ShareParams;
import com.teldalin.athena.social.SocialLogin;
import com.calnotix.astraea.social.bean.SLoginInfo;
import com.tencent.connect.UserInfo;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public final class QqLoginHandler extends LoginHandler implements IUiListener
{
    /**
     * Path of the JPEG written for a bitmap share, kept so that onDestroy can delete the file.
     */
    private String imagePath;
    private Tencent tencent;

    public QqLoginHandler(Activity a) {
        super(a);
    }

    @Override
    protected  void start()
    {
        // Created per handler from SocialLogin.qqAppId; saveLoginInfo later sets the openid and
        // token on this instance before the user info call.
        this.tencent = Tencent.createInstance(SocialLogin.qqAppId, this.activity.getApplicationContext());
        if (pendingRequest.shareParams == null)
            loginWithQq();
        else
            shareToQq();
    }

    public void loginWithQq() {
        stage = 256;
        this.tencent.login(this.activity, "all", this);
    }

    public void shareToQq() {
        // type starts at 1 and becomes 5 when an image is present; a title or summary that comes
        // with a targetUrl sets it back to 1.
        int type = 1;
        stage = 258;
        Bundle params = new Bundle();
        ShareParams shareParams= pendingRequest.shareParams;
        if (shareParams.image != null) {
            type = 5;
            this.imagePath = saveBitmapToCache(pendingRequest.shareParams.image);
            params.putString("imageLocalUrl", this.imagePath);
            // When there is no targetUrl of its own, an image share uses imageUrl as the target.
            if (shareParams.targetUrl == null && shareParams.imageUrl != null) {
                params.putString("targetUrl", shareParams.imageUrl);
            }
        } else if (shareParams.imageUrl != null) {
            type = 5;
            params.putString("imageUrl", shareParams.imageUrl);
            if (shareParams.targetUrl == null) {
                params.putString("targetUrl", shareParams.imageUrl);
            }
        }
        // Runs after the image branches so that an explicit targetUrl overwrites the one copied
        // from imageUrl; for example, imageUrl plus targetUrl with no title or summary keeps type
        // 5, while adding a title makes it 1.
        if (shareParams.targetUrl != null) {
            params.putString("targetUrl", shareParams.targetUrl);
            if (shareParams.title != null) {
                params.putString("title", shareParams.title);
                type = 1;
            }
            if (shareParams.summary != null) {
                params.putString("summary", shareParams.summary);
                type = 1;
            }
        }
        if (pendingRequest.shareFlag == 1) {
            params.putInt("cflag", 1);
        } else {
            params.putInt("cflag", 2);
        }
        // appName comes from the app_name string resource.
        params.putString("appName", this.activity.getString(R.string.app_name));
        params.putInt("req_type", type);
        this.tencent.shareToQQ(this.activity, params, this);
    }

    @Override
    public void onComplete(final Object o) {
        // A non-JSON result at any stage ends the request with -1001.
        if (o instanceof JSONObject) {
            try {
                switch (stage) {
                    case 256: {
                        // The stage advances before getUserInfo so that the next onComplete, which
                        // carries the user info, goes to parseUserInfo.
                        stage = 257;
                        saveLoginInfo((JSONObject)o);
                        // Passing this handler as the listener means errors and cancels of the
                        // user info call also end the request.
                        new UserInfo(this.activity,this.tencent.getQQToken()).getUserInfo(this);
                        break;
                    }
                    case 257: {
                        parseUserInfo((JSONObject)o);
                        break;
                    }
                    case 258: {
                        // Hands the SDK's JSON response to the callback with code 0.
                        finishWithResult(o, 0);
                        break;
                    }
                }
            }
            catch (JSONException e) {
                // A key missing from the login or user info response ends the request with -1001.
                e.printStackTrace();
                finishWithResult(null, -1001);
            }
        }
        else {
            finishWithResult(null, -1001);
        }
    }

    @Override
    public void onError(final UiError error) {
        // The SDK's own error code is passed through, so callers can get codes other than -1001
        // and -1002.
        finishWithResult(null, error.errorCode);
    }

    @Override
    public void onCancel() {
        finishWithResult(null, -1002);
    }

    public void saveLoginInfo(final JSONObject jsonObject) throws JSONException {
        this.loginInfo = new SLoginInfo();
        this.loginInfo.access_token = jsonObject.getString("access_token");
        final String string = jsonObject.getString("expires_in");
        // The stored expires_in is an absolute time from parseExpiryTime, while the SDK receives
        // the raw string of seconds.
        this.loginInfo.expires_in = LoginHandler.parseExpiryTime(string);
        this.loginInfo.openid = jsonObject.getString("openid");
        this.tencent.setOpenId(this.loginInfo.openid);
        this.tencent.setAccessToken(this.loginInfo.access_token, string);
    }

    public void parseUserInfo(final JSONObject jsonObject) throws JSONException {
        if (this.loginInfo != null) {
            this.loginInfo.nickname = jsonObject.getString("nickname");
            this.loginInfo.avatar = jsonObject.getString("figureurl_qq_2");
            final String string = jsonObject.getString("gender");
            // The two recognised gender values give 1 or 2; any other value leaves gender as
            // SLoginInfo set it.
            if ("\u7537".equals(string)) {
                this.loginInfo.gender = 1;
            }
            else if ("\u5973".equals(string)) {
                this.loginInfo.gender = 2;
            }
        }
        // A null loginInfo reports -1002 with no result.
        this.finishWithResult(this.loginInfo, (this.loginInfo != null) ? 0 : -1002);
    }

    @Override
    public void onActivityResult(final int n, final int n2, final Intent intent) {
        // Both calls can run for one result: handleResultData only for this request and result
        // code pair, onActivityResultData for every result.
        if (n == 10100 && n2 == 11101) {
            Tencent.handleResultData(intent, this);
        }
        Tencent.onActivityResultData(n, n2, intent, this);
    }

    @Override
    public void onDestroy() {
        // The cached image file is deleted before the base class recycles the bitmap and clears
        // the request.
        if (this.imagePath != null) {
            new File(this.imagePath).delete();
        }
        super.onDestroy();
    }

    public static boolean isQqInstalled(final Context context) {
        // Looks up the QQ package name through isAppInstalled.
        return isAppInstalled(context, "com.tencent.mobileqq");
    }
}
