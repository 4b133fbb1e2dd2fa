/*
 * Binds each report reason's label and check box, and keeps the box's state in the reason object
 * so the checked reasons can be read from the data list.
 */
package com.calnotix.astraea.usercenter.adapter;

import android.widget.CheckBox;

import com.teldalin.astraealib.adapter.BaseQuickAdapter;
import com.teldalin.astraealib.adapter.BaseViewHolder;
import com.calnotix.astraea.R;
import com.calnotix.astraea.model.entity.ReportReason;

import java.util.List;

/**
 * Report reasons, each with a check box whose state is kept in the reason's isChecked.
 */
public class ReportReasonAdapter extends BaseQuickAdapter<ReportReason> {

    public ReportReasonAdapter(List<ReportReason> data) {
        super(R.layout.item_report_reason, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, ReportReason item, int position) {
        CheckBox cb = helper.getView(R.id.cb);
        // The recycled box's old listener is removed first; otherwise setChecked would write this
        // row's state into the previous row's reason.
        cb.setOnCheckedChangeListener(null);
        cb.setChecked(item.isChecked);
        cb.setOnCheckedChangeListener((buttonView, isChecked) -> item.isChecked = isChecked);
        helper.setText(R.id.tv_desc, item.label);
    }
}
