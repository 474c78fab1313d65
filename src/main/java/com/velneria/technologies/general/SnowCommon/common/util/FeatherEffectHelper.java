/*
 * Builds feathering weight maps from a binary mask and blends two images with them.
 * createWeightMap turns a mask into a per-pixel weight that grows with distance from the mask's
 * zero pixels and is capped, and three wrappers stretch that weight to 0–1, 0–255 or 0–0.5 as
 * CV_32F. The blend methods convert both images to float, mix each channel as src·w + tar·(1−w) or
 * as a fixed half-and-half, and convert back to 8-bit. Every temporary Mat is released before
 * returning, and the caller owns the returned Mat.
 */
package com.velneria.technologies.general.SnowCommon.common.util;

import org.opencv.core.Core;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.Scalar;
import org.opencv.imgproc.Imgproc;

public class FeatherEffectHelper {
    /**
     * For each nonzero mask pixel, distanceTransform gives the L1 distance (5x5 mask) to the
     * nearest zero pixel, and zero pixels get 0. The mask must be 8-bit single-channel, and the
     * result is CV_32F. Larger sharpness reaches the cap closer to the edge.
     */
    public static Mat createWeightMap(Mat mask, float sharpness, double thresh) {
        Mat weight = new Mat();
        Imgproc.distanceTransform(mask, weight, Imgproc.DIST_L1, Imgproc.DIST_MASK_5);
        Mat tmp = new Mat();
        Scalar scalar = new Scalar(sharpness);
        Core.multiply(weight,scalar,tmp);
        // Truncation: values above thresh become thresh, the rest are kept. With sharpness 0.1, a
        // pixel 4 px inside gives 0.4 and one 20 px inside gives 1.0 rather than 2.0.
        Imgproc.threshold(tmp, weight, thresh, thresh, Imgproc.THRESH_TRUNC);
        tmp.release();
        return weight;
    }

    // 0.0 to 1.0, CV_32F
    public static Mat createFloatWeightMap(Mat mat, float sharpness) {
        // The weights are capped at 1.0 and then min-max stretched. For example, if weights span 0
        // to 0.6, a pixel at 0.3 becomes 0.5.
        Mat weight = createWeightMap(mat, sharpness, 1.0);
        Mat nor = new Mat();
        Core.normalize(weight,nor,0,1,Core.NORM_MINMAX);
        Mat result = new Mat();
        nor.convertTo(result, CvType.CV_32F);
        nor.release();
        weight.release();
        return result;
    }

    /**
     * Same as createFloatWeightMap, but stretched to 0–255 instead of 0–1.
     */
    public static Mat createHalfFaceWeightMap(Mat mat, float sharpness) {
        Mat weight = createWeightMap(mat, sharpness, 1.0);
        Mat nor = new Mat();
        Core.normalize(weight,nor,0,255,Core.NORM_MINMAX);
        Mat result = new Mat();
        nor.convertTo(result, CvType.CV_32F);
        nor.release();
        weight.release();
        return result;
    }

    public static Mat createFloatWeightMapForFeather(Mat mat, float sharpness) {
        Mat weight = createWeightMap(mat, sharpness, 1.0);
        Mat nor = new Mat();
        // The most interior pixels get 0.5, so a later blend never takes more than half of src.
        Core.normalize(weight,nor,0,0.5,Core.NORM_MINMAX);
        Mat result = new Mat();
        nor.convertTo(result, CvType.CV_32F);
        nor.release();
        weight.release();
        return result;
    }

    /**
     * Equal-weight blend. For example, src 200 and tar 100 give 0.5·200 + 0.5·100 = 150 in every
     * channel.
     */
    public static Mat featherEffectWhole(Mat tar, Mat src) {
        Mat src_32 = new Mat(src.size(), CvType.CV_32FC3);
        Mat tar_32 = new Mat(tar.size(), CvType.CV_32FC3);
        src.convertTo(src_32, CvType.CV_32FC3);
        tar.convertTo(tar_32, CvType.CV_32FC3);

        Mat dst1 = new Mat();
        Core.multiply(src_32,Scalar.all(0.5),dst1);
        Mat dst2 = new Mat();
        Core.multiply(tar_32,Scalar.all(0.5),dst2);
        Core.add(dst1,dst2,dst1);
        // Converting back to 8-bit rounds and saturates to 0–255.
        dst1.convertTo(dst1,CvType.CV_8UC3);

        dst2.release();
        src_32.release();
        tar_32.release();

        return dst1;
    }

    // with grayscale weight map
    public static Mat featherEffect(Mat tar, Mat src,Mat weightMask) {
        // convert to CV_32F

        Mat src_32 = new Mat(src.size(), CvType.CV_32FC3);
        Mat tar_32 = new Mat(tar.size(), CvType.CV_32FC3);
        src.convertTo(src_32, CvType.CV_32FC3);
        tar.convertTo(tar_32, CvType.CV_32FC3);

        Scalar oneScalar = Scalar.all(1.0);

        Mat weightMaskRGB = new Mat();
        // weightMask must be single-channel CV_32F and the same size as the images. It is copied
        // into three channels so that Core.multiply sees matching types.
        Imgproc.cvtColor(weightMask, weightMaskRGB, Imgproc.COLOR_GRAY2BGR);

        Mat weightMask2 = new Mat();
        Mat one = new Mat(weightMask.size(), CvType.CV_32FC3);
        one.setTo(oneScalar);
        // weightMask2 = 1 − w, so the two weights always sum to 1 per pixel.
        Core.subtract(one, weightMaskRGB, weightMask2);

        Mat dst1 = new Mat();
        Core.multiply(src_32,weightMaskRGB,dst1);
        Mat dst2 = new Mat();
        Core.multiply(tar_32,weightMask2,dst2);

        // For example, with w = 0.25, src 200 and tar 100 give 50 + 75 = 125.
        Core.add(dst1,dst2,dst1);

        dst1.convertTo(dst1,CvType.CV_8UC3);

        dst2.release();
        src_32.release();
        tar_32.release();
        weightMask2.release();
        weightMaskRGB.release();
        one.release();

        return dst1;
    }

    /**
     * This is the four-channel counterpart of featherEffect, so the fourth channel is blended too,
     * using the weight channel that COLOR_GRAY2BGRA produces.
     */
    public static Mat featherEffectHalfFace(Mat tar, Mat src,Mat weightMask) {
        // convert to CV_32F

        Mat src_32 = new Mat(src.size(), CvType.CV_32FC4);
        Mat tar_32 = new Mat(tar.size(), CvType.CV_32FC4);
        src.convertTo(src_32, CvType.CV_32FC4);
        tar.convertTo(tar_32, CvType.CV_32FC4);

        Scalar oneScalar = Scalar.all(1.0);

        Mat weightMaskRGB = new Mat();
        Imgproc.cvtColor(weightMask, weightMaskRGB, Imgproc.COLOR_GRAY2BGRA);

        Mat weightMask2 = new Mat();
        Mat one = new Mat(weightMask.size(), CvType.CV_32FC4);
        one.setTo(oneScalar);
        Core.subtract(one, weightMaskRGB, weightMask2);

        Mat dst1 = new Mat();
        Core.multiply(src_32,weightMaskRGB,dst1);
        Mat dst2 = new Mat();
        Core.multiply(tar_32,weightMask2,dst2);

        Core.add(dst1,dst2,dst1);

        // Output is CV_8UC4, so both inputs must convert to four channels of the same size.
        dst1.convertTo(dst1,CvType.CV_8UC4);

        dst2.release();
        src_32.release();
        tar_32.release();
        weightMask2.release();
        weightMaskRGB.release();
        one.release();

        return dst1;
    }

}
