/*
 * Binds a list of UserInfo items in two view types. Type 0 is a user row showing call status, and
 * type 99 is a header whose only binding is a click on linear_selector. The status strings, colors
 * and drawables are loaded from mContext once, when the first view holder is created, and cached
 * in fields. The bind step reads those fields, so it relies on onCreateViewHolder having run
 * first. A live_status of 0 selects the free set, 1 the living set, and any other value the
 * offline set.
 */
package com.calnotix.astraea.feed.adapter;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.teldalin.astraealib.adapter.BaseMultiItemQuickAdapter;
import com.teldalin.astraealib.adapter.BaseViewHolder;
import com.teldalin.astraealib.util.DateFormatter;
import com.teldalin.astraealib.util.ImageLoader;
import com.calnotix.astraea.R;
import com.calnotix.astraea.model.entity.UserInfo;

import java.util.List;

/**
 * 直播通话适配器
 */

public class CallStatusAdapter extends BaseMultiItemQuickAdapter<UserInfo> {

	/**
	 * Cached labels, filled on the first onCreateViewHolder call together with the colors and
	 * icons below.
	 */
	private String statusLive, statusOffline, statusFree;

	private int colorLiving, colorDuration, colorBlack;

	private Drawable iconFree, iconLiving, iconOffline;

	public CallStatusAdapter(List<UserInfo> data) {
		super(data);
		addItemType(0, R.layout.item_main);
		addItemType(99, R.layout.header_new);
	}

	@Override
	public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		BaseViewHolder holder = super.onCreateViewHolder(parent, viewType);
		// statusFree being null marks that nothing is cached yet, and all nine values are loaded
		// together in one pass.
		if (statusFree == null) {
			statusFree = mContext.getString(R.string.status_free);
			statusLive = mContext.getString(R.string.status_live);
			statusOffline = mContext.getString(R.string.status_offline);
			colorBlack = mContext.getResources().getColor(R.color.black);
			colorLiving = mContext.getResources().getColor(R.color.call_state_living);
			colorDuration = mContext.getResources().getColor(R.color.call_duration);
			iconFree = mContext.getResources().getDrawable(R.drawable.call_free);
			iconLiving = mContext.getResources().getDrawable(R.drawable.call_living);
			iconOffline = mContext.getResources().getDrawable(R.drawable.call_offline);
		}
		return holder;
	}

	@Override
	protected void convert(BaseViewHolder holder, UserInfo item, int position) {
		bindLiveUser(holder, item, position);
	}

	protected void bindLiveUser(BaseViewHolder holder, UserInfo item, int position) {
		switch (getItemViewType(position)) {
			case 0:
				// The same three-way live_status choice drives the label, icon, text color and
				// button background. For example, 1 gives statusLive, iconLiving, colorLiving and
				// btn_call_living, while 2 or -1 falls through to the offline set.
				holder.setText(R.id.tv_nickname, item.nickname)
						.setText(R.id.tv_hello, item.live_status == 0 ? statusFree : (item.live_status == 1 ? statusLive : statusOffline))
						.setImageDrawable(R.id.iv_call, item.live_status == 0 ? iconFree : (item.live_status == 1 ? iconLiving : iconOffline))
						.setTextColor(R.id.tv_hello, item.live_status == 0 ? colorBlack : (item.live_status == 1 ? colorLiving : colorDuration))
						.setBackgroundRes(R.id.linear_call, item.live_status == 0 ? R.drawable.btn_call_free : (item.live_status == 1 ? R.drawable.btn_call_living : R.drawable.btn_call_offline))
						.setText(R.id.tv_duration, DateFormatter.formatDuration(item.durations))
						.setText(R.id.tv_moments, String.valueOf(item.moments))
						.addOnClickListener(R.id.linear_call);
				holder.setImageUrl(R.id.sdv_avatar, ImageLoader.resolveUrl(item.avatar));
				// Both the area text and its icon are hidden when area is null or empty. The else
				// branch turns them back on, because a recycled holder may still have them hidden
				// from an earlier row.
				if (TextUtils.isEmpty(item.area)) {
					holder.setVisible(R.id.tv_area, false).setVisible(R.id.iv_area, false);
				} else {
					holder.setVisible(R.id.tv_area, true).setVisible(R.id.iv_area, true)
							.setText(R.id.tv_area, item.area);
				}
				// A gender of 1 shows the male icon, 2 shows the female icon, and any other value
				// hides the icon.
				if (item.gender == 1) {
					holder.setVisible(R.id.iv_gender, true).setImageResource(R.id.iv_gender, R.drawable.male);
				} else if (item.gender == 2) {
					holder.setVisible(R.id.iv_gender, true).setImageResource(R.id.iv_gender, R.drawable.female);
				} else {
					holder.setVisible(R.id.iv_gender, false);
				}
				break;
			// The header row binds nothing except the click on linear_selector.
			case 99:
				holder.addOnClickListener(R.id.linear_selector);
				break;
		}
	}
}
