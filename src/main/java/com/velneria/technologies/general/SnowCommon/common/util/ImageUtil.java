package com.velneria.technologies.general.SnowCommon.common.util;

import android.content.ContentResolver;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.OpenableColumns;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Brings picked photos into the app. A picked photo is first copied into the app's import folder,
 * so that turning and scaling it later change only the app's copy.
 */
public class ImageUtil {

	/** Copies the picked image into the import folder, keeping its file name, and returns the copy. */
	public static String getPathFromUri(Uri uri, ContentResolver resolver) {
		String name = null;
		// file: URIs carry the name in their path; other URIs ask the provider for its display
		// name.
		if ("file".equals(uri.getScheme())) {
			name = new File(uri.getPath()).getName();
		} else {
			Cursor cursor = resolver.query(uri, new String[] { OpenableColumns.DISPLAY_NAME }, null, null, null);
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					// Column 0 is DISPLAY_NAME, the only one asked for.
					name = cursor.getString(0);
				}
				cursor.close();
			}
		}
		// save picks the format from the extension, so a name without one gets a timestamped .jpg
		// name.
		if (name == null || name.indexOf('.') < 0) {
			name = "IMG_" + System.currentTimeMillis() + ".jpg";
		}
		// A file named like an earlier import replaces it.
		File copy = new File(CameraHelper.getInternalFileFolderPath("import"), name);
		try {
			InputStream in = resolver.openInputStream(uri);
			OutputStream out = new FileOutputStream(copy);
			byte[] buffer = new byte[8192];
			for (int n; (n = in.read(buffer)) != -1;) {
				out.write(buffer, 0, n);
			}
			in.close();
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
		return copy.getPath();
	}

	/**
	 * Turns a photo whose EXIF orientation says it is rotated upright, rewriting the file, and
	 * returns its path.
	 */
	public static String handleImageOrientation(String path) {
		int degrees = 0;
		try {
			// A missing tag reads as NORMAL; a read error leaves degrees 0 and the file as it is.
			int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);
			if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
				degrees = 90;
			} else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
				degrees = 180;
			} else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
				degrees = 270;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		if (degrees != 0) {
			Bitmap bmp = BitmapFactory.decodeFile(path);
			Matrix matrix = new Matrix();
			matrix.postRotate(degrees);
			// For 90 and 270 the width and height swap.
			Bitmap upright = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, true);
			bmp.recycle();
			// The rewritten file has no EXIF orientation, so a second call leaves it alone.
			save(upright, path);
			upright.recycle();
		}
		return path;
	}

	/**
	 * Scales the image file down so that its longer side is at most max, and tells whether it is
	 * square.
	 */
	public static boolean scaleSquareImage(String path, int max) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		// Bounds only; no pixels are decoded.
		BitmapFactory.decodeFile(path, opts);
		int w = opts.outWidth;
		int h = opts.outHeight;
		// Files already small enough are not rewritten.
		if (Math.max(w, h) > max) {
			Bitmap bmp = BitmapFactory.decodeFile(path);
			// For example 4000x3000 with max 1000 gives scale 0.25 and 1000x750.
			float scale = max / (float) Math.max(w, h);
			// The floor of 1 keeps thin images valid: 5000x2 with max 1000 would otherwise round
			// to 0.
			Bitmap scaled = Bitmap.createScaledBitmap(bmp, Math.max(1, Math.round(w * scale)),
					Math.max(1, Math.round(h * scale)), true);
			bmp.recycle();
			save(scaled, path);
			scaled.recycle();
		}
		// Decided on the size before scaling.
		return w == h;
	}

	private static void save(Bitmap bmp, String path) {
		// PNG for .png files, JPEG for everything else.
		Bitmap.CompressFormat format = path.toLowerCase().endsWith(".png") ? Bitmap.CompressFormat.PNG
				: Bitmap.CompressFormat.JPEG;
		try {
			FileOutputStream out = new FileOutputStream(path);
			// PNG is lossless, so 95 only matters for JPEG.
			bmp.compress(format, 95, out);
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
