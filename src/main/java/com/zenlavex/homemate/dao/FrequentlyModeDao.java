/*
 * Reads and writes FrequentlyMode rows in the "frequentlyMode" table, each linking a modeId, name,
 * command and four integer values to a device. The constructor is public and no shared instance is
 * kept, so each caller builds its own DAO. Single lookups require delFlag "0", while
 * findTopByDeviceId returns at most four modes for a device.
 */
package com.zenlavex.homemate.dao;

import android.content.ContentValues;
import android.database.Cursor;

import com.zenlavex.homemate.bo.BaseBo;
import com.zenlavex.homemate.bo.FrequentlyMode;

import java.util.List;

/**
 * 常用模式
 */
public class FrequentlyModeDao extends BaseDao {

    @Override
    public BaseBo readBo(Cursor cursor) {
        return readFrequentlyMode(cursor);
    }

    @Override
    public void update(BaseBo baseBo) {
        // Casts to FrequentlyMode, so any other BaseBo type throws ClassCastException.
        update((FrequentlyMode) baseBo);
    }

    @Override
    public ContentValues toContentValues(BaseBo baseBo) {
        return toContentValues((FrequentlyMode) baseBo);
    }

    public FrequentlyModeDao() {
        tableName = "frequentlyMode";
    }

    public void update(FrequentlyMode frequentlyMode) {
        super.updateRow(frequentlyMode, String.format("%s=? ", "frequentlyModeId"), new String[]{frequentlyMode.getFrequentlyModeId()});
    }

    public FrequentlyMode findByDeviceAndMode(String deviceId, int modeId) {
        // modeId is turned into text by string concatenation because selection arguments are
        // strings, and delFlag must be "0".
        return (FrequentlyMode) super.findOne(String.format("%s=? and %s=? and %s=?", "deviceId", "modeId", "delFlag"), new String[]{deviceId, "" + modeId, "0"});
    }

    public List<FrequentlyMode> findTopByDeviceId(String deviceId) {
        // Sorted by modeId with no delFlag condition.
        List<FrequentlyMode> list = super.findList(String.format("%s=? ORDER BY %s", "deviceId", "modeId"), new String[]{deviceId});
        // With six modes the first four by modeId come back, and a list of four or fewer, or null,
        // passes through unchanged. subList returns a view backed by the full list rather than a
        // copy.
        return list != null && list.size() > 4 ? list.subList(0, 4) : list;
    }

    public FrequentlyMode findById(String frequentlyModeId) {
        return (FrequentlyMode) super.findOne(String.format("%s=? and %s=?", "frequentlyModeId", "delFlag"), new String[]{frequentlyModeId, "0"});
    }

    public void deleteByUidAndDevice(String uid, String deviceId) {
        // Removes every row for this uid and device pair, whatever its delFlag.
        deleteRows(String.format("%s=? and %s=?", "uid", "deviceId"), new String[]{uid, deviceId});
    }

    public ContentValues toContentValues(FrequentlyMode frequentlyMode) {
        ContentValues initialValues = baseContentValues(frequentlyMode);
        initialValues.put("frequentlyModeId", frequentlyMode.getFrequentlyModeId());
        initialValues.put("modeId", frequentlyMode.getModeId());
        initialValues.put("name", frequentlyMode.getName());
        initialValues.put("deviceId", frequentlyMode.getDeviceId());
        initialValues.put("command", frequentlyMode.getCommand());
        initialValues.put("value1", frequentlyMode.getValue1());
        initialValues.put("value2", frequentlyMode.getValue2());
        initialValues.put("value3", frequentlyMode.getValue3());
        initialValues.put("value4", frequentlyMode.getValue4());
        return initialValues;
    }

    public FrequentlyMode readFrequentlyMode(Cursor cursor) {
        FrequentlyMode frequentlyMode = new FrequentlyMode();
        fillBaseFields(cursor, frequentlyMode);
        frequentlyMode.setFrequentlyModeId(cursor.getString(cursor.getColumnIndex("frequentlyModeId")));
        frequentlyMode.setModeId(cursor.getInt(cursor.getColumnIndex("modeId")));
        frequentlyMode.setName(cursor.getString(cursor.getColumnIndex("name")));
        frequentlyMode.setDeviceId(cursor.getString(cursor.getColumnIndex("deviceId")));
        frequentlyMode.setCommand(cursor.getString(cursor.getColumnIndex("command")));
        // value1 to value4 are stored and read back as integer columns.
        frequentlyMode.setValue1(cursor.getInt(cursor.getColumnIndex("value1")));
        frequentlyMode.setValue2(cursor.getInt(cursor.getColumnIndex("value2")));
        frequentlyMode.setValue3(cursor.getInt(cursor.getColumnIndex("value3")));
        frequentlyMode.setValue4(cursor.getInt(cursor.getColumnIndex("value4")));
        return frequentlyMode;
    }
}
