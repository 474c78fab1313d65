package com.velneria.technologies.general.SnowCommon.common;

/**
 * Loads OpenCV's native library once per process.
 */
public class OpencvLoader {
	private static boolean loaded = false;

	/**
	 * Synchronized so two threads cannot both load; calls after the first do nothing.
	 */
	public static synchronized void loadLibrary() {
		if (!loaded) {
			nu.pattern.OpenCV.loadLocally();
			loaded = true;
		}
	}
}
