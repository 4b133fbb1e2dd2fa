/*
 * Drives one WeChat share or sign-in through the WeChat SDK. start registers the app, then either
 * handles the answer the activity was started with or sends a new request, and onResp turns
 * WeChat's answer into a result. A sign-in's code goes through two chained web calls, token then
 * profile, before finishWithResult gets the filled SLoginInfo; a share ends at the answer. stage
 * marks the step (256 sign-in sent, 257 fetching, 258 share), and onDestroy releases the
 * subscription, the dialog and the SDK handle.
 */
package com.teldalin.athena.social.handler;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import com.calnotix.astraea.social.bean.SLoginInfo;
import com.teldalin.athena.social.ShareParams;
import com.teldalin.athena.social.SocialLogin;
import com.teldalin.athena.social.core.SocialHelper;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.Map;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Runs one WeChat sign-in or share. WeChat answers through the activity that hosts this handler
 * (started again by WeChat): a share is done; a sign-in's code is traded for a token and then the
 * user's profile over WeChat's web API at SocialLogin.wxApiBaseUrl. No field has an initializer,
 * because the base constructor calls start() first.
 */
public final class WxLoginHandler extends LoginHandler implements IWXAPIEventHandler {
    private IWXAPI api;
    private Subscription request;
    private Dialog progressDialog;

    public WxLoginHandler(Activity a) {
        super(a);
    }

    @Override
    protected void start() {
        // The last argument asks the SDK to check WeChat's signature.
        api = WXAPIFactory.createWXAPI(activity, SocialLogin.wxAppId, true);
        api.registerApp(SocialLogin.wxAppId);
        // Started by WeChat with its answer: handle it. Otherwise ask WeChat to share or sign in.
        if (!api.handleIntent(activity.getIntent(), this)) {
            BaseReq req = pendingRequest.shareParams != null ? shareRequest(pendingRequest.shareParams) : loginRequest();
            // A false result means the request could not be handed to WeChat, so the attempt fails
            // at once instead of waiting for an answer that will not come.
            if (!api.sendReq(req)) {
                finishWithResult(null, -1001);
            }
        }
    }

    private SendAuth.Req loginRequest() {
        stage = 256;
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = activity.getPackageName();
        return req;
    }

    /**
     * The link as a web page message to a chat, the image (if any) shrunk to a thumbnail within
     * WeChat's 32 KB limit.
     */
    private SendMessageToWX.Req shareRequest(ShareParams params) {
        stage = 258;
        WXMediaMessage message = new WXMediaMessage(new WXWebpageObject(params.targetUrl));
        message.title = params.title;
        message.description = params.summary;
        if (params.image != null) {
            // Scaled to exactly 120x120 whatever the aspect ratio, so an image that is not square
            // is stretched.
            message.setThumbImage(Bitmap.createScaledBitmap(params.image, 120, 120, true));
        }
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // transaction labels the request, and the timestamp keeps it distinct from one share to
        // the next.
        req.transaction = "share" + System.currentTimeMillis();
        req.message = message;
        // WXSceneSession sends the message to a chat, not to the timeline or to favourites.
        req.scene = SendMessageToWX.Req.WXSceneSession;
        return req;
    }

    @Override
    public void onNewIntent(Intent intent) {
        // When WeChat brings back an activity that is already running, its answer arrives here
        // instead of in start.
        api.handleIntent(intent, this);
    }

    /**
     * Requests that WeChat sends to this app are not handled.
     */
    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        // Cancel is checked before any other error so that it reports -1002; every other code that
        // is not OK gives -1001.
        if (resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
            finishWithResult(null, -1002);
        } else if (resp.errCode != BaseResp.ErrCode.ERR_OK) {
            finishWithResult(null, -1001);
        } else if (resp instanceof SendMessageToWX.Resp) {
            finishWithResult(null, 0);
        } else if (resp instanceof SendAuth.Resp) {
            fetchLoginInfo(((SendAuth.Resp) resp).code);
        } else {
            finishWithResult(null, -1001);
        }
    }

    /**
     * Code -> token and openid -> profile. A reply without openid (WeChat's error reply) fails.
     */
    private void fetchLoginInfo(String code) {
        stage = 257;
        if (activity instanceof SocialHelper.ViewProvider) {
            progressDialog = ((SocialHelper.ViewProvider) activity).createProgressDialog("正在登录...",
                    dialog -> finishWithResult(null, -1002));
        }
        // Two calls are chained: the token reply's access_token and openid build the profile URL.
        // loginInfo is set from the token reply before the profile arrives, so parseUserInfo fills
        // in that same object.
        request = SocialHelper.getApi()
                .fetchLoginInfo(SocialLogin.wxApiBaseUrl + "sns/oauth2/access_token?appid=" + SocialLogin.wxAppId
                        + "&secret=" + SocialLogin.wxAppSecret + "&code=" + code + "&grant_type=authorization_code")
                .flatMap(info -> {
                    // Throwing inside flatMap reaches the onError handler, which reports -1001.
                    if (info.openid == null) {
                        throw new IllegalStateException("no openid");
                    }
                    loginInfo = info;
                    return SocialHelper.getApi().fetchWbConfig(SocialLogin.wxApiBaseUrl + "sns/userinfo?access_token="
                            + info.access_token + "&openid=" + info.openid);
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::parseUserInfo, error -> finishWithResult(null, -1001));
    }

    /**
     * WeChat's profile: nickname, sex (1 male, 2 female) and headimgurl.
     */
    private void parseUserInfo(Map userInfo) {
        SLoginInfo info = loginInfo;
        // expires_in from the token reply is converted in place before the profile fields are
        // added.
        info.expires_in = toExpiryTime(info.expires_in);
        info.nickname = (String) userInfo.get("nickname");
        info.avatar = (String) userInfo.get("headimgurl");
        Object sex = userInfo.get("sex");
        // Any other sex value, including 0 or a value that is not a number, leaves gender unset.
        if (sex instanceof Number && (((Number) sex).intValue() == 1 || ((Number) sex).intValue() == 2)) {
            info.gender = ((Number) sex).intValue();
        }
        // A profile without a nickname counts as a failed call.
        if (info.nickname == null) {
            finishWithResult(null, -1001);
        } else {
            finishWithResult(info, 0);
        }
    }

    @Override
    public void onDestroy() {
        // Stops the token and profile chain so that no result reaches a destroyed handler.
        if (request != null) {
            request.unsubscribe();
        }
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        if (api != null) {
            api.detach();
        }
        super.onDestroy();
    }

    public static boolean isWxInstalled(final Context context) {
        return isAppInstalled(context, "com.tencent.mm");
    }
}
