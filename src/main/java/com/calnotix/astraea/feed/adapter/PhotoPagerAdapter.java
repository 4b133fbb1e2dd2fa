/*
 * An abstract pager in which each page is a freshly inflated page_image_show layout. A subclass
 * fills the page's PhotoView through bindPhoto. Clicks travel through PhotoClickWrapper to
 * dispatchClick and on to the optional callback. The page view itself is the key object, so
 * isViewFromObject compares by identity and destroyItem removes that same view.
 */
package com.calnotix.astraea.feed.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.calnotix.astraea.R;
import com.calnotix.astraea.common.widgets.PhotoView;

import java.util.List;

public abstract class PhotoPagerAdapter<T> extends PagerAdapter {

    private List<T> items;
    private LayoutInflater inflater;

    private PhotoClickCallback clickListener;

    protected PhotoPagerAdapter(LayoutInflater inflater, List<T> list) {
        items = list;
        this.inflater = inflater;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        // The layout is inflated without a parent, and the view is attached to the container
        // afterwards.
        View view = inflater.inflate(R.layout.page_image_show, null);
        PhotoView imageView = view.findViewById(R.id.photo_view);
        bindPhoto(imageView, items.get(position), position);
        // The callback is looked up at click time, so calling setClickListener after pages already
        // exist still takes effect.
        imageView.setOnClickListener(PhotoClickWrapper.create(this));
        container.addView(view);
        return view;
    }

    void dispatchClick(View view) {
        // With no callback set, photo clicks are ignored.
        if (clickListener != null) {
            clickListener.onPhotoClick(view);
        }
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return (view == object);
    }

    public void setClickListener(PhotoClickCallback clickListener) {
        this.clickListener = clickListener;
    }

    protected abstract void bindPhoto(PhotoView view, T info, int position);

    public interface PhotoClickCallback {
        void onPhotoClick(View view);
    }

}
