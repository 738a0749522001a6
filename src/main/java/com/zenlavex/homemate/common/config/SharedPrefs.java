/*
 * Stores and reads key-value settings through Android SharedPreferences. The plain get and save
 * methods use one default preferences file, and the File variants use a file named by the caller;
 * a few string helpers build keys. Every method reaches storage through the static appContext, so
 * setContext must run first: until then saves return false, reads return the given default and
 * removals do nothing. Writes use commit, so they finish before returning, and each save method
 * reports whether the write succeeded. The getters without a default fall back to null, -1, -1 and
 * false.
 */
package com.zenlavex.homemate.common.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.zenlavex.homemate.common.log.DebugLog;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class SharedPrefs {

	/**
	 * One Context shared by every method; while it is null, each method returns false, returns the
	 * default or does nothing.
	 */
	protected static Context appContext;
	public static void setContext(Context context) {
		appContext = context;
	}
	
	public static boolean saveString(String key, String value) {
		boolean result = false;
		if (appContext != null) {
			SharedPreferences preferences = appContext.getSharedPreferences(
					"Constant.SPF_NAME", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = preferences.edit();
			editor.putString(key, value);
			// commit writes synchronously and returns false when the write fails, and that value
			// is handed back to the caller.
			result = editor.commit();
		}
		return result;
	}
	
	public static boolean saveStringToFile(String file, String key, String value) {
		boolean result = false;
		if (appContext != null) {
			SharedPreferences preferences = appContext.getSharedPreferences(
					file, Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = preferences.edit();
			editor.putString(key, value);
			result = editor.commit();
		}
		return result;
	}
	
	/**
	 * 获取文件的string值
	 * @param file
	 * 			文件名
	 * @return
	 */
	public static String getStringFromFile(String file, String key, String defValue) {
		// With no context the caller's default comes back, the same as for a key missing from the
		// file.
		if (appContext == null) {
			return defValue;
		}
		SharedPreferences preferences = appContext.getSharedPreferences(
				file, Context.MODE_PRIVATE);
		return preferences.getString(key, defValue);
	}

	public static void removeValue(String keyName) {
		// Delegates to removeKey on the default file, so failures are caught and logged, unlike in
		// remove below.
		removeKey("Constant.SPF_NAME",keyName);
	}

	public static void removeKey(String file,String keyName) {
		if (appContext != null) {
			try {
				SharedPreferences preferences = appContext.getSharedPreferences(
						file, Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = preferences.edit();
				editor.remove(keyName);
				editor.commit();
			} catch (Exception e) {
				e.printStackTrace();
				DebugLog.getComm().errorTrace(e);
			}
		}
	}

	
	/**
	 * 删除包含这个字段的key值
	 * @param file
	 * @param containString
	 */

	public static void removeKeysContaining(String file,String containString){

		if (appContext != null){
			try {
				SharedPreferences preferences = appContext.getSharedPreferences(
						file, Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = preferences.edit();
				// getAll returns a snapshot, so removals staged on the editor do not change the
				// key set being iterated; every match is written in the single commit after the
				// loop.
				Map<String, ?> all = preferences.getAll();
				Set<String> strings = all.keySet();
				for (Iterator iterator = strings.iterator(); iterator.hasNext();)
				{
					String key = (String) iterator.next();
					if (!TextUtils.isEmpty(key)) {
						// Substring match anywhere in the key: with containString "42", keys
						// "dev_42" and "42_name" are both removed. A null containString makes
						// contains throw, and the catch below runs before commit, leaving the file
						// unchanged.
						if(key.contains(containString)) {
							editor.remove(key);
						}
					}
				}
				editor.commit();
			} catch (Exception e) {
				e.printStackTrace();
				DebugLog.getComm().errorTrace(e);
			}
		}

	}

	public static void clearFile(String file){
		if (appContext != null) {
			try {
				SharedPreferences preferences = appContext.getSharedPreferences(
						file, Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = preferences.edit();
				// clear followed by commit empties every key in the named file.
				editor.clear();
				editor.commit();
			} catch (Exception e) {
				e.printStackTrace();
				DebugLog.getComm().errorTrace(e);
			}
		}
	}

	public static String getString(String key) {
		// Null means the key is absent or no context has been set.
		return getStringOrDefault(key,null);
	}
	
	/**
	 * 获取字符串，如果不存在返回默认值
	 * @param key
	 * @param defValue
	 * @return
	 */
	public static String getStringOrDefault(String key, String defValue) {
		return appContext != null ? appContext.getSharedPreferences(
				"Constant.SPF_NAME", Context.MODE_PRIVATE).getString(key,
				defValue) : defValue;
	}

	public static boolean saveInt(String key, int value) {
		boolean result = false;
		if (appContext != null) {
			SharedPreferences preferences = appContext.getSharedPreferences(
					"Constant.SPF_NAME", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = preferences.edit();
			editor.putInt(key, value);
			result = editor.commit();
		}
		return result;
	}

	public static int getInt(String key) {
		// The -1 default cannot be told apart from a stored -1.
		return getIntOrDefault(key, -1);
	}
	
	/**
	 * 获取整型数据，如果不存在返回默认值
	 * @param key
	 * @param defValue
	 * @return
	 */
	public static int getIntOrDefault(String key, int defValue) {
		return appContext != null ? appContext.getSharedPreferences(
				"Constant.SPF_NAME", Context.MODE_PRIVATE).getInt(key,
				defValue) : defValue;
	}

	public static boolean saveLong(String key, long value) {
		boolean result = false;
		if (appContext != null) {
			SharedPreferences preferences = appContext.getSharedPreferences(
					"Constant.SPF_NAME", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = preferences.edit();
			editor.putLong(key, value);
			result = editor.commit();
		}
		return result;
	}

	public static long getLong(String key) {
		return getLongOrDefault(key, -1);
	}
	
	/**
	 * 获取long型数据，如果不存在返回默认值
	 * @param key
	 * @param defValue
	 * @return
	 */
	public static long getLongOrDefault(String key, long defValue) {
		return appContext != null ? appContext.getSharedPreferences(
				"Constant.SPF_NAME", Context.MODE_PRIVATE).getLong(key,
				defValue) : defValue;
	}

	public static boolean saveBoolean(String key, boolean value) {
		boolean result = false;
		if (appContext != null) {
			SharedPreferences preferences = appContext.getSharedPreferences(
					"Constant.SPF_NAME", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = preferences.edit();
			editor.putBoolean(key, value);
			result = editor.commit();
		}
		return result;
	}

	public static boolean getBoolean(String key) {
		return getBooleanOrDefault(key, false);
	}

	/**
	 * 获取boolean型数据，如果不存在返回默认值
	 * @param key
	 * @param defValue
	 * @return
	 */
	public static boolean getBooleanOrDefault(String key, boolean defValue) {
		return appContext != null ? appContext.getSharedPreferences(
				"Constant.SPF_NAME", Context.MODE_PRIVATE).getBoolean(key,
				defValue) : defValue;
	}

	public static void remove(String key) {
		if (appContext != null) {
			SharedPreferences preferences = appContext.getSharedPreferences(
					"Constant.SPF_NAME", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = preferences.edit();
			editor.remove(key);
			editor.commit();
		}
	}


/**
	 * 连接字符串.
	 * @param first 第一段
	 * @param second 第二段
	 * @return
	 */
	public static String concat(final String first, final String second) {
		// StringBuffer.append writes "null" for a null argument, so concat(null, "x") gives
		// "nullx".
		return new StringBuffer().append(first).append(second).toString();
	}

	/**
	 * 连接字符串.
	 * @param strings
	 * @return
	 */
	public static String join(String...strings) {
		StringBuilder sb = new StringBuilder();
		// A null or empty array gives "", while null elements inside a non-empty array are
		// appended as "null".
		if (strings != null && strings.length > 0) {
			for (String string : strings) {
				sb.append(string);
			}
			return sb.toString();
		}
		return "";
	}

	public static String getCacheKey(String homeMateKey){
		// Delegates to buildCacheKey, so both return the same key.
		return buildCacheKey(homeMateKey);
	}

	/**
	 * 构建家居精灵相关的Key.
	 * @param homeMateKey
	 * @return
	 */
	public static String buildCacheKey(String homeMateKey) {
		// Prefixes the argument, so "abc" becomes "HOMEMATE_CACHE_abc" and null becomes
		// "HOMEMATE_CACHE_null".
		return "HOMEMATE_CACHE_" + homeMateKey;
	}

}
