package com.velneria.technologies.general.FotoCut.util;

import android.content.Context;

import com.velneria.technologies.general.FotoCut.adapters.BackGroundItem;
import com.velneria.technologies.general.SnowCommon.common.EffectItem;
import com.velneria.technologies.general.SnowCommon.common.FilterItem;

import java.util.ArrayList;

public class ProcessUtil {

    /**
     * Kind codes for the item lists. CARTON, BACKGROUND and SOURCE match the getCartonList,
     * getBackGroundList and getSourceList builders.
     */
    public static int CARTON = 0x01;
    public static int BACKGROUND = 0x02;
    public static int SOURCE = 0x03;

    /**
     * Returns two items in a fixed order, gallery first and pure colour second. Their names come
     * from string resources, so a Context with resources is needed.
     */
    public static ArrayList<BackGroundItem> getBackGroundList(Context context) {
        ArrayList<BackGroundItem> backgroundList = new ArrayList<BackGroundItem>();
        BackGroundItem item = null;
        item = new BackGroundItem();
        item.setName(context.getResources().getString(BackGroundItem.getBackgroundName(BackGroundItem.galary)));
        item.setIndex(BackGroundItem.galary);

        BackGroundItem item3 = new BackGroundItem();
        item3.setName(context.getResources().getString(BackGroundItem.getBackgroundName(BackGroundItem.purecolor)));
        item3.setIndex(BackGroundItem.purecolor);

        backgroundList.add(item);
        backgroundList.add(item3);
        return backgroundList;
    }

    /**
     * Returns ten items with names "1" to "10", and each name matches its index. Indexes start at
     * 1, not 0, so position p in the list holds index p + 1. The context is not used.
     */
    public static ArrayList<BackGroundItem> getCartonList(Context context) {
        ArrayList<BackGroundItem> bgList = new ArrayList<BackGroundItem>();
        BackGroundItem item = null;
        item = new BackGroundItem();
        item.setName("1");
        item.setIndex(1);

        BackGroundItem item1 = new BackGroundItem();
        item1.setName("2");
        item1.setIndex(2);

        BackGroundItem item2 = new BackGroundItem();
        item2.setName("3");
        item2.setIndex(3);

        BackGroundItem item3 = new BackGroundItem();
        item3.setName("4");
        item3.setIndex(4);

        BackGroundItem item4 = new BackGroundItem();
        item4.setName("5");
        item4.setIndex(5);

        BackGroundItem item5 = new BackGroundItem();
        item5.setName("6");
        item5.setIndex(6);

        BackGroundItem item6 = new BackGroundItem();
        item6.setName("7");
        item6.setIndex(7);

        BackGroundItem item7 = new BackGroundItem();
        item7.setName("8");
        item7.setIndex(8);

        BackGroundItem item8 = new BackGroundItem();
        item8.setName("9");
        item8.setIndex(9);

        BackGroundItem item9 = new BackGroundItem();
        item9.setName("10");
        item9.setIndex(10);
        bgList.add(item);
        bgList.add(item1);
        bgList.add(item2);
        bgList.add(item3);
        bgList.add(item4);
        bgList.add(item5);
        bgList.add(item6);
        bgList.add(item7);
        bgList.add(item8);
        bgList.add(item9);
        return bgList;
    }

    /**
     * Builds the same ten items as getCartonList, with names "1" to "10" and indexes 1 to 10. Each
     * call returns a new list, so changing one list does not affect the other.
     */
    public static ArrayList<BackGroundItem> getSourceList(Context context) {
        ArrayList<BackGroundItem> sourceList = new ArrayList<BackGroundItem>();
        BackGroundItem item = null;
        item = new BackGroundItem();
        item.setName("1");
        item.setIndex(1);

        BackGroundItem item1 = new BackGroundItem();
        item1.setName("2");
        item1.setIndex(2);

        BackGroundItem item2 = new BackGroundItem();
        item2.setName("3");
        item2.setIndex(3);

        BackGroundItem item3 = new BackGroundItem();
        item3.setName("4");
        item3.setIndex(4);

        BackGroundItem item4 = new BackGroundItem();
        item4.setName("5");
        item4.setIndex(5);

        BackGroundItem item5 = new BackGroundItem();
        item5.setName("6");
        item5.setIndex(6);

        BackGroundItem item6 = new BackGroundItem();
        item6.setName("7");
        item6.setIndex(7);

        BackGroundItem item7 = new BackGroundItem();
        item7.setName("8");
        item7.setIndex(8);

        BackGroundItem item8 = new BackGroundItem();
        item8.setName("9");
        item8.setIndex(9);

        BackGroundItem item9 = new BackGroundItem();
        item9.setName("10");
        item9.setIndex(10);
        sourceList.add(item);
        sourceList.add(item1);
        sourceList.add(item2);
        sourceList.add(item3);
        sourceList.add(item4);
        sourceList.add(item5);
        sourceList.add(item6);
        sourceList.add(item7);
        sourceList.add(item8);
        sourceList.add(item9);
        return sourceList;
    }

    /**
     * Returns five filters in list order Normal, then "1" to "4". These map to effect types 0 to
     * 4, so list position equals effect type here. The variable names do not match the types they
     * hold, so go by the constant passed to setFilterType.
     */
    public static ArrayList<FilterItem> getBleidingList() {
        ArrayList<FilterItem> bleidingList = new ArrayList<FilterItem>();
        FilterItem normal = new FilterItem();
        normal.setFilterName("Normal");
        normal.setFilterType(Constants.EFFECT_NORMAL);

        FilterItem flip = new FilterItem();
        flip.setFilterName("1");
        flip.setFilterType(Constants.EFFECT_BLUR);

        FilterItem revese = new FilterItem();
        revese.setFilterName("2");
        revese.setFilterType(Constants.EFFECT_COLORPANT);

        FilterItem color = new FilterItem();
        color.setFilterName("3");
        color.setFilterType(Constants.EFFECT_COLOR1);

        FilterItem backColor = new FilterItem();
        backColor.setFilterName("4");
        backColor.setFilterType(Constants.EFFECT_COLOR2);

        bleidingList.add(normal);
        bleidingList.add(flip);
        bleidingList.add(revese);
        bleidingList.add(color);
        bleidingList.add(backColor);
        return bleidingList;
    }

    /**
     * The list order is not the order of the effect type codes. For example, with job false,
     * position 1 holds White (5) and position 5 holds Blur (1). Callers must read getEffectType
     * and not use the position as the code.
     */
    public static ArrayList<EffectItem> getEffectList(boolean job) {

        ArrayList<EffectItem> effectList = new ArrayList<EffectItem>();

        EffectItem NormalItem = new EffectItem();
        NormalItem.setEffectName("Normal");
        NormalItem.setEffectType(Constants.EFFECT_NORMAL);

        EffectItem BlurItem = new EffectItem();
        BlurItem.setEffectName("Bloor");
        BlurItem.setEffectType(Constants.EFFECT_BLUR);

        EffectItem ColorPantItem = new EffectItem();
        ColorPantItem.setEffectName("ColorPant");
        ColorPantItem.setEffectType(Constants.EFFECT_COLORPANT);

        EffectItem Color1Item = new EffectItem();
        Color1Item.setEffectName("Color1");
        Color1Item.setEffectType(Constants.EFFECT_COLOR1);

        EffectItem Color2Item = new EffectItem();
        Color2Item.setEffectName("Color2");
        Color2Item.setEffectType(Constants.EFFECT_COLOR2);

        EffectItem WhiteItem = new EffectItem();
        WhiteItem.setEffectName("White");
        WhiteItem.setEffectType(Constants.EFFECT_WHITE);

        EffectItem RememberItem = new EffectItem();
        RememberItem.setEffectName("Remember");
        RememberItem.setEffectType(Constants.EFFECT_REMEMBER);

        EffectItem GrayItem = new EffectItem();
        GrayItem.setEffectName("Gray");
        GrayItem.setEffectType(Constants.EFFECT_GRAY);

        EffectItem SharpenItem = new EffectItem();
        SharpenItem.setEffectName("Sharpen");
        SharpenItem.setEffectType(Constants.EFFECT_SHARPEN);

        // The order is Normal, White, Remember, Gray, Sharpen, then Blur and Color1 only when job
        // is false, then ColorPant and Color2. That gives 9 items when job is false and 7 when it
        // is true. Pencil (9) is never added, and SharpenItem is created but Blur is only added
        // conditionally.
        effectList.add(NormalItem);
        effectList.add(WhiteItem);
        effectList.add(RememberItem);
        effectList.add(GrayItem);
        effectList.add(SharpenItem);
        if (!job) {
            effectList.add(BlurItem);
            effectList.add(Color1Item);
        }
        effectList.add(ColorPantItem);
        effectList.add(Color2Item);

        return effectList;
    }
}
