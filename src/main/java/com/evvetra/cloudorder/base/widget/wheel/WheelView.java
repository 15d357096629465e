/*
 * Vertical list of TextViews, rebuilt from scratch on each refresh, showing the rows around
 * currentItem with the selected one centered, larger and highlighted. Clicking a shown item calls
 * setCurrentItem, which clamps, redraws and notifies listeners; adapter and visible-count changes
 * only redraw.
 */
package com.evvetra.cloudorder.base.widget.wheel;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evvetra.cloudorder.base.widget.wheel.adapters.ArrayWheelAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 简单滚轮选择器：显示当前项上下若干项，点击某项即选中它
 */
public class WheelView extends LinearLayout {
    private ArrayWheelAdapter<?> adapter;
    private int currentItem = 0;
    private int visibleItems = 5;
    private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setViewAdapter(ArrayWheelAdapter<?> adapter) {
        this.adapter = adapter;
        if (currentItem >= count()) {
            // Pulls the selection into range for the new adapter without notifying listeners; an
            // empty adapter gives 0.
            currentItem = Math.max(0, count() - 1);
        }
        refresh();
    }

    public void setVisibleItems(int count) {
        visibleItems = count;
        refresh();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public void setCurrentItem(int index) {
        if (count() == 0) {
            return;
        }
        // Out-of-range indexes are clamped: 9 with 5 items becomes 4.
        index = Math.max(0, Math.min(index, count() - 1));
        if (index == currentItem) {
            return;
        }
        int old = currentItem;
        currentItem = index;
        refresh();
        // Iterates over a copy so a listener may add listeners during its callback.
        for (OnWheelChangedListener listener : new ArrayList<OnWheelChangedListener>(changingListeners)) {
            listener.onChanged(this, old, index);
        }
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    private int count() {
        return adapter == null ? 0 : adapter.getItemsCount();
    }

    private void refresh() {
        removeAllViews();
        // Shows half rows on each side of the selection, so an even count of 4 still yields 5
        // rows.
        int half = visibleItems / 2;
        for (int i = currentItem - half; i <= currentItem + half; i++) {
            final int index = i;
            TextView item = new TextView(getContext());
            item.setGravity(Gravity.CENTER);
            item.setPadding(0, 12, 0, 12);
            item.setSingleLine(true);
            // Positions past either end become blank, unclickable rows that keep the selection
            // centered: at item 0 with 5 visible, the top two rows are blank.
            boolean valid = i >= 0 && i < count();
            item.setText(valid ? adapter.getItemText(i) : "");
            // The selected row uses red text at 17 sp; the others are grey at 14 sp.
            item.setTextColor(i == currentItem ? Color.parseColor("#ed1236") : Color.parseColor("#999999"));
            item.setTextSize(i == currentItem ? 17 : 14);
            if (valid) {
                item.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        setCurrentItem(index);
                    }
                });
            }
            addView(item, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
    }
}
