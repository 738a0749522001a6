/*
 * Lists a device's kkIr rows and rewrites one row's sequence by its kkIrId, through one instance
 * built when the class loads; the sequence set here decides the row's place in the listing.
 */
package com.zenlavex.homemate.dao;

import android.content.ContentValues;

import com.zenlavex.homemate.bo.KKIr;

import java.util.List;

/**
 * The keys of IR remotes built from the code library (kkIr table).
 */
public class KKIrDao extends BaseDao {
    private static KKIrDao instance = new KKIrDao();

    private KKIrDao() {
        tableName = "kkIr";
        boClass = KKIr.class;
    }

    public static KKIrDao getInstance() {
        return instance;
    }

    public List<KKIr> getKKIrByDeviceId(String deviceId) {
        // Rows with equal sequence values fall back to creation order.
        return queryList("deviceId=? order by sequence asc, createTime asc", new String[]{deviceId});
    }

    public void updateSequence(String kkIrId, String sequence) {
        ContentValues values = new ContentValues();
        // The value is stored as the string passed in.
        values.put("sequence", sequence);
        update(values, "kkIrId=?", new String[]{kkIrId});
    }
}
