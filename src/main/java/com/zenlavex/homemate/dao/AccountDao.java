package com.zenlavex.homemate.dao;

import android.content.ContentValues;

import com.zenlavex.homemate.bo.Account;
import com.zenlavex.homemate.prefs.UserPrefs;

import java.util.List;

/**
 * Accounts that signed in on this phone (account table, keyed by userId).
 */
public class AccountDao extends BaseDao {
    private static AccountDao instance = new AccountDao();

    private AccountDao() {
        tableName = "account";
        boClass = Account.class;
    }

    public static AccountDao getInstance() {
        return instance;
    }

    public Account findByUserId(String userId) {
        return querySingle("userId=?", new String[]{userId});
    }

    /**
     * The account a login name (user name, phone or email) or userId names.
     */
    public Account findByUserName(String name) {
        return querySingle("(userName=? or phone=? or email=? or userId=?)", new String[]{name, name, name, name});
    }

    public void saveAccounts(List<Account> accounts) {
        saveAll(accounts);
    }

    /**
     * Makes the name the one the app signs in with next.
     */
    public void setLoginAccount(String userName) {
        UserPrefs.saveLastLoginUserName(context, userName);
    }

    /**
     * Stores the (md5) password of the account a login name names.
     */
    public void updatePassword(String userName, String password) {
        ContentValues values = new ContentValues();
        values.put("password", password);
        update(values, "userName=? or phone=? or email=?", new String[]{userName, userName, userName});
    }

    public void deleteByUserId(String userId) {
        delete("userId=?", new String[]{userId});
    }
}
