/*
 * Horizontal ProgressBar that updates a percentage string in setProgress and draws it centered
 * over the bar in onDraw.
 */
package com.evvetra.cloudorder.base.widget.update;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * 在进度条上显示百分比的下载进度条
 */
public class MyProgressBar extends ProgressBar {
    private String text = "0%";
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public MyProgressBar(Context context, AttributeSet attrs) {
        // Passing the horizontal style as the default style makes this a bar, not a spinner.
        super(context, attrs, android.R.attr.progressBarStyleHorizontal);
        paint.setColor(Color.BLACK);
        // Twelve scaled pixels, so the label follows the user's font size setting.
        paint.setTextSize(12 * context.getResources().getDisplayMetrics().scaledDensity);
    }

    @Override
    public synchronized void setProgress(int progress) {
        super.setProgress(progress);
        // Integer percentage: 37 of 200 gives 18%; a max of 0 shows 0%.
        text = getMax() > 0 ? progress * 100 / getMax() + "%" : "0%";
        invalidate();
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Rect rect = new Rect();
        paint.getTextBounds(text, 0, text.length(), rect);
        // A baseline at half the height plus half the text height roughly centers the label
        // vertically.
        canvas.drawText(text, (getWidth() - rect.width()) / 2f, (getHeight() + rect.height()) / 2f, paint);
    }
}
