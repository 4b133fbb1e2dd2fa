/*
 * Binds UserInfo rows to a fan list item: the nickname, an avatar URL and, when enabled, a click
 * listener on the avatar view.
 */
package com.calnotix.astraea.usercenter.adapter;

import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.teldalin.astraealib.adapter.BaseQuickAdapter;
import com.teldalin.astraealib.adapter.BaseViewHolder;
import com.calnotix.astraea.R;
import com.calnotix.astraea.model.entity.UserInfo;

import java.util.List;

public class FansAdapter extends BaseQuickAdapter<UserInfo> {
    private boolean avatarClickable = false;

    public FansAdapter(@LayoutRes int layoutResId, @Nullable List<UserInfo> userInfos) {
        super(layoutResId, userInfos);
    }

    @Override
    protected void convert(BaseViewHolder holder, UserInfo userInfo, int position) {
        // All binding is delegated to bindFan, which is protected so a subclass can override it.
        bindFan(holder, userInfo, position);
    }

    /**
     * An empty avatar clears the image a recycled row still shows. The avatar click listener is
     * added only after setAvatarClickable(true).
     */
    protected void bindFan(BaseViewHolder holder, UserInfo userInfo, int position) {
        holder.setText(R.id.fans_tv_nickname, userInfo.nickname);
        String avatar = userInfo.avatar;
        if (!TextUtils.isEmpty(avatar)) {
            // Any value containing "http" anywhere is used as is; anything else gets "-ms"
            // appended, so "abc" loads as "abc-ms".
            avatar = !avatar.contains("http") ? userInfo.avatar + "-ms" : avatar;
            holder.setImageUrl(R.id.fans_sdv_avatar, avatar);
        } else {
            holder.setImageUrl(R.id.fans_sdv_avatar, "");
        }
        // The flag is read on each bind, so it applies to rows bound after setAvatarClickable is
        // called.
        if (avatarClickable)
            holder.addOnClickListener(R.id.fans_sdv_avatar);
    }

    public void setAvatarClickable(boolean avatarClickable) {
        this.avatarClickable = avatarClickable;
    }
}
