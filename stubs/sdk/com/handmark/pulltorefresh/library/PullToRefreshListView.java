// Stand-in in stubs/ for the Android-PullToRefresh library (not served as a jar): the pull-to-refresh
// frame around a ListView (getRefreshableView(), id android.R.id.list). Besides the pull gestures of
// PullToRefreshBase, a scroll by the user that comes to rest with the last row fully shown starts a
// pull-up refresh (onPullUpToRefresh). The app's own OnScrollListener on the list still gets every
// call.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;

public class PullToRefreshListView extends PullToRefreshBase<ListView> {

    public PullToRefreshListView(Context context) {
        super(context);
    }

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ListView createRefreshableView(Context context, AttributeSet attrs) {
        // The layout's attributes (id, padding, background...) stay on this frame; the list gets
        // the default ListView look.
        InternalListView list = new InternalListView(context);
        list.setId(android.R.id.list);
        return list;
    }

    @Override
    protected boolean isReadyForPullStart() {
        ListView list = getRefreshableView();
        if (list.getCount() == 0 || list.getChildCount() == 0) {
            return true;
        }
        return list.getFirstVisiblePosition() == 0 && list.getChildAt(0).getTop() >= list.getPaddingTop();
    }

    @Override
    protected boolean isReadyForPullEnd() {
        ListView list = getRefreshableView();
        int count = list.getCount();
        if (count == 0 || list.getChildCount() == 0) {
            return true;
        }
        View last = list.getChildAt(list.getChildCount() - 1);
        return list.getLastVisiblePosition() == count - 1
                && last.getBottom() <= list.getHeight() - list.getPaddingBottom();
    }

    @Override
    protected void onRefreshShown(boolean fromStart) {
        ListView list = getRefreshableView();
        ListAdapter adapter = list.getAdapter();
        if (!fromStart && adapter != null && adapter.getCount() > 0) {
            // Keep the end of the list in view above the footer.
            list.setSelection(list.getCount() - 1);
        }
    }

    private final class InternalListView extends ListView implements AbsListView.OnScrollListener {
        private AbsListView.OnScrollListener appListener;
        private int scrollState = SCROLL_STATE_IDLE;

        InternalListView(Context context) {
            super(context);
            super.setOnScrollListener(this);
        }

        @Override
        public void setOnScrollListener(AbsListView.OnScrollListener l) {
            appListener = l;
        }

        @Override
        public void onScrollStateChanged(AbsListView view, int newState) {
            if (appListener != null) {
                appListener.onScrollStateChanged(view, newState);
            }
            boolean cameToRest = newState == SCROLL_STATE_IDLE && scrollState != SCROLL_STATE_IDLE;
            scrollState = newState;
            if (cameToRest && getCount() > 0 && isReadyForPullEnd()) {
                onScrolledToEnd();
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            if (appListener != null) {
                appListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
            }
        }
    }
}
