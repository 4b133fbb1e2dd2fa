/*
 * Shows a bottom sheet of gifts in a two-row, sideways-scrolling grid, lets the user pick at most
 * one, and passes the pick to a GiftsListener once it fits the balance. The gift list lives in
 * giftAdapter across shows, while each show inflates a fresh view and rebinds mRecyclerView and
 * mTvRestMoney to it. Selection is kept in three places that must agree: selectedPosition,
 * selectedGift and each GiftInfo's isChecked flag. Dismissing the sheet clears all three and
 * notifies the listener.
 */
package com.calnotix.astraea.video;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.support.design.widget.BottomSheetDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.teldalin.astraealib.adapter.BaseQuickAdapter;
import com.teldalin.astraealib.adapter.listener.OnItemClickListener;
import com.teldalin.astraealib.util.ToastUtils;
import com.calnotix.astraea.R;
import com.calnotix.astraea.common.UserManager;
import com.calnotix.astraea.model.entity.GiftInfo;

import java.util.List;

public class GiftsMenu {
    private final GiftsListener listener;
    private final Context context;
    private BottomSheetDialog bottomSheet;
    private final GiftGridAdapter giftAdapter;
    /**
     * -1 means nothing is selected; otherwise it is the adapter position of the single checked
     * gift.
     */
    private int selectedPosition = -1;
    private GiftInfo selectedGift;

    @BindView(R.id.rv)
    RecyclerView mRecyclerView;
    @BindView(R.id.tv_rest_money)
    TextView mTvRestMoney;
    /**
     * What is left to spend: the user's balance until the call screen passes the remaining one.
     */
    private long balance;


    public GiftsMenu(Context context, GiftsListener listener) {
        this.context = context;
        this.listener = listener;
        this.balance = UserManager.getUser().total_balance;
        // Starts with no data; setGifts fills it, and every sheet reuses this same adapter.
        giftAdapter = new GiftGridAdapter(R.layout.item_gift, null);
    }

    public void setGifts(List<GiftInfo> gifts) {
        giftAdapter.setNewData(gifts);
    }

    public boolean hasNoGifts(){
        return giftAdapter.getData().size() == 0;
    }

    public void show() {
        // Closes any sheet still open, so at most one exists. ButterKnife.bind then points the
        // fields at the new view, which setupViews needs, and the view's parent exists only after
        // setContentView, so the background change comes after it.
        dismiss();
        bottomSheet = new BottomSheetDialog(context);
        View view = LayoutInflater.from(context).inflate(R.layout.gifts_menu, null);
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        ButterKnife.bind(this, view);
        setupViews();
        bottomSheet.setContentView(view);
        bottomSheet.setOnDismissListener(dialog -> onDismissed(dialog));
        ((View) view.getParent()).setBackgroundColor(Color.TRANSPARENT);
        bottomSheet.show();
    }

    /**
     * Unchecks every gift and resets the index and gift to match, so the next show starts with no
     * selection.
     */
    void onDismissed(DialogInterface dialog) {
        listener.onSheetDismissed();
        if (giftAdapter.getData().size() > 0) {
            for (GiftInfo gift : giftAdapter.getData()) {
                gift.isChecked = false;
            }
        }
        selectedPosition = -1;
        selectedGift = null;
    }

    private void setupViews() {
        mTvRestMoney.setText(String.valueOf(balance));
        // Span count 2 with horizontal orientation gives two rows that scroll sideways.
        mRecyclerView.setLayoutManager(new GridLayoutManager(context, 2, LinearLayoutManager.HORIZONTAL, false));
        mRecyclerView.addOnItemTouchListener(new OnItemClickListener() {
            @Override
            public void onSimpleItemClick(BaseQuickAdapter adapter, View view, int position) {
                GiftInfo gift = (GiftInfo) giftAdapter.getItem(position);
                // Example: with gift 2 selected, tapping 5 first unchecks 2 while selectedPosition
                // is still 2, so row 2 is redrawn, then sets 5 and checks it; tapping 5 again
                // unchecks it and resets to -1. The index must change only after the old item is
                // toggled, since toggleGift redraws the row at selectedPosition.
                if (selectedPosition == position) {
                    toggleGift(gift);// remove check
                    selectedPosition = -1;
                } else {
                    if (selectedPosition != -1) {
                        toggleGift((GiftInfo) giftAdapter.getItem(selectedPosition));
                    }
                    selectedPosition = position;
                    toggleGift(gift);
                }
            }
        });
        mRecyclerView.setAdapter(giftAdapter);
    }

    public void dismiss() {
        if (bottomSheet != null && bottomSheet.isShowing()) {
            bottomSheet.dismiss();
        }
        // The checked flags are not touched here; onDismissed clears them when the sheet closes.
        selectedGift = null;
    }

    @OnClick({R.id.tv_confirm, R.id.btn_top_up})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_top_up:
                listener.onTopUp();
                break;
            case R.id.tv_confirm:
                // An equal price passes: a balance of 100 allows a price of 100, while 101 gets
                // the top-up toast. The count is fixed at 1, and the balance is not reduced here.
                if (selectedGift == null) {
                    ToastUtils.show(context, "请至少选择一种礼物", Toast.LENGTH_SHORT);
                } else if (selectedGift.price > balance) {
                    ToastUtils.show(context, "余额不足，请充值", Toast.LENGTH_SHORT);
                } else {
                    selectedGift.count = 1;
                    listener.onGiftConfirmed(selectedGift);
                }
                break;
        }
    }

    /**
     * Flips isChecked and keeps selectedGift in step with it; a null gift is ignored. The redraw
     * position adds the header count because adapter positions include headers.
     */
    private void toggleGift(GiftInfo gift) {
        if (gift != null) {
            gift.toggle();
            if (gift.isChecked) {
                selectedGift = gift;
            } else {
                selectedGift = null;
            }
            giftAdapter.notifyItemChanged(selectedPosition + giftAdapter.getHeaderLayoutCount());
        }
    }

    public interface GiftsListener {
        void onTopUp();

        void onGiftConfirmed(GiftInfo gift);

        void onSheetDismissed();
    }

    /**
     * The text view belongs to the current sheet, so it is only updated while the sheet is
     * showing. The next show reads the stored balance.
     */
    public void updateBalance(long balance) {
        this.balance = balance;
        if (bottomSheet != null && bottomSheet.isShowing()) {
            mTvRestMoney.setText(String.valueOf(balance));
        }
    }
}
