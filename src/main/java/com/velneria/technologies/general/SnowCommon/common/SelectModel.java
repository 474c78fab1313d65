package com.velneria.technologies.general.SnowCommon.common;

/**
 * One picked image of a process; once warped onto the reference image, its warped copy is the
 * result.
 */
public class SelectModel {
	private String path;
	private String warpPath;
	/**
	 * True by default, so a warp path takes effect as soon as it is set.
	 */
	private boolean useWarp = true;

	public SelectModel(String path) {
		this.path = path;
	}

	public void setWarpPath(String warpPath) {
		this.warpPath = warpPath;
	}

	public void setUseWarp(boolean useWarp) {
		this.useWarp = useWarp;
	}

	public String getResultPath() {
		// Falls back to the picked file while no warp exists or warping is turned off.
		return (useWarp && warpPath != null) ? warpPath : path;
	}
}
