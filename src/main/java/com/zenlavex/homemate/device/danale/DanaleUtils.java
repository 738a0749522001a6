/*
 * Two user checks: whether the stored user status is 0 or -1, and whether the account has a phone
 * number or an email.
 */
package com.zenlavex.homemate.device.danale;

import android.content.Context;
import android.text.TextUtils;

import com.zenlavex.homemate.bo.Account;
import com.zenlavex.homemate.dao.AccountDao;
import com.zenlavex.homemate.prefs.UserPrefs;

/**
 * 大拿工具类
 */
public class DanaleUtils {


    /*** 用户状态是否为0或-1 ***/
    public static final boolean isNetworkUsable(Context context, String userName){
        int userStatus = UserPrefs.getUserStatus(context, userName);
        return userStatus == 0 ||userStatus == -1;
    }

    /***
     * 用户是否已绑定电话或邮件
     * ***/
    public static final boolean hasPhoneOrEmail(String userName){
        Account account = AccountDao.getInstance().findByUserName(userName);
        // A missing account counts as having neither, so the method returns false for it.
        String phoneAccount = account == null ? "" : account.getPhone();
        String emailAccount = account == null? "" : account.getEmail();

        return !TextUtils.isEmpty(phoneAccount) || !TextUtils.isEmpty(emailAccount);
    }
}
