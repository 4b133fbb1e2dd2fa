/*
 * Binds MomentInfo items in two view types. Type 0 covers text, audio and images, and type 1
 * covers a video cover. Every row gets the author, relative time, like and comment counts, reward
 * labels and the like state. The menu and off-shelf buttons follow flags that callers set. The
 * audio bar width comes from the clip duration, scaled against bounds that setAudioWidthRange must
 * provide before audio rows bind. Images go through the shared NineGridAdapter together with the
 * row's data index.
 */
package com.calnotix.astraea.feed.adapter;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.teldalin.astraealib.adapter.BaseMultiItemQuickAdapter;
import com.teldalin.astraealib.adapter.BaseViewHolder;
import com.teldalin.astraealib.util.DateFormatter;
import com.calnotix.astraea.R;
import com.calnotix.astraea.common.widgets.ImageViewCheckBox;
import com.calnotix.astraea.common.widgets.ninegrid.NineGridAdapter;
import com.calnotix.astraea.common.widgets.ninegrid.NineGridImageView;
import com.calnotix.astraea.common.widgets.spannable.ExpandTextView;
import com.calnotix.astraea.model.entity.ImageInfo;
import com.calnotix.astraea.model.entity.MomentInfo;

import java.util.List;

/**
 * 时刻适配器
 */
public class MomentAdapter extends BaseMultiItemQuickAdapter<MomentInfo> {

    /**
     * Both default to 0 until setAudioWidthRange is called. With both still at 0, every audio bar
     * gets a width of 0.
     */
    private int maxAudioWidth, minAudioWidth;

    private final NineGridAdapter<ImageInfo> imageGrid;

    /**
     * Both flags are read only at bind time, so rows already on screen keep their old state until
     * they are rebound.
     */
    private boolean offShelf;
    private boolean menuVisible = false;

    public MomentAdapter(List<MomentInfo> data,
                         NineGridAdapter<ImageInfo> imageGrid,
                         boolean offShelf) {
        super(data);
        addItemType(0, R.layout.item_feed);
        addItemType(1, R.layout.item_feed_video);
        this.imageGrid = imageGrid;
        this.offShelf = offShelf;
    }

    public void setAudioWidthRange(int maxWidth, int minWidth) {
        this.maxAudioWidth = maxWidth;
        this.minAudioWidth = minWidth;
    }

    public void setOffShelf(boolean offShelf) {
        this.offShelf = offShelf;
    }

    @Override
    public void convert(BaseViewHolder holder, MomentInfo item, int position) {
        bindMoment(holder, item, position);
    }

    public void bindMoment(BaseViewHolder holder, final MomentInfo item, int position) {
        holder.setText(R.id.tv_nickname, item.user.nickname)
                .setText(R.id.tv_time, DateFormatter.formatRelativeTime(item.create_time, System.currentTimeMillis()))
                .setText(R.id.tv_like, String.format("%s赞", item.like_count))
                .addOnClickListener(R.id.tv_nickname)
                .addOnClickListener(R.id.sdv_avatar)
                .addOnClickListener(R.id.iv_like);
        if(menuVisible) {
            holder.setVisible(R.id.tv_menu, true).addOnClickListener(R.id.tv_menu);
        } else {
            holder.setVisible(R.id.tv_menu, false);
        }
        if (offShelf) {
            holder.setVisible(R.id.tv_xiajia, true).addOnClickListener(R.id.tv_xiajia);
        } else {
            holder.setVisible(R.id.tv_xiajia, false);
        }
        // Any role_id above 0 shows the VIP badge.
        holder.setVisible(R.id.iv_vip, item.user.role_id > 0);
        // The comment count appears only when it is positive.
        if (item.comment_count > 0) {
            holder.setVisible(R.id.tv_comment, true)
                    .setText(R.id.tv_comment, String.valueOf(item.comment_count));
        } else {
            holder.setVisible(R.id.tv_comment, false);
        }
        holder.setImageUrl(R.id.sdv_avatar, item.user.avatar);
        // A status of 2 marks a reward moment. A positive reward_money shows "收入" plus the amount
        // and the bean icon, and otherwise the label reads "红包照片" with no bean.
        if (item.status == 2) {
            holder.setVisible(R.id.tv_total_reward, true);
            if (item.reward_money > 0) {
                holder.setText(R.id.tv_total_reward, String.format("收入%s", String.valueOf(item.reward_money)))
                        .setVisible(R.id.bean, true);
            } else {
                holder.setText(R.id.tv_total_reward, "红包照片")
                        .setVisible(R.id.bean, false);
            }
        } else {
            holder.setVisible(R.id.tv_total_reward, false)
                    .setVisible(R.id.bean, false);
        }
        holder.setVisible(R.id.iv_red_packet, item.status == 2);
        ImageViewCheckBox pwv_like = (ImageViewCheckBox) holder.getView(R.id.iv_like);
        // Checked exactly when like_status is 1.
        pwv_like.setChecked(item.like_status == 1, 2);
        ExpandTextView tv_content = (ExpandTextView) holder.getView(R.id.tv_content);
        // Empty content hides the text view, and the click on it is registered only when content
        // is present.
        if (TextUtils.isEmpty(item.content)) {
            tv_content.setVisibility(View.GONE);
        } else {
            tv_content.setVisibility(View.VISIBLE);
            tv_content.setText(item.content);
            holder.addOnClickListener(R.id.tv_content);
        }
        switch (holder.getItemViewType()) {
            case 0:
                if (item.audio != null && !TextUtils.isEmpty(item.audio.audio_url)) {
                    // The duration is in milliseconds and is rounded up to whole seconds. For
                    // example, 1500 gives 2 and 1000 gives 1.
                    int dura = (int) Math.ceil(item.audio.duration / 1000.0);
                    holder.setText(R.id.tv_audio_duration, dura + "″");
                    View frame = holder.getView(R.id.frame_audio);
                    holder.addOnClickListener(R.id.frame_audio);
                    ViewGroup.LayoutParams params = frame.getLayoutParams();
                    // 音频条宽度按 30 秒满宽缩放，并限制在最小与最大宽度之间
                    int width = (int) (item.audio.duration / 30000f * maxAudioWidth);
                    // For example, with a max of 600 and a min of 120: 10000 ms gives 200 and is
                    // kept, 2000 ms gives 40 and is raised to 120, and 45000 ms gives 900 and is
                    // capped at 600.
                    width = width < minAudioWidth ? minAudioWidth : (width > maxAudioWidth ? maxAudioWidth : width);
                    params.width = width;
                    holder.setVisible(R.id.frame_audio, true);
                } else {
                    holder.setVisible(R.id.frame_audio, false);
                }
                NineGridImageView gridView = (NineGridImageView) holder.getView(R.id.miv_images);
                // The data index, excluding headers, lets the grid adapter tell which moment an
                // image belongs to.
                int pos = holder.getLayoutPosition() - getHeaderLayoutCount();
                gridView.setAdapter(imageGrid, pos);
                gridView.setImagesData(item);
                holder.addOnClickListener(R.id.miv_images);
                break;
            // Video rows bind only the cover image and its click.
            case 1:
                holder.setImageUrl(R.id.sdv_cover, item.video.cover)
                        .addOnClickListener(R.id.sdv_cover);
                break;
        }
    }

	public void setMenuVisible(boolean menuVisible) {
		this.menuVisible = menuVisible;
	}
}
