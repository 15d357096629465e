// Stand-in in stubs/ for the Android-PullToRefresh library (not served as a jar): a vertical
// LinearLayout holding a header LoadingLayout, the refreshable view and a footer LoadingLayout.
// Refreshes, each answered by the OnRefreshListener2: pulling down at the top (or setRefreshing())
// calls onPullDownToRefresh; pulling up at the end, or a scroll that comes to rest at the end of
// the content, calls onPullUpToRefresh (when the Mode allows). onRefreshComplete() hides the
// header/footer again. setHeaderLayout() swaps in the app's own header.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;


/**
 * Reveals the header or footer by setting its height inside this LinearLayout and hides it by
 * setting it back to zero and GONE at once, with no animation; the library instead scrolls the
 * whole frame to uncover them and smooth-scrolls back. The two directions share one drag state
 * (pulling, armed, downY) and one refresh state (refreshing), so only one refresh can run at a
 * time and every drag is ignored until onRefreshComplete() clears it.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    /**
     * Only four modes here: the library's Mode also has MANUAL_REFRESH_ONLY and older alias names,
     * which this stub lacks.
     */
    public enum Mode {
        DISABLED, PULL_FROM_START, PULL_FROM_END, BOTH;

        boolean allowsStart() {
            return this == PULL_FROM_START || this == BOTH;
        }

        boolean allowsEnd() {
            return this == PULL_FROM_END || this == BOTH;
        }
    }

    public interface OnRefreshListener2<V extends View> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    private static final int NONE = 0, FROM_START = 1, FROM_END = 2;

    private final T refreshableView;
    private final int touchSlop;
    private LoadingLayout header;
    private final LoadingLayout footer;
    private Mode mode = Mode.PULL_FROM_START;
    private OnRefreshListener2<T> listener;
    private int pulling = NONE;      // direction of the drag in progress
    private int refreshing = NONE;   // direction of the refresh in progress
    private boolean armed;
    private float downY;

    public PullToRefreshBase(Context context) {
        this(context, null);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        header = new TextLoadingLayout(context, "下拉刷新", "松开刷新", "正在刷新…");
        footer = new TextLoadingLayout(context, "上拉加载更多", "松开加载更多", "正在加载…");
        refreshableView = createRefreshableView(context, attrs);
        addView(header, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
        addView(refreshableView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        addView(footer, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
        hide(header);
        hide(footer);
    }

    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    /** True when the content is scrolled to its very top. */
    protected abstract boolean isReadyForPullStart();

    /** True when the content is scrolled to its very end. */
    protected abstract boolean isReadyForPullEnd();

    public final T getRefreshableView() {
        return refreshableView;
    }

    public final void setMode(Mode mode) {
        this.mode = mode == null ? Mode.PULL_FROM_START : mode;
    }

    public final Mode getMode() {
        return mode;
    }

    public final void setOnRefreshListener(OnRefreshListener2<T> listener) {
        this.listener = listener;
    }

    public final void setHeaderLayout(LoadingLayout newHeader) {
        if (newHeader == null || newHeader == header) {
            return;
        }
        int index = indexOfChild(header);
        removeView(header);
        header = newHeader;
        addView(header, index, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
        if (refreshing == FROM_START) {
            show(header);
            header.refreshing();
        } else {
            hide(header);
        }
    }

    public final boolean isRefreshing() {
        return refreshing != NONE;
    }

    /** Starts a pull-down refresh as if the user had pulled: calls onPullDownToRefresh. */
    public final void setRefreshing() {
        startRefreshing(FROM_START);
    }

    public final void onRefreshComplete() {
        refreshing = NONE;
        pulling = NONE;
        hide(header);
        hide(footer);
    }

    /** Called by subclasses when a scroll comes to rest at the end of the content. */
    protected final void onScrolledToEnd() {
        if (pulling == NONE && mode.allowsEnd()) {
            startRefreshing(FROM_END);
        }
    }

    private void startRefreshing(int from) {
        if (refreshing != NONE || (from == FROM_START ? !mode.allowsStart() : !mode.allowsEnd())) {
            return;
        }
        refreshing = from;
        pulling = NONE;
        LoadingLayout layout = from == FROM_START ? header : footer;
        show(layout);
        layout.refreshing();
        onRefreshShown(from == FROM_START);
        if (listener != null) {
            if (from == FROM_START) {
                listener.onPullDownToRefresh(this);
            } else {
                listener.onPullUpToRefresh(this);
            }
        }
    }

    /** Called once the header (start) or footer (end) is shown for a refresh. */
    protected void onRefreshShown(boolean fromStart) {
    }

    // ---- pull gesture ----

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                pulling = NONE;
                return false;
            case MotionEvent.ACTION_MOVE:
                return pulling != NONE || beginPull(ev.getY() - downY);
            default:
                return pulling != NONE;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                pulling = NONE;
                return mode != Mode.DISABLED && refreshing == NONE;
            case MotionEvent.ACTION_MOVE:
                if (pulling == NONE && !beginPull(ev.getY() - downY)) {
                    return false;
                }
                followPull(Math.abs(ev.getY() - downY));
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (pulling == NONE) {
                    return false;
                }
                int from = pulling;
                pulling = NONE;
                if (armed && ev.getActionMasked() == MotionEvent.ACTION_UP) {
                    startRefreshing(from);
                } else {
                    hide(from == FROM_START ? header : footer);
                }
                return true;
            default:
                return pulling != NONE;
        }
    }

    private boolean beginPull(float dy) {
        if (refreshing != NONE || Math.abs(dy) <= touchSlop) {
            return false;
        }
        if (dy > 0 && mode.allowsStart() && isReadyForPullStart()) {
            pulling = FROM_START;
        } else if (dy < 0 && mode.allowsEnd() && isReadyForPullEnd()) {
            pulling = FROM_END;
        } else {
            return false;
        }
        armed = false;
        downY += dy > 0 ? touchSlop : -touchSlop;
        LoadingLayout layout = pulling == FROM_START ? header : footer;
        layout.setVisibility(VISIBLE);
        layout.pullToRefresh();
        return true;
    }

    private void followPull(float distance) {
        LoadingLayout layout = pulling == FROM_START ? header : footer;
        int size = Math.round(distance / 2f); // some resistance, as on a rubber band
        int threshold = Math.max(1, layout.getMinimumHeight());
        setHeight(layout, size);
        layout.onPull(size / (float) threshold);
        boolean nowArmed = size >= threshold;
        if (nowArmed != armed) {
            armed = nowArmed;
            if (armed) {
                layout.releaseToRefresh();
            } else {
                layout.pullToRefresh();
            }
        }
    }

    private static void show(LoadingLayout layout) {
        layout.setVisibility(VISIBLE);
        setHeight(layout, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    private static void hide(LoadingLayout layout) {
        setHeight(layout, 0);
        layout.setVisibility(GONE);
        layout.reset();
    }

    private static void setHeight(View v, int height) {
        ViewGroup.LayoutParams lp = v.getLayoutParams();
        if (lp != null && lp.height != height) {
            lp.height = height;
            v.setLayoutParams(lp);
        }
    }

    /** The default header/footer: one centred line of text that follows the pull state. */
    private static final class TextLoadingLayout extends LoadingLayout {
        private final TextView label;
        private final String pull, release, busy;

        TextLoadingLayout(Context context, String pull, String release, String busy) {
            super(context);
            this.pull = pull;
            this.release = release;
            this.busy = busy;
            label = new TextView(context);
            label.setGravity(android.view.Gravity.CENTER);
            addView(label, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            label.setText(pull);
        }

        @Override
        public void pullToRefresh() {
            label.setText(pull);
        }

        @Override
        public void releaseToRefresh() {
            label.setText(release);
        }

        @Override
        public void refreshing() {
            label.setText(busy);
        }

        @Override
        public void reset() {
            label.setText(pull);
        }
    }
}
