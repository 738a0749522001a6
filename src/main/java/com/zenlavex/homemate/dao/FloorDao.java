/*
 * Persists Floor rows in the "floor" table through one shared instance and keeps a per-family
 * sequence that orders floors in listings. update looks up a floor's stored sequence before
 * saving, so an existing order is kept. appendFloor derives the next sequence from the family's
 * largest one and then hands off to update. Listings come back ordered by sequence and then
 * createTime, and findUsableByFamilyId narrows them to floors whose rooms hold devices.
 */
package com.zenlavex.homemate.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.zenlavex.homemate.bo.BaseBo;
import com.zenlavex.homemate.bo.Floor;
import com.zenlavex.homemate.common.log.DebugLog;
import com.zenlavex.homemate.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 楼层
 */
public class FloorDao extends BaseDao {
    private static FloorDao mInstance = new FloorDao();

    @Override
    public BaseBo readBo(Cursor cursor) {
        return readFloor(cursor);
    }

    @Override
    public void update(BaseBo baseBo) {
        update((Floor) baseBo);
    }

    @Override
    public ContentValues toContentValues(BaseBo baseBo) {
        return toContentValues((Floor) baseBo);
    }

    public static FloorDao getInstance() {
        return mInstance;
    }

    private FloorDao() {
        tableName = "floor";
    }

    /**
     * 如果floor不为null，保存floor信息。
     * <p>
     * 根据floorId查询已有的sequence，存在则沿用。
     */
    public void update(Floor floor) {
        if (floor == null) {
            DebugLog.getLong().error("FloorDao floor is null ~");
            return;
        }

        // Takes the largest sequence among non-deleted rows with this floorId. Any result other
        // than -1 overwrites the caller's value: a stored 4 with a floor passed in as 9 is saved
        // as 4.
        int sequence = super.queryMax("sequence", String.format("%s=? and %s=? ",
                "floorId", "delFlag"), new String[]{floor.getFloorId(), String.valueOf(0)});
        if (sequence != -1) {
            floor.setSequence(sequence);
        }
        super.saveBo(floor);
    }

    /**
     * 追加楼层
     */
    public void appendFloor(String familyId, Floor floor) {
        // Largest sequence among the family's non-deleted floors. For example, sequences 3, 5 and
        // 7 give the new floor 8.
        int sequence = queryMax("sequence", String.format("%s=? and %s=? ",
                "familyId", "delFlag"), new String[]{familyId, String.valueOf(0)});
        // Integer.MAX_VALUE is kept as is, since adding 1 would wrap to Integer.MIN_VALUE.
        if (sequence != Integer.MAX_VALUE) {
            // If queryMax gives -1, the new floor gets 0.
            floor.setSequence(sequence + 1);
        } else {
            floor.setSequence(sequence);
        }
        // update then checks this floorId. If a non-deleted row already exists, its stored
        // sequence replaces the one just computed.
        update(floor);
    }

    public ContentValues toContentValues(Floor floor) {
        ContentValues initialValues = baseContentValues(floor);

        // userId and familyId are put only when non-empty, so an empty value is never written
        // under those keys; all other columns always are.
        if (!TextUtils.isEmpty(floor.getUserId())) {
            initialValues.put("userId", floor.getUserId());
        }

        if (!TextUtils.isEmpty(floor.getFamilyId())) {
            initialValues.put("familyId", floor.getFamilyId());
        }
        initialValues.put("floorId", floor.getFloorId());
        initialValues.put("floorName", floor.getFloorName());
        // findDefaultFloor looks for 1 in this column.
        initialValues.put("is_default_floor", floor.getIsDefaultFloor());
        initialValues.put("sequence", floor.getSequence());
        return initialValues;
    }

    public Floor readFloor(Cursor cursor) {
        Floor floor = new Floor();
        fillBaseFields(cursor, floor);
        floor.setFamilyId(cursor.getString(cursor.getColumnIndex("familyId")));
        floor.setUserId(cursor.getString(cursor.getColumnIndex("userId")));
        floor.setSequence(cursor.getInt(cursor.getColumnIndex("sequence")));
        floor.setFloorId(cursor.getString(cursor.getColumnIndex("floorId")));
        floor.setFloorName(cursor.getString(cursor.getColumnIndex("floorName")));
        floor.setIsDefaultFloor(cursor.getInt(cursor.getColumnIndex("is_default_floor")));
        return floor;
    }

    public long insertAll(List<Floor> floorList) {
        // A null or empty list returns 0 without touching the database.
        if (floorList == null || floorList.isEmpty()) {
            return 0;
        }
        return insertList(floorList, new String[0]);
    }

    public List<Floor> findByFamilyId(String familyId) {
        if (TextUtils.isEmpty(familyId)) {
            return new ArrayList<Floor>();
        }
        // Floors with equal sequence fall back to createTime order.
        return findList(String.format("%s=? order by sequence,createTime asc", "familyId"), new String[]{familyId});
    }

    public List<Floor> findByFamilyOrFloorId(String id) {
        if (TextUtils.isEmpty(id)) {
            return new ArrayList<Floor>();
        }
        // Matches rows whose familyId or floorId equals the id, so a family id returns all of that
        // family's floors and a floor id returns that floor.
        return findList(String.format("%s=? or %s=? order by sequence,createTime asc", "familyId", "floorId"), new String[]{id, id});
    }

    public void updateSequence(String sequence, String floorId) {
        String where = String.format("%s= ?", "floorId");
        String[] values = new String[]{floorId};
        ContentValues sValues = new ContentValues();
        // The sequence arrives here as a String, while readFloor reads the column back with
        // getInt.
        sValues.put("sequence", sequence);
        super.updateRow(sValues, where, values);
    }

    public void updateName(String floorName, String floorId) {
        String where = String.format("%s= ?", "floorId");
        String[] values = new String[]{floorId};
        ContentValues sValues = new ContentValues();
        sValues.put("floorName", floorName);
        super.updateRow(sValues, where, values);
    }

    /**
     * 判断是否还有楼层
     */
    public int countByFamilyId(String familyId) {
        // Counts every row with this familyId, with no delFlag condition.
        return countRows(String.format("%s=? ", "familyId"), new String[]{familyId});
    }

    public List<Floor> findUsableByFamilyId(String familyId) {
        // A floor qualifies when it is non-deleted and holds a non-deleted room of this family
        // whose roomId appears among non-deleted devices. The device subquery itself has no family
        // condition.
        String sql = "select * from floor where familyId = ? " +
                " and floorId in (select floorId from room where familyId = ?" +
                " and delFlag = 0 and roomId in(select roomId from device where delFlag = 0)) and delFlag = 0 order by sequence asc ";
        return findBySql(sql, new String[]{familyId, familyId});
    }

    public Floor findById(String floorId) {
        return (Floor) findOne(String.format("%s=?", "floorId"), new String[]{floorId});
    }

    /**
     * 查询默认楼层
     */
    public Floor findDefaultFloor(String familyId) {
        // A null or empty familyId returns null without a query.
        if (TextUtils.isEmpty(familyId))
            return null;
        return (Floor) findOne(String.format("%s=? and %s=? ", "familyId", "is_default_floor"), new String[]{familyId, String.valueOf(1)});
    }

    /**
     * 根据floorId查询楼层
     */
    public Floor findByFloorId(String floorId) {
        return (Floor) findOne(String.format("%s=? ", "floorId"), new String[]{floorId});
    }

    /**
     * 删除楼层
     */
    public void deleteByFloorId(String floorId) {
        // A null or empty floorId runs no delete at all.
        if(!StringUtil.isEmpty(floorId)){
            deleteRows(String.format("%s=? ", "floorId"), new String[]{floorId});
        }
    }
}
