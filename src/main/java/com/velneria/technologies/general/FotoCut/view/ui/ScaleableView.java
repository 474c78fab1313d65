/*
 * Turns gestures on this transparent layer into changes of another view's translation and scale.
 * After each change it invalidates the mask canvas so it redraws. Both setEffectView and setCanvas
 * are needed before gestures arrive, because drags and pinches touch both views.
 */
package com.velneria.technologies.general.FotoCut.view.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

/**
 * Transparent layer of the move mode: dragging moves, and pinching scales, the effect view that
 * holds the mask canvas.
 */
public class ScaleableView extends View {
	/**
	 * Clamp range for the effect view's uniform scale.
	 */
	private static final float MIN_SCALE = 0.5f;
	private static final float MAX_SCALE = 4f;

	private View effectView;
	private MaskCanvas canvas;
	private final ScaleGestureDetector scaleDetector;
	private float lastX, lastY;

	public ScaleableView(Context context, AttributeSet attrs) {
		super(context, attrs);
		scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				return scale(detector);
			}
		});
	}

	public void setEffectView(View view) {
		effectView = view;
	}

	public void setCanvas(MaskCanvas canvas) {
		this.canvas = canvas;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (effectView == null) {
			return false;
		}
		// Fed first so isInProgress tells the move branch whether a pinch is running.
		scaleDetector.onTouchEvent(event);
		int action = event.getActionMasked();
		// A finger going down or up restarts the reference point, so the drag does not jump.
		if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_POINTER_UP
				|| action == MotionEvent.ACTION_POINTER_DOWN) {
			lastX = event.getX();
			lastY = event.getY();
		} else if (action == MotionEvent.ACTION_MOVE && event.getPointerCount() == 1
				&& !scaleDetector.isInProgress()) {
			// Adds this layer's finger delta to the existing translation, so moves accumulate
			// across gestures.
			effectView.setTranslationX(effectView.getTranslationX() + event.getX() - lastX);
			effectView.setTranslationY(effectView.getTranslationY() + event.getY() - lastY);
			lastX = event.getX();
			lastY = event.getY();
			canvas.invalidate();
		}
		return true;
	}

	private boolean scale(ScaleGestureDetector detector) {
		// scaleX is read as the current uniform scale and both axes are set equal; e.g. 3.8 times
		// 1.2 gives 4.56, clamped to 4.
		float scale = effectView.getScaleX() * detector.getScaleFactor();
		scale = Math.max(MIN_SCALE, Math.min(MAX_SCALE, scale));
		effectView.setScaleX(scale);
		effectView.setScaleY(scale);
		canvas.invalidate();
		return true;
	}
}
