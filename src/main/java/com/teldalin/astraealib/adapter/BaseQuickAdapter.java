package com.teldalin.astraealib.adapter;

import android.content.Context;
import android.support.annotation.LayoutRes;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.teldalin.astraealib.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A RecyclerView adapter over a list of T, one layout per row, with header and footer views (each
 * group held in one row), an empty view shown while the list is empty, and a load-more row at the
 * end. Rows are laid out as: headers, data, footers, load-more. Positions handed to {@link #convert}
 * are adapter positions; {@link #getItem} and the click listeners use data positions, that is
 * adapter positions less {@link #getHeaderLayoutCount()}.
 */
public abstract class BaseQuickAdapter<T> extends RecyclerView.Adapter<BaseViewHolder> {

    private static final int HEADER_VIEW = 0x10000111;
    private static final int LOADING_VIEW = 0x10000222;
    private static final int FOOTER_VIEW = 0x10000333;
    private static final int EMPTY_VIEW = 0x10000555;

    private static final int STATUS_DEFAULT = 1;
    private static final int STATUS_LOADING = 2;
    private static final int STATUS_FAIL = 3;
    private static final int STATUS_END = 4;

    /** Called when the load-more row comes into view: fetch the next page. */
    public interface RequestLoadMoreListener {
        void onLoadMoreRequested();
    }

    /** Span count of a row in a GridLayoutManager, given its data position. */
    public interface SpanSizeLookup {
        int getSpanSize(GridLayoutManager gridLayoutManager, int position);
    }

    /** Set when the first row is created. */
    protected Context mContext;
    protected List<T> mData;
    private final int mLayoutResId;

    private LinearLayout mHeaderLayout;
    private LinearLayout mFooterLayout;
    private View mEmptyView;
    private boolean mHeaderAndEmpty;

    private RequestLoadMoreListener mRequestLoadMoreListener;
    private boolean mLoadMoreEnable;
    private int mLoadMoreStatus = STATUS_DEFAULT;

    private SpanSizeLookup mSpanSizeLookup;
    private boolean mSpanSizeEffectFooterHeader;

    public BaseQuickAdapter(@LayoutRes int layoutResId, List<T> data) {
        mLayoutResId = layoutResId;
        mData = data == null ? new ArrayList<T>() : data;
    }

    /** Binds item to helper; position is the adapter position (headers counted). */
    protected abstract void convert(BaseViewHolder helper, T item, int position);

    /** The live list: callers may change it and notify themselves. */
    public List<T> getData() {
        return mData;
    }

    public T getItem(int position) {
        return position >= 0 && position < mData.size() ? mData.get(position) : null;
    }

    public T getLastData() {
        return mData.isEmpty() ? null : mData.get(mData.size() - 1);
    }

    /** Replaces the list and resets the load-more state. */
    public void setNewData(List<T> data) {
        mData = data == null ? new ArrayList<T>() : data;
        mLoadMoreStatus = STATUS_DEFAULT;
        notifyDataSetChanged();
    }

    public void addData(List<T> data) {
        int start = mData.size();
        mData.addAll(data);
        notifyInserted(start, data.size());
    }

    public void add(T item) {
        add(mData.size(), item);
    }

    public void add(int position, T item) {
        mData.add(position, item);
        notifyInserted(position, 1);
    }

    public void remove(int position) {
        mData.remove(position);
        if (mData.isEmpty()) {
            // The load-more row goes and the empty view may come.
            notifyDataSetChanged();
        } else {
            notifyItemRemoved(position + getHeaderLayoutCount());
        }
    }

    public void remove(T item) {
        int position = mData.indexOf(item);
        if (position >= 0) {
            remove(position);
        }
    }

    private void notifyInserted(int position, int count) {
        if (mData.size() == count) {
            // The list was empty: the empty view goes and the load-more row may come.
            notifyDataSetChanged();
        } else {
            notifyItemRangeInserted(position + getHeaderLayoutCount(), count);
        }
    }

    /** 1 while any header view is set, else 0: all headers share one row. */
    public int getHeaderLayoutCount() {
        return mHeaderLayout == null || mHeaderLayout.getChildCount() == 0 ? 0 : 1;
    }

    private int getFooterLayoutCount() {
        return mFooterLayout == null || mFooterLayout.getChildCount() == 0 ? 0 : 1;
    }

    public void addHeaderView(View header) {
        addHeaderView(header, -1);
    }

    /** Adds header at index among the headers (-1 or past the end: last). */
    public void addHeaderView(View header, int index) {
        if (mHeaderLayout == null) {
            mHeaderLayout = createGroupLayout(header);
        }
        addToGroup(mHeaderLayout, header, index);
    }

    public void removeHeaderView(View header) {
        if (hasHeader(header)) {
            mHeaderLayout.removeView(header);
            if (mHeaderLayout.getChildCount() == 0) {
                notifyDataSetChanged();
            }
        }
    }

    public boolean hasHeader(View header) {
        return mHeaderLayout != null && header != null && header.getParent() == mHeaderLayout;
    }

    public void addFooterView(View footer) {
        if (mFooterLayout == null) {
            mFooterLayout = createGroupLayout(footer);
        }
        addToGroup(mFooterLayout, footer, -1);
    }

    private static LinearLayout createGroupLayout(View child) {
        LinearLayout layout = new LinearLayout(child.getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return layout;
    }

    private void addToGroup(LinearLayout group, View child, int index) {
        if (index < 0 || index > group.getChildCount()) {
            index = group.getChildCount();
        }
        group.addView(child, index);
        if (group.getChildCount() == 1) {
            // The group's row appears.
            notifyDataSetChanged();
        }
    }

    /** Shown in place of the rows while the list is empty (headers too only with setHeaderAndEmpty). */
    public void setEmptyView(View emptyView) {
        mEmptyView = emptyView;
        notifyDataSetChanged();
    }

    public void setHeaderAndEmpty(boolean headerAndEmpty) {
        mHeaderAndEmpty = headerAndEmpty;
        notifyDataSetChanged();
    }

    private boolean isEmptyState() {
        return mEmptyView != null && mData.isEmpty();
    }

    public void setOnLoadMoreListener(RequestLoadMoreListener listener) {
        mRequestLoadMoreListener = listener;
        mLoadMoreEnable = true;
        mLoadMoreStatus = STATUS_DEFAULT;
        notifyDataSetChanged();
    }

    private int getLoadMoreViewCount() {
        return mRequestLoadMoreListener == null || !mLoadMoreEnable || mData.isEmpty() ? 0 : 1;
    }

    public void setEnableLoadMore(boolean enable) {
        int oldCount = getLoadMoreViewCount();
        mLoadMoreEnable = enable;
        int newCount = getLoadMoreViewCount();
        if (oldCount == 1 && newCount == 0) {
            notifyItemRemoved(getItemCount());
        } else if (oldCount == 0 && newCount == 1) {
            mLoadMoreStatus = STATUS_DEFAULT;
            notifyItemInserted(getItemCount() - 1);
        }
    }

    /** The page has arrived: the next time the load-more row shows, the next page is asked for. */
    public void loadMoreComplete() {
        setLoadMoreStatus(STATUS_DEFAULT);
    }

    /** Shows the failure text; a tap on it asks again. */
    public void loadMoreFail() {
        setLoadMoreStatus(STATUS_FAIL);
    }

    /** No more pages: the row shows the end view and asks for nothing more. */
    public void loadMoreEnd() {
        setLoadMoreStatus(STATUS_END);
    }

    private void setLoadMoreStatus(int status) {
        mLoadMoreStatus = status;
        if (getLoadMoreViewCount() == 1) {
            notifyItemChanged(getItemCount() - 1);
        }
    }

    public void setSpanSizeLookup(SpanSizeLookup spanSizeLookup) {
        mSpanSizeLookup = spanSizeLookup;
    }

    /** Whether the SpanSizeLookup also sizes the header and footer rows (else they span the row). */
    public void setSpanSizeLookupEffectFooterHeader(boolean effect) {
        mSpanSizeEffectFooterHeader = effect;
    }

    @Override
    public int getItemCount() {
        if (isEmptyState()) {
            return (mHeaderAndEmpty ? getHeaderLayoutCount() : 0) + 1;
        }
        return getHeaderLayoutCount() + mData.size() + getFooterLayoutCount() + getLoadMoreViewCount();
    }

    @Override
    public int getItemViewType(int position) {
        int headerCount = isEmptyState() && !mHeaderAndEmpty ? 0 : getHeaderLayoutCount();
        if (position < headerCount) {
            return HEADER_VIEW;
        }
        if (isEmptyState()) {
            return EMPTY_VIEW;
        }
        int dataPosition = position - headerCount;
        if (dataPosition < mData.size()) {
            return getDefItemViewType(dataPosition);
        }
        return dataPosition - mData.size() < getFooterLayoutCount() ? FOOTER_VIEW : LOADING_VIEW;
    }

    /** View type of the data row at position (a data position). */
    protected int getDefItemViewType(int position) {
        return 0;
    }

    /** Row layout for a data view type. */
    protected int getLayoutId(int viewType) {
        return mLayoutResId;
    }

    private static boolean isFixedViewType(int viewType) {
        return viewType == HEADER_VIEW || viewType == FOOTER_VIEW || viewType == EMPTY_VIEW
                || viewType == LOADING_VIEW;
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        mContext = parent.getContext();
        BaseViewHolder holder;
        switch (viewType) {
            case HEADER_VIEW:
                holder = new BaseViewHolder(mHeaderLayout);
                break;
            case FOOTER_VIEW:
                holder = new BaseViewHolder(mFooterLayout);
                break;
            case EMPTY_VIEW:
                holder = new BaseViewHolder(mEmptyView);
                break;
            case LOADING_VIEW:
                holder = new BaseViewHolder(LayoutInflater.from(mContext)
                        .inflate(R.layout.quick_view_load_more, parent, false));
                holder.getView(R.id.load_more_load_fail_view).setOnClickListener(v -> {
                    mLoadMoreStatus = STATUS_DEFAULT;
                    notifyItemChanged(getItemCount() - 1);
                });
                return holder;
            default:
                return new BaseViewHolder(LayoutInflater.from(mContext)
                        .inflate(getLayoutId(viewType), parent, false));
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        int viewType = holder.getItemViewType();
        if (viewType == LOADING_VIEW) {
            bindLoadMore(holder);
        } else if (!isFixedViewType(viewType)) {
            convert(holder, mData.get(position - getHeaderLayoutCount()), position);
        }
    }

    private void bindLoadMore(BaseViewHolder holder) {
        if (mLoadMoreStatus == STATUS_DEFAULT) {
            // Runs during layout: the listener must defer any change to the adapter.
            mLoadMoreStatus = STATUS_LOADING;
            mRequestLoadMoreListener.onLoadMoreRequested();
        }
        holder.setVisible(R.id.load_more_loading_view, mLoadMoreStatus == STATUS_LOADING)
                .setVisible(R.id.load_more_load_fail_view, mLoadMoreStatus == STATUS_FAIL)
                .setVisible(R.id.load_more_load_end_view, mLoadMoreStatus == STATUS_END);
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        if (manager instanceof GridLayoutManager) {
            final GridLayoutManager gridManager = (GridLayoutManager) manager;
            gridManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    int viewType = getItemViewType(position);
                    boolean headerOrFooter = viewType == HEADER_VIEW || viewType == FOOTER_VIEW;
                    if (mSpanSizeLookup != null && (!isFixedViewType(viewType)
                            || headerOrFooter && mSpanSizeEffectFooterHeader)) {
                        return mSpanSizeLookup.getSpanSize(gridManager, position - getHeaderLayoutCount());
                    }
                    return isFixedViewType(viewType) ? gridManager.getSpanCount() : 1;
                }
            });
        }
    }
}
