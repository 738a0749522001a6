/*
 * Stores third-party account links in the thirdAccount table, with queries keyed by user,
 * third-party id, register type or thirdAccountId. Some lookups keep only rows whose delFlag is 0,
 * while others ignore the flag. A caller must pick the method that matches whether flagged rows
 * should count. accountToValues and cursorToAccount map the same columns both ways, and the
 * BaseDao overrides cast to ThirdAccount before passing the work to them.
 */
package com.zenlavex.homemate.dao;

import android.content.ContentValues;
import android.database.Cursor;

import com.zenlavex.homemate.bo.BaseBo;
import com.zenlavex.homemate.bo.ThirdAccount;

import java.util.List;

public class ThirdAccountDao extends BaseDao {

    @Override
    public BaseBo fromCursor(Cursor cursor) {
        return cursorToAccount(cursor);
    }

    @Override
    public void update(BaseBo bo) {
        // A BaseBo other than ThirdAccount throws ClassCastException, as it does in
        // toContentValues.
        updateAccount((ThirdAccount) bo);
    }

    @Override
    public ContentValues toContentValues(BaseBo bo) {
        return accountToValues((ThirdAccount) bo);
    }

    /**
     * There is no shared instance; each new instance targets the thirdAccount table.
     */
    public ThirdAccountDao() {
        tableName = "thirdAccount";
    }

    /**
     * 更新第三方账号信息
     *
     * @param account
     */
    public void updateAccount(ThirdAccount account) {
        // Rows are matched only by thirdAccountId; an account not stored yet is added.
        super.saveOrUpdate(account, String.format("%s=? ", "thirdAccountId"), new String[]{account.getThirdAccountId()});
    }

    public int countActiveAccounts(String userId) {
        // Counts the user's rows with delFlag bound to "0".
        return super.count(String.format("%s=? and %s=? ", "userId", "delFlag"), new String[]{userId, String.valueOf(0)});
    }


    public List<ThirdAccount> getActiveAccounts(String userId) {
        // Uses the same delFlag 0 filter as countActiveAccounts, so both see the same set of rows.
        String where = String.format("%s=? and %s=?", "userId", "delFlag");
        String[] selectionArgs = {userId, "0"};
        return super.queryList(where, selectionArgs);
    }

    //根据注册类型获取第三方账号信息
    public ThirdAccount getAccountByUserAndType(String userId, int registerType) {
        // There is no delFlag filter, so a row flagged as deleted can still come back;
        // registerType is bound as text.
        String where = String.format("%s=? and %s=?", "userId", "registerType");
        String[] selectionArgs = {userId, registerType + ""};
        return (ThirdAccount) super.querySingle(where, selectionArgs);
    }

    //根据第三方账号id获取第三方账号信息
    public ThirdAccount getAccountByThirdId(String thirdId) {
        // Only rows with delFlag 0 are considered.
        String where = String.format("%s=? and %s=?", "thirdId", "delFlag");
        String[] selectionArgs = {thirdId, "0"};
        return (ThirdAccount) super.querySingle(where, selectionArgs);
    }

    public ThirdAccount getAccountByThirdAndType(String thirdId, int registerType) {
        // Unlike getAccountByThirdId, this ignores delFlag.
        String where = String.format("%s=? and %s=?", "thirdId", "registerType");
        String[] selectionArgs = {thirdId, registerType + ""};
        return (ThirdAccount) super.querySingle(where, selectionArgs);
    }

    public void deleteByAccountId(String thirdAccountId) {
        // Every row with this thirdAccountId goes to BaseDao.delete; there is no empty check,
        // unlike ThemeDao.deleteByDevice.
        String where = String.format("%s=?", "thirdAccountId");
        String[] selectionArgs = {thirdAccountId};
        delete(where, selectionArgs);
    }

    //根据第三方账号id删除第三方账号
    public void deleteByThirdId(String thirdId) {
        // Removes every row with this thirdId, whichever user it belongs to.
        String where = String.format("%s=?", "thirdId");
        String[] selectionArgs = {thirdId};
        delete(where, selectionArgs);
    }


    public ContentValues accountToValues(ThirdAccount account) {
        // Base columns come from toBaseValues; cursorToAccount reads them back through
        // readBaseFields and reads each column added here by name.
        ContentValues values = toBaseValues(account);
        values.put("thirdAccountId", account.getThirdAccountId());
        values.put("userId", account.getUserId());
        values.put("thirdId", account.getThirdId());
        values.put("thirdUserName", account.getThirdUserName());
        values.put("token", account.getToken());
        values.put("file", account.getFile());
        values.put("phone", account.getPhone());
        values.put("userType", account.getUserType());
        values.put("registerType", account.getRegisterType());
        return values;
    }

    public ThirdAccount cursorToAccount(Cursor cursor) {
        ThirdAccount account = new ThirdAccount();
        readBaseFields(cursor, account);
        account.setThirdAccountId(cursor.getString(cursor.getColumnIndex("thirdAccountId")));
        account.setUserId(cursor.getString(cursor.getColumnIndex("userId")));
        account.setThirdId(cursor.getString(cursor.getColumnIndex("thirdId")));
        account.setThirdUserName(cursor.getString(cursor.getColumnIndex("thirdUserName")));
        account.setToken(cursor.getString(cursor.getColumnIndex("token")));
        account.setFile(cursor.getString(cursor.getColumnIndex("file")));
        account.setUserType(cursor.getInt(cursor.getColumnIndex("userType")));
        account.setPhone(cursor.getString(cursor.getColumnIndex("phone")));
        account.setRegisterType(cursor.getInt(cursor.getColumnIndex("registerType")));
        return account;
    }
}
