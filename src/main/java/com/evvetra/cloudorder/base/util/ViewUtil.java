/*
 * Makes an EditText place its cursor after the last character whenever it gains focus.
 */
package com.evvetra.cloudorder.base.util;

import android.view.View;
import android.widget.EditText;

/**
 * 控件工具
 */
public class ViewUtil {

    /**
     * 输入框获得焦点时光标移到文字末尾
     */
    public static void moveCurserToEnd(final EditText editText) {
        // Replaces any focus listener already on the view; the end position is read from the text
        // at focus time.
        editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    editText.setSelection(editText.getText().length());
                }
            }
        });
    }
}
