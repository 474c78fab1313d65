// Stand-in for OpenCV's Android-only helper (org.opencv.android.Utils), which the desktop OpenCV
// jar lacks. It really copies pixels: a Bitmap becomes an RGBA CV_8UC4 Mat, and 8-bit Mats of
// 1 (gray), 3 (RGB) or 4 (RGBA) channels go back into a Bitmap of the same size.
package org.opencv.android;

import android.graphics.Bitmap;

import org.opencv.core.CvType;
import org.opencv.core.Mat;

public class Utils {

    public static void bitmapToMat(Bitmap bmp, Mat mat) {
        // Passes true, while OpenCV's two-argument form passes false and keeps the bitmap's
        // premultiplied colours.
        bitmapToMat(bmp, mat, true);
    }

    /** With unPremultiplyAlpha false the colour channels stay multiplied by alpha. */
    public static void bitmapToMat(Bitmap bmp, Mat mat, boolean unPremultiplyAlpha) {
        int w = bmp.getWidth();
        int h = bmp.getHeight();
        int[] pixels = new int[w * h];
        bmp.getPixels(pixels, 0, w, 0, 0, w, h);
        byte[] data = new byte[w * h * 4];
        for (int i = 0; i < pixels.length; i++) {
            int p = pixels[i];
            int a = p >>> 24;
            int r = (p >> 16) & 0xff;
            int g = (p >> 8) & 0xff;
            int b = p & 0xff;
            if (!unPremultiplyAlpha && a != 255) {
                r = r * a / 255;
                g = g * a / 255;
                b = b * a / 255;
            }
            data[i * 4] = (byte) r;
            data[i * 4 + 1] = (byte) g;
            data[i * 4 + 2] = (byte) b;
            data[i * 4 + 3] = (byte) a;
        }
        mat.create(h, w, CvType.CV_8UC4);
        mat.put(0, 0, data);
    }

    public static void matToBitmap(Mat mat, Bitmap bmp) {
        int w = mat.cols();
        int h = mat.rows();
        if (w != bmp.getWidth() || h != bmp.getHeight() || mat.depth() != CvType.CV_8U) {
            throw new IllegalArgumentException("Mat " + mat + " does not fit bitmap "
                    + bmp.getWidth() + "x" + bmp.getHeight());
        }
        int cn = mat.channels();
        Mat src = mat.isContinuous() ? mat : mat.clone();
        byte[] data = new byte[w * h * cn];
        src.get(0, 0, data);
        int[] pixels = new int[w * h];
        for (int i = 0; i < pixels.length; i++) {
            int r, g, b, a = 255;
            if (cn == 1) {
                r = g = b = data[i] & 0xff;
            } else {
                r = data[i * cn] & 0xff;
                g = data[i * cn + 1] & 0xff;
                b = data[i * cn + 2] & 0xff;
                if (cn == 4) {
                    a = data[i * cn + 3] & 0xff;
                }
            }
            pixels[i] = (a << 24) | (r << 16) | (g << 8) | b;
        }
        bmp.setPixels(pixels, 0, w, 0, 0, w, h);
    }
}
