/*
 * Supplies the fixed palette of Android color resource IDs used for color choices.
 */
package com.velneria.technologies.general.SnowCommon.common;

import com.velneria.technologies.general.SnowCommon.R;

import java.util.ArrayList;
import java.util.List;

public class BaseColor {
    /**
     * Each call builds a fresh ArrayList, so a caller can reorder or trim its copy without
     * affecting other callers. The entries are resource IDs, not ARGB values, and must be resolved
     * through a Context before drawing. The list holds thirty entries in a stable order: three
     * greens, eight blues, three pinks, six reds, four yellows, four grays, then black and white.
     * Index-based callers depend on this order.
     */
    public static List<Integer> getBaseColorList() {
        List<Integer> colorList = new ArrayList<Integer>();
        colorList.add(R.color.green_1);
        colorList.add(R.color.green_2);
        colorList.add(R.color.green_3);
        colorList.add(R.color.blue_1);
        colorList.add(R.color.blue_2);
        colorList.add(R.color.blue_3);
        colorList.add(R.color.blue_4);
        colorList.add(R.color.blue_5);
        colorList.add(R.color.blue_6);
        colorList.add(R.color.blue_7);
        colorList.add(R.color.blue_8);
        colorList.add(R.color.pink_1);
        colorList.add(R.color.pink_2);
        colorList.add(R.color.pink_3);
        colorList.add(R.color.red_1);
        colorList.add(R.color.red_2);
        colorList.add(R.color.red_3);
        colorList.add(R.color.red_4);
        colorList.add(R.color.red_5);
        colorList.add(R.color.red_6);
        colorList.add(R.color.yellow_1);
        colorList.add(R.color.yellow_2);
        colorList.add(R.color.yellow_3);
        colorList.add(R.color.yellow_4);
        colorList.add(R.color.gray_1);
        colorList.add(R.color.gray_2);
        colorList.add(R.color.gray_3);
        colorList.add(R.color.gray_4);
        colorList.add(R.color.black);
        colorList.add(R.color.white);
        return colorList;
    }
}
