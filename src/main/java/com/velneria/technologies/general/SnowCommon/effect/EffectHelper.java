/*
 * Defines the contract each effect helper fulfils: configuration through subtype, count, context
 * and a list of extra source images; setup through initSelf and prepare; then processFirstImage
 * and processOtherImage(index) to render each frame of the sequence.
 */
package com.velneria.technologies.general.SnowCommon.effect;

import android.content.Context;
import android.graphics.Bitmap;

import com.velneria.technologies.general.SnowCommon.common.SelectModel;

import java.util.List;

public abstract class EffectHelper {

    public abstract void doPrepare(List<Bitmap> srcBitmap);
    public abstract int getCount();
    public abstract void setCount(int count);
    public abstract int getSubType();
    public abstract void setSubType(int subType);
    public abstract void prepare(List<Bitmap> imageList);
    public abstract Bitmap processOtherImage(int index);
    public abstract Bitmap processFirstImage();

    public abstract void initSelf();

    public abstract void setContext(Context context);

    public abstract List<SelectModel> getLeftModels();

    public abstract void setLeftModels(List<SelectModel> leftModels);
}
