/*
 * List adapter that binds each GiftInfo row: it loads the gift image from href and shows the price
 * and the count prefixed with x, so a count of 3 shows "x3".
 */
package com.calnotix.astraea.video;

import com.teldalin.astraealib.adapter.BaseQuickAdapter;
import com.teldalin.astraealib.adapter.BaseViewHolder;
import com.calnotix.astraea.R;
import com.calnotix.astraea.model.entity.GiftInfo;

import java.util.List;

public class GiftCountAdapter extends BaseQuickAdapter<GiftInfo> {
    public GiftCountAdapter(int layoutResId, List<GiftInfo> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder holder, GiftInfo item, int currPos) {
        // convert only delegates, so a subclass can change the row by overriding bindGiftCount.
        bindGiftCount(holder, item, currPos);
    }

    protected void bindGiftCount(BaseViewHolder holder, GiftInfo item, int currPos) {
        holder.setImageUrl(R.id.sdv_gift, item.href)
                .setText(R.id.tv_price, String.valueOf(item.price))
                .setText(R.id.tv_count, "x" + item.count);
    }
}
