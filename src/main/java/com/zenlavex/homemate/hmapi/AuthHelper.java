/*
 * Decides whether a user counts as authorized on a third-party platform, keyed by an int platform
 * code. isAuthorized accepts an existing binding row from ThirdAccountDao. Failing that, it needs
 * both checkPlatformAuth, where the matching app is installed, and isAppAuthConfigured, where the
 * global app setting holds a non-empty auth value for that code. Both checks handle only codes 1,
 * 2, 3, 8 and 9, and they return false for any other code.
 */
package com.zenlavex.homemate.hmapi;

import android.content.Context;
import android.text.TextUtils;

import com.zenlavex.anxinzhineng.R;
import com.zenlavex.homemate.application.ViHomeApplication;
import com.zenlavex.homemate.bo.ThirdAccount;
import com.zenlavex.homemate.dao.ThirdAccountDao;
import com.zenlavex.homemate.util.AppUtils;

/**
 * 检查第三方平台授权状况
 */

public class AuthHelper {
    /**
     * 是否已授权第三方平台
     *
     * @param platform 平台类型
     */
    public static boolean isAuthorized(Context context, String userName, int platform) {
        // 已有绑定记录，或已安装对应应用且已配置授权参数
        return new ThirdAccountDao().getAccountByUserAndType(userName, platform) != null
                || checkPlatformAuth(context, platform) && isAppAuthConfigured(platform);
    }

    /**
     * Maps the platform code to an installed-app check through AppUtils; an unknown code falls
     * through to default and yields false.
     */
    public static boolean checkPlatformAuth(Context context, int platform) {
        boolean authorized = false;
        switch (platform) {
            case 1:
                authorized = AppUtils.isWeChatInstalled(context);
                break;
            case 2:
                authorized = AppUtils.isQqInstalled(context);
                break;
            case 3:
                authorized = AppUtils.isWeiboInstalled(context);
                break;
            case 8:
                authorized = AppUtils.isTmallGenieInstalled(context);
                break;
            case 9:
                authorized = AppUtils.isCyberwayInstalled(context);
                break;
            default:
                break;
        }
        return authorized;
    }

    /**
     * Reads the shared ViHomeApplication.sAppSetting; while it is null, or for an unhandled code,
     * the result is false, and a null or empty auth string also gives false.
     */
    public static boolean isAppAuthConfigured(int platform) {
        if (ViHomeApplication.sAppSetting != null) {
            switch (platform) {
                case 1:
                    return !TextUtils.isEmpty(ViHomeApplication.sAppSetting.getWechatAuth());
                case 2:
                    return !TextUtils.isEmpty(ViHomeApplication.sAppSetting.getQqAuth());
                case 3:
                    return !TextUtils.isEmpty(ViHomeApplication.sAppSetting.getWeiboAuth());
                case 8:
                    return !TextUtils.isEmpty(ViHomeApplication.sAppSetting.getTaobaoAuth());
                case 9:
                    return !TextUtils.isEmpty(ViHomeApplication.sAppSetting.getColourlifeAuth());
                default:
                    break;
            }
        }
        return false;
    }

    /**
     * Builds text like "name (…)" by filling the bound-by-other-user format string with the
     * auth_colourlife label, whatever platform the account belongs to; thirdAccount must not be
     * null.
     */
    public static String getBoundAccountDesc(Context context, ThirdAccount thirdAccount) {
        return thirdAccount.getUserName() + " (" + String.format(context.getString(R.string.auth_account_other_user_bound), context.getString(R.string.auth_colourlife)) + ")";
    }
}
