/*
 * Static slots for OpenCV masks, an OpenCV rectangle, a path and an Android rectangle; each value
 * stays until something reassigns it.
 */
package com.velneria.technologies.general.FotoCut.util;

import org.opencv.core.Mat;
import org.opencv.core.Rect;

public class GrabCutCache {
    public static Mat maskForEffect = null;
    public static Mat diffMask = null;
    public static Mat originalMask = null;
    public static Rect originalRect = null;
    public static String path;
    public static android.graphics.Rect roi;

}
