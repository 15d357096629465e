/*
 * Pull-to-refresh header that shows one centred grey line of text whose wording follows the state
 * callbacks. The constructor calls reset so the header starts with the idle wording, and
 * pullToRefresh and reset set the same text.
 */
package com.evvetra.cloudorder.base.refreshUtil;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.LoadingLayout;

/**
 * 下拉刷新的头部：随下拉状态变换提示文字
 */
public class JingDongHeaderLayout extends LoadingLayout {
    private final TextView tips;

    public JingDongHeaderLayout(Context context) {
        super(context);
        tips = new TextView(context);
        tips.setGravity(Gravity.CENTER);
        tips.setTextColor(Color.parseColor("#999999"));
        tips.setTextSize(13);
        // The text view fills the whole header, so its gravity centres the text both ways.
        addView(tips, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        reset();
    }

    @Override
    public void pullToRefresh() {
        tips.setText("下拉刷新");
    }

    @Override
    public void releaseToRefresh() {
        tips.setText("松开刷新");
    }

    @Override
    public void refreshing() {
        tips.setText("正在刷新…");
    }

    @Override
    public void reset() {
        tips.setText("下拉刷新");
    }
}
