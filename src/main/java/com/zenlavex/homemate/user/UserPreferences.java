/*
 * Reads, writes and deletes string entries in one private SharedPreferences file, "ViHome_SPF".
 * The fileName argument is only a key prefix, not a separate file. Plain values are stored under
 * fileName_name and paths under fileName_name_Path. For example, fileName "user" and name "photo"
 * give the keys "user_photo" and "user_photo_Path". Every write is committed synchronously. When
 * context is null, each method does nothing or returns "".
 */
package com.zenlavex.homemate.user;

import android.content.Context;
import android.content.SharedPreferences;

import com.zenlavex.homemate.util.StringUtil;

public class UserPreferences {

    /**
     * 保存属性
     */
    public static void saveValue(Context context, String fileName, String name, String value) {
        // Empty values are dropped rather than stored, so a blank value is never written here. To
        // clear an entry, use removeValue instead.
        if (context == null || StringUtil.isEmpty(value)) {
            return;
        }
        SharedPreferences sharedPreferences = context.getSharedPreferences("ViHome_SPF", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(fileName + "_" + name, value);
        // commit writes the change before returning and blocks the calling thread.
        editor.commit();
    }

    public static String getValue(Context context, String fileName, String name) {
        if (context == null) {
            return "";
        }
        SharedPreferences sharedPreferences = context.getSharedPreferences("ViHome_SPF",
                Context.MODE_PRIVATE);
        // Returns "" both for an absent key and for a null context, so callers cannot tell these
        // two cases apart.
        return sharedPreferences.getString(fileName + "_" + name, "");
    }

    public static void removeValue(Context context, String fileName, String name) {
        if (context == null) {
            return;
        }
        SharedPreferences sharedPreferences = context.getSharedPreferences("ViHome_SPF",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // The later remove on the same key, in the same editor, replaces the pending put. The key
        // therefore ends up deleted rather than set to "".
        editor.putString(fileName + "_" + name, "");
        editor.remove(fileName + "_" + name);
        editor.commit();
    }

    /**
     * 在SharedPreferences中存储名称为name的path值.
     */
    public static void savePath(Context context, String fileName, String name, String path) {
        // Same guard as saveValue: an empty path is ignored and never overwrites an existing one.
        if (context == null || StringUtil.isEmpty(path)) {
            return;
        }
        SharedPreferences sharedPreferences = context.getSharedPreferences("ViHome_SPF",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(fileName + "_" + name + "_Path", path);
        editor.commit();
    }

    /**
     * 获取SharedPreferences中,名称为name的path值.
     */
    public static String getPath(Context context, String fileName, String name) {
        if (context == null) {
            return "";
        }
        SharedPreferences sharedPreferences = context.getSharedPreferences("ViHome_SPF",
                Context.MODE_PRIVATE);
        return sharedPreferences.getString(fileName + "_" + name + "_Path", "");
    }

    /**
     * 删除SharedPreferences中, 名称为key的path值.
     */
    public static void removePath(Context context, String fileName, String key) {
        if (context == null) {
            return;
        }
        SharedPreferences sharedPreferences = context.getSharedPreferences("ViHome_SPF",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // As in removeValue, the remove wins over this put and the entry is deleted.
        editor.putString(fileName + "_" + key + "_Path", "");
        editor.remove(fileName + "_" + key + "_Path");
        editor.commit();
    }

}
