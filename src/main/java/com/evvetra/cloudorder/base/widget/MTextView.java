/*
 * TextView whose setMText rewrites the string before display, so the shown text, and getText, hold
 * the inserted break characters.
 */
package com.evvetra.cloudorder.base.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 中英文混排时按字符折行的文本控件
 */
public class MTextView extends TextView {

    public MTextView(Context context) {
        super(context);
    }

    public MTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 设置文字：字符之间插入零宽空格，使折行落在任意字符处而不是整词处
     */
    public void setMText(String mText) {
        if (mText == null) {
            setText("");
            return;
        }
        StringBuilder sb = new StringBuilder(mText.length() * 2);
        for (int i = 0; i < mText.length(); i++) {
            sb.append(mText.charAt(i));
            if (i < mText.length() - 1 && !Character.isHighSurrogate(mText.charAt(i))) {
                sb.append('\u200B');
            }
        }
        setText(sb.toString());
    }
}
