package com.velneria.technologies.general.SnowCommon.common;

import org.opencv.core.Mat;
import org.opencv.core.Rect;

/**
 * A mask, its place in the image document and the feather weights over it.
 */
public class MaskInfo {
	private Mat maskMat;
	/**
	 * An OpenCV Rect, not the android.graphics one that CropData uses.
	 */
	private Rect maskRect;
	private Mat weightMat;

	public Mat getMaskMat() {
		return maskMat;
	}

	/**
	 * Holds the Mat itself; releasing it elsewhere releases it here too.
	 */
	public void setMaskMat(Mat maskMat) {
		this.maskMat = maskMat;
	}

	public Rect getMaskRect() {
		return maskRect;
	}

	public void setMaskRect(Rect maskRect) {
		this.maskRect = maskRect;
	}

	public void setWeightMat(Mat weightMat) {
		this.weightMat = weightMat;
	}
}
