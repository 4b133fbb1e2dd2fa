package com.calnotix.astraea.feed.adapter;

import android.text.TextUtils;

import com.teldalin.astraealib.adapter.BaseQuickAdapter;
import com.teldalin.astraealib.adapter.BaseViewHolder;
import com.calnotix.astraea.R;
import com.calnotix.astraea.model.entity.UserInfo;

import java.util.List;

public class UserAvatarAdapter extends BaseQuickAdapter<UserInfo> {

	public UserAvatarAdapter(int layoutResId, List<UserInfo> data) {
		super(layoutResId, data);
	}

	@Override
	protected void convert(BaseViewHolder holder, UserInfo item, int position) {
		bindAvatar(holder, item, position);
	}

	protected void bindAvatar(BaseViewHolder holder, UserInfo item, int position) {
		String avatar = item.avatar;
		if (!TextUtils.isEmpty(avatar)) {
			// Values containing "http" are used as is, and others get the "-ms" suffix. An empty
			// avatar clears the image a recycled item still shows.
			holder.setImageUrl(R.id.sdv_avatar, avatar.contains("http") ? avatar : item.avatar + "-ms");
		} else {
			holder.setImageUrl(R.id.sdv_avatar, "");
		}
		holder.addOnClickListener(R.id.sdv_avatar);
	}
}
