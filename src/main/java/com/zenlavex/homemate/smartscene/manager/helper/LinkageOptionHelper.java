/*
 * Builds the wheel items for automation conditions and converts stored condition values to wheel
 * positions and back. Each get…Items method makes an item list whose keys are the values to store.
 * Most get…Index methods map a saved LinkageCondition to a position bounded by its list, and the
 * value methods map a confirmed position back to a number. The luminance wheels depend on each
 * other: the right wheel's levels shift up by one when the left wheel says "below". Community
 * items use the community id as key so that a saved uid can be found again.
 */
package com.zenlavex.homemate.smartscene.manager.helper;

import android.content.Context;

import com.zenlavex.anxinzhineng.R;
import com.zenlavex.homemate.bo.LinkageCondition;
import com.zenlavex.homemate.bo.ep.Community;
import com.zenlavex.homemate.view.custom.wheelview.WheelBo;

import java.util.ArrayList;
import java.util.List;

/**
 * Wheel items for automation conditions and the values they stand for. The left wheel is the
 * comparison (condition 3 "above", 4 "below"); the right wheel the value: temperature -20..60 °C,
 * humidity 0..100 % in steps of 5, luminance levels 1..4 above or 2..5 below, PM2.5 and CO2
 * thresholds. A car condition is 5 (drives in) or 6 (drives out) at a community.
 */
public class LinkageOptionHelper {
    /**
     * These bounds give 81 temperature items, and position = degrees + 20, so 25 °C is position
     * 45.
     */
    private static final int MIN_TEMPERATURE = -20;
    private static final int MAX_TEMPERATURE = 60;
    private static final int HUMIDITY_STEP = 5;
    /**
     * Both threshold tables must stay ascending, because indexOf returns the first entry at or
     * above a value.
     */
    private static final int[] PM_VALUES = {35, 75, 115, 150, 250};
    private static final int[] CO2_VALUES = {800, 1000, 1500, 2000};

    /**
     * Left-wheel position: 1 for condition 4 (below), 0 for anything else, null included.
     */
    public static int getConditionIndex(LinkageCondition condition) {
        return condition != null && condition.getCondition() == 4 ? 1 : 0;
    }

    public static List<WheelBo> getPrimaryItems(Context context) {
        List<WheelBo> items = new ArrayList<>();
        // Item keys are the condition codes as strings.
        items.add(new WheelBo("3", context.getString(R.string.linkage_condition_above)));
        items.add(new WheelBo("4", context.getString(R.string.linkage_condition_below)));
        return items;
    }

    public static List<WheelBo> getTemperatureItems(Context context) {
        List<WheelBo> items = new ArrayList<>();
        for (int t = MIN_TEMPERATURE; t <= MAX_TEMPERATURE; t++) {
            items.add(new WheelBo(String.valueOf(t), t + context.getString(R.string.conditioner_temperature_unit)));
        }
        return items;
    }

    public static int getTemperatureIndex(Context context, LinkageCondition condition) {
        // The position is clamped to 0..80: a value of 25 gives 45, 70 gives 80 (60 °C) and -30
        // gives 0.
        return clamp(condition.getValue() - MIN_TEMPERATURE, MAX_TEMPERATURE - MIN_TEMPERATURE);
    }

    public static int getTemperatureValue(Context context, int index) {
        return MIN_TEMPERATURE + index;
    }

    public static List<WheelBo> getHumidityItems(Context context) {
        List<WheelBo> items = new ArrayList<>();
        // Steps 0, 5, … 100 make 21 items.
        for (int h = 0; h <= 100; h += HUMIDITY_STEP) {
            items.add(new WheelBo(String.valueOf(h), h + "%"));
        }
        return items;
    }

    public static int getHumidityIndex(LinkageCondition condition) {
        // Integer division moves a stored value down onto the wheel: 47 gives 9 (45 %). Anything
        // above 100 gives 20.
        return clamp(condition.getValue() / HUMIDITY_STEP, 100 / HUMIDITY_STEP);
    }

    /**
     * The humidity of a right-wheel position.
     */
    public static int getValueForIndex(int index) {
        // Inverse of getHumidityIndex for multiples of 5: position 9 gives 45.
        return index * HUMIDITY_STEP;
    }

    public static List<WheelBo> getLuminanceItems(Context context) {
        return luminanceItems(context, 1);
    }

    public static List<WheelBo> getLuminanceItemsAlt(Context context) {
        return luminanceItems(context, 2);
    }

    /**
     * Four consecutive levels starting at first: 1..4 for "above", 2..5 for "below". Each item's
     * key is its level.
     */
    private static List<WheelBo> luminanceItems(Context context, int first) {
        List<WheelBo> items = new ArrayList<>();
        for (int level = first; level < first + 4; level++) {
            items.add(new WheelBo(String.valueOf(level), context.getString(R.string.linkage_luminance_level, level)));
        }
        return items;
    }

    public static int getLuminanceIndex(LinkageCondition condition) {
        // Subtracting the left position undoes the shift of the "below" list. Level 3 "above"
        // gives 3-1-0 = 2; level 3 "below" gives 3-1-1 = 1, which is level 3 in the 2..5 list. The
        // result is clamped to 0..3.
        return clamp(condition.getValue() - 1 - getConditionIndex(condition), 3);
    }

    /**
     * The luminance level of both wheel positions: level 1 + right position, one higher below.
     */
    public static int combineIndexes(int leftIndex, int rightIndex) {
        // Left 1 (below) with right 1 gives level 3, matching the item shown there. Left 0 with
        // right 0 gives level 1.
        return leftIndex + rightIndex + 1;
    }

    public static List<WheelBo> getPmItems(Context context) {
        return valueItems(PM_VALUES, "μg/m³");
    }

    public static int getPmIndex(LinkageCondition condition) {
        // Picks the first threshold at or above the stored value: 100 gives position 2 (115). A
        // value above 250 falls back to the last position.
        return indexOf(PM_VALUES, condition.getValue());
    }

    public static int getPmValue(int index) {
        // An out-of-range position is clamped first, so 7 gives 250 and -1 gives 35.
        return PM_VALUES[clamp(index, PM_VALUES.length - 1)];
    }

    public static List<WheelBo> getCo2Items(Context context) {
        return valueItems(CO2_VALUES, "ppm");
    }

    public static int getCo2Index(LinkageCondition condition) {
        return indexOf(CO2_VALUES, condition.getValue());
    }

    public static int getCo2Value(int index) {
        return CO2_VALUES[clamp(index, CO2_VALUES.length - 1)];
    }

    public static int getSelectedConditionIndex(LinkageCondition condition) {
        // Car direction: position 1 for condition 6 (drives out), else 0, null included.
        return condition != null && condition.getCondition() == 6 ? 1 : 0;
    }

    public static List<WheelBo> getConditionOptions(Context context) {
        List<WheelBo> items = new ArrayList<>();
        items.add(new WheelBo("5", context.getString(R.string.drive_in)));
        items.add(new WheelBo("6", context.getString(R.string.drive_out)));
        return items;
    }

    /**
     * The community the condition names (its uid), else the first.
     */
    public static int getSelectedCommunityIndex(LinkageCondition condition, List<Community> communities) {
        if (condition != null && communities != null) {
            for (int i = 0; i < communities.size(); i++) {
                // A condition with a null uid matches nothing and falls through to 0. With
                // duplicate ids the first match wins.
                if (condition.getUid() != null && condition.getUid().equals(communities.get(i).getCommunityId())) {
                    return i;
                }
            }
        }
        return 0;
    }

    public static List<WheelBo> getCommunityOptions(List<Community> communities) {
        List<WheelBo> items = new ArrayList<>();
        if (communities != null) {
            for (Community community : communities) {
                // The key is the community id, the same id getSelectedCommunityIndex compares with
                // the condition uid.
                items.add(new WheelBo(community.getCommunityId(), community.getName()));
            }
        }
        return items;
    }

    private static List<WheelBo> valueItems(int[] values, String unit) {
        List<WheelBo> items = new ArrayList<>();
        for (int value : values) {
            items.add(new WheelBo(String.valueOf(value), value + unit));
        }
        return items;
    }

    private static int indexOf(int[] values, int value) {
        for (int i = 0; i < values.length; i++) {
            // Relies on the ascending order of the table.
            if (values[i] >= value) {
                return i;
            }
        }
        return values.length - 1;
    }

    private static int clamp(int index, int max) {
        // Bounds a position to 0..max inclusive, where max is the last valid position, not the
        // list length.
        return Math.max(0, Math.min(index, max));
    }
}
