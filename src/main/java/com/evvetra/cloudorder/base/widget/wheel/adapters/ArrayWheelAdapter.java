/*
 * Wraps an array for WheelView; a null array counts as empty.
 */
package com.evvetra.cloudorder.base.widget.wheel.adapters;

import android.content.Context;

/**
 * 滚轮数据适配器：每项显示 items[i].toString()
 */
public class ArrayWheelAdapter<T> {
    private final T[] items;

    public ArrayWheelAdapter(Context context, T[] items) {
        this.items = items;
    }

    public int getItemsCount() {
        return items == null ? 0 : items.length;
    }

    public CharSequence getItemText(int index) {
        // Out-of-range indexes and null elements give an empty string.
        return index >= 0 && index < getItemsCount() && items[index] != null ? items[index].toString() : "";
    }
}
