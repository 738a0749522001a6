/*
 * Reads and deletes the output actions of linkages in the "linkageOutput" table, joined with the
 * device and scene tables. The query methods share one FROM/WHERE text from buildJoinClause and an
 * ORDER BY from buildOrderClause. Each caller passes six placeholder values in a fixed order and
 * puts any extra filter between the two parts. queryByLinkageId returns whole output rows, while
 * queryResults reads a few joined columns and folds them into one LinkageResult per scene, per
 * device type and for custom notifications. Inserts and updates go through BaseDao, with
 * toOutputValues and parseOutput as the row mapping.
 */
package com.zenlavex.homemate.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;

import com.zenlavex.homemate.bo.BaseBo;
import com.zenlavex.homemate.bo.LinkageOutput;
import com.zenlavex.homemate.bo.LinkageResult;
import com.zenlavex.homemate.common.log.DebugLog;
import com.zenlavex.homemate.data.AppDatabaseHelper;
import com.zenlavex.homemate.util.CollectionUtil;
import com.zenlavex.homemate.util.StringUtil;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

/**
 * 操作本地联动输出表的数据类
 *
 */
public class LinkageOutputDao extends BaseDao {

    /**
     * The three table names are pasted into the SQL built below; the first also becomes BaseDao's
     * table name in the constructor.
     */
    String linkageOutputTable = "linkageOutput";

    String deviceTable = "device";

    String sceneTable = "scene";

    public LinkageOutputDao() {
        super.tableName = linkageOutputTable;
    }

    public void deleteByIds(List<String> linkageOutputIds) {
        if (linkageOutputIds != null && !linkageOutputIds.isEmpty()) {
            // The deletes run inside one transaction under the shared lock. An exception stops the
            // loop and is logged, and endTransaction still runs in finally.
            synchronized (AppDatabaseHelper.transactionLock) {
                String deleteSql = String.format("%s = ?", "linkageOutputId");
                try {
                    beginTransaction();
                    for (String linkageOutputId : linkageOutputIds) {
                        delete(deleteSql, new String[]{linkageOutputId});
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    DebugLog.getComm().errorTrace(e);
                } finally {
                    endTransaction();
                }
            }
        }
    }

    /**
     * 根据linkageId来查询linkageOutput
     *
     * @return 联动输出列表
     */
    public List<LinkageOutput> queryByLinkageId(String linkageId) {
        List<LinkageOutput> linkageOutputs = new ArrayList<>();
        if (!StringUtil.isEmpty(linkageId)) {
            String sql = selectColumns(linkageOutputTable + ".*")
                    + buildJoinClause()
                    + buildOrderClause();
            // Placeholder order follows buildJoinClause: linkageId, linkageOutput.delFlag, the
            // command twice for the automation control test, then device.delFlag and
            // scene.delFlag.
            String[] args = {linkageId, "0", "automation control", "automation control", "0", "0"};
            linkageOutputs = queryBySql(sql, args);
            //去重
            LinkedHashSet<LinkageOutput> set = new LinkedHashSet<>(linkageOutputs);
            linkageOutputs.clear();
            linkageOutputs.addAll(set);
        }
        return linkageOutputs;
    }

    private String selectColumns(String columns) {
        return String.format("select %s ", columns);
    }

    //left join condition 设备、 情景是否存在
    private String buildJoinClause() {
        // Expands to a FROM and WHERE: linkageOutput is left-joined to device where its deviceId
        // equals device.deviceId or device.irDeviceId, then to scene where it equals
        // scene.sceneNo, and only one linkageId and delFlag are kept. An "automation control"
        // output passes only when neither a scene nor a device matched. Any other command needs a
        // matched key that is not the text 'null' and a device or scene with delFlag 0. Unmatched
        // columns are NULL, and NULL comparisons are never true, so such an output with no device
        // and no scene is dropped. No ORDER BY is added, so further "and" terms may follow.
        return String.format("from (%s left join %s on %s.%s is not null and (%s.%s = %s.%s or %s.%s = %s.%s"
                        + "))  left join %s on %s.%s = %s.%s where %s.%s = ? and %s.%s = ? "
                        + "and ((%s.%s == ? and %s.%s is null and %s.%s is null) or (%s.%s != ?"
                        + " and (%s.%s!='null' or %s.%s!='null') and (%s.%s = ? or %s.%s = ?)))" + " ",
                linkageOutputTable, deviceTable,
                linkageOutputTable, "deviceId", linkageOutputTable, "deviceId",
                deviceTable, "deviceId", linkageOutputTable, "deviceId",
                deviceTable, "irDeviceId",
                sceneTable, linkageOutputTable, "deviceId", sceneTable, "sceneNo",

                //查询条件
                linkageOutputTable, "linkageId",
                linkageOutputTable, "delFlag",
                linkageOutputTable, "command",

                /** command为自动化控制时没有对应的情景和设备，否则需有对应的情景或设备**/
                sceneTable, "sceneNo",
                deviceTable, "deviceId", linkageOutputTable, "command",
                sceneTable, "sceneNo", deviceTable, "deviceId",
                deviceTable, "delFlag",

                //联动情景没有被删除
                sceneTable, "delFlag");
    }

    /**
     * Adds one more " and table.field = ? " term. It must go after buildJoinClause and before the
     * ORDER BY, and its value is the argument after the six join placeholders.
     */
    private String andEquals(String tableName, String field) {
        return String.format(" and  %s.%s = ? ", tableName, field);
    }


    /**
     * 按联动时间从小到大，房间id，情景名称，设备名称排序
     *
     * @return
     */
    private String buildOrderClause() {
        // Outputs are ordered by delay first. Because of the left joins, roomId, sceneName or
        // deviceName is NULL on rows without that match, and SQLite puts NULL first in ascending
        // order.
        return String.format("order by %s.%s asc,%s.%s asc,%s.%s asc,%s.%s asc",
                linkageOutputTable, "delayTime",
                deviceTable, "roomId",
                sceneTable, "sceneName",
                deviceTable, "deviceName");
    }

    /**
     * 根据linkageId和outputType来查询linkageOutput
     *
     * @param linkageId
     * @param outputType
     * @return
     */
    public List<LinkageOutput> queryByOutputType(String linkageId, int outputType) {
        // Same query as queryByLinkageId plus an outputType filter; the list is returned as the
        // query gives it, without the LinkedHashSet step.
        List<LinkageOutput> linkageOutputs = new ArrayList<>();
        if (!StringUtil.isEmpty(linkageId)) {
            String sql = selectColumns(linkageOutputTable + ".*")
                    + buildJoinClause()
                    + andEquals(linkageOutputTable, "outputType")
                    + buildOrderClause();
            // outputType fills the seventh placeholder, the one appended by andEquals.
            String[] args = {linkageId, "0", "automation control", "automation control",
                    "0", "0", outputType + ""};
            linkageOutputs = queryBySql(sql, args);

        }
        return linkageOutputs;
    }

    /**
     * 根据linkageId来查询联动结果
     * 按设备类别区分结果，情景按情景编号区分，自定义通知只保留一条
     *
     * @param linkageId
     * @return
     */
    public List<LinkageResult> queryResults(String linkageId) {
        // These lists record what has already produced a result: device types, scene numbers, and
        // whether a custom notification was seen.
        List<Integer> deviceTypes = new ArrayList<>();
        List<String> sceneNos = new ArrayList<>();
        List<String> customNotification = new ArrayList<>();
        List<LinkageResult> results = new ArrayList<>();
        synchronized (AppDatabaseHelper.transactionLock) {
            Cursor cursor = null;
            try {
                // Only linkageOutput.deviceId is selected, so getColumnIndex("deviceId") below
                // reads the output's own deviceId. Device and scene columns are NULL on rows that
                // lacked that join.
                String querySql = selectColumns(String.format("%s.%s,%s.%s,%s.%s,%s.%s,%s.%s,%s.%s,%s.%s ",
                        linkageOutputTable, "command", linkageOutputTable, "deviceId",
                        deviceTable, "model", deviceTable, "deviceType",
                        sceneTable, "pic", sceneTable, "sceneNo",
                        sceneTable, "onOffFlag"))
                        + buildJoinClause()
                        + buildOrderClause();
                String[] args = {linkageId, "0", "automation control", "automation control",
                        "0", "0"};
                cursor = getDatabase().rawQuery(querySql, args);
                String command = null;
                String deviceId = null;
                int pic = 0;
                String sceneNo = null;
                int deviceType = -1;
                int onOffFlag = -1;
                String model = null;
                while (cursor.moveToNext()) {
                    command = cursor.getString(cursor.getColumnIndex("command"));
                    deviceId = cursor.getString(cursor.getColumnIndex("deviceId"));
                    pic = cursor.getInt(cursor.getColumnIndex("pic"));
                    sceneNo = cursor.getString(cursor.getColumnIndex("sceneNo"));
                    deviceType = cursor.getInt(cursor.getColumnIndex("deviceType"));
                    onOffFlag = cursor.getInt(cursor.getColumnIndex("onOffFlag"));
                    model = cursor.getString(cursor.getColumnIndex("model"));
                    // Automation outputs have no joined device, so their type is forced to -1, and
                    // they all fold into a single result through the device-type check below.
                    if ("automation control".equals(command)) {
                        deviceType = -1;
                    }
                    // One result per distinct value: scene control per sceneNo, custom
                    // notification once in all, and everything else per deviceType. Example:
                    // outputs on two lights of type 1 and one curtain of type 2 give two results,
                    // from the first light in query order and from the curtain.
                    if ("scene control".equals(command)) {
                        if (!sceneNos.contains(sceneNo)) {
                            results.add(new LinkageResult(command, pic, deviceType, model, onOffFlag, deviceId));
                            sceneNos.add(sceneNo);
                        }
                    } else if ("custom notification".equals(command)) {
                        if (CollectionUtil.isEmpty(customNotification)) {
                            results.add(new LinkageResult(command, pic, deviceType, model, onOffFlag, deviceId));
                            customNotification.add("custom notification");
                        }
                    } else if (!deviceTypes.contains(deviceType)) {
                        results.add(new LinkageResult(command, pic, deviceType, model, onOffFlag, deviceId));
                        deviceTypes.add(deviceType);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                DebugLog.getComm().errorTrace(e);
            } finally {
                AppDatabaseHelper.closeCursor(cursor);
            }
        }
        return results;
    }


    /**
     * 删除与某一红外码(deviceIrId)对应的联动输出记录
     *
     * @param uid
     * @param itemId 红外码Id
     */
    public void deleteByIrDevice(String uid, String itemId) {
        // For the given uid, deletes outputs whose command equals the command of the deviceIr row
        // with this itemId and delFlag 0. An empty uid does nothing, and only SQLException is
        // caught.
        if (!StringUtil.isEmpty(uid)) {
            synchronized (AppDatabaseHelper.transactionLock) {
                try {
                    getDatabase().execSQL("delete from " + tableName + " where uid = ? and linkageOutputId in (select linkageOutputId from " + tableName + ",deviceIr where " + tableName + ".command = deviceIr.command and deviceIr.deviceIrId = ? and deviceIr.delFlag = 0)", new String[]{uid, itemId});
                } catch (SQLException e) {
                    e.printStackTrace();
                    DebugLog.getComm().errorTrace(e);
                }
            }
        }
    }

    /**
     * 删除联动Id对应的所有linkageOutput记录
     *
     * @param linkageId
     */
    public void deleteByLinkageId(String linkageId) {
        // An empty linkageId deletes nothing; otherwise every output of that linkage is passed to
        // BaseDao.delete.
        if (!StringUtil.isEmpty(linkageId)) {
            String deleteSQL = String.format("%s = ?", "linkageId");
            super.delete(deleteSQL, new String[]{linkageId});
        }

    }

    /**
     * 根据deviceId删除联动输出表中关于此Device的记录
     *
     * @param deviceId
     */
    public void deleteByDeviceId(String deviceId) {
        // An empty deviceId deletes nothing; only the output's own deviceId column is matched, not
        // a device's irDeviceId.
        if (!StringUtil.isEmpty(deviceId)) {
            String deleteSQL = String.format("%s = ?", "deviceId");
            super.delete(deleteSQL, new String[]{deviceId});
        }
    }

    @Override
    public void save(BaseBo item) {
        saveOutput((LinkageOutput) item);
    }

    public void saveOutput(LinkageOutput linkageOutput) {
        insert(linkageOutput);
    }

    @Override
    public ContentValues toValues(BaseBo item) {
        return toOutputValues((LinkageOutput) item);
    }

    public ContentValues toOutputValues(LinkageOutput linkageOutput) {
        // Unlike the linkage values, every output column is put unconditionally on top of the base
        // values.
        ContentValues values = super.toBaseValues(linkageOutput);
        values.put("linkageOutputId", linkageOutput.getLinkageOutputId());
        values.put("linkageId", linkageOutput.getLinkageId());
        values.put("deviceId", linkageOutput.getDeviceId());
        values.put("command", linkageOutput.getCommand());
        values.put("value1", linkageOutput.getValue1());
        values.put("value2", linkageOutput.getValue2());
        values.put("value3", linkageOutput.getValue3());
        values.put("value4", linkageOutput.getValue4());
        values.put("outputType", linkageOutput.getOutputType());
        values.put("delayTime", linkageOutput.getDelayTime());
        values.put("freq", linkageOutput.getFreq());
        values.put("pluseNum", linkageOutput.getPluseNum());
        values.put("pluseData", linkageOutput.getPluseData());
        values.put("actionName", linkageOutput.getActionName());
        values.put("themeId", linkageOutput.getThemeId());
        return values;
    }

    @Override
    public BaseBo fromCursor(Cursor cursor) {
        return parseOutput(cursor);
    }


    public LinkageOutput parseOutput(Cursor cursor) {
        LinkageOutput output = new LinkageOutput();
        readBaseFields(cursor, output);
        String linkageOutputId = cursor.getString(cursor.getColumnIndex("linkageOutputId"));
        String linkageId = cursor.getString(cursor.getColumnIndex("linkageId"));
        String deviceId = cursor.getString(cursor.getColumnIndex("deviceId"));
        String command = cursor.getString(cursor.getColumnIndex("command"));
        int value1 = cursor.getInt(cursor.getColumnIndex("value1"));
        int value2 = cursor.getInt(cursor.getColumnIndex("value2"));
        int value3 = cursor.getInt(cursor.getColumnIndex("value3"));
        int value4 = cursor.getInt(cursor.getColumnIndex("value4"));
        int delayTime = cursor.getInt(cursor.getColumnIndex("delayTime"));
        long createTime = cursor.getLong(cursor.getColumnIndex("createTime"));
        int outputType = cursor.getInt(cursor.getColumnIndex("outputType"));
        int freq = cursor.getInt(cursor.getColumnIndex("freq"));
        int pluseNum = cursor.getInt(cursor.getColumnIndex("pluseNum"));
        String pluseData = cursor.getString(cursor.getColumnIndex("pluseData"));
        String actionName = cursor.getString(cursor.getColumnIndex("actionName"));
        String themeId = cursor.getString(cursor.getColumnIndex("themeId"));

        output.setLinkageOutputId(linkageOutputId);
        output.setLinkageId(linkageId);
        output.setDeviceId(deviceId);
        output.setCommand(command);
        output.setValue1(value1);
        output.setValue2(value2);
        output.setValue3(value3);
        output.setValue4(value4);
        output.setDelayTime(delayTime);
        output.setCreateTime(createTime);
        output.setOutputType(outputType);
        output.setFreq(freq);
        output.setPluseNum(pluseNum);
        output.setPluseData(pluseData);
        // actionName fills both name and actionName, so code reading either gets the same text.
        output.setName(actionName);
        output.setActionName(actionName);
        output.setThemeId(themeId);
        return output;
    }
}
