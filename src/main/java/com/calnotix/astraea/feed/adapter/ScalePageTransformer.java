/*
 * Shrinks pages near the center by up to about 3% and slides their photo view against the scroll
 * by 40% of its width.
 */
package com.calnotix.astraea.feed.adapter;

import android.support.v4.view.ViewPager;
import android.view.View;

import com.calnotix.astraea.R;

/**
 *
 * 时刻图片视图相册样式
 *
 */
public class ScalePageTransformer implements ViewPager.PageTransformer {

	@Override
	public void transformPage(View view, float v) {
		// Pages at -1 or beyond, or at 1 or beyond, are left with whatever transform they last
		// had.
		if (!(v > -1 && v < 1)) return;
		float scale;
		if (v < 0) {
			// For example, v = ±0.5 gives a scale of about 0.985, and the photo shifts by -v times
			// 0.4 of its width.
			scale = v * 0.029999971f + 1;
		} else {
			scale = -v * 0.029999971f + 1;
		}
		view.setScaleX(scale);
		view.setScaleY(scale);
		View photoView = view.findViewById(R.id.photo_view);
		if (photoView != null) {
			photoView.setTranslationX(-(v * photoView.getWidth() * 0.4f));
		}
	}
}
