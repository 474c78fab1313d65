package com.velneria.technologies.general.FotoCut.util;

import com.velneria.technologies.general.FotoCut.R;

import java.util.HashMap;
import java.util.Map;

public class Constants {

    /**
     * Effect type codes stored in FilterItem and EffectItem. They are compared by value, so
     * renumbering one changes which effect a saved item means.
     */
    public static final int EFFECT_NORMAL = 0;
    /* 模糊*/
    public static final int EFFECT_BLUR = 1;

    /* 色素笔*/
    public static final int EFFECT_COLORPANT = 2;
    /* 颜色1*/
    public static final int EFFECT_COLOR1 = 3;

    /* 颜色2*/
    public static final int EFFECT_COLOR2 = 4;

    /* 白色*/
    public static final int EFFECT_WHITE = 5;

    /* 记忆*/
    public static final int EFFECT_REMEMBER = 6;

    /* 灰度*/
    public static final int EFFECT_GRAY = 7;

    /* 锐化*/
    public static final int EFFECT_SHARPEN = 8;

    /* 铅笔*/
    public static final int EFFECT_PENCIL = 9;

    /**
     * Cover picture (drawable name) of each effect by its name in the effect list; an effect
     * without a cover shows the picture itself.
     */
    public static final Map<String, String> effectCoverTypes = new HashMap<String, String>();
    static {
        effectCoverTypes.put("Bloor", "blur");
        effectCoverTypes.put("ColorPant", "color_pencil");
        effectCoverTypes.put("Color1", "color_in");
        effectCoverTypes.put("Color2", "carton");
        effectCoverTypes.put("White", "white");
        effectCoverTypes.put("Remember", "remember");
        effectCoverTypes.put("Gray", "gray");
        effectCoverTypes.put("Sharpen", "sharpen");
    }

    /** String id of the title shown for an effect name of the effect list. */
    public static int getEffectName(String effectName) {
        if ("Bloor".equals(effectName)) return R.string.bloor;
        if ("ColorPant".equals(effectName)) return R.string.colorpant;
        if ("Color1".equals(effectName)) return R.string.color1;
        if ("Color2".equals(effectName)) return R.string.color2;
        if ("White".equals(effectName)) return R.string.white;
        if ("Remember".equals(effectName)) return R.string.remember;
        if ("Gray".equals(effectName)) return R.string.gray;
        if ("Sharpen".equals(effectName)) return R.string.sharpen;
        return R.string.normal;
    }
}
