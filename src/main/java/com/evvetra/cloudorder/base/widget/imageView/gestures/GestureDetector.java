/*
 * Takes MotionEvents, reports whether scaling is in progress, and forwards gestures to one
 * registered OnGestureListener.
 */
package com.evvetra.cloudorder.base.widget.imageView.gestures;

import android.view.MotionEvent;

public interface GestureDetector {

	boolean onTouchEvent(MotionEvent event);

	boolean isScaling();

	void setOnGestureListener(OnGestureListener listener);

}
