package com.velneria.technologies.general.SnowCommon.common;

import android.graphics.Bitmap;

/**
 * An image of the app held in memory.
 */
public class AppImage {
	/**
	 * Null when MediaHelper could not decode the file it was read from.
	 */
	private Bitmap bitmap;

	public Bitmap getBitmap() {
		return bitmap;
	}

	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}
}
