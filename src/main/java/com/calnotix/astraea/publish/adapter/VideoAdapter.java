/*
 * Binds video entries to grid rows: a thumbnail from the file path as an imageSize square, a video
 * marker that is always made visible, the duration text and a readable file size. The hideCheckBox
 * flag, fixed at construction, decides whether the selection checkbox appears at all.
 */
package com.calnotix.astraea.publish.adapter;

import android.text.format.Formatter;

import com.teldalin.astraealib.adapter.BaseQuickAdapter;
import com.teldalin.astraealib.adapter.BaseViewHolder;
import com.teldalin.astraealib.util.DateFormatter;
import com.calnotix.astraea.AstraeaApplication;
import com.calnotix.astraea.R;
import com.calnotix.astraea.common.widgets.ImageViewCheckBox;
import com.calnotix.astraea.model.entity.VideoBean;

import java.util.List;

/**
 * 视频列表适配器
 */

public class VideoAdapter extends BaseQuickAdapter<VideoBean> {

    private int imageSize;
    private boolean hideCheckBox;

    public VideoAdapter(int layoutId, List<VideoBean> data, int imageSize, boolean hideCheckBox) {
        super(layoutId, data);
        this.imageSize = imageSize;
        this.hideCheckBox = hideCheckBox;
    }

    @Override
    protected void convert(BaseViewHolder helper, VideoBean item, int position) {
        bindVideo(helper, item, position);
    }

    protected void bindVideo(BaseViewHolder helper, VideoBean item, int position) {
        helper.setImageFile(R.id.gallery_sdv_photo, item.path, imageSize, imageSize)
                .addOnClickListener(R.id.gallery_sdv_photo)
                .setVisible(R.id.gallery_video, true)
                .setText(R.id.gallery_video_duration, DateFormatter.formatDuration(item.duration))
                .setText(R.id.gallery_video_size, Formatter.formatFileSize(AstraeaApplication.getAppContext(), item.size));

        // Both branches set visibility explicitly, so each bind fully decides the checkbox; its
        // checked state is only updated when it is shown.
        if (hideCheckBox) {
            helper.setVisible(R.id.gallery_cb, false);
        } else {
            helper.setVisible(R.id.gallery_cb, true);
            final ImageViewCheckBox checkBox = helper.getView(R.id.gallery_cb);
            checkBox.setChecked(item.isChecked, 1);
        }
    }

}
