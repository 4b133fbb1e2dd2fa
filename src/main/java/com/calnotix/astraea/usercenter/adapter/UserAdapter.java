/*
 * Binds UserInfo rows to a user list item: nickname, formatted id, avatar, a VIP badge when
 * role_id is positive and a gender icon. It also registers clicks on the remove view.
 */
package com.calnotix.astraea.usercenter.adapter;

import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;

import com.teldalin.astraealib.adapter.BaseQuickAdapter;
import com.teldalin.astraealib.adapter.BaseViewHolder;
import com.teldalin.astraealib.util.ImageLoader;
import com.calnotix.astraea.R;
import com.calnotix.astraea.model.entity.UserInfo;

import java.util.List;

public class UserAdapter extends BaseQuickAdapter<UserInfo> {

    public UserAdapter(@LayoutRes int layoutResId, @Nullable List<UserInfo> userInfos) {
        super(layoutResId, userInfos);

    }

    @Override
    protected void convert(BaseViewHolder holder, UserInfo item, int position) {
        bindUser(holder, item, position);
    }

    protected void bindUser(BaseViewHolder holder, UserInfo user, int position) {
        // mContext comes from BaseQuickAdapter; the id text is the kankan_id string formatted with
        // user_no.
        holder.setText(R.id.tv_nickname, user.nickname)
                .addOnClickListener(R.id.tv_remove)
                .setText(R.id.tv_id, mContext.getString(R.string.kankan_id, user.user_no))
                .setImageUrl(R.id.sdv_avatar, ImageLoader.resolveUrl(user.avatar))
                .setVisible(R.id.iv_vip, user.role_id > 0);
        // Shown first because a recycled row may have hidden it. Gender 1 takes the male drawable,
        // 2 the female one, and any other value hides the icon again.
        holder.setVisible(R.id.iv_gender, true);
        if (user.gender == 1) {
            holder.setImageResource(R.id.iv_gender, R.drawable.male);
        } else if (user.gender == 2) {
            holder.setImageResource(R.id.iv_gender, R.drawable.female);
        } else {
            holder.setVisible(R.id.iv_gender, false);
        }
    }
}
