/*
 * A single shared long-click listener that defers to CommentAdapter.consumeLongClick, which marks
 * every long click as handled.
 */
package com.calnotix.astraea.feed.adapter;

import android.view.View;

final class LongClickConsumer implements View.OnLongClickListener {

	private static final LongClickConsumer instance = new LongClickConsumer();

	private LongClickConsumer() { }

	public static View.OnLongClickListener getInstance() {
		return instance;
	}

	@Override
	public boolean onLongClick(View v) {
		return CommentAdapter.consumeLongClick(v);
	}
}
