/*
 * Shows already chosen photos, each as an imageSize square with a delete icon whose visibility
 * follows the deletable flag at the moment the row binds.
 */
package com.calnotix.astraea.publish.adapter;

import com.teldalin.astraealib.adapter.BaseQuickAdapter;
import com.teldalin.astraealib.adapter.BaseViewHolder;
import com.calnotix.astraea.R;
import com.calnotix.astraea.model.entity.PhotoEntry;

import java.util.List;

/**
 * 已选中的图片列表
 */

public class PublishPhotoAdapter extends BaseQuickAdapter<PhotoEntry> {

    private int imageSize;
    /**
     * False until setDeletable is called.
     */
    private boolean deletable;

    public PublishPhotoAdapter(int layoutId, List<PhotoEntry> data, int imageSize) {
        super(layoutId, data);
        this.imageSize = imageSize;
    }

    @Override
    protected void convert(BaseViewHolder helper, PhotoEntry item, int position) {
        bindPhoto(helper, item, position);
    }

    protected void bindPhoto(BaseViewHolder helper, PhotoEntry item, int position) {
        helper.setImageFile(R.id.publish_sdv_photo, item.path, imageSize, imageSize)
                .setVisible(R.id.publish_iv_del, deletable)
                .addOnClickListener(R.id.publish_iv_del)
                .addOnClickListener(R.id.publish_sdv_photo);
    }

    /**
     * Only stores the flag; rows already bound keep their old delete icon visibility until they
     * are bound again.
     */
    public void setDeletable(boolean enable) {
        this.deletable = enable;
    }

}
