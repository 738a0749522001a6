/*
 * Maps Countdown objects to and from rows of the "countdown" table. Each query method builds a
 * selection string with `?` placeholders and passes it to the inherited queryList or querySingle,
 * which turn rows into objects through readBo and cursorToCountdown. Writes go through saveData or
 * updateData, which take their column values from toContentValues and toCountdownValues. The
 * readBo, update and toContentValues overrides are the hooks the base class calls; each casts the
 * BaseBo and forwards to the typed method here.
 */
package com.zenlavex.homemate.dao;

import android.content.ContentValues;
import android.database.Cursor;

import com.zenlavex.homemate.bo.BaseBo;
import com.zenlavex.homemate.bo.Countdown;

import java.util.List;

public class CountdownDao extends BaseDao {

    /**
     * Every inherited query, save, update and delete acts on the table named here.
     */
    public CountdownDao() {
        tableName = "countdown";
    }

    /**
     * 查询某个设备的所有倒计时
     */
    public List<Countdown> queryByUidAndDeviceId(String uid, String deviceId) {
        // The ORDER BY clause travels inside the selection text rather than as a separate
        // argument, so a device's countdowns come back oldest createTime first.
        String selection = String.format("%s=? and %s=?  order by createTime asc", "uid", "deviceId");
        String[] selectionArgs = {uid, deviceId};
        return queryList(selection, selectionArgs);
    }

    /**
     * 按暂停状态查询某个设备的倒计时
     */
    public List<Countdown> queryByUidDeviceIdAndPause(String uid, String deviceId,int isPause) {
        String selection = String.format("%s=? and %s=? and %s=? order by createTime asc", "uid", "deviceId" , "isPause");
        // Selection arguments are strings, so the int pause flag is turned into text; for example
        // 1 is bound as "1".
        String[] selectionArgs = {uid, deviceId,isPause+""};
        return queryList(selection, selectionArgs);
    }

    /**
     * 根据uid、countdownId查询倒计时信息
     */
    public Countdown findByUidAndCountdownId(String uid, String countdownId) {
        String selection = String.format("%s=? and %s=? ", "uid", "countdownId");
        String[] selectionArgs = {uid, countdownId};
        // The cast relies on querySingle building its result through readBo, which always returns
        // a Countdown here.
        return (Countdown) querySingle(selection, selectionArgs);
    }

    /**
     * 根据countdownId查询倒计时信息
     */
    public Countdown findByCountdownId(String countdownId) {
        // Matches on countdownId alone, so unlike findByUidAndCountdownId the result is not
        // limited to one uid.
        String selection = String.format("%s=? ", "countdownId");
        String[] selectionArgs = {countdownId};
        return (Countdown) querySingle(selection, selectionArgs);
    }

    /**
     * 保存一个新的倒计时
     */
    public void saveCountdown(Countdown countdown) {
        // Inserts the values built by toCountdownValues.
        saveData(countdown);
    }

    /**
     * 删除某个设备的某个倒计时
     */
    public void deleteByUidAndCountdownId(String uid, String countdownId) {
        String whereClause = String.format("%s= ? and %s=? ", "uid", "countdownId");
        String[] whereArgs = {uid, countdownId};
        deleteData(whereClause, whereArgs);
    }

    /**
     * 更新倒计时
     */
    public void updateCountdown(Countdown countdown) {
        // The row is picked by countdownId only; uid and deviceId are written as values, not used
        // to match.
        String where = String.format("%s=?", "countdownId");
        String[] args = {countdown.getCountdownId()};
        updateData(countdown, where, args);
    }

    @Override
    public BaseBo readBo(Cursor cursor) {
        return cursorToCountdown(cursor);
    }

    @Override
    public void update(BaseBo baseBo) {
        // Base-class updates land on updateCountdown, so they too match rows by countdownId.
        updateCountdown((Countdown) baseBo);
    }

    @Override
    public ContentValues toContentValues(BaseBo baseBo) {
        return toCountdownValues((Countdown) baseBo);
    }


    public ContentValues toCountdownValues(Countdown countdown) {
        // Shared base columns come first from toBaseValues; cursorToCountdown reads them back with
        // readBaseFields.
        ContentValues values = toBaseValues(countdown);
        values.put("countdownId", countdown.getCountdownId());
        values.put("uid", countdown.getUid());
        values.put("deviceId", countdown.getDeviceId());
        values.put("name", countdown.getName());
        // The order property is stored in the "command" column, and cursorToCountdown reads it
        // back from that same column.
        values.put("command", countdown.getOrder());
        values.put("value1", countdown.getValue1());
        values.put("value2", countdown.getValue2());
        values.put("value3", countdown.getValue3());
        values.put("value4", countdown.getValue4());
        values.put("isPause", countdown.getIsPause());
        values.put("time", countdown.getTime());
        values.put("startTime", countdown.getStartTime());
        values.put("freq", countdown.getFreq());
        values.put("pluseNum", countdown.getPluseNum());
        values.put("pluseData", countdown.getPluseData());
        values.put("themeId", countdown.getThemeId());
        return values;
    }

    /**
     * Each column is looked up by name, so every column written by toCountdownValues must be in
     * the cursor, or getColumnIndex returns -1 and the read fails.
     */
    public Countdown cursorToCountdown(Cursor cursor) {
        Countdown countdown = new Countdown();
        readBaseFields(cursor, countdown);
        String uid = cursor.getString(cursor.getColumnIndex("uid"));
        String countdownId = cursor.getString(cursor.getColumnIndex("countdownId"));
        String name = cursor.getString(cursor.getColumnIndex("name"));
        String deviceId = cursor.getString(cursor.getColumnIndex("deviceId"));
        String order = cursor.getString(cursor.getColumnIndex("command"));
        int value1 = cursor.getInt(cursor.getColumnIndex("value1"));
        int value2 = cursor.getInt(cursor.getColumnIndex("value2"));
        int value3 = cursor.getInt(cursor.getColumnIndex("value3"));
        int value4 = cursor.getInt(cursor.getColumnIndex("value4"));
        int isPause = cursor.getInt(cursor.getColumnIndex("isPause"));
        int time = cursor.getInt(cursor.getColumnIndex("time"));
        int startTime = cursor.getInt(cursor.getColumnIndex("startTime"));
        int freq = cursor.getInt(cursor.getColumnIndex("freq"));
        int pluseNum = cursor.getInt(cursor.getColumnIndex("pluseNum"));
        String pluseData = cursor.getString(cursor.getColumnIndex("pluseData"));
        String themeId = cursor.getString(cursor.getColumnIndex("themeId"));

        countdown.setCountdownId(countdownId);
        countdown.setUid(uid);
        countdown.setName(name);
        countdown.setDeviceId(deviceId);
        countdown.setOrder(order);
        countdown.setValue1(value1);
        countdown.setValue2(value2);
        countdown.setValue3(value3);
        countdown.setValue4(value4);
        countdown.setIsPause(isPause);
        countdown.setTime(time);
        countdown.setStartTime(startTime);
        countdown.setFreq(freq);
        countdown.setPluseNum(pluseNum);
        countdown.setPluseData(pluseData);
        countdown.setThemeId(themeId);
        return countdown;
    }
}
