/*
 * Called after a WheelView selection changes, with the previous and new item index.
 */
package com.evvetra.cloudorder.base.widget.wheel;

/**
 * 滚轮选中项变化监听
 */
public interface OnWheelChangedListener {
    void onChanged(WheelView wheel, int oldValue, int newValue);
}
