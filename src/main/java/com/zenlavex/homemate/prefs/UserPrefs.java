/*
 * Stores account data in "ViHome_SPF". Per-user keys are a user name or uid plus a fixed suffix.
 * There are also global keys for the current user id, two last-login names and a JSON user list.
 * saveLoginUser writes the name, the MD5 password and the last-login name in one commit.
 * deleteUser removes the per-user keys together with the global last-login name. Most methods open
 * the preferences from the given context on each call. saveLastLoginUserName, saveUserList and
 * getUserList instead use getPrefs, which keeps the first SharedPreferences instance in a static
 * field.
 */
package com.zenlavex.homemate.prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.zenlavex.homemate.common.log.DebugLog;
import com.zenlavex.homemate.util.BuildUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

/**
 * 保存用户信息的类
 *
 */
public class UserPrefs {

    private static final String name = "ViHome_SPF";

    /**
     * This is filled on the first getPrefs call and never reset, so the context passed to later
     * calls is ignored.
     */
    private static SharedPreferences prefs;

    /**
     * 保存用户名对应的MD5密码。
     */
    public static void saveMd5Password(Context context, String userName, String md5Password) {
        // Name and password must both be non-empty; otherwise nothing is written and nothing is
        // logged.
        if (context != null && !BuildUtils.isEmpty(userName) && !BuildUtils.isEmpty(md5Password)) {
            SharedPreferences.Editor editor = context.getSharedPreferences(name, Context.MODE_PRIVATE).edit();
            editor.putString(md5PasswordKey(userName), md5Password);
            editor.commit();
        }
    }

    /**
     * 清除用户保存的MD5密码。
     */
    public static void clearMd5Password(Context context, String userName) {
        if (context != null && !BuildUtils.isEmpty(userName)) {
            SharedPreferences.Editor editor = context.getSharedPreferences(name, Context.MODE_PRIVATE).edit();
            // The password is cleared by writing "" rather than removing the key, so
            // getMd5Password then returns "" instead of null.
            editor.putString(md5PasswordKey(userName), "");
            editor.commit();
        }
    }

    /**
     * 通过用户名获取MD5保存密码。
     */
    public static String getMd5Password(Context context, String userName) {
        if (context != null && !BuildUtils.isEmpty(userName)) {
            SharedPreferences sharedPreferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
            // null is returned when no password was ever saved, for a null context and for an
            // empty name.
            return sharedPreferences.getString(md5PasswordKey(userName), null);
        }
        return null;
    }

    /**
     * 保存用户id对应的用户名。
     */
    public static void saveUserIdToUserName(Context context, String userId, String userName) {
        if (context != null && !BuildUtils.isEmpty(userName) && !BuildUtils.isEmpty(userId)) {
            SharedPreferences.Editor editor = context.getSharedPreferences(name, Context.MODE_PRIVATE).edit();
            // This maps id to name under userId + "_userIdToUserName". saveUserId stores the
            // reverse mapping.
            editor.putString(userIdToUserNameKey(userId), userName);
            editor.commit();
        } else {
            // Invalid input is only logged; the caller is not told that nothing was saved.
            DebugLog.logger().error("saveUserIdToUserName()-userName:" + userName + ",userId:" + userId);
        }
    }

    /**
     * 保存当前用户id
     */
    public static void saveCurrentUserId(Context context, String userId) {
        DebugLog.logger().info("setCurrentUserId()-userId:" + userId);
        if (context != null && !BuildUtils.isEmpty(userId)) {
            SharedPreferences.Editor editor = context.getSharedPreferences(name, Context.MODE_PRIVATE).edit();
            // The key is global rather than per user, so each save replaces the previous current
            // user.
            editor.putString(currentUserIdKey(), userId);
            editor.commit();
        }
    }

    /**
     * 获取当前用户id
     */
    public static String getCurrentUserId(Context context) {
        String currentUserId = null;
        if (context != null) {
            SharedPreferences sharedPreferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
            // The result is null when unset. An empty id is only warned about and still returned
            // as is.
            currentUserId = sharedPreferences.getString(currentUserIdKey(), null);
        }
        if (TextUtils.isEmpty(currentUserId)) {
            DebugLog.accountLogger().warn("currentUserId is empty.");
        }
        return currentUserId;
    }

    /**
     * 清除当前用户id
     */
    public static void removeCurrentUserId(Context context) {
        DebugLog.accountLogger().warn("Remove current userId");
        if (context != null) {
            SharedPreferences.Editor editor = context.getSharedPreferences(name, Context.MODE_PRIVATE).edit();
            // The key is removed entirely, so getCurrentUserId returns null afterwards and
            // UpdateTimeStore builds its per-user key from that null.
            editor.remove(currentUserIdKey());
            editor.commit();
        }
    }

    /**
     * 保存用户名对应的用户id。
     */
    public static void saveUserId(Context context, String userName, String userId) {
        if (context != null && !BuildUtils.isEmpty(userName) && !BuildUtils.isEmpty(userId)) {
            SharedPreferences.Editor editor = context.getSharedPreferences(name, Context.MODE_PRIVATE).edit();
            // This maps name to id under userName + "_userId", the reverse of
            // saveUserIdToUserName.
            editor.putString(userIdKey(userName), userId);
            editor.commit();
        } else {
            DebugLog.logger().error("saveUserId()-userName:" + userName + ",userId:" + userId);
        }
    }

    /**
     * 删除用户名的信息
     */
    public static void deleteUser(Context context, String userNameOrUid) {
        DebugLog.accountLogger().error("Delete " + userNameOrUid);
        // A non-null context is required. The global last-login name is removed whichever user it
        // holds. The account key, the current user id, the user list and the id-to-name entry are
        // left in place. apply() persists asynchronously.
        SharedPreferences.Editor editor = context.getSharedPreferences(name, Context.MODE_PRIVATE).edit();
        editor.remove(mainUidKey(userNameOrUid));
        editor.remove(userNameKey(userNameOrUid));
        editor.remove(md5PasswordKey(userNameOrUid));
        editor.remove(lastLoginUserNameKey());
        editor.remove(userIdKey(userNameOrUid));
        editor.remove(userNameKey(userNameOrUid));
        editor.remove(passwordKey(userNameOrUid));
        editor.remove(loginKey(userNameOrUid));
        editor.apply();
    }

    /**
     * 保存上次登录的账号
     */
    public static void saveLastLoginUserName(Context context, String userName) {
        if (context != null) {
            // This goes through the cached getPrefs instance. userName is not validated, and a
            // null value makes the editor remove the key.
            SharedPreferences.Editor editor = getPrefs(context).edit();
            editor.putString(lastLoginKeyName(), userName);
            editor.apply();
        }
    }

    /**
     * 保存用户名，密码，
     */
    public static void saveLoginUser(Context context, String userName, String md5Password,
                                     boolean isNeedSaveUserName) {
        DebugLog.accountLogger().debug("userName:" + userName + ",needSaveLastLoginUserName:" + isNeedSaveUserName);
        if (context != null && !BuildUtils.isEmpty(userName)) {
            SharedPreferences.Editor editor = context.getSharedPreferences(name, Context.MODE_PRIVATE).edit();
            editor.putString(userNameKey(userName), userName);
            // md5Password is not validated; null removes the stored password key.
            editor.putString(md5PasswordKey(userName), md5Password);
            // 保存上次登录的用户名
            editor.putString(lastLoginUserNameKey(), userName);
            // A phone number or email also updates the account key that getLastLoginAccount reads.
            // A plain nickname updates only the "lastLoginUserName" key.
            if (BuildUtils.isPhone(userName) ||
                    BuildUtils.isEmail(userName)) {
                // 保存上次登陆的账号
                editor.putString(lastLoginKeyName(), userName);
            }
            editor.commit();
        }
    }

    /**
     * 最后登录一次的账号
     */
    public static String getLastLoginAccount(Context context) {
        if (context != null) {
            SharedPreferences sharedPreferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
            // This reads "lastLoginUserNameKey", which is written only for phone or email logins
            // or by saveLastLoginUserName. It is a different key from the one getLastLoginUserName
            // reads.
            return sharedPreferences.getString(lastLoginKeyName(), null);
        }
        return null;
    }


    /**
     * 保存用户名和密码
     */
    public static void saveUserPassword(Context context, String userName, String password) {
        if (context != null && !BuildUtils.isEmpty(userName)) {
            SharedPreferences.Editor editor = context.getSharedPreferences(name, Context.MODE_PRIVATE).edit();
            editor.putString(userNameKey(userName), userName);
            // This writes name + "_password", separate from the "_md5Password" entry; deleteUser
            // removes both.
            editor.putString(passwordKey(userName), password);
            editor.commit();
        }
    }

    /**
     * 移除最后一次登录的用户名
     */
    public static void removeLastLoginUserName(Context context) {
        DebugLog.accountLogger().error("Remove current user");
        // A non-null context is required. Only the "lastLoginUserName" key is removed; the account
        // key read by getLastLoginAccount stays.
        SharedPreferences.Editor editor = context.getSharedPreferences(name, Context.MODE_PRIVATE).edit();
        editor.remove(lastLoginUserNameKey());
        editor.commit();
    }

    /**
     * 检索上一次登录的用户名。
     */
    public static String getLastLoginUserName(Context context) {
        if (context != null) {
            SharedPreferences sharedPreferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
            // This reads the key written by every successful saveLoginUser call, whatever kind of
            // name was used.
            return sharedPreferences.getString(lastLoginUserNameKey(), null);
        }
        return null;
    }

    public static void setUserStatus(Context context, String userNameOrUid, int status) {
        DebugLog.logger().debug("userNameOrUid:" + userNameOrUid + ",status:" + status);
        if (context != null && !BuildUtils.isEmpty(userNameOrUid)) {
            SharedPreferences.Editor editor = context.getSharedPreferences(name, Context.MODE_PRIVATE).edit();
            // A status of 0 is also written for the last-login user when that is a different name.
            // For example, with "u1" passed and "userA" as the last login, both "u1_login" and
            // "userA_login" get 0.
            if (status == 0) {
                String userName = getLastLoginUserName(context);
                if (!BuildUtils.isEmpty(userNameOrUid)
                        && !BuildUtils.isEmpty(userName)
                        && !userName.equals(userNameOrUid)) {
                    editor.putInt(loginKey(userName), status);
                }
            }
            // The given name or uid always receives the status, whatever its value. apply()
            // persists the change asynchronously.
            editor.putInt(loginKey(userNameOrUid), status);
            editor.apply();
        }
    }

    public static int getUserStatus(Context context, String userNameOrUid) {
        if (context != null && !BuildUtils.isEmpty(userNameOrUid)) {
            SharedPreferences sharedPreferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
            // 3 is returned when no status was stored, for a null context and for an empty name.
            return sharedPreferences.getInt(loginKey(userNameOrUid), 3);
        }
        return 3;
    }

    public static void saveUserList(Context context, List<String> list) {
        if (context != null) {
            // The list is saved as a JSON array string under "userList" and replaces any earlier
            // list.
            JSONArray jsonArray = new JSONArray(list);
            String json = jsonArray.toString();
            SharedPreferences.Editor editor = getPrefs(context).edit();
            editor.putString(userListKey(), json);
            editor.apply();
        }
    }

    public static SharedPreferences getPrefs(Context context) {
        // The first non-null-returning context wins for the rest of the process. Passing a null
        // context on the very first call throws.
        if (prefs == null) {
            prefs = context.getSharedPreferences(name, Context.MODE_PRIVATE);
        }
        return prefs;
    }


    public static List<String> getUserList(Context context) {
        List<String> userList = new ArrayList<String>();
        if (context != null) {
            SharedPreferences prefs = getPrefs(context);
            String json = prefs.getString(userListKey(), null);
            // Malformed JSON throws before anything is added, so the result is an empty list.
            // Elements that are not strings are skipped.
            try {
                if (!TextUtils.isEmpty(json)) {
                    JSONArray jsonArray = new JSONArray(json);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        Object object = jsonArray.get(i);
                        if (object instanceof String) {
                            userList.add((String) object);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                DebugLog.logger().errorTrace(e);
            }
        }
        return userList;
    }

    /**
     * Every per-user key appends an underscore suffix to the name or uid, so "userA" maps to keys
     * such as "userA_userName", "userA_login" and "userA_md5Password".
     */
    private static String userNameKey(String userNameOrUid) {
        return userNameOrUid + "_userName";
    }

    private static String lastLoginUserNameKey() {
        return "lastLoginUserName";
    }

    private static String lastLoginKeyName() {
        // The value differs from the lastLoginUserNameKey() string, so these are two separate
        // entries.
        return "lastLoginUserNameKey";
    }


    private static String currentUserIdKey() {
        return "HomeMate_currentUserId";
    }


    private static String mainUidKey(String userNameOrUid) {
        return userNameOrUid + "_mainUid";
    }

    private static String passwordKey(String userNameOrUid) {
        return userNameOrUid + "_password";
    }

    private static String md5PasswordKey(String userNameOrUid) {
        return userNameOrUid + "_md5Password";
    }

    private static String userIdKey(String userNameOrUid) {
        return userNameOrUid + "_userId";
    }

    private static String userIdToUserNameKey(String userId) {
        return userId + "_userIdToUserName";
    }

    private static String loginKey(String userNameOrUid) {
        return userNameOrUid + "_login";
    }

    private static String userListKey() {
        return "userList";
    }
}
