package com.calnotix.astraea.feed.adapter;

import android.text.TextUtils;

import com.teldalin.astraealib.adapter.BaseQuickAdapter;
import com.teldalin.astraealib.adapter.BaseViewHolder;
import com.calnotix.astraea.R;
import com.calnotix.astraea.model.entity.UserInfo;

import java.util.List;

public class UserNameAdapter extends BaseQuickAdapter<UserInfo> {

	public UserNameAdapter(int layout, List<UserInfo> datas) {
		super(layout, datas);
	}

	@Override
	protected void convert(BaseViewHolder holder, UserInfo item, int position) {
		bindUser(holder, item, position);
	}

	protected void bindUser(BaseViewHolder holder, UserInfo item, int position) {
		holder.addOnClickListener(R.id.sdv_cover).setText(R.id.tv_nickname, item.nickname);
		String avatar = item.avatar;
		if (!TextUtils.isEmpty(avatar)) {
			// The avatar goes into sdv_cover. Values containing "http" are used as is, and others
			// get "-ms". An empty avatar clears the image a recycled item still shows.
			holder.setImageUrl(R.id.sdv_cover, avatar.contains("http") ? avatar : item.avatar + "-ms");
		} else {
			holder.setImageUrl(R.id.sdv_cover, "");
		}
	}
}
