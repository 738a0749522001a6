/*
 * Keeps per-device countdown settings for lighting, sterilizing, heat drying and wind drying in
 * the clotheShorseCountdown table. saveAll turns full status objects into countdown objects and
 * stores each through save, which keys rows on deviceId and skips null input. findByDeviceId never
 * returns null because it substitutes a new object, while findAll hands queryList no selection.
 * Reading back through cursorToShorseCountdown fills uid, deviceId and the four times but skips
 * readBaseFields. As a result, userName, delFlag and the timestamps written by toBaseValues are
 * not restored.
 */
package com.zenlavex.homemate.dao;

import android.content.ContentValues;
import android.database.Cursor;

import com.zenlavex.homemate.bo.BaseBo;
import com.zenlavex.homemate.bo.clotheshorse.ClotheShorseAllStatus;
import com.zenlavex.homemate.bo.clotheshorse.ClotheShorseCountdown;

import java.util.List;

/**
 * 魔术晾倒计时数据管理类
 */
public class ClotheShorseCountdownDao extends BaseDao {

    public ClotheShorseCountdownDao() {
        tableName = "clotheShorseCountdown";
    }

    /**
     * 保存更新魔术晾倒计时数据
     *
     * @param list 用于保存魔术晾倒计时数据
     */
    public void saveAll(List<ClotheShorseAllStatus> list) {
        // Entries are handled in list order with one save each; an empty list writes nothing, and
        // a null list throws NullPointerException at the loop.
        for (ClotheShorseAllStatus clotheShorseAllStatus : list) {
            // Only uid, deviceId and the four countdown times are copied; the state fields of the
            // status object are left behind.
            ClotheShorseCountdown clotheShorseCountdown = new ClotheShorseCountdown();
            clotheShorseCountdown.setUid(clotheShorseAllStatus.getUid());
            clotheShorseCountdown.setDeviceId(clotheShorseAllStatus.getDeviceId());
            clotheShorseCountdown.setHeatDryingTime(clotheShorseAllStatus.getHeatDryingTime());
            clotheShorseCountdown.setLightingTime(clotheShorseAllStatus.getLightingTime());
            clotheShorseCountdown.setSterilizingTime(clotheShorseAllStatus.getSterilizingTime());
            clotheShorseCountdown.setWindDryingTime(clotheShorseAllStatus.getWindDryingTime());
            save(clotheShorseCountdown);
        }
    }

    /**
     * 根据deviceId查询魔术晾倒计时数据
     *
     * @param deviceId deviceId
     * @return ClotheShorseCountdown对象，查询不到时返回空对象
     */
    public ClotheShorseCountdown findByDeviceId(String deviceId) {
        String condition = String.format("%s=? ", "deviceId");
        String[] params = new String[]{deviceId};
        ClotheShorseCountdown clotheShorseAllStatus = (ClotheShorseCountdown) super.getSingleData(condition, params);
        // Because a fresh object is substituted, callers cannot test for null to detect a missing
        // device and must look at the returned fields instead.
        if (clotheShorseAllStatus == null) {
            clotheShorseAllStatus = new ClotheShorseCountdown();
        }
        return clotheShorseAllStatus;
    }

    /**
     * 保存或更新
     *
     * @param clotheShorseCountdown 魔术晾倒计时数据
     */
    /**
     * Every clothes horse's countdown settings.
     */
    public List<ClotheShorseCountdown> findAll() {
        // Both the selection and its arguments are null, so no condition is passed to queryList.
        return queryList(null, null);
    }

    public void save(ClotheShorseCountdown clotheShorseCountdown) {
        // A null argument is ignored without logging, so a null forwarded by the BaseBo overload
        // after its cast writes nothing.
        if (clotheShorseCountdown != null) {
            // The condition selects by deviceId only; uid is written but takes no part in choosing
            // the row.
            String condition = String.format("%s=? ", "deviceId");
            String[] params = new String[]{clotheShorseCountdown.getDeviceId()};
            super.saveOrUpdate(clotheShorseCountdown, condition, params);
        }
    }

    @Override
    public void save(BaseBo baseBo) {
        save((ClotheShorseCountdown) baseBo);
    }

    /**
     * 将传入的ClotheShorseCountdown对象转化为ContentValues
     *
     * @param clotheShorseCountdown ClotheShorseCountdown to be converted
     * @return ContentValues
     */
    public ContentValues toContentValues(ClotheShorseCountdown clotheShorseCountdown) {
        // Base columns are written here even though cursorToShorseCountdown does not read them
        // back.
        ContentValues values = toBaseValues(clotheShorseCountdown);
        values.put("uid", clotheShorseCountdown.getUid());
        values.put("deviceId", clotheShorseCountdown.getDeviceId());
        values.put("lightingTime", clotheShorseCountdown.getLightingTime());
        values.put("sterilizingTime", clotheShorseCountdown.getSterilizingTime());
        values.put("heatDryingTime", clotheShorseCountdown.getHeatDryingTime());
        values.put("windDryingTime", clotheShorseCountdown.getWindDryingTime());
        return values;
    }

    /**
     * 将传入的ClotheShorseCountdown对象转化为ContentValues
     *
     * @param baseBo ClotheShorseCountdown to be converted
     * @return ContentValues
     */
    @Override
    public ContentValues toContentValues(BaseBo baseBo) {
        return toContentValues((ClotheShorseCountdown) baseBo);
    }

    public ClotheShorseCountdown cursorToShorseCountdown(Cursor cursor) {
        // There is no readBaseFields call here: uid is read directly below, and the other base
        // fields keep whatever a new ClotheShorseCountdown starts with.
        ClotheShorseCountdown clotheShorseCountdown = new ClotheShorseCountdown();
        String uid = cursor.getString(cursor.getColumnIndex("uid"));
        String deviceId = cursor.getString(cursor.getColumnIndex("deviceId"));
        int lightingTime = cursor.getInt(cursor.getColumnIndex("lightingTime"));
        int sterilizingTime = cursor.getInt(cursor.getColumnIndex("sterilizingTime"));
        int heatDryingTime = cursor.getInt(cursor.getColumnIndex("heatDryingTime"));
        int windDryingTime = cursor.getInt(cursor.getColumnIndex("windDryingTime"));
        clotheShorseCountdown.setUid(uid);
        clotheShorseCountdown.setDeviceId(deviceId);
        clotheShorseCountdown.setLightingTime(lightingTime);
        clotheShorseCountdown.setSterilizingTime(sterilizingTime);
        clotheShorseCountdown.setHeatDryingTime(heatDryingTime);
        clotheShorseCountdown.setWindDryingTime(windDryingTime);
        return clotheShorseCountdown;
    }

    @Override
    public BaseBo fromCursor(Cursor cursor) {
        return cursorToShorseCountdown(cursor);
    }
}
