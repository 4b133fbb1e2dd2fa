/*
 * Shows a full-screen, swipeable preview of the photos held in GalleryActivity.SelectedPhotos,
 * opening at the page given by the "index" extra, with a "current/total" counter above it.
 * initData has to run before the counter and the adapter are built, because both read photos and
 * index. The delete icon is shown only when page_id is 3. It removes the current photo from that
 * shared list, posts a CodeEvent carrying the removed position on the bus, and rebuilds every
 * page. When the activity finishes for good, the shared list is cleared.
 */
package com.calnotix.astraea.publish.view;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.teldalin.astraealib.util.BusProvider;
import com.calnotix.astraea.R;
import com.calnotix.astraea.common.event.CodeEvent;
import com.calnotix.astraea.common.base.BaseActivity;
import com.calnotix.astraea.common.widgets.FixedViewPager;
import com.calnotix.astraea.common.widgets.PhotoView;
import com.calnotix.astraea.feed.adapter.PhotoPagerAdapter;
import com.calnotix.astraea.feed.adapter.ScalePageTransformer;
import com.calnotix.astraea.feed.views.GalleryActivity;
import com.calnotix.astraea.model.entity.PhotoEntry;

import java.util.ArrayList;
import java.util.Locale;

public class PhotoPreviewActivity extends BaseActivity {

    @BindView(R.id.preview_vp) FixedViewPager mViewPager;
    @BindView(R.id.preview_frame_root) View          mContentView;
    @BindView(R.id.preview_tv_page) TextView      mTvPage;
    @BindView(R.id.preview_iv_del) ImageView     mIvDel;

    private PhotoPagerAdapter<PhotoEntry> adapter;
    private ArrayList<PhotoEntry> photos;
    /**
     * Read from the "page_id" extra, with a default of 3, which is also the value PublishActivity
     * sends. It only decides whether the delete icon is visible.
     */
    private int pageId;
    /**
     * Zero-based page to open on. The counter adds one, so index 0 with 5 photos shows "1/5".
     */
    private int index;

    @SuppressWarnings("unchecked")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_preview);
        ButterKnife.bind(this);
        initData();

        mContentView.setBackgroundColor(Color.BLACK);
        mIvDel.setVisibility(pageId == 3 ? View.VISIBLE : View.GONE);
        mTvPage.setText(String.format(Locale.ROOT, "%d/%d", index + 1, photos.size()));

        adapter = new PhotoPagerAdapter<PhotoEntry>(LayoutInflater.from(this), photos) {

            @Override
            protected void bindPhoto(PhotoView iv, PhotoEntry photoEntry, int position) {
                // Entries hold local file paths, so the file scheme is put in front to give the
                // PhotoView a loadable URL.
                iv.setImageUrl("file://" + photoEntry.path);
            }

            // Forces the pages to be rebuilt after a photo is removed
            @Override
            public int getItemPosition(Object object) {
                return POSITION_NONE;
            }
        };
        mViewPager.setPageTransformer(false,new ScalePageTransformer());
        mViewPager.setOffscreenPageLimit(2);
        mViewPager.setAdapter(adapter);
        // Runs after setAdapter, because the pager has no pages to move to before it has an
        // adapter.
        mViewPager.setCurrentItem(index);

        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Recomputes the total on each page change, since deletions shrink the list while
                // the screen is open.
                mTvPage.setText(String.format(Locale.ROOT,"%d/%d", position + 1, photos.size()));
            }
            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    private void initData() {
        Intent intent = getIntent();
        pageId = intent.getIntExtra("page_id", 3);
        // This keeps a reference to the list in the singleton, not a list built here. The opener
        // must fill SelectedPhotos before starting this activity, because onCreate calls
        // photos.size() on it.
        photos = GalleryActivity.SelectedPhotos.getInstance().getPhotos();
        index = intent.getIntExtra("index", 0);
    }

    @OnClick(R.id.preview_iv_back)
    public void onClickBack() {
        finish();
    }

    @OnClick(R.id.preview_iv_del)
    public void onClickDel() {
        // Order matters. The photo is removed first, then the event reports the removed position
        // so listeners can drop that row, and only then are the pages rebuilt. With
        // getItemPosition returning POSITION_NONE, every page is discarded and bound again. If the
        // list is empty or the position is stale, remove throws, and the catch prints the error
        // and leaves the screen as it was.
        int currentItem = mViewPager.getCurrentItem();
        try {
            photos.remove(currentItem);
            BusProvider.getInstance().post(new CodeEvent(currentItem));
            adapter.notifyDataSetChanged();
            // Reads the pager position after the rebuild. For example, deleting the middle photo
            // of 5 (item 2) leaves item 2 selected and shows "3/4".
            mTvPage.setText(String.format(Locale.ROOT, "%d/%d", mViewPager.getCurrentItem() + 1, photos.size()));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected boolean shouldShowToolbar() {
        // Hides the base toolbar; this layout supplies its own back and delete icons.
        return false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the shared list when the preview closes, so the next opener must set it again. A
        // preview recreated for a configuration change still needs it.
        if (isFinishing()) {
            GalleryActivity.SelectedPhotos.getInstance().setPhotos(null);
        }
    }

}
