/*
 * Drives account picking and authorization for third-party platform code 9, and reports every
 * outcome to a ThirdAuthContract.Callback. start loads each saved user with a stored MD5 password,
 * shows the list and the current account, then sends the names to ThirdAccountQuery. The query's
 * result copies registerType and thirdId back into the same accounts and refreshes the view.
 * switchAccount and toggleEditMode flip the editing flag, which decides what the list shows.
 * authorize runs ThirdLoginController with the data captured in start, and release stops both
 * helpers.
 */
package com.zenlavex.homemate.hmapi;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.zenlavex.anxinzhineng.R;
import com.zenlavex.homemate.bo.Account;
import com.zenlavex.homemate.bo.ThirdAccount;
import com.zenlavex.homemate.common.log.DebugLog;
import com.zenlavex.homemate.dao.AccountDao;
import com.zenlavex.homemate.dao.ThirdAccountDao;
import com.zenlavex.homemate.model.thirdaccount.ThirdAccountQuery;
import com.zenlavex.homemate.prefs.UserPrefs;
import com.zenlavex.homemate.user.thirduser.ThirdLoginController;
import com.zenlavex.homemate.util.CollectionUtil;
import com.zenlavex.homemate.util.NumberSpeller;
import com.zenlavex.homemate.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 第三方账号认证管理
 */
public class ThirdAccountAuthManager implements ThirdLoginController.ThirdLoginCallback {
    /**
     * Third-party identity captured from the ThirdAccount passed to start; selectCurrentAccount
     * compares it with a saved account's thirdId, and authorize forwards it with the other
     * captured fields.
     */
    private String thirdId;

    private String token;
    private String thirdUserName;
    private String file;
    private String phone;
    /**
     * When true the list shows every saved account plus the add-new item; when false only the
     * add-new item.
     */
    private volatile boolean editing = false;
    private ThirdAuthContract.Callback callback;
    private ThirdAccountQuery accountQuery;

    public ThirdAccountAuthManager(Context context, ThirdAuthContract.Callback callback) {
        this.context = context;
        this.callback = callback;
        // The handler reads accounts; the only query in this class is sent from start after
        // accounts has been filled.
        accountQuery = new ThirdAccountQuery(context) {
            @Override
            public void onAccountsResult(int result, List<ThirdAccount> thirdAccounts) {
                DebugLog.getCommAlt().debug("result:" + result + ",thirdAccounts:" + thirdAccounts);
                // A non-zero result leaves the accounts and the view unchanged.
                if (result == 0) {
                    for (ThirdAccount queriedAccount : thirdAccounts) {
                        for (ThirdAccount thirdAccount : accounts) {
                            // Each queried entry updates every local account with the same user
                            // name, compared null-safely, so duplicates in the local list all
                            // receive the server's registerType and thirdId.
                            if (NumberSpeller.isEqualNullSafe(
                                    thirdAccount.getUserName(), queriedAccount.getUserName())) {
                                thirdAccount.setRegisterType(queriedAccount.getRegisterType());
                                thirdAccount.setThirdId(queriedAccount.getThirdId());
                            }
                        }

                    }
                    notifyAccountList();
                    selectCurrentAccount();
                }
            }
        };
    }

    private Context context;

    private String curUserName;
    private ThirdLoginController authenticator;
    private List<ThirdAccount> accounts;

    /**
     * If thirdAccount is null, the captured third-party fields keep whatever an earlier call set.
     * Editing is reset to false and the list is rebuilt from storage before the current account is
     * chosen.
     */
    public void start(Intent intent, ThirdAccount thirdAccount) {
        if (thirdAccount != null) {
            thirdId = thirdAccount.getThirdId();
            token = thirdAccount.getToken();
            file = thirdAccount.getFile();
            thirdUserName = thirdAccount.getThirdUserName();
            phone = thirdAccount.getPhone();
        }
        curUserName = UserPrefs.getLastLoginAccount(context);
        DebugLog.getCommAlt().debug(String.format("curUserName:%s,mToken:%s,mThirdId:%s", curUserName, token, thirdId));

        editing = false;
        accounts = loadThirdAccounts();
        notifyAccountList();
        selectCurrentAccount();
        // getUsableUserNames is evaluated again here; an empty result means no saved account has a
        // stored password, so the callback is asked to log in and no query is sent.
        if (CollectionUtil.isNotEmpty(getUsableUserNames())) {
            uploadAccountTypes();
        }else {
            callback.onNeedLogin();
        }
    }

    // 按用户名查询账号的第三方绑定信息
    private void uploadAccountTypes() {
        // Sends one object per account with its userName and an accountType. The type is 1 when
        // StringUtil.isEmail accepts the name, else 0 when isPhone does, else 2; the email test
        // runs first. A JSONException reports error code 1 and sends no query.
        try {
            JSONArray userNameJSONArray = new JSONArray();
            for (ThirdAccount thirdAccount : accounts) {
                JSONObject jsonObject = new JSONObject();
                String userName = thirdAccount.getUserName();
                if (StringUtil.isEmail(userName)) {
                    jsonObject.put("accountType", 1);
                } else if (StringUtil.isPhone(userName)) {
                    jsonObject.put("accountType", 0);
                } else {
                    jsonObject.put("accountType", 2);
                }
                jsonObject.put("userName", userName);
                userNameJSONArray.put(jsonObject);
            }
            accountQuery.query(userNameJSONArray);
        } catch (JSONException e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onError(1);
            }
        }
    }

    /**
     * Builds one ThirdAccount per usable user name. It reuses the stored platform-9 record, looked
     * up by the user's id, when AccountDao knows the user, and otherwise uses a blank object.
     */
    private List<ThirdAccount> loadThirdAccounts() {
        List<String> userNames = getUsableUserNames();
        ThirdAccountDao thirdAccountDao = new ThirdAccountDao();
        List<ThirdAccount> thirdAccounts = new ArrayList<>();
        for (String userName : userNames) {
            ThirdAccount thirdAccount = new ThirdAccount();
            Account account = AccountDao.getInstance().findByUserName(userName);
            ThirdAccount thirdAccountInDb;
            if (account != null && (thirdAccountInDb = thirdAccountDao.getAccountByUserAndType(account.getUserId(), 9)) != null) {
                thirdAccount = thirdAccountInDb;
            }
            // Set on both kinds of record so that matching by userName works even for blank ones.
            thirdAccount.setUserName(userName);
            thirdAccounts.add(thirdAccount);
        }
        return thirdAccounts;
    }

    // 获取可用的用户名（包括当前登录用户）
    private List<String> getUsableUserNames() {
        // Puts a non-empty curUserName first if the saved list lacks it, then keeps each name once
        // and drops names with no saved MD5 password; for saved list [a, b] and current c with
        // passwords for c and a, the result is [c, a].
        List<String> usableUserNames = new ArrayList<>();
        List<String> userList = UserPrefs.getUserList(context);
        if (!TextUtils.isEmpty(curUserName) && !userList.contains(curUserName)) {
            userList.add(0, curUserName);
        }
        for (String userName : userList) {
            if (!usableUserNames.contains(userName)) {
                String password = UserPrefs.getMd5Password(context, userName);
                if (TextUtils.isEmpty(password)) {
                    DebugLog.getCommAlt().warn("Could not found the password by userName:" + userName);
                } else {
                    usableUserNames.add(userName);
                }
            }
        }
        return usableUserNames;
    }


    /**
     * The add-new item always comes last, so the callback never receives an empty list.
     */
    private void notifyAccountList() {
        List<ThirdAccount> showAccounts = new ArrayList<>();
        if (isEditing()) {
            showAccounts.addAll(accounts);
        }
        ThirdAccount newAccount = newAccountItem();
        showAccounts.add(newAccount);
        callback.showAccountList(showAccounts);
    }

    /**
     * Falls back to the first account when no current name is set; for example, accounts [a, b]
     * with an empty curUserName picks a. needReLogin is true only when the matched account's
     * registerType is 9 and its thirdId differs from the one captured in start. If no account
     * matches, showCurrentAccount is not called.
     */
    private void selectCurrentAccount() {
        boolean needReLogin = false;
        if (TextUtils.isEmpty(curUserName) && accounts.size() > 0) {
            curUserName = accounts.get(0).getUserName();
        }
        for (ThirdAccount thirdAccount : accounts) {
            if (NumberSpeller.isEqualNullSafe(thirdAccount.getUserName(), curUserName)) {
                int registerType = thirdAccount.getRegisterType();
                if (registerType == 9 && !NumberSpeller.isEqualNullSafe(thirdAccount.getThirdId(), getThirdId())) {
                    needReLogin = true;
                }
                callback.showCurrentAccount(thirdAccount, needReLogin);
                break;
            }
        }
    }

    /**
     * Placeholder row whose registerType -2 is what switchAccount tests to recognise the add-new
     * choice.
     */
    private ThirdAccount newAccountItem() {
        ThirdAccount addItem = new ThirdAccount();
        addItem.setUserName(context.getString(R.string.auth_use_new_account));
        addItem.setRegisterType(-2);
        return addItem;
    }

    /**
     * Creates the login controller once and reuses it; every call passes the current user name,
     * the fields captured in start and platform code 9.
     */
    public void authorize() {
        if (authenticator == null) {
            authenticator = new ThirdLoginController(context);
            authenticator.setCallback(this);
        }
        authenticator.startThirdLogin(getCurrentUserName(), thirdUserName, thirdId, token, 9, file, phone);
    }

    @Override
    public void onLoginFinished(int result, ThirdAccount thirdAccount) {
        DebugLog.getCommAlt().debug("result:" + result + ",thirdAccount:" + thirdAccount);
        if (result == 0) {
            callback.onAuthSuccess(thirdAccount);
        } else {
            callback.onError(result);
        }

    }

    /**
     * Outside edit mode, picking the add-new item asks for login. Any other pick flips edit mode
     * and makes the picked name current. When that pick leaves edit mode, the current account is
     * reselected, and login is requested if the new name has no saved MD5 password.
     */
    public void switchAccount(ThirdAccount selectedAccount) {
        boolean oldEditing = this.editing;
        if (!oldEditing && selectedAccount.getRegisterType() == -2) {
            callback.onNeedLogin();
        } else {
            this.editing = !this.editing;
            this.curUserName = selectedAccount.getUserName();
            // 刷新列表
            notifyAccountList();
            // 刷新当前账号
            if (oldEditing) {
                selectCurrentAccount();
                String md5Password = UserPrefs.getMd5Password(context, getCurrentUserName());
                if (TextUtils.isEmpty(md5Password)) {
                    // 切换后的账号没有保存密码，需要登录
                    callback.onNeedLogin();
                }
            }
        }
    }

    /**
     * Only rebuilds the list; the current account is not reselected.
     */
    public void toggleEditMode() {
        this.editing = !this.editing;
        notifyAccountList();
    }

    public boolean isEditing() {
        return editing;
    }

    /**
     * Stops result handling on the query and cancels the login controller; the controller is
     * null-checked because it exists only after authorize has run.
     */
    public void release() {
        if (accountQuery != null) {
            accountQuery.stopProcessResult();
        }
        if (authenticator != null) {
            authenticator.cancel();
        }
    }

    public String getCurrentUserName() {
        return curUserName;
    }

    public String getThirdId() {
        return thirdId;
    }

}
