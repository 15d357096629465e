/*
 * Decides whether a touch fell outside an EditText so the caller can hide the soft keyboard; any
 * other kind of view always returns false.
 */
package com.evvetra.cloudorder.base.util;

import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

/**
 * 点击输入框以外的地方时收起软键盘
 */
public class HidenKeyBoardUtil {

    public static boolean isShouldHideInput(View v, MotionEvent event) {
        if (v instanceof EditText) {
            int[] location = {0, 0};
            v.getLocationInWindow(location);
            int left = location[0], top = location[1];
            // Bounds are exclusive, so a touch exactly on an edge counts as outside; the view's
            // window position is compared with the event's X and Y as given.
            return !(event.getX() > left && event.getX() < left + v.getWidth()
                    && event.getY() > top && event.getY() < top + v.getHeight());
        }
        return false;
    }
}
