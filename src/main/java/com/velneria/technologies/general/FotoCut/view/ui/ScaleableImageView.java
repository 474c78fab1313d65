/*
 * Draws one drawable fitted and centred in the view, times a pinch zoom. The bounds are recomputed
 * on every draw from the view size, the intrinsic size and the zoom, so no layout is stored.
 * setDrawable puts the zoom back to 1.
 */
package com.velneria.technologies.general.FotoCut.view.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

/**
 * Shows a drawable fitted into the view, centred; pinching zooms it between 1x and 4x.
 */
public class ScaleableImageView extends View {
	private Drawable drawable;
	private float zoom = 1f;
	private final ScaleGestureDetector scaleDetector;

	public ScaleableImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				return scale(detector);
			}
		});
	}

	public void setDrawable(Drawable d) {
		drawable = d;
		zoom = 1f;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Without a positive intrinsic size there is no aspect to fit, so nothing is drawn.
		if (drawable == null || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
			return;
		}
		// Fit scale times zoom: a 1000x500 drawable in a 500x500 view fits at 0.5, and at zoom 2
		// it is 1000 wide with left at -250, spilling past the edges.
		float s = Math.min(getWidth() / (float) drawable.getIntrinsicWidth(),
				getHeight() / (float) drawable.getIntrinsicHeight()) * zoom;
		int w = (int) (drawable.getIntrinsicWidth() * s);
		int h = (int) (drawable.getIntrinsicHeight() * s);
		int left = (getWidth() - w) / 2;
		int top = (getHeight() - h) / 2;
		drawable.setBounds(left, top, left + w, top + h);
		drawable.draw(canvas);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		scaleDetector.onTouchEvent(event);
		// Every event is consumed so the detector gets the whole gesture.
		return true;
	}

	private boolean scale(ScaleGestureDetector detector) {
		zoom = Math.max(1f, Math.min(4f, zoom * detector.getScaleFactor()));
		invalidate();
		return true;
	}
}
