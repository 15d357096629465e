// Stand-in in stubs/ for the Android-PullToRefresh library (not served as a jar): the header/footer
// shown above or below the list while it is pulled or refreshing. A base class for the app's own
// headers (JingDongHeaderLayout): it draws nothing itself; override the hooks to animate. Its
// minimum height (60dp unless changed with setMinimumHeight) is the pull distance that arms a
// refresh and the height it keeps while refreshing, unless its content is taller.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class LoadingLayout extends FrameLayout {

    public LoadingLayout(Context context) {
        this(context, null);
    }

    public LoadingLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setMinimumHeight((int) (60 * context.getResources().getDisplayMetrics().density + 0.5f));
    }

    /** While pulled: scale is the pulled distance over the arming distance (1 = armed). */
    public void onPull(float scale) {
    }

    /** Pulled, but not far enough to refresh on release. */
    public void pullToRefresh() {
    }

    /** Pulled far enough: releasing now refreshes. */
    public void releaseToRefresh() {
    }

    /** The refresh has started. */
    public void refreshing() {
    }

    /** Back to rest (hidden). */
    public void reset() {
    }
}
