package com.velneria.technologies.general.SnowCommon.common;

import android.graphics.Bitmap;

import java.util.List;

/**
 * The bitmaps of one frame effect and the extra bitmaps some frames use.
 */
public class FrameGroup {
	private List<Bitmap> frameBitmaps;
	private List<Bitmap> extraBitmaps;

	/**
	 * Keeps the list itself, so later changes to it show here.
	 */
	public void setFrameBitmaps(List<Bitmap> frameBitmaps) {
		this.frameBitmaps = frameBitmaps;
	}

	public void setExtraBitmaps(List<Bitmap> extraBitmaps) {
		this.extraBitmaps = extraBitmaps;
	}
}
