/*
 * Stores per-device theme settings in the theme table, matching rows by themeId for updates and by
 * deviceId for deletes and lookups. The BaseDao overrides cast to Theme and pass the work to
 * themeToValues and cursorToTheme. Those two map the same column set in both directions, on top of
 * the common fields.
 */
package com.zenlavex.homemate.dao;

import android.content.ContentValues;
import android.database.Cursor;

import com.zenlavex.homemate.bo.BaseBo;
import com.zenlavex.homemate.bo.Theme;
import com.zenlavex.homemate.util.StringUtil;

import java.util.List;

/**
 * @description: 主题dao
 */
public class ThemeDao extends BaseDao {

    @Override
    public BaseBo fromCursor(Cursor cursor) {
        return cursorToTheme(cursor);
    }

    @Override
    public void update(BaseBo bo) {
        // Any BaseBo that is not a Theme throws ClassCastException here, as it does in
        // toContentValues.
        updateTheme((Theme) bo);
    }

    @Override
    public ContentValues toContentValues(BaseBo bo) {
        return themeToValues((Theme) bo);
    }

    /**
     * A shared instance exists, but the constructor is public, so other instances can be made too;
     * each one sets the same tableName.
     */
    private static ThemeDao instance = new ThemeDao();

    public static ThemeDao getInstance() {
        return instance;
    }

    public ThemeDao() {
        tableName = "theme";
    }

    /**
     * 更新主题
     *
     * @param theme
     */
    public void updateTheme(Theme theme) {
        // Rows are matched only by themeId.
        super.update(theme, String.format("%s=? ", "themeId"), new String[]{theme.getThemeId()});
    }

    /**
     * 根绝设备id删除主题数据
     *
     * @param deviceId
     */
    public void deleteByDevice(String deviceId) {
        // An empty deviceId deletes nothing.
        if (!StringUtil.isEmpty(deviceId)) {
            String whereStr = String.format("%s=? ", "deviceId");
            delete(whereStr, new String[]{deviceId});
        }
    }

    /**
     * 根据设备id获取主题信息
     *
     * @param deviceId 设备id
     * @return 设备的各种样式下的主题信息
     */
    public List<Theme> getThemesByDevice(String deviceId) {
        // Returns every theme of the device, ordered by ascending nameType.
        String where = String.format("%s=? order by %s asc", "deviceId", "nameType");
        return super.queryList(where, new String[]{deviceId});
    }

    /**
     * 根据设备id和命名种类获取主题信息
     *
     * @param deviceId 设备id
     * @param nameType 主题种类
     * @return 主题信息
     */
    public Theme getTheme(String deviceId, int nameType) {
        // nameType is bound as text, and matches are ordered by ascending sequence before
        // querySingle picks its result.
        String where = String.format("%s=? and %s=? order by %s asc", "deviceId", "nameType", "sequence");
        return (Theme) super.querySingle(where, new String[]{deviceId, nameType + ""});
    }

    /**
     * 根据主题id获取主题信息
     *
     * @param themeId 主题id
     * @return 主题信息
     */
    public Theme getThemeByThemeId(String themeId) {
        String where = String.format("%s=? order by %s asc", "themeId", "sequence");
        return (Theme) super.querySingle(where, new String[]{themeId});
    }

    public ContentValues themeToValues(Theme theme) {
        // Common fields come from toCommonValues, and cursorToTheme reads them back with
        // readCommonFields; the columns added here match the ones it reads by name.
        ContentValues values = toCommonValues(theme);
        values.put("themeId", theme.getThemeId());
        values.put("deviceId", theme.getDeviceId());
        values.put("nameType", theme.getNameType());
        values.put("color", theme.getColor());
        values.put("themeType", theme.getThemeType());
        values.put("speed", theme.getSpeed());
        values.put("angle", theme.getAngle());
        values.put("variation", theme.getVariation());
        values.put("sequence", theme.getSequence());
        return values;
    }

    public Theme cursorToTheme(Cursor cursor) {
        Theme theme = new Theme();
        readCommonFields(cursor, theme);
        // Each column is read by name, so the cursor's column order does not matter.
        theme.setThemeId(cursor.getString(cursor.getColumnIndex("themeId")));
        theme.setDeviceId(cursor.getString(cursor.getColumnIndex("deviceId")));
        theme.setNameType(cursor.getInt(cursor.getColumnIndex("nameType")));
        theme.setColor(cursor.getString(cursor.getColumnIndex("color")));
        theme.setThemeType(cursor.getInt(cursor.getColumnIndex("themeType")));
        theme.setSpeed(cursor.getInt(cursor.getColumnIndex("speed")));
        theme.setAngle(cursor.getInt(cursor.getColumnIndex("angle")));
        theme.setVariation(cursor.getInt(cursor.getColumnIndex("variation")));
        theme.setSequence(cursor.getInt(cursor.getColumnIndex("sequence")));
        return theme;
    }
}
