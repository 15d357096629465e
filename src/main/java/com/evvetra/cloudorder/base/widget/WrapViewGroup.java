/*
 * Adds nothing to AutoWrapView beyond its two constructors, so children wrap exactly as there.
 */
package com.evvetra.cloudorder.base.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 自动换行的容器（规格选择用），排列同 AutoWrapView
 */
public class WrapViewGroup extends AutoWrapView {

	public WrapViewGroup(Context context) {
		super(context);
	}

	public WrapViewGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
