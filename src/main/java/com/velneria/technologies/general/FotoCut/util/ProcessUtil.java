/*
 * Builds fixed lists of items for backgrounds, two numbered lists of ten, blending filters and
 * effects. Each builder creates new item objects on every call, so callers may change what they
 * get back. Background names come from string resources through BackGroundItem. The numbered lists
 * use digit text as the name and the same number as the index. The filter and effect lists carry
 * Constants codes as their types, and the effect names double as keys into Constants.
 */
package com.velneria.technologies.general.FotoCut.util;

import android.content.Context;

import com.velneria.technologies.general.FotoCut.adapters.BackGroundItem;
import com.velneria.technologies.general.SnowCommon.common.EffectItem;
import com.velneria.technologies.general.SnowCommon.common.FilterItem;

import java.util.ArrayList;

public class ProcessUtil {

    /**
     * Kind codes for the item lists. CARTOON, BACKGROUND and SOURCE match the getCartoonList,
     * getBackGroundList and getSourceList builders.
     */
    public static int CARTOON = 0x01;
    public static int BACKGROUND = 0x02;
    public static int SOURCE = 0x03;

    /**
     * Returns exactly two items, gallery first and pure color second, each named through its
     * index's string resource.
     */
    public static ArrayList<BackGroundItem> getBackGroundList(Context context) {
        ArrayList<BackGroundItem> backgroundList = new ArrayList<BackGroundItem>();
        BackGroundItem galleryItem = new BackGroundItem();
        // getBackgroundName maps the index to a string id, and getString resolves it for the
        // current locale, so the name follows the device language.
        galleryItem.setName(context.getResources().getString(BackGroundItem.getBackgroundName(BackGroundItem.gallery)));
        galleryItem.setIndex(BackGroundItem.gallery);

        BackGroundItem pureColorItem = new BackGroundItem();
        pureColorItem.setName(context.getResources().getString(BackGroundItem.getBackgroundName(BackGroundItem.pureColor)));
        pureColorItem.setIndex(BackGroundItem.pureColor);

        // Position 0 is gallery and position 1 is pure color; code that picks an item by position
        // relies on this order.
        backgroundList.add(galleryItem);
        backgroundList.add(pureColorItem);
        return backgroundList;
    }

    /**
     * Builds ten items whose name is the decimal text of the index, from "1" with index 1 to "10"
     * with index 10.
     */
    public static ArrayList<BackGroundItem> getCartoonList(Context context) {
        ArrayList<BackGroundItem> bgList = new ArrayList<BackGroundItem>();
        BackGroundItem item = new BackGroundItem();
        // Indexes start at 1, not 0, so list position p holds index p + 1; for example, position 9
        // holds "10" with index 10.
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
        // Items are added in ascending index order, which keeps the offset of one between position
        // and index.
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
     * Builds the same ten items as getCartoonList, with names "1" to "10" and indexes 1 to 10. Each
     * call returns a new list, so changing one list does not affect the other.
     */
    public static ArrayList<BackGroundItem> getSourceList(Context context) {
        ArrayList<BackGroundItem> sourceList = new ArrayList<BackGroundItem>();
        BackGroundItem item = new BackGroundItem();
        // Names and indexes follow the same scheme as the cartoon list, so an item here matches
        // the cartoon item at the same position.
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
        // Ascending order again, so position 4 holds name "5" with index 5.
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
     * 4, so list position equals effect type here.
     */
    public static ArrayList<FilterItem> getBlendingList() {
        // The display names are digits rather than effect names, so only the filter type tells
        // which effect is meant.
        ArrayList<FilterItem> blendingList = new ArrayList<FilterItem>();
        FilterItem normal = new FilterItem();
        normal.setFilterName("Normal");
        normal.setFilterType(Constants.EFFECT_NORMAL);

        FilterItem blur = new FilterItem();
        // Name "1" carries EFFECT_BLUR (1); for these four filters, the digit in the name equals
        // the type code.
        blur.setFilterName("1");
        blur.setFilterType(Constants.EFFECT_BLUR);

        FilterItem colorPant = new FilterItem();
        colorPant.setFilterName("2");
        colorPant.setFilterType(Constants.EFFECT_COLORPANT);

        FilterItem color1 = new FilterItem();
        color1.setFilterName("3");
        color1.setFilterType(Constants.EFFECT_COLOR1);

        FilterItem color2 = new FilterItem();
        color2.setFilterName("4");
        color2.setFilterType(Constants.EFFECT_COLOR2);

        // Swapping two adds, such as blur and colorPant, would put type 2 at position 1 and break
        // the match between position and type.
        blendingList.add(normal);
        blendingList.add(blur);
        blendingList.add(colorPant);
        blendingList.add(color1);
        blendingList.add(color2);
        return blendingList;
    }

    /**
     * The list order is not the order of the effect type codes. For example, with isErase false,
     * position 1 holds White (5) and position 5 holds Blur (1). Callers must read getEffectType
     * and not use the position as the code.
     */
    public static ArrayList<EffectItem> getEffectList(boolean isErase) {

        ArrayList<EffectItem> effectList = new ArrayList<EffectItem>();

        // Effect names are the keys that Constants.effectCoverTypes and Constants.getEffectName
        // look up. "Normal" has no cover entry, and getEffectName gives it the normal title.
        EffectItem normalItem = new EffectItem();
        normalItem.setEffectName("Normal");
        normalItem.setEffectType(Constants.EFFECT_NORMAL);

        EffectItem blurItem = new EffectItem();
        // Spelled "Bloor" to match the Constants keys; renaming it only here would lose its cover
        // and title.
        blurItem.setEffectName("Bloor");
        blurItem.setEffectType(Constants.EFFECT_BLUR);

        EffectItem colorPantItem = new EffectItem();
        colorPantItem.setEffectName("ColorPant");
        colorPantItem.setEffectType(Constants.EFFECT_COLORPANT);

        EffectItem color1Item = new EffectItem();
        color1Item.setEffectName("Color1");
        color1Item.setEffectType(Constants.EFFECT_COLOR1);

        EffectItem color2Item = new EffectItem();
        color2Item.setEffectName("Color2");
        color2Item.setEffectType(Constants.EFFECT_COLOR2);

        EffectItem whiteItem = new EffectItem();
        whiteItem.setEffectName("White");
        whiteItem.setEffectType(Constants.EFFECT_WHITE);

        EffectItem rememberItem = new EffectItem();
        rememberItem.setEffectName("Remember");
        rememberItem.setEffectType(Constants.EFFECT_REMEMBER);

        EffectItem grayItem = new EffectItem();
        grayItem.setEffectName("Gray");
        grayItem.setEffectType(Constants.EFFECT_GRAY);

        EffectItem sharpenItem = new EffectItem();
        sharpenItem.setEffectName("Sharpen");
        sharpenItem.setEffectType(Constants.EFFECT_SHARPEN);

        // The order is Normal, White, Remember, Gray, Sharpen, then Blur and Color1 only when
        // isErase is false, then ColorPant and Color2. That gives 9 items when isErase is false and
        // 7 when it is true. Pencil (9) is never added.
        effectList.add(normalItem);
        effectList.add(whiteItem);
        effectList.add(rememberItem);
        effectList.add(grayItem);
        effectList.add(sharpenItem);
        // With isErase true, the later items shift up: ColorPant moves from position 7 to 5, and
        // Color2 moves from 8 to 6.
        if (!isErase) {
            effectList.add(blurItem);
            effectList.add(color1Item);
        }
        effectList.add(colorPantItem);
        effectList.add(color2Item);

        // Because the items are new on each call, a caller that changes one does not affect later
        // calls.
        return effectList;
    }
}
