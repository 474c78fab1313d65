/*
 * Subclasses OpenCV's MOG2 background subtractor and passes a native object address straight to
 * the parent constructor.
 */
package com.velneria.technologies.general.SnowCommon.common;

import org.opencv.video.BackgroundSubtractorMOG2;

public class MyBackgroundSubtractorMOG2  extends  BackgroundSubtractorMOG2{

	protected MyBackgroundSubtractorMOG2(long addr){
		super(addr);
	}
}
