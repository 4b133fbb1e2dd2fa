/*
 * Fills each row of a user list from a UserInfo: convert hands every row to bindUser, which sets
 * the nickname and avatar, registers clicks on the hello button, the row root and the avatar
 * through the holder, then sets the gender icon and VIP badge.
 */
package com.calnotix.astraea.im.adapter;

import com.teldalin.astraealib.adapter.BaseQuickAdapter;
import com.teldalin.astraealib.adapter.BaseViewHolder;
import com.teldalin.astraealib.util.ImageLoader;
import com.calnotix.astraea.R;
import com.calnotix.astraea.model.entity.UserInfo;

import java.util.List;

public class UserListAdapter extends BaseQuickAdapter<UserInfo> {

    @Override
    protected void convert(BaseViewHolder helper, UserInfo item, int position) {
        bindUser(helper,item,position);
    }

    public UserListAdapter(int layoutResId, List<UserInfo> data) {
        super(layoutResId, data);
    }

    protected void bindUser(final BaseViewHolder holder, UserInfo item, int position) {
        holder.setText(R.id.tv_nickname, item.nickname)
                .addOnClickListener(R.id.tv_hello)
                .addOnClickListener(R.id.root)
                .addOnClickListener(R.id.sdv_avatar);

        holder.setImageUrl(R.id.sdv_avatar, ImageLoader.resolveUrl(item.avatar));

        // Visibility is set on every path, so a reused row never keeps an earlier item's state:
        // gender 1 shows male, 2 shows female, and any other value (0, 3, -1) hides the icon.
        holder.setVisible(R.id.iv_gender, true);
        if (item.gender == 1) {
            holder.setImageResource(R.id.iv_gender, R.drawable.male);
        } else if (item.gender == 2) {
            holder.setImageResource(R.id.iv_gender, R.drawable.female);
        } else {
            holder.setVisible(R.id.iv_gender, false);
        }
        // The badge shows for any positive role_id and hides for zero or negative.
        holder.setVisible(R.id.iv_vip, item.role_id > 0);
    }

}
