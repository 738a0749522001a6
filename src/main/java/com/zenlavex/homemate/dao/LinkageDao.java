/*
 * Stores home-automation linkage rows in the "linkage" table and reads them back for a family,
 * with toLinkageValues and parseLinkage as the row mapping for the inherited BaseDao methods.
 * queryByFamilyId loads rows whose delFlag is 0, ordered by creation time. It then drops linkages
 * whose supported conditions all point at devices that no longer exist, and reorders the rest by
 * sequence. saveWithSequence gives each new linkage the next sequence for its family before one
 * batch insert, while a linkage already stored keeps its old value. Raw cursor work in
 * getMaxSequence and deleteByDeviceId runs under AppDatabaseHelper.transactionLock.
 */
package com.zenlavex.homemate.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.zenlavex.homemate.bo.BaseBo;
import com.zenlavex.homemate.bo.Linkage;
import com.zenlavex.homemate.bo.LinkageCondition;
import com.zenlavex.homemate.common.log.DebugLog;
import com.zenlavex.homemate.data.AppDatabaseHelper;
import com.zenlavex.homemate.model.bind.scene.LinkageConditionHelper;
import com.zenlavex.homemate.util.CollectionUtil;
import com.zenlavex.homemate.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LinkageDao extends BaseDao {


    /**
     * BaseDao's generic query, insert, update and delete methods act on the table name set here.
     */
    public LinkageDao() {
        super.tableName = "linkage";
    }

    /**
     * 根据familyId查询有效的linkage信息，并按sequence排序
     *
     * @param familyId
     * @return
     */
    public List<Linkage> queryByFamilyId(String familyId) {
        // A null or empty familyId skips the query and yields an empty, mutable list.
        List<Linkage> linkages = new ArrayList<>();
        if (!StringUtil.isEmpty(familyId)) {
            List<Linkage> ownerLinkages = queryValidLinkages(familyId);
            linkages.addAll(ownerLinkages);
            // The rows arrive ordered by createTime, and the sort only swaps on a strictly greater
            // sequence, so linkages with equal sequences keep their creation order.
            linkages = sortBySequence(linkages);
        }
        return linkages;
    }

    /**
     * Keeps a linkage when its supported condition list is empty, or when at least one condition
     * is of type 4, 5 or 6 or names a device that DeviceDao still finds. Each kept linkage is
     * added once, because the inner loop breaks after the first match. For example, conditions
     * [type 1 on a removed device, type 5] skip the first and keep the linkage on the second,
     * whereas [type 1 on a removed device] alone drops it.
     */
    private List<Linkage> queryValidLinkages(String familyId) {
        String sql = String.format("select distinct %s from %s where %s.%s = ? and %s.%s = ? " +
                        "order by %s ASC ", tableName + ".*", tableName, tableName, "familyId",
                tableName, "delFlag", "createTime");
        DebugLog.getSqlLog().info(sql);
        // The two placeholders take the family and a delFlag of "0", so only rows whose delFlag is
        // 0 are read.
        String[] args = {familyId, "0"};
        //此处排序先时间后顺序-
        final LinkageConditionDao linkageConditionDao = LinkageConditionDao.getInstance();
        final List<Linkage> linkages = super.queryBySql(sql, args);
        DebugLog.getLinkageLog().debug("linkages:" + linkages);
        List<Linkage> items = new ArrayList<>();
        if (!CollectionUtil.isEmpty(linkages)) {
            for (Linkage linkage : linkages) {
                List<LinkageCondition> conditions = linkageConditionDao.queryByLinkageId(linkage.getLinkageId());
                // Filtering first means a linkage whose conditions are all unsupported counts as
                // having no conditions and is kept by the branch below.
                conditions = LinkageConditionHelper.filterSupportedConditions(conditions);
                if (CollectionUtil.isEmpty(conditions)) {
                    items.add(linkage);
                    continue;
                }
                for (LinkageCondition linkageCondition : conditions) {
                    // 类型4、5、6的条件不依赖设备，其余条件要求对应的设备存在
                    if (linkageCondition.getLinkageType() != 4
                            && linkageCondition.getLinkageType() != 5
                            && linkageCondition.getLinkageType() != 6) {
                        //项目condition中的设备
                        String deviceId = linkageCondition.getDeviceId();
                        DebugLog.getLinkageLog().info("deviceId:" + deviceId);
                        if (DeviceDao.getInstance().getDeviceById(deviceId) != null) {
                            items.add(linkage);
                            break;
                        }
                        // A missing device rules out only this condition; a later condition can
                        // still keep the linkage.
                        continue;
                    }
                    items.add(linkage);
                    break;
                }
            }
        }
        return items;
    }

    /**
     * 根据sequence进行冒泡排序
     *
     * @param linkages
     * @return
     */
    public List<Linkage> sortBySequence(List<Linkage> linkages) {
        // Bubble sort in place: each pass moves the largest remaining sequence to the end, so the
        // inner bound shrinks by one per pass. The same list object is returned, and a list of
        // zero or one item is left unchanged. Example: sequences [3,1,2] become [1,3,2] and then
        // [1,2,3] in the first pass, and the second pass swaps nothing.
        for (int i = 0; i < linkages.size() - 1; i++) {
            for (int j = 0; j < linkages.size() - 1 - i; j++) { //从第一个元素到最后一个-
                Linkage linkage1 = linkages.get(j);
                Linkage linkage2 = linkages.get(j + 1);
                if (linkage1.getSequence() > linkage2.getSequence()) {
                    linkages.set(j, linkage2);
                    linkages.set(j + 1, linkage1);
                }
            }
        }
        return linkages;
    }


    /**
     * 获取最大的sequence
     *
     * @param familyId
     * @return
     */
    public int getMaxSequence(String familyId) {
        // Stays 0 for an empty familyId or when the query throws.
        int maxSequence = 0;
        Cursor cursor = null;
        if (!StringUtil.isEmpty(familyId)) {
            // max() runs over every row of the family whatever its delFlag, so sequences of
            // deleted linkages still count. An aggregate like this yields one row, which
            // moveToFirst reaches.
            String sql = String.format("select max(%s) as max from %s where %s = ? ",
                    "linkageSequence", tableName, "familyId");
            String[] args = {familyId};
            synchronized (AppDatabaseHelper.transactionLock) {
                try {
                    cursor = getDatabase().rawQuery(sql, args);
                    if (cursor.moveToFirst()) {
                        maxSequence = cursor.getInt(0);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    DebugLog.getComm().errorTrace(e);
                } finally {
                    AppDatabaseHelper.closeCursor(cursor);
                }
            }
        }
        return maxSequence;
    }

    /**
     * 根据联动表的linkageId查询联动记录
     *
     * @param linkageId 联动的linkageId
     * @return Linkage
     */
    public Linkage queryByLinkageId(String linkageId) {
        // The cast holds because fromCursor below builds every row as a Linkage.
        return (Linkage) super.queryOne("linkageId" + "=? ",
                new String[]{linkageId});
    }

    /**
     * 更新本地联动表的联动
     *
     * @param linkage
     */
    public void updateLinkage(Linkage linkage) {
        if (linkage != null) {
            // Rows are matched by linkageId only. Columns that toLinkageValues leaves out (an
            // empty userId or familyId, a sequence of -1) keep their stored values in the update.
            String whereClause = "linkageId" + " = ?";
            String[] whereArgs = new String[]{linkage.getLinkageId()};
            super.update(toLinkageValues(linkage), whereClause, whereArgs);
        } else {
            DebugLog.getCommAlt().error("linkage is null.");
        }
    }

    /**
     * 保存联动列表
     *
     * @param linkages linkage
     */
    public void saveAll(List<Linkage> linkages) {
        // Null or empty lists are ignored rather than passed to insertAll.
        if (linkages != null && !linkages.isEmpty()) {
            super.insertAll(linkages);
        }
    }

    /**
     * 保存联动列表并设置sequence
     *
     * @param linkages linkage
     * @return insertAll的结果
     */
    public long saveWithSequence(List<Linkage> linkages) {
        if (!CollectionUtil.isEmpty(linkages)) {
            // Remembers the last sequence handed out per family within this call. Nothing is
            // inserted until insertAll at the end, so without this map getMaxSequence would keep
            // returning the same value. Example: with a stored maximum of 3, two new linkages of
            // one family get 4 and then 5 instead of 4 twice.
            Map<String, Integer> assignedSequences = new HashMap<>();
            for (Linkage linkage : linkages) {
                int localSequence = 0;
                //获取sequence
                final Cursor cursor = getDatabase().rawQuery("select linkageSequence from linkage where linkageId = ? " +
                                "and delFlag = ?",
                        new String[]{linkage.getLinkageId(), "0"});
                // A linkage already stored with delFlag 0 keeps its sequence, so saving it again
                // does not move it in the ordering.
                if (cursor.moveToFirst()) {
                    localSequence = cursor.getInt(0);
                } else {
                    Integer assigned = assignedSequences.get(linkage.getFamilyId());
                    int maxSequence = assigned != null ? assigned : getMaxSequence(linkage.getFamilyId());
                    // A negative maximum starts the family at 0; otherwise the next number follows
                    // the maximum.
                    if (maxSequence < 0) {
                        localSequence = 0;
                    } else {
                        localSequence = maxSequence + 1;
                    }
                    assignedSequences.put(linkage.getFamilyId(), localSequence);
                }
                closeCursor(cursor);
                DebugLog.getLinkageLog().info("设置" + linkage.getLinkageName() + "sequence为:" + localSequence);
                // Because the sequence is now set, toLinkageValues writes it; only -1 is left out.
                linkage.setSequence(localSequence);
            }
            return super.insertAll(linkages);
        } else {
            // A null or empty list is still handed to insertAll, and its result is returned as is.
            return super.insertAll(linkages);
        }
    }

    /**
     * 根据linkageId删除联动表中此联动的记录。
     */
    public void deleteByLinkageId(String linkageId) {
        // An empty or null linkageId deletes nothing.
        if (!TextUtils.isEmpty(linkageId)) {
            String where = String.format("%s=? ", "linkageId");
            delete(where, new String[]{linkageId});
        }
    }

    /**
     * 根据Device删除表中关于此Device的联动信息
     *
     * @param deviceId
     */
    public void deleteByDeviceId(String deviceId) {
        // Finds linkages that have a condition on this device, with both the linkage and the
        // condition at delFlag 0 and a non-empty linkageId. Each such linkage row is then removed
        // from the linkage table by id; the linkageCondition rows are not touched here. An empty
        // deviceId does nothing, and any exception is logged and ends the loop.
        if (!StringUtil.isEmpty(deviceId)) {
            Cursor cursor = null;
            synchronized (AppDatabaseHelper.transactionLock) {
                try {
                    //得到条件中包含此设备的linkageId
                    String querypppGateway = "select linkage.linkageId from linkage ,linkageCondition"
                            + " where linkageCondition.linkageId = linkage.linkageId"
                            + " and length(linkage.linkageId) > 0"
                            + " and linkageCondition.deviceId = ?"
                            + " and linkageCondition.delFlag = 0"
                            + " and linkage.delFlag = 0";

                    cursor = getDatabase().rawQuery(querypppGateway, new String[]{deviceId});
                    DebugLog.getComm().debug("delLinkageByDeviceId() - deviceId = " + deviceId);
                    while (cursor.moveToNext()) {
                        String linkageId = cursor.getString(cursor.getColumnIndex("linkageId"));
                        DebugLog.getComm().debug("delLinkageByDeviceId() - linkageId = " + linkageId);
                        getDatabase().execSQL("delete from linkage where linkage.linkageId = ?",
                                new String[]{linkageId});
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    DebugLog.getComm().errorTrace(e);
                } finally {
                    AppDatabaseHelper.closeCursor(cursor);
                }
            }
        }
    }


    @Override
    public void save(BaseBo item) {
        // The item must be a Linkage; any other BaseBo fails the cast.
        insertLinkage((Linkage) item);
    }

    public void insertLinkage(Linkage t) {
        super.insert(t);
    }

    @Override
    public ContentValues toValues(BaseBo item) {
        return toLinkageValues((Linkage) item);
    }

    public ContentValues toLinkageValues(Linkage linkage) {
        // Base columns come from BaseDao.toBaseValues, and the linkage columns are added on top.
        ContentValues values = super.toBaseValues(linkage);
        values.put("linkageId", linkage.getLinkageId());
        values.put("linkageName", linkage.getLinkageName());
        String userId = linkage.getUserId();
        // userId and familyId are put only when non-empty, so an update never blanks them.
        if (!TextUtils.isEmpty(userId)) {
            values.put("userId", userId);
        }
        String familyId = linkage.getFamilyId();
        if (!TextUtils.isEmpty(familyId)) {
            values.put("familyId", familyId);
        }
        values.put("isPause", linkage.getIsPause());
        // -1 means no sequence was set: the column is left out, so an update keeps the stored
        // order.
        if(linkage.getSequence() != -1){
            values.put("linkageSequence", linkage.getSequence());
        }
        values.put("conditionRelation", linkage.getConditionRelation());
        return values;
    }


    @Override
    public BaseBo fromCursor(Cursor cursor) {
        return parseLinkage(cursor);
    }

    /**
     * 从cursor解析Linkage
     *
     * @param cursor
     */
    public Linkage parseLinkage(Cursor cursor) {
        Linkage linkage = new Linkage();
        readBaseFields(cursor, linkage);
        String linkageId = cursor.getString(cursor.getColumnIndex("linkageId"));
        String linkageName = cursor.getString(cursor.getColumnIndex("linkageName"));
        String userId = cursor.getString(cursor.getColumnIndex("userId"));
        String familyId = cursor.getString(cursor.getColumnIndex("familyId"));
        int isPause = cursor.getInt(cursor.getColumnIndex("isPause"));
        // The stored linkageSequence column becomes the sequence that sortBySequence orders by.
        int sequence = cursor.getInt(cursor.getColumnIndex("linkageSequence"));
        String conditionRelation = cursor.getString(cursor.getColumnIndex("conditionRelation"));
        linkage.setLinkageId(linkageId);
        linkage.setLinkageName(linkageName);
        linkage.setUserId(userId);
        linkage.setFamilyId(familyId);
        linkage.setIsPause(isPause);
        linkage.setConditionRelation(conditionRelation);
        linkage.setSequence(sequence);
        return linkage;
    }
}
