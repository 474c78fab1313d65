package com.velneria.technologies.general.SnowCommon.common.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import com.velneria.technologies.general.SnowCommon.common.AppImage;
import com.velneria.technologies.general.SnowCommon.common.RuntimeCache;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * File and bitmap helpers for the images of a process. Numbered frames of a folder are
 * "IMG_n.jpg"; a frame's processed copy goes to the folder's "result" subfolder under the same
 * name.
 */
public class MediaHelper {

	public static void copyFile(String from, String to) {
		InputStream in = null;
		OutputStream out = null;
		// The target is overwritten; on a read or write error, what was copied so far stays.
		try {
			in = new FileInputStream(from);
			out = new FileOutputStream(to);
			byte[] buffer = new byte[8192];
			for (int n; (n = in.read(buffer)) != -1;) {
				out.write(buffer, 0, n);
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (in != null) in.close();
				if (out != null) out.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/** Deletes a file, or a folder with everything in it. */
	public static void deleteFile(String path) {
		File file = new File(path);
		// Contents go first, because File.delete does not remove a folder that is not empty.
		if (file.isDirectory()) {
			deleteSubFiles(file);
		}
		file.delete();
	}

	/** Empties a folder and keeps the folder itself. */
	public static void deleteSubFiles(File folder) {
		File[] files = folder.listFiles();
		// Null when the path is not a folder or cannot be read.
		if (files == null) {
			return;
		}
		for (File f : files) {
			deleteFile(f.getPath());
		}
	}

	public static Bitmap getBitmap(String path) {
		return BitmapFactory.decodeFile(path);
	}

	private static File[] imagesOf(String dir) {
		File[] files = dir == null ? null : new File(dir).listFiles();
		if (files == null) {
			// A null or unreadable folder gives an empty list.
			return new File[0];
		}
		List<File> images = new ArrayList<File>();
		for (File f : files) {
			String name = f.getName().toLowerCase();
			// Case-insensitive; .jpeg files are not picked up.
			if (f.isFile() && (name.endsWith(".jpg") || name.endsWith(".png"))) {
				images.add(f);
			}
		}
		File[] result = images.toArray(new File[images.size()]);
		// File order is path order, so IMG_10.jpg comes before IMG_2.jpg.
		Arrays.sort(result);
		return result;
	}

	/** Every image of the folder, decoded, in name order. */
	public static List<AppImage> getAllImagesByDir(String dir) {
		List<AppImage> list = new ArrayList<AppImage>();
		for (File f : imagesOf(dir)) {
			AppImage image = new AppImage();
			// A file that cannot be decoded still adds an entry, with a null bitmap.
			image.setBitmap(BitmapFactory.decodeFile(f.getPath()));
			list.add(image);
		}
		return list;
	}

	/** The first image of the folder in name order, mutable, or null if it has none. */
	public static Bitmap getFirstBitmap(String dir) {
		File[] images = imagesOf(dir);
		if (images.length == 0) {
			return null;
		}
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// Mutable so the caller can draw on it.
		opts.inMutable = true;
		return BitmapFactory.decodeFile(images[0].getPath(), opts);
	}

	/** A thumbnail no wider or higher than a grid cell, or null if the file is not an image. */
	public static Bitmap getResultIconByPath(String path) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		if (opts.outWidth <= 0 || opts.outHeight <= 0) {
			return null;
		}
		// At least 1: with the screen width unset getHotWidth is 0, and the loop below would never
		// stop.
		int size = Math.max(RuntimeCache.getHotWidth(), 1);
		int sample = 1;
		// Largest power of two that keeps the longer side at least one cell: 4000 pixels and a 360
		// cell give sample 8, so 500.
		while (Math.max(opts.outWidth, opts.outHeight) / (sample * 2) >= size) {
			sample *= 2;
		}
		opts.inJustDecodeBounds = false;
		opts.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, opts);
	}

	public static Bitmap resizeBitmap(Bitmap bitmap, float scale) {
		Matrix matrix = new Matrix();
		matrix.postScale(scale, scale);
		// With scale 1 the source bitmap itself may come back, so recycling one can affect the
		// other.
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}

	private static String resultPath(String imageDir, int imgNumber) {
		File folder = new File(imageDir, "result");
		folder.mkdirs();
		// Same name as the frame, so saveResult and copyImage write to the same file.
		return new File(folder, "IMG_" + imgNumber + ".jpg").getPath();
	}

	public static void saveResult(String imageDir, int imgNumber, Bitmap bmp) {
		try {
			FileOutputStream out = new FileOutputStream(resultPath(imageDir, imgNumber));
			// Always JPEG at 90, whatever the source was.
			bmp.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.flush();
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/** Takes frame n into the results as it is. */
	public static void copyImage(String imageDir, int imgNumber) {
		// Only the .jpg name of frame n is read.
		copyFile(imageDir + File.separator + "IMG_" + imgNumber + ".jpg", resultPath(imageDir, imgNumber));
	}
}
