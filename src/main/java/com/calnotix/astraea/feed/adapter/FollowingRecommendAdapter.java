/*
 * Fills each recommended-user row with the nickname, the avatar and a follow label. Taps on the
 * follow area go to the adapter's child-click listener, where the screen that owns the list
 * handles them.
 */
package com.calnotix.astraea.feed.adapter;

import com.teldalin.astraealib.adapter.BaseQuickAdapter;
import com.teldalin.astraealib.adapter.BaseViewHolder;
import com.teldalin.astraealib.util.ImageLoader;
import com.calnotix.astraea.R;
import com.calnotix.astraea.model.entity.UserInfo;

import java.util.List;

/**
 * Recommended users with a follow button; follow_status 1 shows the user as already followed.
 */
public class FollowingRecommendAdapter extends BaseQuickAdapter<UserInfo> {

    public FollowingRecommendAdapter(List<UserInfo> data) {
        super(R.layout.item_following_recommend, data);
    }

    @Override
    protected void convert(BaseViewHolder holder, UserInfo item, int position) {
        // A follow_status of 1 reads "已关注" (followed); any other value, including 0, reads "关注"
        // (follow).
        holder.setText(R.id.tv_nickname, item.nickname)
                .setImageUrl(R.id.sdv_avatar, ImageLoader.resolveUrl(item.avatar))
                .setText(R.id.tv_follow, item.follow_status == 1 ? "已关注" : "关注")
                .addOnClickListener(R.id.linear_follow);
    }
}
