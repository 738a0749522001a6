package com.zenlavex.homemate.core.load.table;

import android.content.Context;

import com.zenlavex.homemate.bo.BaseBo;

import java.util.List;

/**
 * Update times of read table rows.
 */
public class TableUpdateTimes {

    /**
     * @return the largest updateTime (ms) of the rows, 0 when there are none
     */
    public static long computeLatestUpdateTime(Context context, String uid, String tableName, List<?> rows) {
        long latest = 0;
        if (rows != null) {
            for (Object row : rows) {
                if (row instanceof BaseBo) {
                    latest = Math.max(latest, ((BaseBo) row).getUpdateTime());
                }
            }
        }
        return latest;
    }
}
