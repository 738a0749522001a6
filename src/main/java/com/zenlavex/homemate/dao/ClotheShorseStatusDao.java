/*
 * Persists the full status of each clothes horse device in the clotheShorseStatus table: one state
 * column and one state-time column per function, plus motor position and exception info. Full
 * ClotheShorseAllStatus objects are saved through saveOrUpdate keyed on deviceId and rebuilt by
 * cursorToShorseStatus. findByDeviceId returns the stored result cast to ClotheShorseStatus and
 * substitutes a new one when nothing matches. updateOnline changes only the online column of
 * matching rows, a column the two mapping methods neither write nor read. Of the base columns
 * written by toBaseValues, only uid is restored, because cursorToShorseStatus reads it directly
 * and skips readBaseFields.
 */
package com.zenlavex.homemate.dao;

import android.content.ContentValues;
import android.database.Cursor;

import com.zenlavex.homemate.bo.BaseBo;
import com.zenlavex.homemate.bo.clotheshorse.ClotheShorseAllStatus;
import com.zenlavex.homemate.bo.clotheshorse.ClotheShorseStatus;

/**
 * 魔术晾状态数据管理类
 */
public class ClotheShorseStatusDao extends BaseDao {

    /**
     * 构造函数
     */
    public ClotheShorseStatusDao() {
        tableName = "clotheShorseStatus";
    }

    /**
     * 保存或更新
     * @param clotheShorseAllStatus 魔术晾状态数据
     */
    public void save(ClotheShorseAllStatus clotheShorseAllStatus) {
        // Rows are chosen by deviceId alone; uid is stored but does not take part in matching.
        String condition = String.format("%s=? ", "deviceId");
        String[] params = new String[]{clotheShorseAllStatus.getDeviceId()};
        super.saveOrUpdate(clotheShorseAllStatus, condition, params);
    }

    @Override
    public void save(BaseBo baseBo) {
        // Casts to ClotheShorseAllStatus, so any other BaseBo throws ClassCastException before
        // anything is written.
        save((ClotheShorseAllStatus) baseBo);
    }

    /**
     * 根据deviceId查询ClotheShorseStatus
     * @param deviceId deviceId
     * @return ClotheShorseStatus，查询不到时返回空对象
     */
    public ClotheShorseStatus findByDeviceId(String deviceId) {
        String condition = String.format("%s=? ", "deviceId");
        String[] params = new String[]{deviceId};
        ClotheShorseStatus clotheShorseStatus = (ClotheShorseStatus) super.getSingleData(condition, params);
        // Callers get a new object instead of null for an unknown deviceId, so absence has to be
        // judged from the returned fields.
        if (clotheShorseStatus == null) {
            clotheShorseStatus = new ClotheShorseStatus();
        }
        return clotheShorseStatus;
    }

    /**
     * 更新在线状态
     *
     * @param deviceId deviceId
     * @param online 是否在线
     */
    public void updateOnline(String deviceId, int online) {
        String condition = String.format("%s=? ", "deviceId");
        String[] params = new String[]{deviceId};
        // The values carry only the online column, so the states, times and base columns saved by
        // save are not part of this update.
        ContentValues contentValues = new ContentValues();
        // online appears in neither toContentValues nor cursorToShorseStatus, so among these
        // methods only this one writes it, and the status objects built here never carry it.
        contentValues.put("online", online);
        super.updateData(contentValues, condition, params);
    }

    /**
     * 将传入的ClotheShorseAllStatus对象转化为ContentValues
     *
     * @param baseBo ClotheShorseAllStatus to be converted
     * @return ContentValues
     */
    @Override
    public ContentValues toContentValues(BaseBo baseBo) {
        return toContentValues((ClotheShorseAllStatus) baseBo);
    }

    /**
     * 将传入的ClotheShorseAllStatus对象转化为ContentValues
     *
     * @param clotheShorseAllStatus ClotheShorseAllStatus to be converted
     * @return ContentValues
     */
    public ContentValues toContentValues(ClotheShorseAllStatus clotheShorseAllStatus) {
        // toBaseValues already puts uid, and the explicit uid put below overwrites that key with
        // the value from the same object's getUid.
        ContentValues values = toBaseValues(clotheShorseAllStatus);

        values.put("uid", clotheShorseAllStatus.getUid());
        values.put("deviceId", clotheShorseAllStatus.getDeviceId());
        // Each state sits next to its *Time column, so when changing one, keep the pair together
        // in both this method and cursorToShorseStatus.
        values.put("motorState", clotheShorseAllStatus.getMotorState());
        values.put("motorStateTime", clotheShorseAllStatus.getMotorStateTime());
        values.put("motorPosition", clotheShorseAllStatus.getMotorPosition());
        values.put("motorPositionTime", clotheShorseAllStatus.getMotorPositionTime());
        values.put("lightingState", clotheShorseAllStatus.getLightingState());
        values.put("lightingStateTime", clotheShorseAllStatus.getLightingStateTime());
        values.put("sterilizingState", clotheShorseAllStatus.getSterilizingState());
        values.put("sterilizingStateTime", clotheShorseAllStatus.getSterilizingStateTime());
        values.put("heatDryingState", clotheShorseAllStatus.getHeatDryingState());
        values.put("heatDryingStateTime", clotheShorseAllStatus.getHeatDryingStateTime());
        values.put("windDryingState", clotheShorseAllStatus.getWindDryingState());
        values.put("windDryingStateTime", clotheShorseAllStatus.getWindDryingStateTime());
        values.put("mainSwitchState", clotheShorseAllStatus.getMainSwitchState());
        values.put("mainSwitchStateTime", clotheShorseAllStatus.getMainSwitchStateTime());
        values.put("exceptionInfo", clotheShorseAllStatus.getExceptionInfo());
        values.put("exceptionInfoTime", clotheShorseAllStatus.getExceptionInfoTime());
        return values;
    }

    /**
     * 将游标当前行转化为ClotheShorseAllStatus对象
     *
     * @param cursor 游标
     * @return ClotheShorseAllStatus
     */
    public ClotheShorseAllStatus cursorToShorseStatus(Cursor cursor) {
        ClotheShorseAllStatus clotheShorseAllStatus = new ClotheShorseAllStatus();

        String uid = cursor.getString(cursor.getColumnIndex("uid"));
        String deviceId = cursor.getString(cursor.getColumnIndex("deviceId"));
        // Every state and time column is read as a string except motorPosition, which is read as
        // an int; the cursor getter type has to match the setter type if either changes.
        String motorState = cursor.getString(cursor.getColumnIndex("motorState"));
        String motorStateTime = cursor.getString(cursor.getColumnIndex("motorStateTime"));
        int motorPosition = cursor.getInt(cursor.getColumnIndex("motorPosition"));
        String motorPositionTime = cursor.getString(cursor.getColumnIndex("motorPositionTime"));
        String lightingState = cursor.getString(cursor.getColumnIndex("lightingState"));
        String lightingStateTime = cursor.getString(cursor.getColumnIndex("lightingStateTime"));
        String sterilizingState = cursor.getString(cursor.getColumnIndex("sterilizingState"));
        String sterilizingStateTime = cursor.getString(cursor.getColumnIndex("sterilizingStateTime"));
        String heatDryingState = cursor.getString(cursor.getColumnIndex("heatDryingState"));
        String heatDryingStateTime = cursor.getString(cursor.getColumnIndex("heatDryingStateTime"));
        String windDryingState = cursor.getString(cursor.getColumnIndex("windDryingState"));
        String windDryingStateTime = cursor.getString(cursor.getColumnIndex("windDryingStateTime"));
        String mainSwitchState = cursor.getString(cursor.getColumnIndex("mainSwitchState"));
        String mainSwitchStateTime = cursor.getString(cursor.getColumnIndex("mainSwitchStateTime"));
        String exceptionInfo = cursor.getString(cursor.getColumnIndex("exceptionInfo"));
        String exceptionInfoTime = cursor.getString(cursor.getColumnIndex("exceptionInfoTime"));

        clotheShorseAllStatus.setUid(uid);
        clotheShorseAllStatus.setDeviceId(deviceId);
        clotheShorseAllStatus.setMotorState(motorState);
        clotheShorseAllStatus.setMotorStateTime(motorStateTime);
        clotheShorseAllStatus.setMotorPosition(motorPosition);
        clotheShorseAllStatus.setMotorPositionTime(motorPositionTime);
        clotheShorseAllStatus.setLightingState(lightingState);
        clotheShorseAllStatus.setLightingStateTime(lightingStateTime);
        clotheShorseAllStatus.setSterilizingState(sterilizingState);
        clotheShorseAllStatus.setSterilizingStateTime(sterilizingStateTime);
        clotheShorseAllStatus.setHeatDryingState(heatDryingState);
        clotheShorseAllStatus.setHeatDryingStateTime(heatDryingStateTime);
        clotheShorseAllStatus.setWindDryingState(windDryingState);
        clotheShorseAllStatus.setWindDryingStateTime(windDryingStateTime);
        clotheShorseAllStatus.setMainSwitchState(mainSwitchState);
        clotheShorseAllStatus.setMainSwitchStateTime(mainSwitchStateTime);
        clotheShorseAllStatus.setExceptionInfo(exceptionInfo);
        clotheShorseAllStatus.setExceptionInfoTime(exceptionInfoTime);
        return clotheShorseAllStatus;
    }

    @Override
    public BaseBo fromCursor(Cursor cursor) {
        return cursorToShorseStatus(cursor);
    }
}
