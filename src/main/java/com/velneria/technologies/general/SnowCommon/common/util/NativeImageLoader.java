package com.velneria.technologies.general.SnowCommon.common.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Decodes large photos at a reduced size.
 */
public class NativeImageLoader {

	/**
	 * Decodes with the largest power-of-two reduction that keeps the longer side at least
	 * minSize, so the result is sharp enough to crop from; for example a 4000x3000 photo and
	 * 800 give 1000x750.
	 */
	public static Bitmap decodeProperBitmapForCrop(String path, int minSize) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		// For an unreadable file both sizes are -1, the loop does not run and the decode returns
		// null.
		int longer = Math.max(opts.outWidth, opts.outHeight);
		int sample = 1;
		// minSize must be above zero, or the loop keeps doubling.
		while (longer / (sample * 2) >= minSize) {
			sample *= 2;
		}
		opts.inJustDecodeBounds = false;
		opts.inSampleSize = sample;
		opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
		return BitmapFactory.decodeFile(path, opts);
	}
}
