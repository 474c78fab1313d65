package com.velneria.technologies.general.SnowCommon.common.util;

import android.os.Environment;

import com.velneria.technologies.general.SnowCommon.SnapCommonApplication;

import java.io.File;

/**
 * The app's folders, all named after the application's folder name. Internal ones live in the
 * app's private storage; the camera's output and the media folder are where other apps can read
 * them. Each getter creates its folder.
 */
public class CameraHelper {

	/**
	 * mkdirs is not checked, so the path comes back whether or not the folder could be made.
	 */
	private static String dir(File folder) {
		if (!folder.exists()) {
			folder.mkdirs();
		}
		return folder.getPath();
	}

	private static File internalRoot() {
		// Reads the application instance, so it must already be set.
		SnapCommonApplication app = SnapCommonApplication.instance;
		return new File(app.getFilesDir(), app.getAppFolderName());
	}

	public static String getInternalFileFolderPath(String name) {
		return dir(new File(internalRoot(), name));
	}

	public static String getInternalGrabFolderPath() {
		return getInternalFileFolderPath("grab");
	}

	public static String getInternalResultFolderPath() {
		return getInternalFileFolderPath("result");
	}

	public static String getInternalOutputImagesFolder(String processKey) {
		// One subfolder per process key under images.
		return dir(new File(getInternalFileFolderPath("images"), processKey));
	}

	public static String getResultCoverDir() {
		return getInternalFileFolderPath("cover");
	}

	public static String getResultGifDir() {
		return getInternalFileFolderPath("gif");
	}

	/** Public pictures folder that "save to gallery" copies into. */
	public static File getAppMediaDir() {
		File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
		return new File(dir(new File(pictures, SnapCommonApplication.instance.getAppFolderName())));
	}

	/** The file the camera app writes a new photo to. */
	public static File getOriginalOutputImageFile(String timeStamp) {
		SnapCommonApplication app = SnapCommonApplication.instance;
		File camera = new File(app.getExternalFilesDir(Environment.DIRECTORY_PICTURES), app.getAppFolderName());
		// Only the folder is created; the camera writes the file itself.
		return new File(dir(camera), "IMG_" + timeStamp + ".jpg");
	}

	public static void createResultDir() {
		// Calling each getter is enough, since each one creates its folder.
		getInternalGrabFolderPath();
		getInternalResultFolderPath();
		getResultCoverDir();
		getResultGifDir();
	}
}
