/*
 * Callbacks through which the account-binding logic reports to the screen: which accounts to show,
 * that a login is needed, success with the bound account, or a failure with its error code.
 */
package com.zenlavex.homemate.hmapi;

import com.zenlavex.homemate.bo.ThirdAccount;

import java.util.List;

/**
 * 合作方账号绑定页面（HomeMateEntryActivity）与 ThirdAccountAuthManager 之间的约定
 */
public interface ThirdAuthContract {

    interface Callback {
        /**
         * 可选的本地账号（最后一项为“使用新账号”）
         */
        void showAccountList(List<ThirdAccount> accounts);

        /**
         * 当前账号；needReLogin 为 true 时该账号已绑定其他合作方账号
         */
        void showCurrentAccount(ThirdAccount thirdAccount, boolean needReLogin);

        void onNeedLogin();

        void onAuthSuccess(ThirdAccount thirdAccount);

        void onError(int errorCode);
    }
}
