/*
 * Serializable value object that carries credentials and flags for one login to either the cloud
 * server or a hub. Every static factory goes through PrivateConstructor, which fills the identity
 * fields and derives loginType from hubUid: an empty or null hubUid gives 4, anything else 3. The
 * getCurrent and switchOther variants read the last login user name and its stored MD5 password
 * from UserPrefs, and take the family id from FamilyManager or from the caller. isLoginHub applies
 * the same empty-hubUid test, so loginType and isLoginHub agree for objects built by the
 * factories. toString masks the password so the object can be logged.
 */
package com.zenlavex.homemate.model.login;

import android.content.Context;
import android.text.TextUtils;

import com.zenlavex.homemate.model.family.FamilyManager;
import com.zenlavex.homemate.prefs.UserPrefs;

import java.io.Serializable;

public class LoginParam implements Serializable {
    /**
     * 是否保存上一次登录的用户名
     */
    public boolean needSaveLastLoginUserName = true;
    /**
     * 是否开启App.
     */
    public boolean startApp = false;

    public boolean isFromLoginView = false;

    /**
     * Defaults to false; no factory here sets it.
     */
    public boolean reloadAllUserData;

    public String familyId;
    public String userName;
    public String md5Password;
    /**
     * 如果连接Hub，就是hubUid，否则为空.
     */
    public String hubUid;

    /**
     * 登录主机时为3，登录云时为4
     */
    public int loginType = 3;

    /**
     * Defaults to true; on a failed hub login this decides whether the hub socket is disconnected.
     */
    public boolean disconnSocketIfLoginFail = true;

    /**
     * 登录云失败时登录主机。默认为true.
     */
    public boolean isLoginHubIfServerFail = true;

    /**
     * Passing an empty hubUid here still produces a server login with loginType 4.
     */
    public static LoginParam getLoginHubParam(String hubUid, String userName, String
            md5Password, String familyId) {
        return PrivateConstructor.getLoginHubParam(hubUid, userName, md5Password, familyId, true);
    }

    /**
     * Same as the four-argument overload with isLoginHubIfServerFail set to true.
     */
    public static LoginParam getLoginServerParam(String userName, String md5Password, String familyId) {
        return PrivateConstructor.getLoginHubParam(null, userName, md5Password, familyId, true);
    }

    public static LoginParam getLoginServerParam(String userName, String md5Password, String familyId, boolean isLoginHubIfServerFail) {
        return PrivateConstructor.getLoginHubParam(null, userName, md5Password, familyId, isLoginHubIfServerFail);
    }

    public static LoginParam getCurrentLoginServerParam(Context context) {
        String uid = UserPrefs.getLastLoginUserName(context);
        String password = UserPrefs.getMd5Password(context, uid);
        String familyId = FamilyManager.getCurrentFamilyId();

        return getLoginServerParam(uid, password, familyId);
    }

    /**
     * Reuses the stored credentials but targets the given family instead of the current one.
     */
    public static LoginParam switchOtherFamilyLoginServerParam(Context context, String familyId) {
        String uid = UserPrefs.getLastLoginUserName(context);
        String password = UserPrefs.getMd5Password(context, uid);

        return getLoginServerParam(uid, password, familyId);
    }

    public static LoginParam getCurrentLoginHubParam(Context context, String hubUid) {
        String uid = UserPrefs.getLastLoginUserName(context);
        String password = UserPrefs.getMd5Password(context, uid);

        return getLoginHubParam(hubUid, uid, password, FamilyManager.getCurrentFamilyId());
    }


    /**
     * 是否连接Hub，如果连接Hub，返回true，否则返回false.
     */
    public boolean isLoginHub() {
        // Example: hubUid null or "" gives false (cloud login); any non-empty value gives true
        // (hub login).
        return !TextUtils.isEmpty(hubUid);
    }

    private static class PrivateConstructor {
        /**
         * The only place the factories build instances; flags not set here keep their field
         * defaults.
         */
        private static LoginParam getLoginHubParam(String hubUid, String name, String password,
                                                   String familyId, boolean isLoginHubIfServerFail) {

            LoginParam loginParam = new LoginParam();
            loginParam.hubUid = hubUid;
            loginParam.userName = name;
            loginParam.md5Password = password;
            loginParam.familyId = familyId;
            if (TextUtils.isEmpty(hubUid)) {
                loginParam.loginType = 4;
            } else {
                loginParam.loginType = 3;
            }
            loginParam.isLoginHubIfServerFail = isLoginHubIfServerFail;

            return loginParam;
        }

    }


    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("LoginParam{");
        sb.append("needSaveLastLoginUserName=").append(needSaveLastLoginUserName);
        sb.append(", startApp=").append(startApp);
        sb.append(", isFromLoginView=").append(isFromLoginView);
        sb.append(", familyId='").append(familyId).append('\'');
        sb.append(", userName='").append(userName).append('\'');
        // 密码不输出到日志
        sb.append(", md5Password='").append(md5Password == null ? null : "***").append('\'');
        // reloadAllUserData and isLoginHubIfServerFail are not included in this string.
        sb.append(", hubUid='").append(hubUid).append('\'');
        sb.append(", loginType=").append(loginType);
        sb.append(", disconnSocketIfLoginFail=").append(disconnSocketIfLoginFail);
        sb.append('}');
        return sb.toString();
    }
}
