/*
 * Binds photo entries to grid rows: the image file loads as an imageSize square, and the checkbox
 * is set from the entry's isChecked flag on every bind.
 */
package com.calnotix.astraea.publish.adapter;

import com.teldalin.astraealib.adapter.BaseQuickAdapter;
import com.teldalin.astraealib.adapter.BaseViewHolder;
import com.calnotix.astraea.R;
import com.calnotix.astraea.common.widgets.ImageViewCheckBox;
import com.calnotix.astraea.model.entity.PhotoEntry;

import java.util.List;

/**
 * 照片列表适配器
 */

public class PhotoAdapter extends BaseQuickAdapter<PhotoEntry> {

    private int imageSize;

    public PhotoAdapter(int layoutId, List<com.calnotix.astraea.model.entity.PhotoEntry> data, int imageSize) {
        super(layoutId, data);
        this.imageSize = imageSize;
    }

    @Override
    protected void convert(BaseViewHolder helper, com.calnotix.astraea.model.entity.PhotoEntry item, int position) {
        bindPhoto(helper, item, position);
    }

    protected void bindPhoto(BaseViewHolder helper, com.calnotix.astraea.model.entity.PhotoEntry item, int position) {
        // Both ids get click listeners, one for the checkbox and one for the image.
        helper.setImageFile(R.id.gallery_sdv_photo, item.path, imageSize, imageSize)
                .addOnClickListener(R.id.gallery_cb)
                .addOnClickListener(R.id.gallery_sdv_photo);

        final ImageViewCheckBox checkBox = helper.getView(R.id.gallery_cb);
        // The state comes from item.isChecked on each bind, so flags set on entries by the
        // presenter's restoreSelection show once the rows are bound.
        checkBox.setChecked(item.isChecked, 1);
    }

}
