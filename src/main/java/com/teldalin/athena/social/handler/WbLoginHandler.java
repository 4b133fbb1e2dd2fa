/*
 * Drives one Weibo sign-in or share through the stage field. start puts a title bar over a WebView
 * opened on the authorize page (stage 256), and onPageUrl catches the redirect, then either posts
 * the share (258) or fetches the profile (257). Each path ends in finishWithResult: 0 on success,
 * -1002 when the user backs out or refuses, and -1001 otherwise. onDestroy releases the call, the
 * dialog and the WebView.
 */
package com.teldalin.athena.social.handler;

import android.app.Activity;
import android.app.Dialog;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calnotix.astraea.social.bean.SLoginInfo;
import com.teldalin.athena.social.R;
import com.teldalin.athena.social.ShareParams;
import com.teldalin.athena.social.SocialLogin;
import com.teldalin.athena.social.core.SocialHelper;

import java.util.Map;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Runs one Weibo sign-in or share on Weibo's web pages at SocialLogin.wbApiBaseUrl: the authorize
 * page in a WebView redirects to SocialLogin.wbRedirectUri with the token and uid, then the profile
 * comes from Weibo's web API (or the share goes to it).
 * No field has an initializer, because the base constructor calls start() first.
 */
public final class WbLoginHandler extends LoginHandler {
    private WebView webView;
    /**
     * The profile or share call in flight, kept so that onDestroy can unsubscribe it and no
     * callback reaches a finished handler.
     */
    private Subscription request;
    private Dialog progressDialog;

    public WbLoginHandler(Activity a) {
        super(a);
    }

    @Override
    protected void start() {
        stage = 256;
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        View titleBar = activity.getLayoutInflater().inflate(R.layout.social_title_bar, layout, false);
        layout.addView(titleBar);
        ((TextView) titleBar.findViewById(R.id.txt_title_bar_title)).setText(
                pendingRequest.shareParams != null ? "分享到微博" : "微博登录");
        titleBar.findViewById(R.id.txt_title_bar_enter).setVisibility(View.GONE);
        // The title bar's back control cancels and reports -1002, the same as a refusal.
        titleBar.findViewById(R.id.txt_title_bar_back).setOnClickListener(v -> finishWithResult(null, -1002));
        webView = new WebView(activity);
        webView.setId(R.id.web_auth);
        webView.getSettings().setJavaScriptEnabled(true);
        // Every navigation passes through onPageUrl; a true result there stops the WebView from
        // loading the redirect URI itself.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return onPageUrl(url);
            }
        });
        layout.addView(webView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        activity.setContentView(layout);
        // response_type=token asks for the implicit flow, so the token comes back in the redirect
        // itself and no code exchange follows.
        webView.loadUrl(SocialLogin.wbApiBaseUrl + "oauth2/authorize?client_id=" + SocialLogin.wbAppKey
                + "&redirect_uri=" + Uri.encode(SocialLogin.wbRedirectUri) + "&scope=" + Uri.encode(SocialLogin.wbScope)
                + "&response_type=token&display=mobile");
    }

    /**
     * Takes the redirect to wbRedirectUri (token in its fragment or query); other pages load on.
     */
    boolean onPageUrl(String url) {
        // Pages before the redirect pass through, and so does any redirect after the first,
        // because the stage has moved on by then. An empty wbRedirectUri would match every URL
        // through startsWith, so it is excluded.
        if (stage != 256 || SocialLogin.wbRedirectUri.isEmpty() || !url.startsWith(SocialLogin.wbRedirectUri)) {
            return false;
        }
        Uri uri = Uri.parse(url);
        // The fragment carries the same key=value pairs as a query.
        Uri answer = uri.getEncodedFragment() == null ? uri : Uri.parse("?" + uri.getEncodedFragment());
        // For a redirect ending in #access_token=T&uid=U&expires_in=N the answer is
        // ?access_token=T&uid=U&expires_in=N, so these reads give T, U and N. Without a fragment,
        // the redirect's own query is read.
        String token = answer.getQueryParameter("access_token");
        String uid = answer.getQueryParameter("uid");
        String expiresIn = answer.getQueryParameter("expires_in");
        if (token == null || uid == null) {
            // 21330 is Weibo's "the user refused".
            finishWithResult(null, "21330".equals(answer.getQueryParameter("error_code")) ? -1002 : -1001);
            return true;
        }
        if (pendingRequest.shareParams != null) {
            shareToWb(token);
            return true;
        }
        // From here on, later redirects are ignored; the dialog's cancel or the API result decides
        // the outcome.
        stage = 257;
        loginInfo = new SLoginInfo();
        loginInfo.access_token = token;
        loginInfo.openid = uid;
        loginInfo.expires_in = expiresIn == null ? 0 : parseExpiryTime(expiresIn);
        // Without a ViewProvider no dialog is shown, and progressDialog stays null for onDestroy.
        if (activity instanceof SocialHelper.ViewProvider) {
            progressDialog = ((SocialHelper.ViewProvider) activity).createProgressDialog("正在登录...",
                    dialog -> finishWithResult(null, -1002));
        }
        // The call runs on the io scheduler and its result arrives on the main thread, so
        // parseUserInfo and finishWithResult touch loginInfo and views on the UI thread.
        request = SocialHelper.getApi()
                .fetchWbConfig(SocialLogin.wbApiBaseUrl + "2/users/show.json?access_token=" + token + "&uid=" + uid)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::parseUserInfo, error -> finishWithResult(null, -1001));
        return true;
    }

    /**
     * Posts a status with the title and the link; Weibo answers with the new status (its id).
     */
    private void shareToWb(String token) {
        // The stage is set before the call, so a later redirect no longer matches in onPageUrl.
        stage = 258;
        ShareParams params = pendingRequest.shareParams;
        // The status text is the title, a space and the link. A reply without an id counts as
        // -1001 even though the call itself succeeded, and the raw reply is passed on as the
        // result.
        request = SocialHelper.getApi()
                .postWbStatus(SocialLogin.wbApiBaseUrl + "2/statuses/share.json", token, params.title + " " + params.targetUrl)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(reply -> finishWithResult(reply, reply.get("id") != null ? 0 : -1001),
                        error -> finishWithResult(null, -1001));
    }

    /**
     * Weibo's profile: screen_name, gender ("m" or "f") and avatar_large.
     */
    private void parseUserInfo(Map userInfo) {
        loginInfo.nickname = (String) userInfo.get("screen_name");
        loginInfo.avatar = (String) userInfo.get("avatar_large");
        // A gender other than "m" or "f", or none at all, leaves loginInfo.gender as it was.
        Object gender = userInfo.get("gender");
        if ("m".equals(gender)) {
            loginInfo.gender = 1;
        } else if ("f".equals(gender)) {
            loginInfo.gender = 2;
        }
        // A profile without screen_name is taken as an error reply.
        if (loginInfo.nickname == null) {
            finishWithResult(null, -1001);
        } else {
            finishWithResult(loginInfo, 0);
        }
    }

    @Override
    public void onDestroy() {
        // Unsubscribing first keeps a late response from calling finishWithResult on a destroyed
        // handler.
        if (request != null) {
            request.unsubscribe();
        }
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        if (webView != null) {
            webView.destroy();
        }
        super.onDestroy();
    }
}
