/*
 * Draws the 27 index letters in equal vertical slices and turns touches into a selected letter.
 * Each touch event maps y to a slice; a changed slice notifies the listener and shows the letter
 * in the optional dialog, while lifting or cancelling clears the highlight and hides the dialog.
 * The view redraws after every event.
 */
package com.evvetra.cloudorder.business.mine.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/**
 * 通讯录右侧的A-Z字母索引条
 */
public class SideBar extends View {
    /**
     * Ends with "#", the same fallback that PinYinUtil uses, so names without a Latin or pinyin
     * initial still have a slot.
     */
    public static final String[] LETTERS = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M",
            "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#"};

    private OnTouchingLetterChangedListener onTouchingLetterChangedListener;
    private TextView mTextDialog;
    /**
     * Index of the highlighted letter; -1 means none.
     */
    private int choose = -1;
    private final Paint paint = new Paint();

    public SideBar(Context context) {
        this(context, null);
    }

    public SideBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setAntiAlias(true);
        paint.setTextAlign(Paint.Align.CENTER);
        // Converts 12sp to pixels with the font scale, so the letters follow the user's text size
        // setting.
        paint.setTextSize(12 * context.getResources().getDisplayMetrics().scaledDensity);
    }

    public void setmTextDialog(TextView dialog) {
        this.mTextDialog = dialog;
    }

    public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener onTouchingLetterChangedListener) {
        this.onTouchingLetterChangedListener = onTouchingLetterChangedListener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Each letter gets height/27; the baseline sits three quarters down its slice, so with a
        // height of 540 the slice is 20 and "A" is drawn at y 15.
        float single = (float) getHeight() / LETTERS.length;
        for (int i = 0; i < LETTERS.length; i++) {
            paint.setColor(i == choose ? Color.parseColor("#ed1236") : Color.parseColor("#666666"));
            canvas.drawText(LETTERS[i], getWidth() / 2f, single * i + single * 0.75f, paint);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // With a height of 540 and y 45: 45/540*27 = 2.25, truncated to 2, giving "C"; a cast
        // toward zero turns small negative y into 0.
        int index = (int) (event.getY() / getHeight() * LETTERS.length);
        // Lifting or cancelling does not call the listener; it only clears the highlight and hides
        // the dialog.
        if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            choose = -1;
            if (mTextDialog != null) {
                mTextDialog.setVisibility(View.INVISIBLE);
            }
        } else if (index != choose && index >= 0 && index < LETTERS.length) {
            choose = index;
            if (onTouchingLetterChangedListener != null) {
                onTouchingLetterChangedListener.onTouchingLetterChanged(LETTERS[index]);
            }
            if (mTextDialog != null) {
                mTextDialog.setText(LETTERS[index]);
                mTextDialog.setVisibility(View.VISIBLE);
            }
        }
        invalidate();
        // Consuming every event keeps later move and up events coming to this view.
        return true;
    }

    public interface OnTouchingLetterChangedListener {
        void onTouchingLetterChanged(String s);
    }
}
