/*
 * Stores family membership rows in the "familyMember" table through one shared instance and maps
 * FamilyMember objects with toContentValues and readFamilyMember. Rows are found or deleted by
 * family, by familyUserId, or by a user and family pair, and full-object updates key on
 * familyUserId. deleteUsersFromFamily runs a batch of pair deletes in one transaction under
 * AppDatabaseHelper.transactionLock.
 */
package com.zenlavex.homemate.dao;

import android.content.ContentValues;
import android.database.Cursor;

import com.zenlavex.homemate.bo.BaseBo;
import com.zenlavex.homemate.bo.FamilyMember;
import com.zenlavex.homemate.common.log.DebugLog;
import com.zenlavex.homemate.data.AppDatabaseHelper;
import com.zenlavex.homemate.util.CollectionUtil;

import java.util.List;

public class FamilyMemberDao extends BaseDao {

    private static FamilyMemberDao mInstance = new FamilyMemberDao();

    @Override
    public BaseBo readBo(Cursor cursor) {
        return readFamilyMember(cursor);
    }

    @Override
    public void update(BaseBo baseBo) {
        // Casts to FamilyMember, so any other BaseBo type throws ClassCastException.
        update((FamilyMember) baseBo);
    }

    @Override
    public ContentValues toContentValues(BaseBo baseBo) {
        return toContentValues((FamilyMember) baseBo);
    }

    public static FamilyMemberDao getInstance() {
        return mInstance;
    }

    private FamilyMemberDao() {
        tableName = "familyMember";
    }

    public long insertAll(List<FamilyMember> familyMembers) {
        // Inserts the list without clearing existing rows first, unlike FamilyDao.saveForUser.
        return super.insertList(familyMembers, new String[0]);
    }

    public void deleteByFamilyId(String familyId) {
        deleteRows(String.format("%s=?", "familyId"), new String[]{familyId});
    }

    public void deleteByFamilyUserId(String familyUserId) {
        deleteRows(String.format("%s=?", "familyUserId"), new String[]{familyUserId});
    }

    public FamilyMember findActiveMember(String familyId, String userId) {
        // Active means delFlag equals the string "0"; a row flagged with any other value does not
        // match.
        return (FamilyMember) findOne(String.format("%s=? and %s=? and %s=?",
                "familyId", "userId", "delFlag"), new String[]{familyId, userId, "0"});
    }

    public void update(FamilyMember familyMember) {
        // Keyed on familyUserId, so the member object must carry that id for its row to be found.
        super.updateRow(familyMember, String.format("%s=? ",
                "familyUserId"), new String[]{familyMember.getFamilyUserId()});
    }

    public ContentValues toContentValues(FamilyMember familyMember) {
        ContentValues initialValues = baseContentValues(familyMember);
        initialValues.put("familyId", familyMember.getFamilyId());
        initialValues.put("userId", familyMember.getUserId());
        initialValues.put("familyUserId", familyMember.getFamilyUserId());
        initialValues.put("userType", familyMember.getUserType());
        initialValues.put("phone", familyMember.getPhone());
        initialValues.put("email", familyMember.getEmail());
        initialValues.put("nicknameInFamily", familyMember.getNicknameInFamily());
        return initialValues;
    }

    public FamilyMember readFamilyMember(Cursor cursor) {
        FamilyMember familyMember = new FamilyMember();
        fillBaseFields(cursor, familyMember);
        familyMember.setFamilyUserId(cursor.getString(cursor.getColumnIndex("familyUserId")));
        familyMember.setFamilyId(cursor.getString(cursor.getColumnIndex("familyId")));
        familyMember.setUserType(cursor.getInt(cursor.getColumnIndex("userType")));
        familyMember.setUserId(cursor.getString(cursor.getColumnIndex("userId")));
        familyMember.setPhone(cursor.getString(cursor.getColumnIndex("phone")));
        familyMember.setEmail(cursor.getString(cursor.getColumnIndex("email")));
        familyMember.setNicknameInFamily(cursor.getString(cursor.getColumnIndex("nicknameInFamily")));
        return familyMember;
    }

    public List<FamilyMember> findByFamilyId(String familyId) {
        return super.findList(String.format("%s=?",
                "familyId"), new String[]{familyId});
    }

    public FamilyMember findMember(String familyId, String userId) {
        // Unlike findActiveMember, there is no delFlag condition, so flagged rows match too.
        return (FamilyMember) super.findOne(String.format("%s=? and %s=?", "familyId", "userId"), new String[]{familyId, userId});
    }

    public void deleteMember(String familyUserId, String familyId) {
        // Both ids must match, so a familyUserId paired with another family's id deletes nothing.
        deleteRows(String.format("%s=? and %s=?", "familyUserId", "familyId"), new String[]{familyUserId, familyId});
    }

    public void deleteByUserAndFamily(String userId, String familyId) {
        deleteRows(String.format("%s=? and %s=?", "userId", "familyId"), new String[]{userId, familyId});
    }

    public void updateNickname(String familyUserId, String nickname) {
        ContentValues values = new ContentValues();
        values.put("nicknameInFamily", nickname);
        // Changes only nicknameInFamily on the row with this familyUserId and leaves its other
        // columns as they are.
        super.updateRow(values, "familyUserId=? ", new String[]{familyUserId});
    }

    /**
     * 删除指定家庭下的用户信息
     *
     * @param removeUserIdList 需要删除的用户id集合
     * @param familyId         家庭id
     */
    public void deleteUsersFromFamily(List<String> removeUserIdList, String familyId) {
        // An empty list skips the lock and the transaction entirely.
        if (CollectionUtil.isNotEmpty(removeUserIdList)) {
            String where = String.format("%s=? and %s=?", "userId", "familyId");
            synchronized (AppDatabaseHelper.transactionLock) {
                try {
                    beginTransaction();
                    // Runs one delete per user id inside the same transaction. For ids u1 and u2
                    // in family f, the rows (u1, f) and (u2, f) go, and a duplicate id simply
                    // matches nothing the second time.
                    for (String userId : removeUserIdList) {
                        deleteRows(where, new String[]{userId, familyId});
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    DebugLog.getComm().errorTrace(e);
                } finally {
                    endTransaction();
                }
            }
        }
    }
}
