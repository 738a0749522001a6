/*
 * Persists family records in the "family" table through one shared instance and converts each
 * Family to and from a row. toContentValues and readFamily are the two halves of that mapping and
 * use the same column keys, so a column renamed in one must be renamed in the other. Lookups and
 * single-row updates key on familyId, while bulk replacement keys on userId. deleteWithRelated
 * clears rows in other tables that carry the family's id, inside one transaction held under a
 * shared lock.
 */
package com.zenlavex.homemate.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.text.TextUtils;

import com.zenlavex.homemate.bo.BaseBo;
import com.zenlavex.homemate.bo.Family;
import com.zenlavex.homemate.common.log.DebugLog;
import com.zenlavex.homemate.data.AppDatabaseHelper;
import com.zenlavex.homemate.event.HomeViewRefreshEvent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class FamilyDao extends BaseDao {

    /**
     * Created eagerly when the class loads, and the constructor is private, so getInstance always
     * hands out this same object.
     */
    private static FamilyDao mInstance = new FamilyDao();

    @Override
    public BaseBo readBo(Cursor cursor) {
        return readFamily(cursor);
    }

    /**
     * Downcasts and delegates to the Family overload, so any other BaseBo subtype throws
     * ClassCastException here.
     */
    @Override
    public void update(BaseBo baseBo) {
        update((Family) baseBo);
    }

    @Override
    public ContentValues toContentValues(BaseBo baseBo) {
        return toContentValues((Family) baseBo);
    }

    private FamilyDao() {
        // The inherited tableName is set in the only constructor, so it is in place before any
        // caller can reach the instance.
        tableName = "family";
    }

    public static FamilyDao getInstance() {
        return mInstance;
    }

    /**
     * Replaces the user's families by deleting every row with this userId and then inserting the
     * list, returning insertList's result. The delete and the insert are separate calls with no
     * transaction around them here. An empty list leaves the user with no rows.
     */
    public long saveForUser(String userId, List<Family> familyList) {
        deleteByUserId(userId);
        return super.insertList(familyList, new String[0]);
    }

    /**
     * 更新家庭信息
     */
    public void update(Family family) {
        // The where clause matches on familyId alone, so every row sharing that id gets the new
        // values, whatever its userId.
        super.updateRow(family, String.format("%s=?",
                "familyId"), new String[]{family.getFamilyId()});
    }

    public ContentValues toContentValues(Family family) {
        ContentValues initialValues = baseContentValues(family);
        initialValues.put("familyId", family.getFamilyId());
        initialValues.put("pic", family.getPic());
        initialValues.put("creator", family.getCreator());
        initialValues.put("showIndex", family.getShowIndex());
        initialValues.put("familyName", family.getFamilyName());
        initialValues.put("email", family.getEmail());
        initialValues.put("phone", family.getPhone());
        initialValues.put("userId", family.getUserid());
        initialValues.put("sequence", family.getSequence());
        initialValues.put("isAdmin", family.getIsAdmin());
        initialValues.put("nicknameInFamily",
                family.getNickname_in_family());
        initialValues.put("userType", family.getUserType());
        initialValues.put("geofence", family.getGeofence());
        initialValues.put("position", family.getPosition());
        initialValues.put("longitude", family.getLongitude());
        // The key is spelled "latotide" here and in readFamily, and "latotideN" below; both
        // spellings must match the table's columns.
        initialValues.put("latotide", family.getLatitide());
        initialValues.put("longitudeN", family.getLongitudeN());
        initialValues.put("latotideN", family.getLatitideN());
        initialValues.put("familyType", family.getFamilyType());
        return initialValues;
    }

    /**
     * Query family by familyId.
     */
    public Family findById(String familyId) {
        // A null or empty id returns null without running a query.
        if (TextUtils.isEmpty(familyId)) {
            return null;
        }
        return (Family) super.findOne(String.format("%s=?", "familyId"),
                new String[]{familyId});
    }

    public List<Family> findAll() {
        // An empty selection with null arguments puts no filter on the query.
        return super.findList("", null);
    }

    public List<Family> findByUserId(String userId) {
        // A null or empty userId yields a new empty list rather than null.
        if (TextUtils.isEmpty(userId)) {
            return new ArrayList<Family>();
        }
        // The ORDER BY clause is carried inside the selection text itself, so the user's families
        // come back in ascending sequence.
        String selection = String.format("%s=? order by %s asc", "userId", "sequence");
        return super.findList(selection, new String[]{userId});
    }

    public void updatePic(String pic, String familyId) {
        String where = String.format("%s= ?", "familyId");
        String[] values = new String[]{familyId};
        ContentValues sValues = new ContentValues();
        sValues.put("pic", pic);
        super.updateRow(sValues, where, values);
        // HomeViewRefreshEvent subscribers are told right after the picture is written;
        // updateUserType below posts no event.
        EventBus.getDefault().post(new HomeViewRefreshEvent(2));
    }


    public void updateUserType(String familyId, int userType) {
        String where = String.format("%s= ?", "familyId");
        String[] values = new String[]{familyId};
        ContentValues sValues = new ContentValues();
        sValues.put("userType", userType);
        super.updateRow(sValues, where, values);
    }

    /**
     * Delete family by id.
     */
    public void deleteById(String familyId) {
        // Removes every row with this familyId, across all users.
        deleteRows(String.format("%s=?", "familyId"), new String[]{familyId});
    }

    /**
     * Deletes the rows with this familyId from the scene, linkage, floor, userGatewayBind and
     * security tables, in that order. The family table itself is left as it is.
     */
    public void deleteWithRelated(String familyId) {
        // Holding AppDatabaseHelper.transactionLock keeps other code that locks on it from running
        // its own transaction while these five deletes run.
        synchronized (AppDatabaseHelper.transactionLock) {
            try {
                beginTransaction();
                String deleteTableSceneSql = String.format("delete from %s where %s = ? ", "scene", "familyId");
                database().execSQL(deleteTableSceneSql, new Object[]{familyId});

                String deleteTableLinkageSql = String.format("delete from %s where %s = ? ", "linkage", "familyId");
                database().execSQL(deleteTableLinkageSql, new Object[]{familyId});

                String deleteTableFloorSql = String.format("delete from %s where %s = ? ", "floor", "familyId");
                database().execSQL(deleteTableFloorSql, new Object[]{familyId});

                String deleteTableDefenceConfigSql = String.format("delete from %s where %s = ? ", "userGatewayBind", "familyId");
                database().execSQL(deleteTableDefenceConfigSql, new Object[]{familyId});

                String deleteTableDefenceSql = String.format("delete from %s where %s = ? ", "security", "familyId");
                database().execSQL(deleteTableDefenceSql, new Object[]{familyId});

            } catch (SQLException e) {
                // Only SQLException is caught and logged. Any other exception propagates, and in
                // both cases endTransaction runs in the finally block.
                e.printStackTrace();
                DebugLog.getComm().errorTrace(e);
            } finally {
                endTransaction();
            }
        }
    }

    /**
     * Reads the cursor's current row. The columns from creator to userType are read with
     * getColumnIndex directly, while geofence through familyType go through the inherited
     * readStringColumn and readIntColumn helpers.
     */
    public Family readFamily(Cursor cursor) {
        Family family = new Family();
        fillBaseFields(cursor, family);
        family.setCreator(cursor.getString(cursor.getColumnIndex("creator")));
        family.setFamilyId(cursor.getString(cursor.getColumnIndex("familyId")));
        family.setFamilyName(cursor.getString(cursor.getColumnIndex("familyName")));
        family.setPic(cursor.getString(cursor.getColumnIndex("pic")));
        family.setShowIndex(cursor.getInt(cursor.getColumnIndex("showIndex")));
        family.setIsAdmin(cursor.getInt(cursor.getColumnIndex("isAdmin")));
        family.setEmail(cursor.getString(cursor.getColumnIndex("email")));
        family.setSequence(cursor.getInt(cursor.getColumnIndex("sequence")));
        family.setUserid(cursor.getString(cursor.getColumnIndex("userId")));
        family.setPhone(cursor.getString(cursor.getColumnIndex("phone")));
        family.setNickname_in_family(cursor.getString(cursor.getColumnIndex("nicknameInFamily")));
        family.setUserType(cursor.getInt(cursor.getColumnIndex("userType")));
        family.setGeofence(readStringColumn(cursor, "geofence"));
        family.setPosition(readStringColumn(cursor, "position"));
        family.setLongitude(readStringColumn(cursor, "longitude"));
        family.setLatitide(readStringColumn(cursor, "latotide"));
        family.setLongitudeN(readStringColumn(cursor, "longitudeN"));
        family.setLatitideN(readStringColumn(cursor, "latotideN"));
        family.setFamilyType(readIntColumn(cursor, "familyType"));
        return family;
    }

    public void deleteByUserId(String userId) {
        // saveForUser calls this before inserting, so it clears every family row stored for the
        // user.
        deleteRows(String.format("%s=?", "userId"), new String[]{userId});
    }
}
