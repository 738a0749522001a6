package com.zenlavex.homemate.util;

import android.content.Context;

import com.zenlavex.anxinzhineng.R;

/**
 * The level (1 dark, 2 normal, 3 bright) of a brightness reading from 0 to 100:
 * {level number, level name}.
 */
public class ProgressLevelHelper {

    public static String[] getLevelTexts(Context context, int value) {
        if (value < 34) {
            return new String[]{"1", context.getString(R.string.light_level1)};
        } else if (value < 67) {
            return new String[]{"2", context.getString(R.string.light_level2)};
        }
        return new String[]{"3", context.getString(R.string.light_level3)};
    }
}
