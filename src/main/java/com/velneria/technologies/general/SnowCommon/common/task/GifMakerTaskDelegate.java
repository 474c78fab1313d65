package com.velneria.technologies.general.SnowCommon.common.task;

/**
 * Receives a finished GIF and names the task key currently shown.
 */
public interface GifMakerTaskDelegate {
	
	//called when the gif task finishes
	public void changeToGifAnimation(String filePath);
	/**
	 * Compared with a task's key to decide whether its GIF is displayed.
	 */
	public String getCurTaskKey();
}
