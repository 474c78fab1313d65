package com.velneria.technologies.general.SnowCommon.common;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.AsyncTask;

import com.velneria.technologies.general.SnowCommon.common.util.CameraHelper;
import com.velneria.technologies.general.SnowCommon.common.util.MediaHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Process-wide state shared by the screens: screen metrics, the folder of the current process and
 * the results made in it.
 */
public class RuntimeCache {

	/**
	 * Crop made on the crop screen: the square in the coordinates of the source image that was
	 * shown, and that image's size.
	 */
	public static class CropData {
		private final Rect cropRect;
		private final int srcWidth;
		private final int srcHeight;

		public CropData(Rect cropRect, int srcWidth, int srcHeight) {
			this.cropRect = cropRect;
			this.srcWidth = srcWidth;
			this.srcHeight = srcHeight;
		}

		public Rect getCropRect() {
			return cropRect;
		}

		public int getSrcWidth() {
			return srcWidth;
		}

		public int getSrcHeight() {
			return srcHeight;
		}
	}

	/**
	 * Zero until set, and getHotWidth is then 0 as well.
	 */
	private static int screenW = 0;
	private static int screenH = 0;
	private static float density = 1f;

	/** Border, in pixels, kept around an image document for masks. */
	public static int edgeSpace = 20;

	/**
	 * Null until the first folder is made; getCurrentInternalImageFolder makes one on demand.
	 */
	public static String currentProcessKey;
	public static String lastProcessKey;
	/**
	 * Makes keys differ when two folders start in the same millisecond, as in <millis>_0 and then
	 * <millis>_1.
	 */
	private static int keyCount = 0;

	public static CropData currentCropData;
	/** Uncropped source of the current crop, read by the share screen's "original size". */
	public static String srcCropImagePath;

	public static List<SelectModel> currentImages = new ArrayList<SelectModel>();
	public static HashMap<String, PhotoEditResult> resultMap = new HashMap<String, PhotoEditResult>();
	public static HashMap<String, AsyncTask<?, ?, ?>> gifTask = new HashMap<String, AsyncTask<?, ?, ?>>();

	private static Bitmap resultIcon;
	private static String resultIconPath;

	public static int getScreenW() {
		return screenW;
	}

	public static void setScreenW(int w) {
		screenW = w;
	}

	public static int getScreenH() {
		return screenH;
	}

	public static void setScreenH(int h) {
		screenH = h;
	}

	public static float getDensity() {
		return density;
	}

	public static void setDensity(float density) {
		RuntimeCache.density = density;
	}

	/** Width of a grid cell: three cells fill the screen width. */
	public static int getHotWidth() {
		// Integer division: 1080 gives 360, 1000 gives 333.
		return screenW / 3;
	}

	/** Starts a new process with its own empty image folder; the previous key becomes the last. */
	public static void newInternalImageFolder() {
		lastProcessKey = currentProcessKey;
		currentProcessKey = System.currentTimeMillis() + "_" + (keyCount++);
		new File(CameraHelper.getInternalOutputImagesFolder(currentProcessKey)).mkdirs();
	}

	public static String getCurrentInternalImageFolder() {
		if (currentProcessKey == null) {
			// Starts a process lazily, so callers always get an existing folder.
			newInternalImageFolder();
		}
		return CameraHelper.getInternalOutputImagesFolder(currentProcessKey);
	}

	/** Icon of the current crop source, made once per source. */
	public static Bitmap getResultIcon() {
		// Compares paths, so the icon is built once per source and rebuilt when the source
		// changes. With no source set, the icon made before is returned.
		if (srcCropImagePath != null && !srcCropImagePath.equals(resultIconPath)) {
			resultIcon = MediaHelper.getResultIconByPath(srcCropImagePath);
			resultIconPath = srcCropImagePath;
		}
		return resultIcon;
	}

	/** Forgets the results of earlier processes; screen metrics stay. */
	public static void clear() {
		// Tasks in gifTask are only dropped from the map, not cancelled. The process keys stay.
		currentImages.clear();
		resultMap.clear();
		gifTask.clear();
		currentCropData = null;
		srcCropImagePath = null;
		resultIcon = null;
		resultIconPath = null;
	}
}
