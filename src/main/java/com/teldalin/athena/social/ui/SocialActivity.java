package com.teldalin.athena.social.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.teldalin.athena.social.handler.LoginHandler;
import com.teldalin.athena.social.handler.QqLoginHandler;
import com.teldalin.athena.social.handler.WbLoginHandler;
import com.teldalin.athena.social.handler.WxLoginHandler;

/**
 * Hosts one sign-in or share started by SocialLogin.launch or share: the handler of the pending
 * request's platform (0 QQ, 1 WeChat, 2 Weibo) runs here and gets the activity's lifecycle calls.
 */
public class SocialActivity extends Activity {
    protected LoginHandler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without a pending request the handler finishes this activity at once.
        int type = LoginHandler.pendingRequest == null ? 0 : LoginHandler.pendingRequest.loginType;
        switch (type) {
            case 1:
                handler = new WxLoginHandler(this);
                break;
            case 2:
                handler = new WbLoginHandler(this);
                break;
            default:
                handler = new QqLoginHandler(this);
                break;
        }
    }

    /**
     * Backing out cancels the sign-in: the callback gets -1002.
     */
    @Override
    public void onBackPressed() {
        handler.deliverResult(null, -1002);
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        handler.onResume();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        handler.onNewIntent(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        handler.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        handler.onDestroy();
        super.onDestroy();
    }
}
