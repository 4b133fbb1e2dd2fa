package com.calnotix.astraea.pay;

import com.teldalin.astraealib.adapter.BaseQuickAdapter;
import com.teldalin.astraealib.adapter.BaseViewHolder;
import com.calnotix.astraea.R;

import java.util.List;

public class PayAmountAdapter extends BaseQuickAdapter<Integer> {
    /**
     * @param layoutResId The layout resource id of each item.
     * @param data        金额列表
     */
    public PayAmountAdapter(int layoutResId, List<Integer> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, Integer item, int position) {
        bindAmount(helper, item, position);
    }

    /**
     * 绑定金额
     *
     * @param helper   带根布局的item
     * @param value    value
     * @param position 当前item位置
     */
    protected void bindAmount(BaseViewHolder helper, Integer value, int position) {
        // Each item is an amount. The ￥ line divides it by 100 using integer division, so 600
        // shows ￥ 6 and 150 shows ￥ 1. Taps on tv_pay are reported through the adapter's child
        // click callback.
        helper.setText(R.id.tv_price, String.valueOf(value))
                .setText(R.id.tv_pay, "￥ " + value / 100)
                .addOnClickListener(R.id.tv_pay);
    }
}
