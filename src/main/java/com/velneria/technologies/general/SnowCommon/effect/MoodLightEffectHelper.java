/*
 * Recolours an image over a cycle of count frames by shifting hue, saturation and lightness in
 * OpenCV's HLS space by amounts tied to the frame number. prepareMask splits an image into
 * hsvChannels and draws a hue jitter. processOnMoodLight then rebuilds a BGR image from adjusted
 * copies of those channels, so both calls must be made, in that order, for the same image.
 * doPrepare stores the base frame used for index 0, and processOnSingle loads later images from
 * leftModels.
 */
package com.velneria.technologies.general.SnowCommon.effect;

import android.content.Context;
import android.graphics.Bitmap;

import com.velneria.technologies.general.SnowCommon.cache.RuntimeImageLoader;
import com.velneria.technologies.general.SnowCommon.common.SelectModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.opencv.android.Utils;
import org.opencv.core.Core;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.Scalar;
import org.opencv.imgproc.Imgproc;

public class MoodLightEffectHelper extends EffectHelper {
    /**
     * With the default count of 30, halfCount is 15 and avgHValue is (int)(255.0 / 30) = 8.
     */
    int count = 30;
    int halfCount = 15;
    int subType;
    int avgHValue = (int) (255.0/count);
    String name;
    Mat frame;
    List<Mat> hsvChannels = new ArrayList<Mat>();
    Mat maskMat  = new Mat();
    int random;

    @Override
    public int getSubType() {
        return subType;
    }

    @Override
    public void setSubType(int subType) {
        this.subType = subType;
    }

    @Override
    public void setCount(int count) {
        // count must lie between 1 and 255. A count of 0 breaks the modulo in processOnSingle, and
        // a count above 255 makes avgHValue 0, which Random.nextInt rejects in prepareMask.
        this.count = count;
        avgHValue = (int) (255.0/count);
        halfCount = (int)(count * 0.5);
    }

    @Override
    public void prepare(List<Bitmap> list) {
        doPrepare(list);
    }

    public void prepareMask(Mat srcFrame){

        Mat hsv = new Mat();

        Imgproc.cvtColor(srcFrame, hsv, Imgproc.COLOR_BGR2HLS);

        // After the split, hsvChannels holds H at 0, L at 1 and S at 2; every getter depends on
        // this order. The channels of the previous frame are released first.
        for (Mat channel : hsvChannels) {
            channel.release();
        }
        Core.split(hsv, hsvChannels);

        hsv.release();


        Mat lightness = hsvChannels.get(1);
        Mat weight = new Mat();

        lightness.convertTo(weight, CvType.CV_32F);

        // Min-max normalization scales the float lightness so that maskMat spans 0 at the darkest
        // pixel to 1 at the brightest.
        Core.normalize(weight, maskMat,0, 1, Core.NORM_MINMAX);

        weight.release();
        Random rand = new Random();
        // A fresh hue offset from 0 to avgHValue - 1 (0 to 7 for count 30) is drawn on each call,
        // so the hue varies slightly from frame to frame.
        random = rand.nextInt(avgHValue);
    }

    @Override
    public Bitmap processOtherImage(int index) {
        return processOnSingle(index);
    }

    @Override
    public Bitmap processFirstImage() {

        return processOnSingle(0);
    }

    private Bitmap  processOnHardlight(int index) {

        Bitmap bmp1;

        Mat src= frame.clone();

        if(index >= 3 && index <= 8){
            Mat dst = new Mat();
            Mat valueChannel = hsvChannels.get(1).clone(); //亮度L

            Mat mixed = valueChannel.clone();
            Mat maxFill = valueChannel.clone();
            Mat original = valueChannel.clone();

            Scalar fullScalar = Scalar.all(250);
            maxFill.setTo(fullScalar);

            int value ;
            if(index < 6) {
                value = (index - 3) * 10+50;
            }else{
                value = 70 - (index-6) * 10;
            }


            Mat minMask= new Mat(valueChannel.size(), CvType.CV_8UC1);
            Mat maxMask= new Mat(valueChannel.size(), CvType.CV_8UC1);

            Scalar lowerBound= new Scalar(250 - value);
            Core.compare(valueChannel, lowerBound, minMask, Core.CMP_LE);
            Scalar upperBound= new Scalar(250);
            Core.compare(valueChannel, upperBound, maxMask, Core.CMP_GT);


            Mat mask= new Mat();

            Scalar white = Scalar.all(255);
            Mat whiteMat = new Mat(minMask.size(), CvType.CV_8UC1);
            whiteMat.setTo(white);

            Core.subtract(whiteMat, minMask, mask);

            Scalar valueScalar = Scalar.all(value);
            valueChannel.setTo(valueScalar);

            valueChannel.copyTo(mixed, minMask);
            maxFill.copyTo(mixed, mask);
            original.copyTo(mixed, maxMask);


            List<Mat> channels = new ArrayList<Mat>();
            channels.add(hsvChannels.get(0).clone());
            channels.add(mixed);
            channels.add(hsvChannels.get(2).clone());

            Core.merge(channels, dst); //3通道的

            Imgproc.cvtColor(dst, dst, Imgproc.COLOR_HLS2BGR);



            valueChannel.release();
            mixed.release();
            maxFill.release();
            original.release();

            bmp1 = Bitmap.createBitmap(dst.cols(), dst.rows(), Bitmap.Config.RGB_565);
            Utils.matToBitmap(dst, bmp1);
        }else{
            Bitmap bmm = Bitmap.createBitmap(src.cols(), src.rows(), Bitmap.Config.RGB_565);
            Utils.matToBitmap(src, bmm);
            bmp1 = bmm;
        }
       return bmp1;
    }

    @Override
    public int getCount() {
        return count;
    }

    private List<SelectModel> leftModels;
    public Bitmap processOnSingle(int index) {

        Bitmap bmm = null;
        Mat source;
        Mat imageTmpTar = null;

        // Index 0, or any index without extra images, works on a clone of frame, so doPrepare must
        // have run first. Index i above 0 loads leftModels entry i - 1 and drops its alpha
        // channel.
        if (index == 0 || leftModels == null || leftModels.size() < 1) {
            source = frame.clone();
        } else {
            SelectModel selectItem = leftModels.get(index - 1);
            Bitmap image = RuntimeImageLoader.getBitmapByPath(selectItem.getResultPath());

            imageTmpTar = new Mat();
            Utils.bitmapToMat(image,imageTmpTar);
            source = new Mat();
            Imgproc.cvtColor(imageTmpTar, source, Imgproc.COLOR_RGBA2RGB);

            image.recycle();
            imageTmpTar.release();
        }

        prepareMask(source);


        // The frame number runs from 1 to count, with count replacing 0: for count 30, indices 0
        // and 30 both give 30 and index 31 gives 1.
        int effectFrameNumber = index % getCount();

        if (effectFrameNumber == 0) {
            effectFrameNumber = getCount();
        }
        Mat dst = processOnMoodLight(source, effectFrameNumber);
        source.release();

        bmm = Bitmap.createBitmap(dst.cols(), dst.rows(), Bitmap.Config.RGB_565);

        Utils.matToBitmap(dst, bmm);

        dst.release();
        return bmm;
    }

    /**
     * The result is built only from the channels of the last prepareMask call plus the index. The
     * adjusted copies are merged in H, L, S order to match HLS and then released, so hsvChannels
     * stays unchanged for the next frame.
     */
    public Mat processOnMoodLight(Mat src, int index) {

        Mat dst = new Mat();

        Mat hue = getH(index);
        Mat saturation = getS(index);
        Mat lightness = getL(index);

        List<Mat> channels = new ArrayList<Mat>();
        channels.add(hue);
        channels.add(lightness);
        channels.add(saturation);

        Core.merge(channels, dst); //3通道的

        Imgproc.cvtColor(dst, dst, Imgproc.COLOR_HLS2BGR);

        channels.clear();

        lightness.release();
        hue.release();
        saturation.release();

        return dst;
    }

    public Mat getH(int index) {
        Mat hue = hsvChannels.get(0).clone();
        // Subtype 0 raises hue over the first half of the cycle and restarts at halfCount. With
        // avgHValue 8 and random 3, index 10 adds 8*10*0.75+3 = 63, and index 20 adds 8*5*0.75+3 =
        // 33.
        if(subType == 0) {
            if (index < halfCount) {
                float value = (float) (avgHValue * index * 0.75 + random);
                hue = safeAddValueSimple(value, hue);
            } else {
                float value = (float) (avgHValue * (index - halfCount) * 0.75 + random);
                hue = safeAddValueSimple(value, hue);
            }
        }else if(subType == 1){
            float value = avgHValue * index;
            if(value > 250){
                value = 250;
            }
            Scalar fill = Scalar.all(value);
            hue.setTo(fill);
        }
        return hue;
    }


    public Mat getS(int index) {
        Mat saturation = hsvChannels.get(2).clone();
        if(subType == 0) {
            // Subtype 0 adds less saturation as the cycle advances, (count - index) / 2, e.g. 10
            // at index 10 of 30. Subtype 1 subtracts twice the index.
            float value = (float) ((count - index) * 0.5);

            saturation = safeAddValueSimple(value, saturation);
        }else if(subType == 1){

            saturation = safeSubValueSimple(index*2, saturation);
        }
        return saturation;
    }

    public Mat getL(int index) {
        Mat lightness = hsvChannels.get(1).clone();
        // Both subtypes darken by the frame number itself, subject to the threshold in
        // safeSubValueSimple.
        if(subType == 0) {
            lightness = safeSubValueSimple(index, lightness);
        }else if(subType == 1){

            lightness = safeSubValueSimple(index, lightness);
        }
        return lightness;
    }

    /**
     * Works in place on mat and returns it. Only pixels at or below 250 - value get the addition;
     * the rest keep their value instead of clipping. With value 63, a pixel of 180 becomes 243
     * while 200 stays 200.
     */
    public Mat safeAddValueSimple(float value, Mat mat){
        Mat work = mat.clone();
        Mat minMask= new Mat();
        Scalar threshold= new Scalar(250 - value);
        Core.compare(work, threshold, minMask, Core.CMP_LE);

        Scalar addScalar = Scalar.all(value);

        Core.add(work, addScalar, work);

        work.copyTo(mat, minMask);

        work.release();
        minMask.release();
        return mat;
    }

    /**
     * Works in place on mat and returns it. Only pixels above value + 10 are reduced, so dark
     * pixels are left as they are. With value 10, a pixel of 25 becomes 15 while 20 is unchanged.
     */
    public Mat safeSubValueSimple(int value, Mat mat){
        Mat work = mat.clone();
        Mat maxMask= new Mat();
        Scalar threshold= new Scalar(value + 10);
        Core.compare(work, threshold, maxMask, Core.CMP_GT);

        Scalar subScalar = Scalar.all(value);

        Core.subtract(work, subScalar, work);

        work.copyTo(mat, maxMask);

        work.release();
        maxMask.release();
        return mat;
    }

    @Override
    public void doPrepare(List<Bitmap> list) {
        Mat imageTmpTar = new Mat();
        Utils.bitmapToMat(list.get(0),imageTmpTar);
        frame = new Mat();
        Imgproc.cvtColor(imageTmpTar, frame, Imgproc.COLOR_RGBA2RGB);
    }

    public void doPrepare(Mat src){

        // Clones src, so the caller keeps its own Mat and may release it.
        frame = src.clone();
    }

    @Override
    public void initSelf() {
    }

    @Override
    public void setContext(Context context) {
    }

    @Override
    public List<SelectModel> getLeftModels() {
        return leftModels;
    }

    @Override
    public void setLeftModels(List<SelectModel> leftModels) {
        this.leftModels = leftModels;
    }
}
