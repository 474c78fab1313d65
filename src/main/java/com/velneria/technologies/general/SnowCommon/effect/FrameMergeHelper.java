/*
 * Pastes a user image into a fixed window of a frame template and optionally overlays a decoration
 * in one corner, returning an ARGB_8888 bitmap. The image is scaled to 360x360 and copied through
 * mask into frame at (60, 60), so frame must be at least 420 pixels on each side and mask must be
 * 360x360. Both frame and extra are released here, so the caller gives up ownership of them.
 */
package com.velneria.technologies.general.SnowCommon.effect;

import android.content.Context;
import android.graphics.Bitmap;

import com.velneria.technologies.general.SnowCommon.common.RuntimeCache;
import com.velneria.technologies.general.SnowCommon.common.util.OpenCVUtil;

import org.opencv.android.Utils;
import org.opencv.core.Mat;
import org.opencv.core.Rect;
import org.opencv.core.Size;
import org.opencv.imgproc.Imgproc;

public class FrameMergeHelper {

    static String currentImagesPath = RuntimeCache.getCurrentInternalImageFolder();


    public static Bitmap process(Context context,Bitmap srctarget, Mat frame, Mat mask, Mat extra, int position) {

        Mat imageTmpTar = new Mat();
        Utils.bitmapToMat(srctarget,imageTmpTar);

        Mat target = imageTmpTar;
        Imgproc.resize(target, target, new Size(360, 360));

        Rect opencvRect= new Rect();

        opencvRect.x=60;
        opencvRect.y=60;
        opencvRect.width=360;
        opencvRect.height=360;

        // roiOut is a view into frame, so the masked copy writes straight into frame as long as
        // frame has the same four-channel 8-bit type as target.
        Mat roiOut = frame.submat(opencvRect);

        target.copyTo(roiOut, mask);

        if(extra != null) {

            Rect saiduRect= new Rect();
            // Position 0 is top-left, 1 is top-right, 2 is bottom-left, and any other value is
            // bottom-right. With a 480x480 frame and an extra 100 wide and 80 high, position 3
            // places it at x 380, y 400.
            if (position == 0) {
                saiduRect.x = 0;
                saiduRect.y = 0;
                saiduRect.width = extra.cols();
                saiduRect.height = extra.rows();
            } else if (position == 1) {
                saiduRect.x = frame.cols() - extra.cols();
                saiduRect.y = 0;
                saiduRect.width = extra.cols();
                saiduRect.height = extra.rows();
            } else if(position == 2){
                saiduRect.x = 0;
                saiduRect.y = frame.rows() - extra.rows();
                saiduRect.width = extra.cols();
                saiduRect.height = extra.rows();
            }else{
                saiduRect.x = frame.cols() - extra.cols();
                saiduRect.y = frame.rows() - extra.rows();
                saiduRect.width = extra.cols();
                saiduRect.height = extra.rows();
            }

            Mat frameSamidu = frame.submat(saiduRect);
            OpenCVUtil.overlayTransparent2(frameSamidu,extra);
            extra.release();
        }


        Bitmap bmm =  Bitmap.createBitmap(frame.cols(), frame.rows(), Bitmap.Config.ARGB_8888);
        Utils.matToBitmap(frame, bmm);
        frame.release();
        target.release();
        return bmm;
    }

}
