/*
 * Binds the earnings labels, the cashing row and the action button of MyEarnedActivity. The
 * toolbar "more" text and the apply button get debouncing click listeners. The toolbar view serves
 * both as mTvMore and as the trigger for onClickDetail, and the button serves both as mBtnSubmit
 * and as the trigger for applyMoney. Every lookup is required, so a missing id fails during
 * binding.
 */
package com.calnotix.astraea.usercenter.views;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.calnotix.astraea.R;
import com.calnotix.astraea.common.base.BaseTitleActivity_ViewBinding;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class MyEarnedActivity_ViewBinding<T extends MyEarnedActivity> extends BaseTitleActivity_ViewBinding<T> {
    public MyEarnedActivity_ViewBinding(final T target, View source) {
        super(target, source);

        target.mTvTodayEarn = Utils.findRequiredViewAsType(source, R.id.earn_tv_today_earn, "field 'mTvTodayEarn'", TextView.class);
        View view;
        // Looked up once as a plain view, then cast to TextView for the field; the same instance
        // carries the click listener.
        view = Utils.findRequiredView(source, R.id.toolbar_tv_more, "field 'mTvMore' and method 'onClickDetail'");
        target.mTvMore = Utils.castView(view, R.id.toolbar_tv_more, "field 'mTvMore'", TextView.class);
        toolbarMoreView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClickDetail();
            }
        });
        target.mTvTotalEarn = Utils.findRequiredViewAsType(source, R.id.earn_tv_total_earn, "field 'mTvTotalEarn'", TextView.class);
        target.mTvCashing = Utils.findRequiredViewAsType(source, R.id.earn_tv_cashing_money, "field 'mTvCashing'", TextView.class);
        target.mTvMyMoney = Utils.findRequiredViewAsType(source, R.id.earn_tv_mine_money, "field 'mTvMyMoney'", TextView.class);
        // Bound as a plain View, since the activity only toggles its visibility.
        target.mLinearCashing = Utils.findRequiredView(source, R.id.earn_linear_cashing, "field 'mLinearCashing'");
        view = Utils.findRequiredView(source, R.id.cash_btn_apply, "field 'mBtnSubmit' and method 'applyMoney'");
        target.mBtnSubmit = Utils.castView(view, R.id.cash_btn_apply, "field 'mBtnSubmit'", Button.class);
        applyButtonView = view;
        // Rapid repeat taps are filtered before applyMoney runs.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.applyMoney();
            }
        });
    }

    /**
     * Keep the two views that were given click listeners.
     */
    private View toolbarMoreView;
    private View applyButtonView;
}
