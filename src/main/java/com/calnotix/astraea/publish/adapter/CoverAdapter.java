/*
 * Binds cover image paths to rows, draws a border only on the row at selectedPosition and keeps
 * that row's image view in coverView. The position, border color and width are final, so moving
 * the highlight needs a new adapter.
 */
package com.calnotix.astraea.publish.adapter;

import com.teldalin.astraealib.adapter.BaseQuickAdapter;
import com.teldalin.astraealib.adapter.BaseViewHolder;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.calnotix.astraea.R;

import java.util.List;

/**
 * 封面adapter
 */

public class CoverAdapter extends BaseQuickAdapter<String> {

    private final int imageSize;
    private final int borderColor;
    private final int selectedPosition;
    private final float borderWidth;
    /**
     * Set whenever the selected row binds and untouched by other rows, so it holds the view last
     * bound there, or null until then.
     */
    public SimpleDraweeView coverView;

    public CoverAdapter(int layoutId, List<String> data, int imageSize, int borderColor
            , float borderWidth, int selectedPosition) {
        super(layoutId, data);

        this.imageSize   = imageSize;
        this.borderColor = borderColor;

        this.selectedPosition = selectedPosition;
        this.borderWidth      = borderWidth;
    }

    @Override
    protected void convert(BaseViewHolder helper, String item, int position) {
        bindCover(helper, item, position);
    }

    protected void bindCover(BaseViewHolder helper, String item, int position) {
        helper.setImageFile(R.id.sdv_cover, item, imageSize, imageSize)
                .addOnClickListener(R.id.sdv_cover);

        final SimpleDraweeView view = helper.getView(R.id.sdv_cover);
        //设置边框
        if (position == selectedPosition) {
            coverView = view;
            view.getHierarchy().setRoundingParams(new RoundingParams().setBorder(borderColor, borderWidth));
        } else {
            // Passing null drops any border set earlier on this view, so a view that once showed
            // the selected row loses it.
            view.getHierarchy().setRoundingParams(null);
        }

    }

}
