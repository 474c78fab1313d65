package com.velneria.technologies.general.SnowCommon.common;

import org.opencv.core.Mat;

/**
 * An area marked on the canvas: its bounding box in canvas coordinates and, if drawn, its own
 * mask (null means the whole box).
 */
public class CanvasModel {
	private final float minX;
	private final float minY;
	private final float maxX;
	private final float maxY;
	private final Mat oMask;

	/**
	 * Stored as given; nothing checks that min lies below max.
	 */
	public CanvasModel(float minX, float minY, float maxX, float maxY, Mat oMask) {
		this.minX = minX;
		this.minY = minY;
		this.maxX = maxX;
		this.maxY = maxY;
		this.oMask = oMask;
	}

	public float getMinX() {
		return minX;
	}

	public float getMinY() {
		return minY;
	}

	public float getMaxX() {
		return maxX;
	}

	public float getMaxY() {
		return maxY;
	}

	/**
	 * The Mat itself, not a copy, so changes to it reach this model.
	 */
	public Mat getoMask() {
		return oMask;
	}
}
