package com.velneria.technologies.general.FotoCut.view.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.velneria.technologies.general.FotoCut.GrabCutActivity;
import com.velneria.technologies.general.FotoCut.util.GrabCutCache;

import org.opencv.android.Utils;
import org.opencv.core.Core;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.Point;
import org.opencv.core.Rect;
import org.opencv.core.Scalar;
import org.opencv.core.Size;
import org.opencv.imgproc.Imgproc;

import java.util.ArrayList;
import java.util.List;

/**
 * Canvas over the photo on which the subject is marked. It works on a BGR copy of the photo whose
 * shorter side is GrabCutActivity.MAX_GRAB_SIZE and keeps a GrabCut label mask of that size.
 * Paint modes: 0 marks subject and runs GrabCut, 1 marks subject, 2 marks background and runs
 * GrabCut, 3 marks background. Every stroke is an undo step. Handler messages: 8 before and 9
 * after a GrabCut run, 47 when the undo history changed.
 */
public class MaskCanvas extends View {

	public static final int MSG_BUSY = 8;
	public static final int MSG_IDLE = 9;
	public static final int MSG_HISTORY = 47;
	/** Pixels that the erase screen's masks reach beyond the selection. */
	private static final int EDGE = 6;

	private MaskCanvasDelegate delegate;
	private Handler pHandler;
	/**
	 * Modes 0 to 3 as in the class comment; any other value marks background without running
	 * GrabCut.
	 */
	private int paintMode = 0;

	private Mat sourceMat;
	private Mat scaledSourceMat;
	private Mat gcMask;
	/**
	 * Each entry is a clone of gcMask taken before a stroke; they are owned here and released when
	 * the history is cleared.
	 */
	private final List<Mat> history = new ArrayList<Mat>();
	private Bitmap overlay;

	private final Path strokePath = new Path();
	private final List<Point> strokePoints = new ArrayList<Point>();
	private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint overlayPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
	private float panX, panY;
	private boolean panning = false;

	public MaskCanvas(Context context) {
		super(context);
		init();
	}

	public MaskCanvas(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		strokePaint.setStyle(Paint.Style.STROKE);
		strokePaint.setStrokeCap(Paint.Cap.ROUND);
		strokePaint.setStrokeJoin(Paint.Join.ROUND);
	}

	public void setDelegate(MaskCanvasDelegate delegate) {
		this.delegate = delegate;
	}

	public void setpHandler(Handler handler) {
		pHandler = handler;
	}

	public void setPaintMode(int mode) {
		paintMode = mode;
	}

	public int getPaintMode() {
		return paintMode;
	}

	/** Takes the RGBA photo; a photo of the same size keeps the marks made so far. */
	public void setSourceMat(Mat source) {
		// Kept by reference and never released here, so the caller owns it; it must stay
		// four-channel because generateGrabCutResult replaces its fourth channel.
		sourceMat = source;
		// The shorter side becomes MAX_GRAB_SIZE and the other keeps the aspect: with 400, a
		// 3000x2000 photo becomes 600x400.
		double scale = GrabCutActivity.MAX_GRAB_SIZE / (double) Math.min(source.cols(), source.rows());
		Size size = new Size(Math.round(source.cols() * scale), Math.round(source.rows() * scale));
		// Alpha is dropped and the channels keep their order, so the inpainted copy goes back into
		// the photo as it is.
		Mat bgr = new Mat();
		Imgproc.cvtColor(source, bgr, Imgproc.COLOR_BGRA2BGR);
		Imgproc.resize(bgr, bgr, size, 0, 0, Imgproc.INTER_AREA);
		if (scaledSourceMat != null) {
			scaledSourceMat.release();
		}
		scaledSourceMat = bgr;
		// Marks survive only when the scaled size matches; otherwise the history is cleared and
		// every label starts as probable background.
		if (gcMask == null || gcMask.cols() != bgr.cols() || gcMask.rows() != bgr.rows()) {
			clearHistory();
			gcMask = new Mat(bgr.size(), CvType.CV_8UC1, new Scalar(Imgproc.GC_PR_BGD));
		}
		// Needs sourceMat, which was set above.
		maskChanged();
	}

	public Mat getScaledSourceMat() {
		return scaledSourceMat;
	}

	public int getHistoryCount() {
		return history.size();
	}

	public boolean isChoose() {
		if (gcMask == null) {
			return false;
		}
		Mat selection = selection();
		boolean chosen = Core.countNonZero(selection) > 0;
		selection.release();
		return chosen;
	}

	/** 255 where the subject is, 0 elsewhere, at the scaled size. */
	private Mat selection() {
		return foreground(gcMask);
	}

	private static Mat foreground(Mat labels) {
		Mat sure = new Mat();
		Mat probable = new Mat();
		// Sure and probable subject labels both count as selection.
		Core.compare(labels, new Scalar(Imgproc.GC_FGD), sure, Core.CMP_EQ);
		Core.compare(labels, new Scalar(Imgproc.GC_PR_FGD), probable, Core.CMP_EQ);
		Core.bitwise_or(sure, probable, sure);
		probable.release();
		return sure;
	}

	private Mat edgeSelection() {
		Mat selection = selection();
		// Grows the selection by EDGE pixels on every side with a 13x13 square.
		Imgproc.dilate(selection, selection, Imgproc.getStructuringElement(Imgproc.MORPH_RECT,
				new Size(2 * EDGE + 1, 2 * EDGE + 1)));
		return selection;
	}

	/** The selection with a small margin, at the scaled size, for Photo.inpaint. */
	public Mat getInpaintMask() {
		return edgeSelection();
	}

	/** The photo at its own size as RGBA, transparent outside the selection. */
	public Mat generateGrabCutResult() {
		Mat selection = selection();
		Mat alpha = new Mat();
		// Linear scaling and a threshold at 127 smooth the steps of the small mask before it
		// becomes a hard 0 or 255 alpha.
		Imgproc.resize(selection, alpha, sourceMat.size(), 0, 0, Imgproc.INTER_LINEAR);
		Imgproc.threshold(alpha, alpha, 127, 255, Imgproc.THRESH_BINARY);
		List<Mat> channels = new ArrayList<Mat>();
		Core.split(sourceMat, channels);
		// Replaces alpha, so sourceMat must have four channels.
		channels.set(3, alpha);
		Mat result = new Mat();
		Core.merge(channels, result);
		// merge copied the channels into result, so the split copies, alpha included, are
		// released.
		for (Mat m : channels) {
			m.release();
		}
		selection.release();
		return result;
	}

	public void undo() {
		if (history.isEmpty()) {
			return;
		}
		// The popped copy becomes gcMask and is owned from now on.
		gcMask.release();
		gcMask = history.remove(history.size() - 1);
		maskChanged();
		sendMessage(MSG_HISTORY);
	}

	public void destroy() {
		clearHistory();
		if (gcMask != null) {
			gcMask.release();
			gcMask = null;
		}
		if (scaledSourceMat != null) {
			scaledSourceMat.release();
			scaledSourceMat = null;
		}
		sourceMat = null;
	}

	private void clearHistory() {
		for (Mat m : history) {
			m.release();
		}
		history.clear();
	}

	private void sendMessage(int what) {
		if (pHandler != null) {
			pHandler.sendEmptyMessage(what);
		}
	}

	/** Where the photo is drawn in this view: it fits the view, centred. */
	private RectF imageBounds() {
		// Needs gcMask; every caller checks it first.
		float s = Math.min(getWidth() / (float) gcMask.cols(), getHeight() / (float) gcMask.rows());
		float w = gcMask.cols() * s;
		float h = gcMask.rows() * s;
		float left = (getWidth() - w) / 2;
		float top = (getHeight() - h) / 2;
		return new RectF(left, top, left + w, top + h);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// No marking before a photo is set or while GrabCut runs.
		if (gcMask == null || (delegate != null && delegate.isBusy())) {
			return false;
		}
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			strokePoints.clear();
			strokePath.reset();
			strokePath.moveTo(event.getX(), event.getY());
			addPoint(event.getX(), event.getY());
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			// A second finger pans the photo instead of drawing.
			panning = true;
			// A stroke begun with the first finger is dropped, not applied.
			strokePoints.clear();
			strokePath.reset();
			panX = event.getRawX();
			panY = event.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			if (panning) {
				if (delegate != null) {
					// Raw coordinates, because the container moves under the finger and
					// view-relative ones would shift with it.
					delegate.setViewContainerTranslate(event.getRawX() - panX, event.getRawY() - panY);
				}
				panX = event.getRawX();
				panY = event.getRawY();
			} else {
				strokePath.lineTo(event.getX(), event.getY());
				addPoint(event.getX(), event.getY());
			}
			break;
		case MotionEvent.ACTION_UP:
			if (!panning) {
				// A pan ends without marking anything.
				applyStroke();
			}
			panning = false;
			strokePath.reset();
			break;
		case MotionEvent.ACTION_CANCEL:
			if (panning && delegate != null) {
				// A cancelled pan is undone; a cancelled stroke is dropped.
				delegate.resetViewContainerTranslate();
			}
			panning = false;
			strokePoints.clear();
			strokePath.reset();
			break;
		}
		invalidate();
		return true;
	}

	private void addPoint(float x, float y) {
		RectF b = imageBounds();
		// Converts view coordinates to mask pixels; points off the photo fall outside the mask,
		// where line drawing clips them.
		strokePoints.add(new Point((x - b.left) * gcMask.cols() / b.width(), (y - b.top) * gcMask.rows() / b.height()));
	}

	private int brushSize() {
		// A twentieth of the shorter mask side, at least 3: a 400-pixel side gives 20.
		return Math.max(3, Math.min(gcMask.cols(), gcMask.rows()) / 20);
	}

	/** Marks the stroke in the label mask as one undo step, then runs GrabCut in modes 0 and 2. */
	private void applyStroke() {
		if (strokePoints.isEmpty()) {
			return;
		}
		// Saved before drawing so undo returns to the state before this stroke.
		history.add(gcMask.clone());
		boolean subject = paintMode == 0 || paintMode == 1;
		Scalar label = new Scalar(subject ? Imgproc.GC_FGD : Imgproc.GC_BGD);
		// Starting from the first point makes a single tap draw a dot.
		Point last = strokePoints.get(0);
		for (Point p : strokePoints) {
			Imgproc.line(gcMask, last, p, label, brushSize());
			last = p;
		}
		strokePoints.clear();
		sendMessage(MSG_HISTORY);
		if (paintMode == 0 || paintMode == 2) {
			runGrabCut();
		} else {
			maskChanged();
		}
	}

	private void runGrabCut() {
		// GrabCut works on a copy so the UI thread keeps reading gcMask; the result is copied back
		// on the UI thread.
		final Mat mask = gcMask.clone();
		final Mat source = scaledSourceMat;
		sendMessage(MSG_BUSY);
		new Thread(new Runnable() {
			@Override
			public void run() {
				Mat fg = foreground(mask);
				// GrabCut needs both subject and background samples to learn from.
				if (Core.countNonZero(fg) > 0 && Core.countNonZero(fg) < fg.total()) {
					Mat bgdModel = new Mat();
					Mat fgdModel = new Mat();
					// Three iterations starting from the drawn labels; the rectangle is ignored
					// with GC_INIT_WITH_MASK.
					Imgproc.grabCut(source, mask, new Rect(), bgdModel, fgdModel, 3, Imgproc.GC_INIT_WITH_MASK);
					bgdModel.release();
					fgdModel.release();
				}
				fg.release();
				post(new Runnable() {
					@Override
					public void run() {
						// destroy() may have run meanwhile; the result is then dropped, but the
						// idle message is still sent.
						if (gcMask != null) {
							mask.copyTo(gcMask);
							maskChanged();
						}
						mask.release();
						sendMessage(MSG_IDLE);
					}
				});
			}
		}).start();
	}

	/** Refreshes the drawn selection and the masks that the erase screen reads. */
	private void maskChanged() {
		Mat selection = selection();
		Mat rgba = new Mat(selection.size(), CvType.CV_8UC4, new Scalar(0, 0, 0, 0));
		// Subject pixels get a tint with alpha 110 of 255, so the photo stays visible underneath.
		rgba.setTo(new Scalar(255, 40, 90, 110), selection);
		// The overlay bitmap is reused unless the size changed, so strokes do not allocate a new
		// one.
		if (overlay == null || overlay.getWidth() != rgba.cols() || overlay.getHeight() != rgba.rows()) {
			overlay = Bitmap.createBitmap(rgba.cols(), rgba.rows(), Bitmap.Config.ARGB_8888);
		}
		Utils.matToBitmap(rgba, overlay);
		rgba.release();

		Mat edge = edgeSelection();
		Mat original = new Mat();
		// Nearest-neighbour keeps both masks binary at the photo's size, so their difference is
		// exactly the margin ring.
		Imgproc.resize(edge, original, sourceMat.size(), 0, 0, Imgproc.INTER_NEAREST);
		Mat plain = new Mat();
		Imgproc.resize(selection, plain, sourceMat.size(), 0, 0, Imgproc.INTER_NEAREST);
		Mat diff = new Mat();
		Core.subtract(original, plain, diff);
		// GrabCutCache holds these masks; the previous ones are released before they are replaced.
		release(GrabCutCache.originalMask, GrabCutCache.diffMask);
		GrabCutCache.originalMask = original;
		GrabCutCache.diffMask = diff;
		// The box includes the margin; an empty selection gives an empty rectangle.
		GrabCutCache.originalRect = Imgproc.boundingRect(original);
		release(edge, plain, selection);
		invalidate();
	}

	private static void release(Mat... mats) {
		for (Mat m : mats) {
			if (m != null) {
				m.release();
			}
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (overlay == null || gcMask == null) {
			return;
		}
		RectF b = imageBounds();
		canvas.drawBitmap(overlay, null, b, overlayPaint);
		boolean subject = paintMode == 0 || paintMode == 1;
		strokePaint.setColor(subject ? Color.argb(160, 255, 200, 0) : Color.argb(160, 0, 160, 255));
		// Converts the brush from mask pixels to screen pixels so the preview matches what gets
		// marked.
		strokePaint.setStrokeWidth(brushSize() * b.width() / gcMask.cols());
		canvas.drawPath(strokePath, strokePaint);
	}
}
