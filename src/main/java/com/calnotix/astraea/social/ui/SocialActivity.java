/*
 * Hosts a social login, share or pay flow by picking a handler from the static
 * SocialHandler.config, then forwards resume, activity results, new intents and destroy to it.
 * With no config data the handler follows config.type (0, 1, 2); otherwise it follows
 * config.platform (1–2, 3–4, 5). If no handler ends up set, the activity finishes at once, and a
 * back press reports -1002 to the handler before finishing.
 */
package com.calnotix.astraea.social.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.calnotix.astraea.social.handler.LoginHandler;
import com.calnotix.astraea.social.handler.PayHandler;
import com.calnotix.astraea.social.handler.ShareHandler;
import com.calnotix.astraea.social.handler.SocialHandler;

public class SocialActivity extends Activity {
    protected SocialHandler presenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initPresenter runs before the config-based choice, so a presenter set by a subclass
        // there is replaced only when a config case matches.
        initPresenter();
        if (SocialHandler.config != null) {
            if (SocialHandler.config.data == null) {
                switch (SocialHandler.config.type) {
                    case 0:
                        presenter = new LoginHandler(this);
                        break;
                    case 1:
                        presenter = new ShareHandler(this);
                        break;
                    case 2:
                        presenter = new PayHandler(this);
                        break;
                }
            } else {
                switch (SocialHandler.config.platform) {
                    case 1:
                    case 2:
                        presenter = new LoginHandler(this);
                        break;
                    case 3:
                    case 4:
                        presenter = new ShareHandler(this);
                        break;
                    case 5:
                        presenter = new PayHandler(this);
                        break;
                }
            }
        }
        // A null config or an unmatched type or platform leaves presenter as initPresenter set it;
        // if that is still null, the screen closes immediately.
        if (presenter == null) {
            finish();
        }
    }

    protected void initPresenter() {
    }

    @Override
    public void onBackPressed() {
        if (presenter != null)
            presenter.onResult(null, -1002);
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (presenter != null) {
            presenter.resume();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (presenter != null) {
            presenter.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        if (presenter != null) {
            presenter.onNewIntent(intent);
        }
    }

    @Override
    public void onDestroy() {
        if (presenter != null) {
            // The handler is destroyed before super.onDestroy, while the activity is still alive.
            presenter.destroy();
        }
        super.onDestroy();
    }
}
