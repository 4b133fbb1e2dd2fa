/*
 * Binds a notice row with the cover image, sender avatar, nickname, content, and a relative time
 * measured against the current clock. A type of 2 shows the video icon.
 */
package com.calnotix.astraea.feed.adapter;

import com.teldalin.astraealib.adapter.BaseQuickAdapter;
import com.teldalin.astraealib.adapter.BaseViewHolder;
import com.teldalin.astraealib.util.DateFormatter;
import com.teldalin.astraealib.util.ImageLoader;
import com.calnotix.astraea.R;
import com.calnotix.astraea.model.entity.NoticeInfo;

import java.util.List;

public class NoticeAdapter extends BaseQuickAdapter<NoticeInfo> {

    public NoticeAdapter(int layoutResId, List<NoticeInfo> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder holder, NoticeInfo item, int position) {
        bindNotice(holder, item, position);
    }

    protected void bindNotice(BaseViewHolder holder, NoticeInfo item, int position) {
        // The cover always gets "-ms" appended, while the avatar goes through
        // ImageLoader.resolveUrl. The relative time is computed at bind time, so it changes only
        // when the row is rebound.
        holder.setImageUrl(R.id.cover, item.cover + "-ms")
                .setImageUrl(R.id.avatar, ImageLoader.resolveUrl(item.senderAvatar))
                .setText(R.id.tv_nickname, item.senderNickName)
                .setVisible(R.id.iv_video, item.type == 2)
                .setText(R.id.tv_content, item.content)
                .setText(R.id.tv_time, DateFormatter.formatRelativeTime(item.createTime, System.currentTimeMillis()));
    }
}
