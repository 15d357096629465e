/*
 * ViewPager subclass whose only change is in touch interception.
 */
package com.evvetra.cloudorder.base.widget.imageView;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 可缩放图片所用的 ViewPager：多点缩放时 ViewPager 拦截触摸会抛出 IllegalArgumentException，这里吞掉它
 */
public class HackyViewPager extends ViewPager {

	public HackyViewPager(Context context) {
		super(context);
	}

	public HackyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		try {
			// On IllegalArgumentException the event is reported as not intercepted, leaving it
			// with the child view.
			return super.onInterceptTouchEvent(ev);
		} catch (IllegalArgumentException e) {
			return false;
		}
	}
}
