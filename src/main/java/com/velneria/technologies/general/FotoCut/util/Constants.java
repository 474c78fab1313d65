package com.velneria.technologies.general.FotoCut.util;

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
}
