/*
 * Lets the user pick up to two identities from a fixed list of seven and hands the choice back to
 * the caller. onCreate reads any earlier picks from the "identity" extra into selectedIdentities
 * before buildIdentities runs, so the preset list can mark them selected. Taps then toggle entries
 * in that same list and restyle the tapped label in place. The toolbar back action and the system
 * back key both go through returnResult, which reports RESULT_OK with the current list.
 */
package com.calnotix.astraea.usercenter.views;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindColor;
import butterknife.BindDimen;
import butterknife.BindView;
import butterknife.ButterKnife;

import com.teldalin.astraealib.adapter.BaseQuickAdapter;
import com.teldalin.astraealib.adapter.BaseViewHolder;
import com.teldalin.astraealib.adapter.listener.OnItemChildClickListener;
import com.teldalin.astraealib.util.ToastUtils;
import com.calnotix.astraea.R;
import com.calnotix.astraea.common.base.BaseTitleActivity;
import com.calnotix.astraea.common.widgets.GridSpacingItemDecoration;
import com.calnotix.astraea.model.entity.IdentityBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 类功能描述  选择身份
 */
public class SelectIdentityActivity extends BaseTitleActivity {

    @BindView(R.id.rv)
    RecyclerView mRecyclerView;
    /**
     * Label color for chosen identities; mGray is used for unchosen ones.
     */
    @BindColor(R.color.black)
    int mBlack;
    @BindColor(R.color.status_txt_color)
    int mGray;
    /**
     * Horizontal and vertical gaps between grid cells, in pixels, passed to
     * GridSpacingItemDecoration below.
     */
    @BindDimen(R.dimen.x46)
    int mHorizontalSpace;
    @BindDimen(R.dimen.y73)
    int mVerticalSpace;

    private BaseQuickAdapter<IdentityBean> adapter;

    /**
     * Identities currently chosen; it is non-null once onCreate has run. The item binder, the
     * click handler and returnResult all share it, and the click handler refuses to add once it
     * holds two.
     */
    private ArrayList<IdentityBean> selectedIdentities;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_identity);
        ButterKnife.bind(this);
        setMoreVisible(false);
        setToolbarTitle("认证身份");

        // An absent or empty extra yields a fresh empty list, so later contains, add and remove
        // calls never see null.
        ArrayList<IdentityBean> temps = getIntent().getParcelableArrayListExtra("identity");
        if (temps != null && temps.size() > 0) {
            selectedIdentities = temps;
        } else {
            selectedIdentities = new ArrayList<>();
        }
        // Three columns, so the seven identities fill two full rows and one more cell.
        mRecyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        mRecyclerView.addItemDecoration(new GridSpacingItemDecoration(mHorizontalSpace, mVerticalSpace, true, true, true));
        // This must come after selectedIdentities is set above, otherwise buildIdentities would
        // find nothing to mark as selected.
        adapter = new BaseQuickAdapter<IdentityBean>(R.layout.item_identity, buildIdentities()) {
            @Override
            protected void convert(BaseViewHolder helper, IdentityBean item, int position) {
                bindIdentityItem(helper, item, position);
            }

            protected void bindIdentityItem(BaseViewHolder helper, IdentityBean item, int position) {
                helper.setText(R.id.tv_identity, item.identify_title)
                        .setTextColor(R.id.tv_identity, item.is_Selected ? mBlack : mGray)
                        .addOnClickListener(R.id.tv_identity);
                // Sets the view's selected flag as well as its color, so both follow is_Selected
                // when a cell is bound.
                helper.getView(R.id.tv_identity).setSelected(item.is_Selected);
            }
        };
        mRecyclerView.addOnItemTouchListener(new OnItemChildClickListener() {
            @Override
            public void onSimpleItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                switch (view.getId()) {
                    case R.id.tv_identity:
                        TextView tv = (TextView) view;
                        // Reads from the activity's adapter field, because the listener's
                        // parameter has the same name and shadows it.
                        IdentityBean identityBean = SelectIdentityActivity.this.adapter.getItem(position);
                        // A tap on an identity already in the list deselects it; this relies on
                        // IdentityBean equality as used by contains and remove.
                        if (selectedIdentities.contains(identityBean)) {
                            tv.setSelected(false);
                            tv.setTextColor(mGray);
                            selectedIdentities.remove(identityBean);
                        } else {
                            // With two chosen, a third tap only shows a toast and leaves the list
                            // unchanged. For example, tapping 1, 2 and then 3 keeps 1 and 2.
                            if (selectedIdentities.size() >= 2) {
                                ToastUtils.show(SelectIdentityActivity.this, "最多选择两个身份", Toast.LENGTH_SHORT);
                            } else {
                                selectedIdentities.add(identityBean);
                                tv.setTextColor(mBlack);
                                tv.setSelected(true);
                            }
                        }
                        break;
                }
            }
        });
        mRecyclerView.setAdapter(adapter);
    }

    /**
     * Returns the current selection, which may be empty, under the same "identity" key used for
     * input, then closes the screen.
     */
    private void returnResult() {
        Intent intent = new Intent();
        intent.putParcelableArrayListExtra("identity", selectedIdentities);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onClickBack() {
        returnResult();
    }

    /**
     * Builds new beans with ids 1 to 7 on each call and flags every one that the incoming
     * selection contains, so earlier picks open highlighted.
     */
    private List<IdentityBean> buildIdentities() {
        ArrayList<IdentityBean> list = new ArrayList<>();
        list.add(new IdentityBean(1, "模特"));
        list.add(new IdentityBean(2, "演员"));
        list.add(new IdentityBean(3, "主播"));
        list.add(new IdentityBean(4, "学生"));
        list.add(new IdentityBean(5, "歌手"));
        list.add(new IdentityBean(6, "摄影师"));
        list.add(new IdentityBean(7, "其他"));

        // 设置已选择
        if (selectedIdentities != null && selectedIdentities.size() > 0) {
            for (IdentityBean identify : list) {
                if (selectedIdentities.contains(identify)) {
                    identify.is_Selected = true;
                }
            }
        }

        return list;
    }

    /**
     * System back also returns the selection with RESULT_OK instead of cancelling.
     */
    @Override
    public void onBackPressed() {
        returnResult();
    }
}
