/*
 * Binds OrderDetail records to order list rows: the formatted time, the status text, a signed
 * amount and the title. The amount color comes from the amount's sign and the status color from
 * the payment style.
 */
package com.calnotix.astraea.usercenter.adapter;

import android.content.Context;
import android.support.annotation.ColorInt;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.teldalin.astraealib.adapter.BaseQuickAdapter;
import com.teldalin.astraealib.adapter.BaseViewHolder;
import com.teldalin.astraealib.util.DateFormatter;
import com.calnotix.astraea.R;
import com.calnotix.astraea.model.entity.OrderDetail;

import java.util.List;

public class OrderAdapter extends BaseQuickAdapter<OrderDetail> {

    /**
     * Held so each bind can resolve the amount color; the two status colors below are resolved
     * once, in the constructor.
     */
    private Context context;
    private
    @ColorInt
    int normalColor;
    private
    @ColorInt
    int highlightColor;

    public OrderAdapter(Context context, @LayoutRes int layoutResId, @Nullable List<OrderDetail> orderDetails) {
        super(layoutResId, orderDetails);
        this.context = context;
        normalColor = context.getResources().getColor(R.color.status_txt_color);
        highlightColor = context.getResources().getColor(R.color.red_toolbar);
    }

    @Override
    protected void convert(BaseViewHolder holder, OrderDetail item, int position) {
        bindOrder(holder, item, position);
    }

    protected void bindOrder(BaseViewHolder holder, OrderDetail order, int position) {
        holder.setText(R.id.tv_time, DateFormatter.formatDate(order.publish_time, "yyyy/MM/dd HH:mm:ss"));
        // The sign is read from the string form: a negative fee_reward prints with a leading minus
        // and is shown in black, and any other text is shown in money_plus.
        String money = String.valueOf(order.fee_reward);
        // A pay_style of 98 gives the status text highlightColor and any other value normalColor;
        // the status view is hidden when style_desc is null or empty.
        holder.setText(R.id.tv_status, order.style_desc)
                .setText(R.id.tv_money, money)
                .setTextColor(R.id.tv_money, context.getResources().getColor(money.contains("-") ? R.color.black : R.color.money_plus))
                .setVisible(R.id.tv_status, !TextUtils.isEmpty(order.style_desc))
                .setText(R.id.tv_title, order.trade_title)
                .setTextColor(R.id.tv_status, order.pay_style == 98 ? highlightColor : normalColor);
    }
}
