/*
 * Adds a red packet button to the chat extension panel. Pressing it opens TipActivity for the
 * conversation's target, passing the target's id and cached nickname.
 */
package com.calnotix.astraea.im;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;

import com.calnotix.astraea.R;
import com.calnotix.astraea.pay.TipActivity;

import io.rong.imkit.RongExtension;
import io.rong.imkit.plugin.IPluginModule;
import io.rong.imkit.userInfoCache.RongUserInfoManager;
import io.rong.imlib.model.UserInfo;

public class RedPacketPlugin implements IPluginModule {


    @Override
    public Drawable obtainDrawable(Context context) {
        return context.getResources().getDrawable(R.drawable.packet_btn);
    }

    @Override
    public String obtainTitle(Context context) {
        return "红包";
    }

    @Override
    public void onClick(Fragment currentFragment, RongExtension extension) {
        String targetId = extension.getTargetId();
        // The nickname comes from the local cache only; when the user is not cached, an empty
        // string is passed.
        UserInfo ui = RongUserInfoManager.getInstance().getUserInfo(targetId);
        String nickname = "";
        if (ui != null) {
            nickname = ui.getName();
        }
        Intent intent = new Intent(currentFragment.getContext(),TipActivity.class);
        intent.putExtra("user_id",targetId);
        intent.putExtra("nickname",nickname);
        // Request code 105 marks the result, but this plugin's onActivityResult does nothing with
        // any result.
        currentFragment.startActivityForResult(intent,105);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
