/*
 * Holds one home unit's parts, loaded into separate lists, and merges them for display. initData
 * sorts the UnitXY slots by sort, highest first, and swaps each slot for the ZSDKP, KnowledgePoint
 * or Dialog part with the same sort, copying the slot's position and rmb into it. The static
 * item-size getters read dimension resources once and cache them for HomePart.setPointInfo.
 */
package com.rendaria.lovelearn.bean;

import android.content.Context;

import com.rendaria.lovelearn.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class HomeUnit {
    public List<HomePart> KnowledgePoint = new ArrayList<>();
    public List<HomePart> ZSDKP = new ArrayList<>();
    public List<HomePart> Dialog = new ArrayList<>();
    public List<HomePart> UnitXY = new ArrayList<>();
    public String rmb;
    public String url;
    public String picture;
    public String music;
    public String dialogurl;
    public String dialogMusUrl;
    public String gid;
    public int viewHeight;

    /**
     * Returns the first Dialog entry, or null when the list is empty.
     */
    public HomePart getDialog() {
        if (Dialog.size() > 0) {
            return Dialog.get(0);
        }
        return null;
    }

    /**
     * Call once after loading: every call prefixes picture with url and each matched dialog path
     * with dialogurl, so a second call prefixes them twice.
     */
    public void initData() {
        Collections.sort(UnitXY, new Comparator<HomePart>() {
            @Override
            public int compare(HomePart lhs, HomePart rhs) {
                // Higher sort values come first, so sort values 1, 3, 2 end up ordered 3, 2, 1.
                if (lhs.sort > rhs.sort) {
                    return -1;
                } else if (lhs.sort < rhs.sort) {
                    return 1;
                } else {
                    return 0;
                }
            }
        });

        picture = url + picture;
        for (int i = 0; i < UnitXY.size(); i++) {
            HomePart unitPart = UnitXY.get(i);
            unitPart.rmb = rmb;
            // Each loop compares against the original slot, so when parts in several lists share a
            // sort the last match wins, and a Dialog part replaces the others.
            for (HomePart know : ZSDKP) {
                if (unitPart.sort == know.sort) {
                    know.type = 1;
                    know.rmb = rmb;
                    know.x = unitPart.x;
                    know.y = unitPart.y;
                    UnitXY.set(i, know);
                }
            }
            for (HomePart word : KnowledgePoint) {
                if (unitPart.sort == word.sort) {
                    word.type = 2;
                    word.rmb = rmb;
                    word.x = unitPart.x;
                    word.y = unitPart.y;
                    UnitXY.set(i, word);
                }
            }
            for (HomePart dia : Dialog) {
                if (unitPart.sort == dia.sort) {
                    dia.type = 0;
                    dia.path = dialogurl + dia.path;
                    // When several dialogs match, dialogMusUrl keeps the path of the last one
                    // matched.
                    dialogMusUrl = dia.path;
                    dia.rmb = rmb;
                    dia.x = unitPart.x;
                    dia.y = unitPart.y;
                    UnitXY.set(i, dia);
                }
            }
        }
    }

    private static int unitWidth;
    private static int unitHeight;

    public static int getUnitItemWidth(Context context) {
        // The size is cached in a static field; a value of zero or less makes the next call read
        // the resource again.
        if (unitWidth <= 0) {
            unitWidth = context.getResources().getDimensionPixelSize(R.dimen.listitem_unit_width);
        }
        return unitWidth;
    }

    public static int getUnitItemHeight(Context context) {
        if (unitHeight <= 0) {
            unitHeight = context.getResources().getDimensionPixelSize(R.dimen.listitem_unit_height);
        }
        return unitHeight;
    }
}
