/*
 * Combines a randomly chosen rain variant with the mood-light colour cycle into one animated
 * sequence. Each output frame is first recoloured by MoodLightEffectHelper and then passed to
 * RainEffectHelper for the rain effect. setContext must come before initSelf, because initSelf
 * creates both helpers, hands the rain helper the stored context and fixes the shared cycle
 * length. prepare then builds the base frame from the first bitmap, and processFirstImage or
 * processOtherImage render each frame by index.
 */
package com.velneria.technologies.general.SnowCommon.effect;

import android.content.Context;
import android.graphics.Bitmap;

import com.velneria.technologies.general.SnowCommon.cache.RuntimeImageLoader;
import com.velneria.technologies.general.SnowCommon.common.SelectModel;

import java.util.List;
import java.util.Random;

import org.opencv.android.Utils;
import org.opencv.core.Mat;
import org.opencv.imgproc.Imgproc;

public class CombineEffectHelper extends EffectHelper {
    RainEffectHelper rainEffectHelper;
    MoodLightEffectHelper lightEffectHelper;
    int rainEffectType;
    int lightEffectType;
    Context context;
    int count;

    @Override
    public void initSelf() {
        Random rainRandom = new Random();
        Random lightRandom = new Random();
        // The rain subtype is drawn from 0 to 5; nextInt(1) always yields 0, so the light helper
        // always runs subtype 0.
        rainEffectType = rainRandom.nextInt(6);
        lightEffectType = lightRandom.nextInt(1);

        rainEffectHelper = new RainEffectHelper();
        rainEffectHelper.setSubType(rainEffectType);
        rainEffectHelper.initSelf();
        rainEffectHelper.setContext(context);
        rainEffectHelper.setCombine(true);
        // The cycle is twice the rain helper's own count, and the light helper gets the same value
        // so both effects step through matching frame numbers. Until initSelf runs, count is 0.
        count = rainEffectHelper.getCount() * 2;

        lightEffectHelper = new MoodLightEffectHelper();
        lightEffectHelper.setSubType(lightEffectType);
        lightEffectHelper.setCount(count);
    }

    Mat frame, snowFrame;
    @Override
    public void prepare(List<Bitmap> imageList) {
        frame = new Mat();
        Utils.bitmapToMat(imageList.get(0),frame);
        // The same conversion is used for every frame so all inputs share one channel layout.
        Imgproc.cvtColor(frame, frame, Imgproc.COLOR_RGBA2RGB);
        // The light helper keeps its own clone of the converted frame, while snowFrame is the rain
        // helper's prepared version and serves as the base for index 0.
        lightEffectHelper.doPrepare(frame);
        snowFrame = rainEffectHelper.prepareForEffect(frame);
    }

    @Override
    public void doPrepare(List<Bitmap> srcBitmap) {

    }


    @Override
    public Bitmap processOtherImage(int index) {
        return processOnSingle(null, index);
    }

    @Override
    public Bitmap processFirstImage() {
        return processOnSingle(null, 0);
    }

    @Override
    public int getCount() {
        return count;
    }

    @Override
    public void setCount(int count) {

    }

    @Override
    public int getSubType() {
        return 0;
    }

    @Override
    public void setSubType(int subType) {

    }

    public Bitmap processOnSingle(Bitmap image, int index) {
        Bitmap bmm = null;
        Mat src;

        // Index 0, or any index when no extra images are set, reuses snowFrame. Index i above 0
        // loads leftModels entry i - 1, so i must not exceed the list size.
        if (index == 0 || leftModels == null || leftModels.size() < 1) {
            src = snowFrame;
        } else {
            SelectModel selectItem = leftModels.get(index - 1);
            Bitmap frameImage = RuntimeImageLoader.getBitmapByPath(selectItem.getResultPath());

            Mat singleTmpTar = new Mat();
            Utils.bitmapToMat(frameImage,singleTmpTar);
            src = new Mat();
            Imgproc.cvtColor(singleTmpTar, src, Imgproc.COLOR_RGBA2RGB);

            src = rainEffectHelper.prepareForEffect(src);
            frameImage.recycle();
            singleTmpTar.release();
        }
        // Maps the index onto 1..count, with count standing in for 0: with count 30, index 45
        // gives 15 and index 60 gives 30.
        int effectFrameNumber = index % getCount();

        if (effectFrameNumber == 0) {
            effectFrameNumber = getCount();
        }
        // processOnMoodLight reads the channels split here, so the mask must be rebuilt from src
        // right before it.
        lightEffectHelper.prepareMask(src);
        Mat result = lightEffectHelper.processOnMoodLight(src, effectFrameNumber);

        Mat finalResult = rainEffectHelper.processOnEffect(result,  effectFrameNumber);

        bmm = Bitmap.createBitmap(finalResult.cols(), finalResult.rows(), Bitmap.Config.RGB_565);
        Utils.matToBitmap(finalResult, bmm);

        result.release();
        finalResult.release();

        return bmm;
    }

    @Override
    public void setContext(Context context) {
        this.context = context;
    }

    private List<SelectModel> leftModels;
    @Override
    public List<SelectModel> getLeftModels() {
        return leftModels;
    }

    @Override
    public void setLeftModels(List<SelectModel> leftModels) {
        this.leftModels = leftModels;
    }
}
