/*
 * Full-screen, swipeable viewer for the image lists carried by an ImageBean passed in the
 * launching Intent. onCreate hides the system bars, reads the bean and a start index, and fills a
 * pager whose pages load each `big` image. Each page also gets the same-position URL from `small`
 * when that list exists. A "current/total" counter is set once for the start page and then kept in
 * step by a page-change listener. Tapping any photo finishes the activity.
 */
package com.calnotix.astraea.feed.views;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.calnotix.astraea.R;
import com.calnotix.astraea.common.base.BaseActivity;
import com.calnotix.astraea.common.widgets.FixedViewPager;
import com.calnotix.astraea.common.widgets.PhotoView;
import com.calnotix.astraea.feed.adapter.PhotoPagerAdapter;
import com.calnotix.astraea.feed.adapter.ScalePageTransformer;
import com.calnotix.astraea.model.entity.ImageBean;
import com.calnotix.astraea.model.entity.ImageInfo;

import java.util.Locale;

@SuppressWarnings("WeakerAccess")
public class AtlasActivity extends BaseActivity {

    private int pageIndex;
    private ImageBean imageBean;
    private PhotoPagerAdapter<ImageInfo> adapter;
    @BindView(R.id.atlas_tv_page)
    TextView mTvPage;
    @BindView(R.id.atlas_vp)
    FixedViewPager mViewPager;
    @BindView(R.id.atlas_frame_root)
    View mContentView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_atlas);
        // Binding has to come first, because hideSystemUi and the lines below use the bound views.
        ButterKnife.bind(this);
        hideSystemUi();
        Intent intent = getIntent();
        // The code reads imageBean.big without a check, so callers must pass an ImageBean under
        // "image_list" with a non-null `big` list; "index" defaults to 0.
        imageBean = intent.getParcelableExtra("image_list");
        pageIndex = intent.getIntExtra("index", 0);
        // Shows a 1-based position, e.g. index 2 in a list of 5 gives "3/5"; Locale.ROOT keeps the
        // digits ASCII.
        mTvPage.setText(String.format(Locale.ROOT, "%d/%d", pageIndex + 1, imageBean.big.size()));
        adapter = new PhotoPagerAdapter<ImageInfo>(LayoutInflater.from(this), imageBean.big) {
            @Override
            protected void bindPhoto(PhotoView photoView, ImageInfo imageInfo, int position) {
                // `small` is read at the same position as `big`, so a non-null `small` list must
                // be at least as long as `big`.
                photoView.loadImage(imageInfo.image_url, imageBean.small == null ? null : imageBean.small.get(position).image_url);
            }
        };
        adapter.setClickListener(this::onBackClick);
        mViewPager.setPageTransformer(false, new ScalePageTransformer());
        // Keeps up to two pages on each side of the current one alive, so nearby photos stay
        // loaded.
        mViewPager.setOffscreenPageLimit(2);
        mViewPager.setAdapter(adapter);
        // The listener is added only after this jump, so the initial selection does not reach
        // onPageSelected; that is why the counter is set by hand above.
        mViewPager.setCurrentItem(pageIndex);
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                mTvPage.setText(String.format(Locale.ROOT, "%d/%d", position + 1, imageBean.big.size()));
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    final void onBackClick(View v) {
        finish();
    }

    @SuppressLint("InlinedApi")
    private void hideSystemUi() {
        // Dims, then hides the status and navigation bars. Sticky immersive mode lets an edge
        // swipe reveal them for a moment and then hides them again.
        mContentView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
    }

    @Override
    protected boolean isSwipeBackEnabled() {
        // Turns off the swipe-back behaviour that BaseActivity checks through this hook.
        return false;
    }

}
