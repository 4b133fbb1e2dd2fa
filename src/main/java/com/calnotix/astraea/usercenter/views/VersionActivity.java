/*
 * Shows the app name and version, and hides an unlock gesture on the version label. Five taps
 * within one second open a dialog that asks for a key, and a key whose hash matches the stored
 * digest opens DebugActivity. The unlock is saved through AppSettings and read again in onCreate,
 * so once it is set every tap goes straight to DebugActivity. debugDialog also acts as a guard
 * against stacking dialogs, and each dialog callback clears it so that a later burst of taps can
 * open a new one.
 */
package com.calnotix.astraea.usercenter.views;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.teldalin.astraealib.util.AppSettings;
import com.teldalin.astraealib.util.HashUtils;
import com.teldalin.astraealib.util.ToastUtils;
import com.calnotix.astraea.R;
import com.calnotix.astraea.common.base.BaseTitleActivity;

public class VersionActivity extends BaseTitleActivity {
    // MD5 of the key that unlocks the debug screen
    private static final String MD5_KEY = "a5d67bb7483e86f483371bae2a1057a3";
    @BindView(R.id.app_version)
    TextView mTvVersion;
    private int clickCount;
    private long lastClickTime;
    private boolean debugUnlocked;
    private AlertDialog debugDialog;

    public VersionActivity() {
        clickCount = 0;
        lastClickTime = 0;
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_version);
        ButterKnife.bind(this);
        this.setMoreVisible(false);
        this.setToolbarTitle(this.getString(R.string.mine_version));
        this.mTvVersion.setText(this.getString(R.string.app_name) + "  Ver " + "2.0.0");
        this.debugUnlocked = AppSettings.isDebugEnabled(this);
    }

    @OnClick(R.id.app_version)
    public void onClickVersion() {
        // Once unlocked, in this visit or an earlier one, taps are no longer counted.
        if (this.debugUnlocked) {
            this
                    .startActivity(new Intent(this, DebugActivity.class));
        } else {
            final long currentTimeMillis = System.currentTimeMillis();
            // lastClickTime marks the start of the current burst, not the last tap. Taps at 0,
            // 200, 400, 600 and 800 ms reach five. Taps at 0, 300, 600, 900 and 1200 ms start over
            // at the fifth tap, because 1200 − 0 > 1000.
            if (currentTimeMillis - this.lastClickTime > 1000L) {
                this.clickCount = 0;
                this.lastClickTime = currentTimeMillis;
            }
            ++this.clickCount;
            // The count goes back to zero when the dialog opens. The null check keeps further taps
            // from opening a second dialog while one is showing.
            if (this.clickCount >= 5 && this.debugDialog == null) {
                this.clickCount = 0;
                View inflate = LayoutInflater.from(this).inflate(R.layout.dialog_debug_key, null);
                EditText et = inflate.findViewById(R.id.edit_text);
                debugDialog = new AlertDialog.Builder(this).setIcon(R.mipmap.ic_launcher)
                        .setView(inflate).setPositiveButton("确定",
                                (dialog, which) -> verifyDebugKey(et, dialog, which))
                        .setNegativeButton("取消", (dialog, which) -> onDebugKeyCancelled(dialog, which))
                        .setTitle("您发现了一张藏宝图").create();
                debugDialog.setOnDismissListener(dialog -> onDebugDialogDismissed(dialog));
                debugDialog.show();
            }
        }
    }

    final void verifyDebugKey(EditText et, DialogInterface dialogInterface, int i) {
        // Hashes the typed text with HashUtils.hash and compares it to MD5_KEY. On a match the
        // flag is set both in memory and in AppSettings before DebugActivity starts, so the unlock
        // lasts beyond this screen.
        if (MD5_KEY.equals(HashUtils.hash(et.getEditableText().toString()))) {
            this.debugUnlocked = true;
            AppSettings.setDebugEnabled(this, true);
            this
                    .startActivity(new Intent(this, DebugActivity.class));
        } else {
            ToastUtils.show(this, "密钥错误", 0);
        }
        // Cleared on both outcomes so the tap gesture can open a fresh dialog later.
        debugDialog = null;
    }

    final void onDebugKeyCancelled(DialogInterface dialogInterface, int i) {
        debugDialog = null;
    }

    /**
     * Also runs when the dialog closes without a button, such as on the back key, so debugDialog
     * is cleared in every case.
     */
    final void onDebugDialogDismissed(DialogInterface dialogInterface) {
        debugDialog = null;
    }
}
