/*
 * Lets the user choose a square part of a photo and saves it as a JPEG. The photo is loaded with
 * MAX_SIZE and handed to CropView. On save, the frame is read back as a pixel rect, cut out,
 * scaled down if needed and written to a file. The rect, the loaded photo's size and the source
 * path then go into RuntimeCache before the screen moves on. CropView keeps the frame in photo
 * pixels, converting touches out of view space.
 */
package com.velneria.technologies.general.SnowCommon;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.velneria.technologies.general.FotoCut.R;
import com.velneria.technologies.general.SnowCommon.common.RuntimeCache;
import com.velneria.technologies.general.SnowCommon.common.util.NativeImageLoader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Crops the photo in the extra "imagePath" to a square. Save writes the square, at most MAX_SIZE
 * wide, into the current process folder and starts the class in the extra "nextClass" with it,
 * or, without one, returns it as "imagePath". Back leaves without a result.
 */
public class PhotoCropActivity extends Activity implements View.OnClickListener {

	/**
	 * Passed to the loader and also caps the saved square's side; it is a mutable static, so every
	 * instance shares it.
	 */
	public static int MAX_SIZE = 720;

	private String imagePath;
	private Bitmap photo;
	private CropView cropView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_photo_crop);
		imagePath = getIntent().getStringExtra("imagePath");
		photo = NativeImageLoader.decodeProperBitmapForCrop(imagePath, MAX_SIZE);
		cropView = findViewById(R.id.crop_view);
		cropView.setPhoto(photo);
		findViewById(R.id.crop_back).setOnClickListener(this);
		findViewById(R.id.crop_save).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.crop_back) {
			finish();
		} else if (v.getId() == R.id.crop_save) {
			save();
		}
	}

	private void save() {
		// getCropRect shortens the side so the rect stays inside the photo, as createBitmap
		// requires.
		Rect rect = cropView.getCropRect();
		Bitmap square = Bitmap.createBitmap(photo, rect.left, rect.top, rect.width(), rect.height());
		// The square's sides are equal, so the width alone decides: 900 becomes 720x720, while 500
		// is kept.
		if (square.getWidth() > MAX_SIZE) {
			square = Bitmap.createScaledBitmap(square, MAX_SIZE, MAX_SIZE, true);
		}
		String name = new File(imagePath).getName();
		int dot = name.lastIndexOf('.');
		// Source name without its extension, e.g. IMG_1.png gives IMG_1_crop.jpg; a name with no
		// dot, or only a leading one, is kept whole.
		String path = RuntimeCache.getCurrentInternalImageFolder() + File.separator
				+ (dot > 0 ? name.substring(0, dot) : name) + "_crop.jpg";
		try {
			FileOutputStream out = new FileOutputStream(path);
			square.compress(Bitmap.CompressFormat.JPEG, 95, out);
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
			// On a write failure the screen stays open and nothing is stored or returned.
			return;
		}
		// The rect is in the loaded photo's pixels, which is why that photo's size is stored with
		// it.
		RuntimeCache.currentCropData = new RuntimeCache.CropData(rect, photo.getWidth(), photo.getHeight());
		RuntimeCache.srcCropImagePath = imagePath;

		Class<?> nextClass = (Class<?>) getIntent().getSerializableExtra("nextClass");
		if (nextClass != null) {
			// The next screen answers whoever started the crop.
			Intent intent = new Intent(this, nextClass);
			intent.putExtra("imagePath", path);
			intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
			startActivity(intent);
		} else {
			Intent intent = new Intent();
			intent.putExtra("imagePath", path);
			setResult(RESULT_OK, intent);
		}
		finish();
	}

	/**
	 * Shows the photo fitted into the view with a square frame over it. Dragging inside the frame
	 * moves it; dragging its lower right corner resizes it.
	 */
	public static class CropView extends View {
		private Bitmap photo;
		/**
		 * Kept in photo pixels and square after setPhoto and after every resize.
		 */
		private final RectF frame = new RectF();
		private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
		private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		private final Paint shade = new Paint();
		/**
		 * Decided on ACTION_DOWN and kept for the whole gesture.
		 */
		private boolean resizing;
		private float lastX, lastY;

		public CropView(Context context, AttributeSet attrs) {
			super(context, attrs);
			framePaint.setStyle(Paint.Style.STROKE);
			framePaint.setColor(Color.WHITE);
			framePaint.setStrokeWidth(3);
			shade.setColor(Color.argb(140, 0, 0, 0));
		}

		void setPhoto(Bitmap photo) {
			this.photo = photo;
			// Largest centred square, e.g. a 720x480 photo gets 480x480 with left 120 and top 0.
			int side = Math.min(photo.getWidth(), photo.getHeight());
			frame.set((photo.getWidth() - side) / 2f, (photo.getHeight() - side) / 2f,
					(photo.getWidth() + side) / 2f, (photo.getHeight() + side) / 2f);
			invalidate();
		}

		/** The frame in the photo's pixels. */
		Rect getCropRect() {
			// Truncates to ints and limits the side so the rect fits: left 300.7 and width 420.5
			// on a 720-wide photo give left 300 and side 420.
			int side = (int) Math.min(frame.width(), Math.min(photo.getWidth() - (int) frame.left,
					photo.getHeight() - (int) frame.top));
			return new Rect((int) frame.left, (int) frame.top, (int) frame.left + side, (int) frame.top + side);
		}

		private float viewScale() {
			return Math.min(getWidth() / (float) photo.getWidth(), getHeight() / (float) photo.getHeight());
		}

		@Override
		protected void onDraw(Canvas canvas) {
			super.onDraw(canvas);
			if (photo == null || getWidth() == 0) {
				return;
			}
			float s = viewScale();
			// Centres the fitted photo, then draws in photo pixels so the frame and shade need no
			// conversion.
			canvas.translate((getWidth() - photo.getWidth() * s) / 2, (getHeight() - photo.getHeight() * s) / 2);
			canvas.scale(s, s);
			canvas.drawBitmap(photo, 0, 0, paint);
			canvas.drawRect(0, 0, photo.getWidth(), frame.top, shade);
			canvas.drawRect(0, frame.bottom, photo.getWidth(), photo.getHeight(), shade);
			canvas.drawRect(0, frame.top, frame.left, frame.bottom, shade);
			canvas.drawRect(frame.right, frame.top, photo.getWidth(), frame.bottom, shade);
			canvas.drawRect(frame, framePaint);
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			if (photo == null) {
				return false;
			}
			float s = viewScale();
			// Inverse of the drawing transform: a view point becomes a photo pixel.
			float x = (event.getX() - (getWidth() - photo.getWidth() * s) / 2) / s;
			float y = (event.getY() - (getHeight() - photo.getHeight() * s) / 2) / s;
			if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
				// The corner grip reaches a quarter of the side in each direction, so it shrinks
				// with the frame.
				float grip = frame.width() / 4;
				resizing = Math.abs(x - frame.right) < grip && Math.abs(y - frame.bottom) < grip;
			} else if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
				float dx = x - lastX;
				float dy = y - lastY;
				if (resizing) {
					float max = Math.min(photo.getWidth() - frame.left, photo.getHeight() - frame.top);
					// The top-left corner stays fixed and the side grows by the average delta,
					// clamped between 32 and what fits; side 200 dragged by (+30, +10) becomes
					// 220.
					float side = Math.max(32, Math.min(max, frame.width() + (dx + dy) / 2));
					frame.right = frame.left + side;
					frame.bottom = frame.top + side;
				} else {
					// The move is clamped so the frame stays inside the photo; with left 10, a
					// drag of -25 becomes -10.
					dx = Math.max(-frame.left, Math.min(photo.getWidth() - frame.right, dx));
					dy = Math.max(-frame.top, Math.min(photo.getHeight() - frame.bottom, dy));
					frame.offset(dx, dy);
				}
				invalidate();
			}
			// Updated on every action, including the down, so each move is measured from the
			// latest point.
			lastX = x;
			lastY = y;
			return true;
		}
	}
}
