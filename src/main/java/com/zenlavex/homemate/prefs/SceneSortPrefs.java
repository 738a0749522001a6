/*
 * Tracks per family whether the default scenes have been sorted, in the default_scene_alread_sort
 * preferences file under sort_state followed by the family id. isSceneSorted first moves a value
 * stored under the bare sort_state key to the current family, then reads the current family's
 * flag. Writes use apply and reach disk asynchronously.
 */
package com.zenlavex.homemate.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import com.zenlavex.homemate.application.ViHomeApplication;
import com.zenlavex.homemate.model.family.FamilyManager;

/**
 * 默认场景是否已经排序的缓存
 */
public class SceneSortPrefs {

    /**
     * 是否默认场景已经排序
     *
     * @return true 默认场景已经排序
     */
    public static boolean isSceneSorted() {
        boolean result = false;
        Context context = ViHomeApplication.getContext();
        // With no application context the method returns false.
        if (context != null) {
            String key = "sort_state";
            SharedPreferences sp = context.getSharedPreferences("default_scene_alread_sort", Context.MODE_PRIVATE);
            synchronized ("") {
                // 旧的不带家庭id的key迁移到当前家庭
                if (sp.contains(key)) {
                    if (sp.getBoolean(key, false)) {
                        markSceneSorted();
                    }
                    SharedPreferences.Editor editor = sp.edit();
                    editor.remove(key);
                    editor.apply();
                }
                // apply updates the in-memory values at once, so this read already sees a value
                // that was just moved.
                result = sp.getBoolean(key + FamilyManager.getCurrentFamilyId(), false);
            }
        }
        return result;
    }

    /**
     * 标记是否默认场景已经排序完成
     */
    public static void markSceneSorted() {
        setSceneSorted(FamilyManager.getCurrentFamilyId(), true);
    }

    /**
     * 设置是否默认场景已经排序完成
     *
     * @param isSorted 默认false
     */
    public static void setSceneSorted(String familyId, boolean isSorted) {
        Context context = ViHomeApplication.getContext();
        if (context != null) {
            SharedPreferences sp = context.getSharedPreferences("default_scene_alread_sort", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            editor.putBoolean("sort_state" + familyId, isSorted);
            editor.apply();
        }
    }

}
