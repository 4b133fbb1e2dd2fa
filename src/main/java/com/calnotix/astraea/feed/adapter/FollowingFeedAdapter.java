package com.calnotix.astraea.feed.adapter;

import com.teldalin.astraealib.adapter.BaseViewHolder;
import com.calnotix.astraea.R;
import com.calnotix.astraea.common.widgets.ninegrid.NineGridAdapter;
import com.calnotix.astraea.model.entity.ImageInfo;
import com.calnotix.astraea.model.entity.MomentInfo;

import java.util.List;

/**
 * Moments of the users one follows: the moment rows of MomentAdapter, each with the author's call
 * state (call_state), which is clickable while the author has live info.
 */
public class FollowingFeedAdapter extends MomentAdapter {

    public FollowingFeedAdapter(List<MomentInfo> data, NineGridAdapter<ImageInfo> imageGrid) {
        super(data, imageGrid, false);
        addItemType(0, R.layout.item_follow_feed);
        addItemType(1, R.layout.item_follow_feed_video);
    }

    @Override
    public void convert(BaseViewHolder holder, MomentInfo item, int position) {
        super.convert(holder, item, position);
        // live_status 0 is free, 1 is in a call and any other value is offline.
        if (item.user.live != null) {
            int status = item.user.live.live_status;
            holder.setVisible(R.id.call_state, true)
                    .setText(R.id.call_state, mContext.getString(status == 0 ? R.string.status_free
                            : status == 1 ? R.string.status_live : R.string.status_offline))
                    .setBackgroundRes(R.id.call_state, status == 0 ? R.drawable.btn_call_free
                            : status == 1 ? R.drawable.btn_call_living : R.drawable.btn_call_offline)
                    .addOnClickListener(R.id.call_state);
        } else {
            holder.setVisible(R.id.call_state, false);
        }
    }
}
