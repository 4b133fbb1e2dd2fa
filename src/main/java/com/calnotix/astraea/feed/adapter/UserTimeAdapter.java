/*
 * Binds a user row with the nickname, an optional formatted target_time, the avatar (http values
 * used as is, others given "-ms"), a gender icon and a VIP badge. The whole row is clickable
 * through root.
 */
package com.calnotix.astraea.feed.adapter;

import android.text.TextUtils;

import com.teldalin.astraealib.adapter.BaseQuickAdapter;
import com.teldalin.astraealib.adapter.BaseViewHolder;
import com.teldalin.astraealib.util.DateFormatter;
import com.calnotix.astraea.R;
import com.calnotix.astraea.model.entity.UserInfo;

import java.util.List;

public class UserTimeAdapter extends BaseQuickAdapter<UserInfo> {

	/**
	 * Defaults to true. A change made with setShowTime applies only to rows bound afterwards.
	 */
	private boolean showTime = true;

	public UserTimeAdapter(int layoutResId, List<UserInfo> data) {
		super(layoutResId, data);
	}

	@Override
	protected void convert(BaseViewHolder holder, UserInfo item, int position) {
		bindUser(holder, item, position);
	}

	protected void bindUser(BaseViewHolder holder, UserInfo item, int position) {
		holder.setText(R.id.tv_nickname, item.nickname).addOnClickListener(R.id.root);
		if (showTime) {
			// target_time is in milliseconds, like CommentAdapter's create_time.
			holder.setVisible(R.id.tv_time, true).setText(R.id.tv_time, DateFormatter.formatDate(item.target_time, "yyyy-MM-dd HH:mm:ss"));
		} else {
			holder.setVisible(R.id.tv_time, false);
		}
		String avatar = item.avatar;
		if (!TextUtils.isEmpty(avatar)) {
			// Values containing "http" are used as is, and others get the "-ms" suffix. An empty
			// avatar clears the image a recycled row still shows.
			holder.setImageUrl(R.id.sdv_avatar, avatar.contains("http") ? avatar : item.avatar + "-ms");
		} else {
			holder.setImageUrl(R.id.sdv_avatar, "");
		}
		// The icon is made visible first, so a recycled row that had it hidden shows it again, and
		// then it is hidden once more for any gender other than 1 or 2.
		holder.setVisible(R.id.iv_gender, true);
		if (item.gender == 1) {
			holder.setImageResource(R.id.iv_gender, R.drawable.male);
		} else if (item.gender == 2) {
			holder.setImageResource(R.id.iv_gender, R.drawable.female);
		} else {
			holder.setVisible(R.id.iv_gender, false);
		}
		// Any role_id above 0 shows the VIP badge.
		holder.setVisible(R.id.iv_vip, item.role_id > 0);
	}

	public void setShowTime(boolean showTime) {
		this.showTime = showTime;
	}
}
