package com.velneria.technologies.general.SnowCommon.common;

import android.graphics.drawable.AnimationDrawable;

/**
 * The frames of one filter as an animation, with the filter type and the one-way frame count.
 */
public class AnimationDrawableModel {
	private AnimationDrawable animation;
	private int frameCount;
	private int filterType;

	public void setAnimation(AnimationDrawable animation) {
		this.animation = animation;
	}

	/**
	 * Frames in one direction only, so it can differ from the frames the animation holds.
	 */
	public void setFrameCount(int frameCount) {
		this.frameCount = frameCount;
	}

	public void setFilterType(int filterType) {
		this.filterType = filterType;
	}
}
