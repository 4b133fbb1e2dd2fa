/*
 * Bottom-sheet payment confirmation. show inflates the popup, binds its views through ButterKnife,
 * fills in price, hint and balance, and starts a user-info request whose reply refreshes the
 * balance while the sheet is visible. updatePayState decides whether the pay button is usable by
 * comparing an amount with a balance. onClick handles cancel itself and hands pay and recharge to
 * listeners supplied by the caller, so the dialog performs no payment of its own.
 */
package com.calnotix.astraea.pay;

import android.app.Activity;
import android.graphics.Color;
import android.support.design.widget.BottomSheetDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindColor;
import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.teldalin.astraealib.net.ResultSubscriber;
import com.calnotix.astraea.R;
import com.calnotix.astraea.a.ApiHolder;
import com.calnotix.astraea.common.oss.RxUtil;
import com.calnotix.astraea.model.entity.Messages;
import com.calnotix.astraea.model.entity.UserInfo;

import rx.Subscription;

/**
 * 支付dialog
 */
public class PayDialog {
    @BindColor(R.color.btn_text_unavailable)
    int mColorUnAvailable; //字色

    @BindView(R.id.tv_price)
    TextView mTvPrice;
    @BindView(R.id.tv_hint)
    TextView mTvHint;
    @BindView(R.id.tv_balance)
    TextView mTvBalance;
    @BindView(R.id.tv_pay)
    TextView mTvPay;

    private Activity activity;
    private View.OnClickListener payListener; //支付监听
    private View.OnClickListener rechargeListener; //充值监听
    private BottomSheetDialog dialog;
    private long amount;
    private Subscription subscription;

    public PayDialog(Activity activity, View.OnClickListener rechargeListener) {
        this.activity = activity;
        this.rechargeListener = rechargeListener;
    }

    public void setPayListener(View.OnClickListener payListener) {
        this.payListener = payListener;
    }

    /**
     * 显示
     *
     * @param amount  金额
     * @param balance 余额
     * @param hint    提示语
     */
    public void show(final long amount, long balance, String hint) {
        // Calling show while the sheet is open works as a toggle: it closes the sheet and returns
        // without applying the new amount.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            return;
        }
        // Kept so that updateBalance can recompute the button state from a new balance alone.
        this.amount = amount;

        // A new dialog and view tree are built on every show, so the bound fields always refer to
        // the latest sheet.
        dialog = new BottomSheetDialog(activity);
        View rootView = LayoutInflater.from(activity).inflate(R.layout.popup_pay, null);
        rootView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        ButterKnife.bind(this, rootView);

        updatePayState(amount, balance);
        mTvHint.setText(hint);

        mTvPrice.setText(String.valueOf(amount));

        // Cancels the user-info request from an earlier show, so only the latest reply can touch
        // the views.
        RxUtil.unsubscribe(subscription);
        subscription = ApiHolder.getMainApi()
                .getUserInfo()
                .compose(RxUtil.<Messages.USER_OBJ>ioMainTransformer())
                .subscribe(new ResultSubscriber<Messages.USER_OBJ>() {
                    @Override
                    public void onResult(Messages.USER_OBJ result, int code) {
                        // A null or empty reply keeps the balance passed in; the isShowing check
                        // skips sheets that were already closed.
                        if (result == null || result.data == null || result.data.result == null) return;

                        if (dialog != null && dialog.isShowing()) {
                            updatePayState(amount, ((UserInfo) result.data.result).total_balance);
                        }
                    }
                });

        dialog.setContentView(rootView);
        dialog.show();
    }

    private void updatePayState(long amount, long balance) {
        // An equal balance counts as enough. For example, amount 500 with balance 500 enables the
        // button, while 501 disables it and switches the label and color.
        boolean enough = !(amount > balance);

        mTvPay.setText(enough ? "确认支付" : "确认支付，余额不足");
        mTvPay.setTextColor(enough ? Color.BLACK : mColorUnAvailable);
        mTvPay.setClickable(enough);

        mTvBalance.setText(String.valueOf(balance));
    }

    public void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * Cancel closes the sheet directly; recharge and pay do nothing if their listener was never
     * set.
     */
    @OnClick({R.id.cancel, R.id.tv_recharge, R.id.tv_pay})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.cancel:
                dialog.dismiss();
                break;
            case R.id.tv_recharge:
                if (rechargeListener != null) {
                    rechargeListener.onClick(view);
                }
                break;
            case R.id.tv_pay:
                if (payListener != null) {
                    payListener.onClick(view);
                }
                break;
        }
    }

    /**
     * Has no effect unless the sheet is showing, and reuses the amount stored by the last show.
     */
    public void updateBalance(long balance) {
        if (dialog != null && dialog.isShowing()) updatePayState(amount, balance);
    }
}
