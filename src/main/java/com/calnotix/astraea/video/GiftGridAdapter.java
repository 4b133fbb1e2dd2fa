/*
 * Grid adapter for gift choices that shows each gift's price, description and image from href, and
 * sets a checkbox from the item.
 */
package com.calnotix.astraea.video;

import com.teldalin.astraealib.adapter.BaseQuickAdapter;
import com.teldalin.astraealib.adapter.BaseViewHolder;
import com.calnotix.astraea.R;
import com.calnotix.astraea.common.widgets.ImageViewCheckBox;
import com.calnotix.astraea.model.entity.GiftInfo;

import java.util.List;

/**
 * 送礼下面的礼品列表适配器
 */

public class GiftGridAdapter extends BaseQuickAdapter<GiftInfo> {
    public GiftGridAdapter(int layoutResId, List<GiftInfo> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder holder, GiftInfo item, int currPos) {
        bindGift(holder, item, currPos);
    }

    protected void bindGift(BaseViewHolder holder, GiftInfo item, int currPos) {
        holder.setText(R.id.tv_price, String.valueOf(item.price))
                .setText(R.id.tv_desc, item.gift)
                .setImageUrl(R.id.sdv_gift,item.href);
        // The checkbox is set from item.isChecked on every bind, so selection lives in the data
        // list and a recycled view shows the right state.
        ImageViewCheckBox cbGift = holder.getView(R.id.cb);
                cbGift.setChecked(item.isChecked, 3);
    }
}
