package com.velneria.technologies.general.SnowCommon.cache;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Loads an image file at full size with eight bits a channel, ready for OpenCV.
 */
public class RuntimeImageLoader {

	public static Bitmap getBitmapByPath(String path) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// Four 8-bit channels whatever the file holds; mutable so pixels can be written back.
		opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
		opts.inMutable = true;
		// Null when the file is missing or cannot be decoded.
		return BitmapFactory.decodeFile(path, opts);
	}
}
