/*
 * Maps FamilyInvite objects to and from rows of the "familyInvite" table through one eagerly
 * created shared instance. Updates key on familyInviteId. toContentValues and readFamilyInvite use
 * the same five columns beyond the base fields, so the two must change together.
 */
package com.zenlavex.homemate.dao;

import android.content.ContentValues;
import android.database.Cursor;

import com.zenlavex.homemate.bo.BaseBo;
import com.zenlavex.homemate.bo.FamilyInvite;

public class FamilyInviteDao extends BaseDao {

    private static FamilyInviteDao mInstance = new FamilyInviteDao();

    @Override
    public BaseBo readBo(Cursor cursor) {
        return readFamilyInvite(cursor);
    }

    @Override
    public void update(BaseBo baseBo) {
        // Casts to FamilyInvite, so any other BaseBo type throws ClassCastException.
        update((FamilyInvite) baseBo);
    }

    @Override
    public ContentValues toContentValues(BaseBo baseBo) {
        return toContentValues((FamilyInvite) baseBo);
    }

    public static FamilyInviteDao getInstance() {
        return mInstance;
    }

    private FamilyInviteDao() {
        tableName = "familyInvite";
    }

    public void update(FamilyInvite familyInvite) {
        // The match is on familyInviteId only, so the invite must already carry its id for any row
        // to change.
        super.updateRow(familyInvite, String.format("%s=? ",
                "familyInviteId"), new String[]{familyInvite.getFamilyInviteId()});
    }

    public ContentValues toContentValues(FamilyInvite familyInvite) {
        ContentValues initialValues = baseContentValues(familyInvite);
        initialValues.put("familyInviteId", familyInvite.getFamilyInviteId());
        initialValues.put("familyId", familyInvite.getFamilyId());
        initialValues.put("sendUserId", familyInvite.getSendUserId());
        initialValues.put("receiveUserId", familyInvite.getReceiveUserId());
        initialValues.put("status", familyInvite.getStatus());
        return initialValues;
    }

    public FamilyInvite readFamilyInvite(Cursor cursor) {
        FamilyInvite familyInvite = new FamilyInvite();
        fillBaseFields(cursor, familyInvite);
        familyInvite.setFamilyInviteId(cursor.getString(cursor.getColumnIndex("familyInviteId")));
        familyInvite.setFamilyId(cursor.getString(cursor.getColumnIndex("familyId")));
        familyInvite.setSendUserId(cursor.getString(cursor.getColumnIndex("sendUserId")));
        familyInvite.setReceiveUserId(cursor.getString(cursor.getColumnIndex("receiveUserId")));
        // Status is stored and read back as an integer column.
        familyInvite.setStatus(cursor.getInt(cursor.getColumnIndex("status")));
        return familyInvite;
    }
}
