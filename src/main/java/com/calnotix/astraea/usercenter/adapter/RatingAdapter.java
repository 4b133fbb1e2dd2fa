/*
 * Shows each evaluation row: the rater's nickname and avatar, the text, the creation date, and the
 * star level on a rating bar.
 */
package com.calnotix.astraea.usercenter.adapter;

import android.widget.RatingBar;

import com.teldalin.astraealib.adapter.BaseQuickAdapter;
import com.teldalin.astraealib.adapter.BaseViewHolder;
import com.teldalin.astraealib.util.DateFormatter;
import com.calnotix.astraea.R;
import com.calnotix.astraea.model.entity.LiveEvaluateInfo;

/**
 * Rows of received evaluations: the rater, the stars, the text and the date.
 */
public class RatingAdapter extends BaseQuickAdapter<LiveEvaluateInfo> {

    public RatingAdapter() {
        super(R.layout.item_rating, null);
    }

    @Override
    protected void convert(BaseViewHolder helper, LiveEvaluateInfo item, int position) {
        // With no user_info, the name and avatar are blanked, so a recycled row does not keep
        // showing the previous rater.
        if (item.user_info != null) {
            helper.setText(R.id.tv_nickname, item.user_info.nickname)
                    .setImageUrl(R.id.sdv_avatar, item.user_info.avatar);
        } else {
            helper.setText(R.id.tv_nickname, "")
                    .setImageUrl(R.id.sdv_avatar, "");
        }
        helper.setText(R.id.tv_content, item.content)
                .setText(R.id.tv_time, DateFormatter.formatDate(item.create_time, "yyyy-MM-dd"));
        RatingBar ratingBar = helper.getView(R.id.rating);
        // star_level arrives as text: "4.5" becomes 4.5 stars, and null becomes 0.
        ratingBar.setRating(item.star_level == null ? 0 : Float.parseFloat(item.star_level));
    }
}
