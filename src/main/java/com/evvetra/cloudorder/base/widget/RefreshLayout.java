/*
 * Adds load-more to SwipeRefreshLayout. It finds its ListView child on layout and becomes that
 * list's scroll listener, forwarding an estimated scroll offset. It fires OnLoadListener once when
 * the end of an overflowing list is reached. While a load runs, the loading flag and a footer row
 * block further loads until the caller calls setLoading(false).
 */
package com.evvetra.cloudorder.base.widget;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

/**
 * 下拉刷新，列表滑到底部时加载更多
 */
public class RefreshLayout extends SwipeRefreshLayout implements AbsListView.OnScrollListener {

    private ListView listView;
    private TextView footer;
    private OnLoadListener onLoadListener;
    private OnScrollListener onScrollListener;
    private boolean loading;
    /** Rows the list had at the last load: the list reports onScroll on each layout, so the end loads once per size. */
    private int loadedAt = -1;
    /** Rows (the footer aside) at the last onScroll: fewer now means the list was refilled, so its end loads again. */
    private int lastRows;

    public RefreshLayout(Context context) {
        this(context, null);
    }

    public RefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        footer = new TextView(context);
        footer.setText("正在加载...");
        footer.setGravity(android.view.Gravity.CENTER);
        footer.setPadding(0, 24, 0, 24);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Inflated children arrive after the constructor, so the list is looked up on layout until
        // found; with several ListView children the last one is kept.
        if (listView == null) {
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                if (child instanceof ListView) {
                    listView = (ListView) child;
                    listView.setOnScrollListener(this);
                }
            }
        }
    }

    public void setOnLoadListener(OnLoadListener listener) {
        onLoadListener = listener;
    }

    public void setOnScrollListener(OnScrollListener listener) {
        onScrollListener = listener;
    }

    /**
     * 显示或隐藏底部的加载提示
     */
    public void setLoading(boolean loading) {
        this.loading = loading;
        if (listView == null) {
            return;
        }
        if (loading) {
            // The footer is added only when the list has no footer at all, so a list with its own
            // footer never shows this one.
            if (listView.getFooterViewsCount() == 0) {
                listView.addFooterView(footer);
            }
        } else {
            listView.removeFooterView(footer);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (onScrollListener != null && view.getChildCount() > 0) {
            View first = view.getChildAt(0);
            // Assumes every row has the first visible row's height: item 3 with height 200 and top
            // -50 gives 650.
            onScrollListener.onScroll(firstVisibleItem * first.getHeight() - first.getTop());
        }
        int rows = totalItemCount - ((ListView) view).getFooterViewsCount();
        if (rows < lastRows) {
            loadedAt = -1;
        }
        lastRows = rows;
        boolean atEnd = totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount;
        // totalItemCount > visibleItemCount stops a list that fits on screen from loading. At 20
        // rows loadedAt becomes 20, and the footer then makes 21 while loading blocks. If nothing
        // arrives the footer goes and 20 matches again; 10 new rows give 30 and allow the next
        // load.
        if (atEnd && totalItemCount != loadedAt && totalItemCount > visibleItemCount && !loading && !isRefreshing() && onLoadListener != null) {
            loadedAt = totalItemCount;
            setLoading(true);
            onLoadListener.onLoad();
        }
    }

    public interface OnLoadListener {
        void onLoad();
    }

    public interface OnScrollListener {
        void onScroll(int y);
    }
}
