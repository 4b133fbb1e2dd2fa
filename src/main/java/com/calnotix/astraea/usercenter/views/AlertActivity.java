/*
 * Shows a non-cancelable dialog after the session has been ended, choosing its content from the
 * page_id extra. Page 5 shows a blacklist message, using the description extra when it is present.
 * Any other value, including a missing extra that defaults to 6, shows the kicked-off message. In
 * the blacklist dialog the positive button opens the login screen and the negative button opens
 * main; in the kick-off dialog either button opens main, and every path finishes this activity.
 */
package com.calnotix.astraea.usercenter.views;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.teldalin.astraealib.util.BusProvider;
import com.teldalin.astraealib.util.PermissionUtils;
import com.calnotix.astraea.MainActivity;
import com.calnotix.astraea.R;
import com.calnotix.astraea.authentication.view.LoginActivity;
import com.calnotix.astraea.common.event.UserKickOffEvent;
import com.calnotix.astraea.common.UserManager;
import com.calnotix.astraea.common.base.BaseActivity;

public class AlertActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alert);
        // These run before the dialog is chosen, so every page_id ends the session. Listeners hear
        // of it and the session is cleared even if no button is ever tapped: with no saved user id
        // the reload falls back to the guest (and logs IM out).
        BusProvider.getInstance().post(new UserKickOffEvent());
        PermissionUtils.saveUserId(this, null);
        UserManager.refresh();
        String title;
        String message;
        String positiveText;
        String negativeText;
        DialogInterface.OnClickListener onClickListener;
        // A missing page_id reads as 6 and falls into the default branch; page_id 5 picks the
        // blacklist texts, and page_id 3 picks the kick-off texts.
        int errorCode = getIntent().getIntExtra("page_id", 6);
        switch (errorCode) {
            case 5:
                //黑名单
                title = getString(R.string.title_blacklist);
                String msg = getIntent().getStringExtra("description");
                message = TextUtils.isEmpty(msg) ? getString(R.string.msg_blacklist) : msg;
                positiveText = getString(R.string.positive_blacklist);
                negativeText = getString(R.string.negative_blacklist);
                onClickListener = (dialogInterface, i) -> onDialogClick(dialogInterface, i);
                break;
            //6被踢下线
            default:
                title = getString(R.string.title_kick_off);
                message = getString(R.string.msg_kick_off);
                positiveText = getString(R.string.positive_kick_off);
                negativeText = getString(R.string.negative_kick_off);
                onClickListener = (dialogInterface, i) -> onDialogDismiss(dialogInterface, i);
                break;
        }
        // setCancelable(false) stops back presses and outside taps from closing the dialog, so a
        // button press is the only way to reach finish().
        new AlertDialog.Builder(this)
                .setCancelable(false)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(positiveText, onClickListener)
                .setNegativeButton(negativeText, onClickListener)
                .show();
    }

    /**
     * 被踢线弹框点击按钮
     */
    final void onDialogDismiss(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
        goToMain();
        finish();
    }

    /**
     * 被拉黑弹框点击按钮
     */
    final void onDialogClick(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
        if (i == DialogInterface.BUTTON_POSITIVE) {
            //跳转登陆页
            startActivity(new Intent(this, LoginActivity.class));
        } else if (i == DialogInterface.BUTTON_NEGATIVE) {
            goToMain();
        }
        finish();
    }

    private void goToMain() {
        // CLEAR_TOP removes activities above an existing MainActivity instead of stacking a new
        // one; page_id 7 is put in the intent for MainActivity to read.
        Intent intent = new Intent(this, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("page_id", 7);
        startActivity(intent);
    }
}
