package com.teldalin.astraealib.adapter;

import android.graphics.drawable.Drawable;
import android.support.annotation.IdRes;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Checkable;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.teldalin.astraealib.util.ImageLoader;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * A row of a {@link BaseQuickAdapter}. The setters return this, so they chain. Ids given to
 * {@link #addOnClickListener} are reported as child clicks by the list's
 * {@link com.teldalin.astraealib.adapter.listener.SimpleClickListener}.
 */
public class BaseViewHolder extends RecyclerView.ViewHolder {

    private final Set<Integer> childClickViewIds = new LinkedHashSet<>();

    public BaseViewHolder(View view) {
        super(view);
    }

    public <V extends View> V getView(@IdRes int viewId) {
        return itemView.findViewById(viewId);
    }

    public Set<Integer> getChildClickViewIds() {
        return childClickViewIds;
    }

    public BaseViewHolder addOnClickListener(@IdRes int viewId) {
        childClickViewIds.add(viewId);
        return this;
    }

    public BaseViewHolder setText(@IdRes int viewId, CharSequence text) {
        TextView view = getView(viewId);
        view.setText(text);
        return this;
    }

    public BaseViewHolder setTextColor(@IdRes int viewId, int color) {
        TextView view = getView(viewId);
        view.setTextColor(color);
        return this;
    }

    /** Shows the view, or hides it with GONE. */
    public BaseViewHolder setVisible(@IdRes int viewId, boolean visible) {
        getView(viewId).setVisibility(visible ? View.VISIBLE : View.GONE);
        return this;
    }

    public BaseViewHolder setImageResource(@IdRes int viewId, int resId) {
        ImageView view = getView(viewId);
        view.setImageResource(resId);
        return this;
    }

    public BaseViewHolder setImageDrawable(@IdRes int viewId, Drawable drawable) {
        ImageView view = getView(viewId);
        view.setImageDrawable(drawable);
        return this;
    }

    public BaseViewHolder setChecked(@IdRes int viewId, boolean checked) {
        View view = getView(viewId);
        ((Checkable) view).setChecked(checked);
        return this;
    }

    public BaseViewHolder setBackgroundRes(@IdRes int viewId, int resId) {
        getView(viewId).setBackgroundResource(resId);
        return this;
    }

    /** Loads url (or an image key, see {@link ImageLoader#resolveUrl}) into a SimpleDraweeView. */
    public BaseViewHolder setImageUrl(@IdRes int viewId, String url) {
        ImageLoader.load((SimpleDraweeView) getView(viewId), url);
        return this;
    }

    /** Loads a local image file into a SimpleDraweeView, decoded down to about width x height. */
    public BaseViewHolder setImageFile(@IdRes int viewId, String path, int width, int height) {
        ImageLoader.load((SimpleDraweeView) getView(viewId), path, width, height);
        return this;
    }
}
