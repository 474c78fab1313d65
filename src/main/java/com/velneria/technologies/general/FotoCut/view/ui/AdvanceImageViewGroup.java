/*
 * Lets the user place a picture under a fixed overlay by hand. Drags and pinches change one
 * matrix, drawMoving draws the picture through it, and onDraw lays the floating bitmap on top at
 * coverAlpha. When a touch that moved something lifts, the delegate gets postMove and then
 * performBlending. getMovedBitmap replays the same drawing at another size, so the placement on
 * screen can be exported.
 */
package com.velneria.technologies.general.FotoCut.view.ui;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.FrameLayout;

/**
 * The manual fill of the erase screen: a moving picture under the floating original, whose hole
 * shows the picture through. Dragging and pinching move and scale the picture; when a move ends
 * the delegate is told and asked to blend.
 */
public class AdvanceImageViewGroup extends FrameLayout {

	private Bitmap moving;
	private Bitmap floating;
	/**
	 * Placement in view pixels, applied after the picture is stretched to the view; setDrawable
	 * resets it to identity.
	 */
	private final Matrix movingMatrix = new Matrix();
	/**
	 * Shared by both bitmaps, so onDraw must put the alpha back to 255 after the overlay or the
	 * moving picture would fade too.
	 */
	private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
	private float coverAlpha = 1f;
	private AdvanceImageViewDelegate delegate;
	private final ScaleGestureDetector scaleDetector;
	private float lastX, lastY;
	/**
	 * Set by a drag or pinch and cleared on every ACTION_UP, so a plain tap never reaches the
	 * delegate.
	 */
	private boolean moved = false;

	public AdvanceImageViewGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
		// A view group skips onDraw by default; without this neither bitmap would be drawn.
		setWillNotDraw(false);
		scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				return scale(detector);
			}
		});
	}

	public void setDelegate(AdvanceImageViewDelegate delegate) {
		this.delegate = delegate;
	}

	/** The moving picture starts fitted to the view; the floating one always fills it. */
	public void setDrawable(BitmapDrawable movingDrawable, BitmapDrawable floatingDrawable) {
		moving = movingDrawable.getBitmap();
		floating = floatingDrawable != null ? floatingDrawable.getBitmap() : null;
		movingMatrix.reset();
		invalidate();
	}

	public Bitmap getMovingBitmap() {
		return moving;
	}

	/** The moving picture as it is placed, drawn at the given size instead of the view's. */
	public Bitmap getMovedBitmap(int width, int height) {
		Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bmp);
		// Maps view pixels onto the target, e.g. a 540x960 view exported at 1080x1920 scales by 2,
		// so the matrix's translations land in the same relative place.
		canvas.scale(width / (float) getWidth(), height / (float) getHeight());
		drawMoving(canvas);
		return bmp;
	}

	/** Fades the floating original in over the picture. */
	public void startCoverAnimation() {
		ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
		animator.setDuration(600);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				coverAlpha = (Float) animation.getAnimatedValue();
				invalidate();
			}
		});
		animator.start();
	}

	private void drawMoving(Canvas canvas) {
		if (moving == null) {
			return;
		}
		canvas.save();
		canvas.concat(movingMatrix);
		// Applied inside the matrix, so the bitmap is first stretched to fill the view, ignoring
		// its aspect, and the matrix then moves that view-sized image.
		canvas.scale(getWidth() / (float) moving.getWidth(), getHeight() / (float) moving.getHeight());
		canvas.drawBitmap(moving, 0, 0, paint);
		canvas.restore();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		drawMoving(canvas);
		if (floating != null) {
			canvas.save();
			canvas.scale(getWidth() / (float) floating.getWidth(), getHeight() / (float) floating.getHeight());
			paint.setAlpha((int) (255 * coverAlpha));
			canvas.drawBitmap(floating, 0, 0, paint);
			paint.setAlpha(255);
			canvas.restore();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (moving == null) {
			return false;
		}
		// The detector sees every event first, so isInProgress is current for the move check
		// below.
		scaleDetector.onTouchEvent(event);
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_POINTER_DOWN:
		// Resetting the reference point whenever a finger goes down or up keeps the next drag from
		// jumping.
		case MotionEvent.ACTION_POINTER_UP:
			lastX = event.getX();
			lastY = event.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			if (event.getPointerCount() == 1 && !scaleDetector.isInProgress()) {
				movingMatrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
				lastX = event.getX();
				lastY = event.getY();
				moved = true;
				invalidate();
			}
			break;
		case MotionEvent.ACTION_UP:
			if (moved && delegate != null) {
				delegate.postMove();
				delegate.performBlending();
			}
			moved = false;
			break;
		}
		return true;
	}

	private boolean scale(ScaleGestureDetector detector) {
		// Scales about the pinch focus after the current placement; factor 1.1 at (100,100) keeps
		// that point fixed and pushes others 10% away.
		movingMatrix.postScale(detector.getScaleFactor(), detector.getScaleFactor(), detector.getFocusX(),
				detector.getFocusY());
		moved = true;
		invalidate();
		return true;
	}
}
