/*
 * Mirrors a BaseAdapter's items as child views of the wrapping layout. setAdapter registers an
 * observer so notifyDataSetChanged calls fill, which reuses each existing child as convertView,
 * swaps in any different view at the same index, and trims extra children.
 */
package com.evvetra.cloudorder.business.mine.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.widget.BaseAdapter;

import com.evvetra.cloudorder.base.widget.AutoWrapView;

/**
 * 标签流式布局：每个 adapter 项一个子控件，数据变化时刷新
 */
public class FlowTagView extends AutoWrapView {
    private BaseAdapter adapter;
    /**
     * Only onChanged is handled, so invalidation from the adapter triggers no refill.
     */
    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            fill();
        }
    };

    public FlowTagView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdapter(BaseAdapter adapter) {
        // Unregistering first stops the previous adapter's changes from rebuilding this view.
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(observer);
        }
        this.adapter = adapter;
        // A null adapter fails here, and fill needs one to be set.
        adapter.registerDataSetObserver(observer);
        fill();
    }

    private void fill() {
        for (int i = 0; i < adapter.getCount(); i++) {
            View old = i < getChildCount() ? getChildAt(i) : null;
            // If the adapter returns the same view it was given, that child stays in place and
            // nothing is added or removed.
            View view = adapter.getView(i, old, this);
            if (view != old) {
                if (old != null) removeViewAt(i);
                addView(view, i);
            }
        }
        // Removes from the end when the count shrinks: with 5 children and a count of 3, children
        // 4 then 3 are removed.
        while (getChildCount() > adapter.getCount()) {
            removeViewAt(getChildCount() - 1);
        }
    }
}
