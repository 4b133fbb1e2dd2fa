/*
 * Shows each invited user's nickname and avatar, plus one money figure: the sum of the recharge
 * sharing and reward sharing that user brought in.
 */
package com.calnotix.astraea.usercenter.adapter;

import android.content.Context;

import com.teldalin.astraealib.adapter.BaseQuickAdapter;
import com.teldalin.astraealib.adapter.BaseViewHolder;
import com.calnotix.astraea.R;
import com.calnotix.astraea.model.entity.InviteBalanceInfo;

import java.util.List;

/**
 * Rows of invited users with the sharing each brought in (recharges and rewards).
 */
public class InviteAdapter extends BaseQuickAdapter<InviteBalanceInfo> {

    public InviteAdapter(Context context, List<InviteBalanceInfo> data) {
        super(R.layout.item_invite, data);
        // mContext is the base adapter's context, set here from the caller.
        mContext = context;
    }

    @Override
    protected void convert(BaseViewHolder helper, InviteBalanceInfo item, int position) {
        // The avatar value is passed to setImageUrl exactly as stored.
        helper.setText(R.id.tv_nickname, item.nickname)
                .setImageUrl(R.id.sdv_avatar, item.avatar)
                .setText(R.id.tv_money, String.valueOf(item.recharge_sharing + item.reward_sharing));
    }
}
