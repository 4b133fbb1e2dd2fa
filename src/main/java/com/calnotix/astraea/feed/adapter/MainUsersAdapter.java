package com.calnotix.astraea.feed.adapter;

import com.teldalin.astraealib.adapter.BaseQuickAdapter;
import com.teldalin.astraealib.adapter.BaseViewHolder;
import com.teldalin.astraealib.util.ImageLoader;
import com.calnotix.astraea.R;
import com.calnotix.astraea.model.entity.UserInfo;

import java.util.List;

/**
 * User cells for MainUsersFragment: avatar, nickname and call state. Page 80000015 calls through
 * btn_call, the other pages through linear_call.
 */
public class MainUsersAdapter extends BaseQuickAdapter<UserInfo> {
    private final int pageType;

    public MainUsersAdapter(int layoutResId, List<UserInfo> data, int pageType) {
        super(layoutResId, data);
        this.pageType = pageType;
    }

    @Override
    protected void convert(BaseViewHolder holder, UserInfo item, int position) {
        // live_status 0 is free, 1 is in a call and any other value is offline.
        holder.setText(R.id.tv_nickname, item.nickname)
                .setText(R.id.tv_state, mContext.getString(item.live_status == 0 ? R.string.status_free
                        : item.live_status == 1 ? R.string.status_live : R.string.status_offline))
                .setImageResource(R.id.iv_call, item.live_status == 0 ? R.drawable.call_free
                        : item.live_status == 1 ? R.drawable.call_living : R.drawable.call_offline)
                .setImageUrl(R.id.sdv_avatar, ImageLoader.resolveUrl(item.avatar))
                .addOnClickListener(pageType == 80000015 ? R.id.btn_call : R.id.linear_call);
    }
}
