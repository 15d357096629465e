/*
 * Shows a drawable through an image matrix with two parts: baseMatrix fits the drawable centered
 * in the view, and suppMatrix holds the user's zoom and pan. apply combines them into drawMatrix.
 * The nested detector turns touches into onScale and onDrag calls, which change only suppMatrix. A
 * new drawable or a changed frame resets both.
 */
package com.evvetra.cloudorder.base.widget.imageView;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

import com.evvetra.cloudorder.base.widget.imageView.gestures.GestureDetector;
import com.evvetra.cloudorder.base.widget.imageView.gestures.OnGestureListener;

/**
 * 可缩放、拖动的 ImageView：图片先适配居中显示，双指缩放（1 到 3 倍），放大后单指拖动
 */
public class PhotoView extends ImageView implements OnGestureListener {

	/**
	 * Upper zoom limit relative to the fitted size; the lower limit is 1.
	 */
	private static final float MAX_SCALE = 3f;
	private final Matrix baseMatrix = new Matrix();
	private final Matrix suppMatrix = new Matrix();
	private final Matrix drawMatrix = new Matrix();
	private final GestureDetector detector;

	public PhotoView(Context context) {
		this(context, null);
	}

	public PhotoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The matrix scale type is needed for setImageMatrix to take effect.
		super.setScaleType(ScaleType.MATRIX);
		detector = new ScaleDragDetector(context);
		detector.setOnGestureListener(this);
	}

	/** 当前缩放倍数（相对适配后的大小） */
	public float getScale() {
		float[] v = new float[9];
		suppMatrix.getValues(v);
		// Reading only the x scale works because suppMatrix only receives uniform scales and
		// translations.
		return v[Matrix.MSCALE_X];
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		// 父类构造时可能已调用本方法，此时矩阵字段尚未初始化，布局时 setFrame 会再重置
		if (suppMatrix != null) resetMatrix();
	}

	@Override
	protected boolean setFrame(int l, int t, int r, int b) {
		boolean changed = super.setFrame(l, t, r, b);
		// A new size or position needs a new fit, so the zoom is dropped too.
		if (changed) resetMatrix();
		return changed;
	}

	private void resetMatrix() {
		Drawable d = getDrawable();
		suppMatrix.reset();
		baseMatrix.reset();
		// Without a laid-out view and a drawable with an intrinsic size, baseMatrix stays
		// identity.
		if (d != null && getWidth() > 0 && getHeight() > 0 && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0) {
			baseMatrix.setRectToRect(new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight()),
					new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
		}
		apply();
	}

	private void apply() {
		drawMatrix.set(baseMatrix);
		// postConcat applies the user's zoom and pan after the fit, in view coordinates.
		drawMatrix.postConcat(suppMatrix);
		setImageMatrix(drawMatrix);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean handled = detector.onTouchEvent(event);
		// The detector sees each event first; super still runs so clicks work, and the event
		// counts as handled if either took it.
		return super.onTouchEvent(event) || handled;
	}

	@Override
	public void onDrag(float dx, float dy) {
		// Panning is allowed only while zoomed in.
		if (getScale() > 1f) {
			suppMatrix.postTranslate(dx, dy);
			apply();
		}
	}

	@Override
	public void onFling(float startX, float startY, float velocityX, float velocityY) {
	}

	@Override
	public void onScale(float scaleFactor, float focusX, float focusY) {
		// Clamps the new total scale to 1..3 and converts it back to a step. At 2.5, a gesture
		// factor of 1.5 asks for 3.75, is held at 3, and applies 1.2 about the focus.
		float target = Math.max(1f, Math.min(MAX_SCALE, getScale() * scaleFactor));
		float factor = target / getScale();
		suppMatrix.postScale(factor, factor, focusX, focusY);
		// Back at 1 the matrix is cleared so leftover pan goes and the image sits centered again.
		if (target == 1f) suppMatrix.reset();
		apply();
	}

	/** 双指缩放用系统的 ScaleGestureDetector，单指移动换算成拖动 */
	private static class ScaleDragDetector implements GestureDetector {
		private final ScaleGestureDetector scaleDetector;
		private OnGestureListener listener;
		private float lastX, lastY;

		ScaleDragDetector(Context context) {
			scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
				@Override
				public boolean onScale(ScaleGestureDetector d) {
					if (listener != null) listener.onScale(d.getScaleFactor(), d.getFocusX(), d.getFocusY());
					return true;
				}
			});
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			scaleDetector.onTouchEvent(event);
			if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
				// The down point seeds the drag so the first move yields a delta from where the
				// finger landed.
				lastX = event.getX();
				lastY = event.getY();
			} else if (event.getActionMasked() == MotionEvent.ACTION_MOVE && !isScaling() && event.getPointerCount() == 1) {
				// Drags come only from single-pointer moves outside a scale gesture; the last
				// point is updated on each move so deltas are incremental.
				if (listener != null) listener.onDrag(event.getX() - lastX, event.getY() - lastY);
				lastX = event.getX();
				lastY = event.getY();
			}
			// Always true so the view keeps receiving the rest of the gesture.
			return true;
		}

		@Override
		public boolean isScaling() {
			return scaleDetector.isInProgress();
		}

		@Override
		public void setOnGestureListener(OnGestureListener listener) {
			this.listener = listener;
		}
	}
}
