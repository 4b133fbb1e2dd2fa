/*
 * Wires ChatSettingsActivity's layout into the activity. After the base binding runs through
 * super, the constructor looks up each required view by id, assigns the annotated fields, and
 * attaches debounced click listeners to the clear-history and user-feed rows, both calling
 * target.onClick.
 */
package com.calnotix.astraea.im.views;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.Switch;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.facebook.drawee.view.SimpleDraweeView;
import com.calnotix.astraea.R;
import com.calnotix.astraea.common.base.BaseTitleActivity_ViewBinding;

public class ChatSettingsActivity_ViewBinding<T extends ChatSettingsActivity>
		extends BaseTitleActivity_ViewBinding<T> {

	private View clearHistoryView;
	private View userFeedView;

	public ChatSettingsActivity_ViewBinding(final T target, View source) {
		super(target, source);

		// Each findRequired call fails with the quoted description if the id is missing from
		// source or the view has the wrong type, so the layout and the field types must match.
		target.mAvatar = Utils.findRequiredViewAsType(source,
				R.id.sdv_avatar, "field 'mAvatar'", SimpleDraweeView.class);
		target.mTvNickname = Utils.findRequiredViewAsType(source,
				R.id.tv_nickname, "field 'mTvNickname'", TextView.class);
		target.mSwitchMsgSilent = Utils.findRequiredViewAsType(
				source, R.id.switch_msg_silent, "field 'mSwitchMsgSilent'",
				Switch.class);
		target.mSwitchMsgTop = Utils.findRequiredViewAsType(source,
				R.id.switch_msg_top, "field 'mSwitchMsgTop'", Switch.class);
		// The clear-history view is looked up once and used twice: it is cast into
		// mFrameClearHistory and given the click listener.
		clearHistoryView = Utils.findRequiredView(source,
				R.id.frame_clear_history,
				"field 'mFrameClearHistory' and method 'onClick'");
		target.mFrameClearHistory = Utils.castView(
				clearHistoryView, R.id.frame_clear_history,
				"field 'mFrameClearHistory'", FrameLayout.class);
		clearHistoryView
				.setOnClickListener(new DebouncingOnClickListener() {
					@Override
					public void doClick(View clickedView) {
						target.onClick(clickedView);
					}
				});
		userFeedView = Utils.findRequiredView(source, R.id.frame_user_feed, "method 'onClick'");
		userFeedView.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View clickedView) {
				target.onClick(clickedView);
			}
		});
	}

}
