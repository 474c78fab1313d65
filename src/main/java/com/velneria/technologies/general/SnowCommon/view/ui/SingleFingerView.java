/*
 * Keeps one bitmap with a centre, scale and rotation. imageMatrix turns these into the transform
 * used for drawing, for hit-testing the push button and for exporting. On ACTION_DOWN the touch
 * decides between moving the picture and scaling and rotating it, and ACTION_MOVE then updates
 * those values and redraws. The delegate, if set, hears when a gesture starts and ends.
 */
package com.velneria.technologies.general.SnowCommon.view.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import org.opencv.android.Utils;
import org.opencv.core.Mat;
import org.opencv.core.Size;

/**
 * Shows one picture that a single finger places: dragging it moves it, and dragging the push
 * button at its lower right corner turns and scales it about its centre.
 */
public class SingleFingerView extends View {
	private static final float BUTTON_RADIUS_DP = 14;

	private Bitmap image;
	private float centerX, centerY;
	/**
	 * A negative scale marks the picture as not yet placed. The first layout with a picture sets
	 * its place and size.
	 */
	private float scale = -1;
	private float rotation = 0;
	private boolean pushButtonShown = true;
	private SingleFingerViewDelegate delegate;
	private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);
	private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	private boolean pushing = false;
	private float lastX, lastY;
	private float startDistance, startScale, startAngle, startRotation;

	public SingleFingerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		framePaint.setColor(Color.WHITE);
		framePaint.setStyle(Paint.Style.STROKE);
		framePaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
	}

	public void setDelegate(SingleFingerViewDelegate delegate) {
		this.delegate = delegate;
	}

	/** A new picture keeps the place, size and turn of the one before. */
	public void setImage(Drawable drawable) {
		// Only a BitmapDrawable is accepted. Any other drawable fails the cast.
		image = ((BitmapDrawable) drawable).getBitmap();
		invalidate();
	}

	public Bitmap getImageBitmap() {
		return image;
	}

	public void showPushButton() {
		pushButtonShown = true;
		invalidate();
	}

	public void hidePushButton() {
		pushButtonShown = false;
		invalidate();
	}

	private void placeIfNeeded() {
		if (scale < 0 && image != null && getWidth() > 0) {
			// The picture starts centred, fitted to the view.
			centerX = getWidth() / 2f;
			centerY = getHeight() / 2f;
			// Fits the whole picture into the view. For a 1080x1920 view and a 2000x1000 image,
			// the scale is min(0.54, 1.92) = 0.54.
			scale = Math.min(getWidth() / (float) image.getWidth(), getHeight() / (float) image.getHeight());
		}
	}

	private Matrix imageMatrix() {
		placeIfNeeded();
		Matrix m = new Matrix();
		// Moves the picture's centre to the origin first, so the scale and rotation happen about
		// that centre before it is placed at centerX and centerY.
		m.postTranslate(-image.getWidth() / 2f, -image.getHeight() / 2f);
		m.postScale(scale, scale);
		m.postRotate(rotation);
		m.postTranslate(centerX, centerY);
		return m;
	}

	private float[] pushButtonCenter() {
		// The button sits on the picture's lower-right corner, wherever scaling and rotation have
		// carried it.
		float[] corner = { image.getWidth(), image.getHeight() };
		imageMatrix().mapPoints(corner);
		return corner;
	}

	private float buttonRadius() {
		return BUTTON_RADIUS_DP * getResources().getDisplayMetrics().density;
	}

	/** Bottom edge of the push button, in this view's coordinates. */
	public int getPushButtonBottom() {
		if (image == null) {
			return 0;
		}
		return (int) (pushButtonCenter()[1] + buttonRadius());
	}

	/** The picture as placed, drawn at the given size instead of the view's, as RGBA. */
	public Mat getSourceMat(Size size) {
		Bitmap bmp = Bitmap.createBitmap((int) size.width, (int) size.height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bmp);
		// Maps view coordinates onto the requested size. A 1080-wide view exported at 540 is drawn
		// at half scale.
		canvas.scale((float) size.width / getWidth(), (float) size.height / getHeight());
		canvas.drawBitmap(image, imageMatrix(), paint);
		Mat mat = new Mat();
		// The ARGB_8888 bitmap gives a four-channel RGBA Mat. The pixels are copied, so the bitmap
		// can be recycled.
		Utils.bitmapToMat(bmp, mat);
		bmp.recycle();
		return mat;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (image == null) {
			return;
		}
		Matrix m = imageMatrix();
		canvas.drawBitmap(image, m, paint);
		if (pushButtonShown) {
			// The corners are listed in order around the picture, so joining each one to the next,
			// wrapping from the last to the first, draws its outline.
			float[] box = { 0, 0, image.getWidth(), 0, image.getWidth(), image.getHeight(), 0, image.getHeight() };
			m.mapPoints(box);
			for (int i = 0; i < 4; i++) {
				int j = (i + 1) % 4;
				canvas.drawLine(box[2 * i], box[2 * i + 1], box[2 * j], box[2 * j + 1], framePaint);
			}
			float[] c = pushButtonCenter();
			paint.setColor(Color.rgb(255, 140, 0));
			canvas.drawCircle(c[0], c[1], buttonRadius(), paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (image == null) {
			return false;
		}
		float x = event.getX();
		float y = event.getY();
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			float[] c = pushButtonCenter();
			// A touch within 1.5 button radii grabs the button, but only while the button is
			// shown.
			pushing = pushButtonShown && Math.hypot(x - c[0], y - c[1]) <= buttonRadius() * 1.5;
			// The distance and angle from the centre at touch-down are the baselines for the whole
			// gesture.
			startDistance = (float) Math.hypot(x - centerX, y - centerY);
			startAngle = (float) Math.toDegrees(Math.atan2(y - centerY, x - centerX));
			startScale = scale;
			startRotation = rotation;
			lastX = x;
			lastY = y;
			if (delegate != null) {
				delegate.actionStart();
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (pushing) {
				if (startDistance > 0) {
					// The scale follows the ratio of distances from the centre. Moving from 100 px
					// away to 150 px away multiplies the start scale by 1.5. A touch exactly on
					// the centre would divide by zero, so the scale is then left as it is.
					scale = startScale * (float) Math.hypot(x - centerX, y - centerY) / startDistance;
				}
				// Rotation follows the change in angle about the centre. Turning the finger 30
				// degrees adds 30 to the rotation at the start.
				rotation = startRotation + (float) Math.toDegrees(Math.atan2(y - centerY, x - centerX)) - startAngle;
			} else {
				// A plain drag moves the picture by the finger's step since the last event.
				centerX += x - lastX;
				centerY += y - lastY;
			}
			lastX = x;
			lastY = y;
			invalidate();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			pushing = false;
			if (delegate != null) {
				delegate.actionDone();
			}
			break;
		}
		// Consuming the event keeps the rest of the gesture coming to this view.
		return true;
	}
}
