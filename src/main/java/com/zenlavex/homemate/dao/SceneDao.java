/*
 * Keeps a per-user, per-room list in "roomcommonscene" of the scenes shown for a room and their
 * display order, pointing at scene rows by sceneNo. Reads join this table with "scene" and build
 * Scene objects with parseScene; writes go through toContentValues and the private updateSequence.
 * Batch writes hold AppDatabaseHelper.DB_LOCK and run in one transaction, so a failure partway
 * leaves the stored list as it was. Deletes use the current user's id from UserPrefs, while
 * listByRoom and the save and reorder methods take the user id from the caller.
 */
package com.zenlavex.homemate.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.zenlavex.homemate.bo.BaseBo;
import com.zenlavex.homemate.bo.Scene;
import com.zenlavex.homemate.common.log.DebugLog;
import com.zenlavex.homemate.data.AppDatabaseHelper;
import com.zenlavex.homemate.prefs.UserPrefs;
import com.zenlavex.homemate.util.CollectionUtil;
import com.zenlavex.homemate.util.StringUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class SceneDao extends BaseDao {

    public SceneDao() {
        // Each new instance works on this link table rather than on the scene table itself.
        tableName = "roomcommonscene";
    }

    public List<Scene> listByRoom(String userId, String roomId) {
        List<Scene> result = new ArrayList<>();
        if (!StringUtil.isEmpty(userId) && !StringUtil.isEmpty(roomId)) {
            // Pulls full scene rows together with their link rows, ordered by the stored sequence
            // and, for equal sequences, newest first.
            String sql = "select * from scene inner join roomcommonscene on scene.sceneNo = roomcommonscene.sceneNo where roomcommonscene.userId = ? and roomcommonscene.roomId = ? order by "
                    + tableName + ".sceneSequence ASC, " + tableName + ".createTime DESC";
            DebugLog.getSqlLog().log(sql);
            List<Scene> list = super.queryBySql(sql, new String[]{userId, roomId});
            result.addAll(list);
        }
        return result;
    }

    @Override
    public void saveBo(BaseBo bo) {
        onSceneSaved((Scene) bo);
    }

    public boolean hasScene(String sceneNo) {
        boolean result = false;
        // Counts link rows for the sceneNo across all users and rooms, so any user's link to the
        // scene makes this true.
        String sql = String.format("SELECT count(*) FROM %s WHERE %s = ?", tableName, "sceneNo");
        Cursor cursor = null;
        synchronized (AppDatabaseHelper.DB_LOCK) {
            try {
                cursor = getDatabase().rawQuery(sql, new String[]{sceneNo});
                if (hasFirstRow(cursor)) {
                    result = cursor.getInt(0) > 0;
                }
            } catch (Exception e) {
                e.printStackTrace();
                DebugLog.getComm().log(e);

            } finally {
                closeCursor(cursor);
            }
        }
        return result;
    }

    /**
     * 保存列表,delFlag为1(已删除)的scene不保存。
     *
     * @param scenes 若为{@code null}|{@link Collection#isEmpty()},则不做任何操作。
     * @param userId
     * @param roomId
     */
    public void saveRoomScenes(List<Scene> scenes, String userId, String roomId) {
        if (!CollectionUtil.isEmpty(scenes)) {
            synchronized (AppDatabaseHelper.DB_LOCK) {
                try {
                    SQLiteDatabase database = getDatabase();
                    // A transaction wraps the whole loop; only when every scene is handled does
                    // setTransactionSuccessful run, otherwise endTransaction discards all changes.
                    database.beginTransaction();
                    int size = scenes.size();
                    for (int i = 0; i < size; i++) {
                        Scene scene = scenes.get(i);
                        int delFlag = scene.getDelFlag();
                        String sceneNo = scene.getSceneNo();
                        // 根据主键值查询是否存在
                        Cursor cursor = getDatabase().rawQuery("select * from " + tableName
                                + " where userId = ? and roomId = ? and sceneNo = ?", new String[]{userId, roomId, sceneNo});
                        // Checks for an existing link row by the full key of user, room and
                        // sceneNo.
                        boolean hasRecord = cursor.moveToFirst();
                        // Deleted scenes (delFlag 1) are skipped: they are neither inserted nor
                        // removed, and their stored order is left unchanged.
                        if (delFlag != 1) {// 表明没有被删除
                            // The order is the list index, so gaps remain where deleted scenes
                            // sit; for example [A, B deleted, C] stores A as 0 and C as 2.
                            scene.setSceneSequence(i);
                            // 保存
                            if (!hasRecord) {// 数据库没有记录，则保存记录到数据库
                                // The room and user are stamped onto the scene only when a new row
                                // is inserted, since toContentValues writes those fields as
                                // columns.
                                scene.setRoomId(roomId);
                                scene.setUserId(userId);
                                database.insert(tableName, null, toContentValues(scene));
                            } else {
                                // An existing row only has its sequence changed; its other columns
                                // stay as stored.
                                updateSequence(database, scene, userId, roomId);//更新排序
                            }
                        }
                        AppDatabaseHelper.closeCursor(cursor);
                    }
                    database.setTransactionSuccessful();
                } catch (Exception e) {
                    e.printStackTrace();
                    DebugLog.getComm().log(e);
                } finally {
                    getDatabase().endTransaction();
                }
            }
        }
    }

    /**
     * 更新排序sequence列表
     *
     * @param scenes
     * @param roomId
     */
    public void updateSequences(List<Scene> scenes, String userId, String roomId) {
        if (scenes == null || scenes.isEmpty()) {
            return;
        }
        synchronized (AppDatabaseHelper.DB_LOCK) {
            try {
                // One transaction covers all reorders, and updateSequence rethrows on failure, so
                // setTransactionSuccessful is skipped and no partial order is kept.
                getDatabase().beginTransaction();
                for (Scene scene : scenes) {
                    updateSequence(getDatabase(), scene, userId, roomId);
                }
                getDatabase().setTransactionSuccessful();
            } catch (Exception e) {
                e.printStackTrace();
                DebugLog.getComm().log(e);
            } finally {
                getDatabase().endTransaction();
            }
        }
    }

    /**
     * 更新场景顺序表中一个场景顺序
     *
     * @param database
     * @param scene
     * @param roomId
     */
    private void updateSequence(SQLiteDatabase database, Scene scene, String userId, String roomId) {
        boolean result;
        DebugLog.getCommAlt().info("sceneName:" + scene.getSceneName() + "," + "sequence:" + scene.getSceneSequence());
        // Java locks are reentrant, so callers already holding DB_LOCK can enter this block again
        // without blocking.
        synchronized (AppDatabaseHelper.DB_LOCK) {
            try {
                String where = "userId  = ? and roomId = ? and sceneNo = ?";
                String[] args = new String[]{userId, roomId, scene.getSceneNo()};
                ContentValues values = new ContentValues();
                values.put("sceneSequence", scene.getSceneSequence());
                // update returns the number of rows changed, which is always above -1, so this
                // flag is only logged; a missing row updates nothing and raises no error.
                result = database.update(tableName, values, where, args) > -1;
                DebugLog.getCommAlt().log("update RoomCommonSceneSequence " + result);
            } catch (Exception e) {
                e.printStackTrace();
                DebugLog.getComm().log(e);
                // Rethrowing lets the caller's catch skip setTransactionSuccessful, rolling back
                // the batch.
                throw e;
            }
        }
    }


    /**
     * 删除场景列表
     *
     * @param scenes 要删除的列表,如果为空时，则不作任何处理
     */
    public void deleteScenes(List<Scene> scenes, String roomId) {
        if (!CollectionUtil.isEmpty(scenes)) {
            String userId = UserPrefs.getCurrentUserId(context);
            synchronized (AppDatabaseHelper.DB_LOCK) {
                try {
                    beginTransaction();
                    int size = scenes.size();
                    for (int i = 0; i < size; i++) {
                        Scene scene = scenes.get(i);
                        String sceneNo = scene.getSceneNo();
                        // Each delete is limited to the given room and the current user, so other
                        // users' links to the same scene remain.
                        String sql = "delete from " + tableName + " where roomId = ? and sceneNo = ? and userId =?";
                        getDatabase().execSQL(sql, new String[]{roomId, sceneNo, userId});
                        DebugLog.getCommAlt().log("delete " + tableName + " sceneNo=" + sceneNo);
                    }
                } catch (SQLException e) {
                    e.printStackTrace();
                    DebugLog.getComm().log(e);
                } finally {
                    endTransaction();
                }
            }
        }
    }


    /**
     * 根据场景编号删除当前用户的中间表数据
     *
     * @param sceneNo 场景编号
     */
    public void deleteBySceneNo(String sceneNo) {
        if (!StringUtil.isEmpty(sceneNo)) {
            String userId = UserPrefs.getCurrentUserId(context);
            String where = String.format(" %s = ? and %s = ? ", "sceneNo", "userId");
            // Removes the current user's link rows for this scene across every room.
            delete(where, new String[]{sceneNo, userId});
        }
    }


    @Override
    public ContentValues toContentValues(BaseBo bo) {
        return toContentValues((Scene) bo);
    }

    @Override
    public BaseBo parseCursor(Cursor cursor) {
        return parseScene(cursor);
    }

    public void onSceneSaved(Scene scene) {
    }


    /**
     * 封装ContentValues
     *
     * @param scene
     * @return
     */
    public ContentValues toContentValues(Scene scene) {
        ContentValues values = baseContentValues(scene);
        values.put("userId", scene.getUserId());
        values.put("roomId", scene.getRoomId());
        values.put("sceneNo", scene.getSceneNo());
        values.put("sceneSequence", scene.getSceneSequence());
        return values;
    }

    /**
     * 解析游标
     *
     * @param cursor
     * @return
     */
    public Scene parseScene(Cursor cursor) {

        Scene scene = new Scene();
        readBaseColumns(cursor, scene);
        // Reads columns from both the scene and link tables, so the cursor must come from a join
        // such as the one in listByRoom.
        String uid = cursor.getString(cursor.getColumnIndex("uid"));
        String sceneNo = cursor.getString(cursor.getColumnIndex("sceneNo"));
        String sceneName = cursor.getString(cursor
                .getColumnIndex("sceneName"));
        String roomId = cursor.getString(cursor.getColumnIndex("roomId"));
        int onOffFlag = cursor.getInt(cursor.getColumnIndex("onOffFlag"));
        int sceneId = cursor.getInt(cursor.getColumnIndex("sceneId"));
        int groupId = cursor.getInt(cursor.getColumnIndex("groupId"));
        int pic = cursor.getInt(cursor.getColumnIndex("pic"));
        int sceneSequence = cursor.getInt(cursor.getColumnIndex("sceneSequence"));

        // For on/off scenes (flag 0 or 1), a name beginning with either four-character lighting
        // prefix is cut to just that prefix, dropping any trailing text.
        if (onOffFlag == 1 || onOffFlag == 0) {
            if (sceneName.indexOf("灯光全开") == 0 || sceneName.indexOf("灯光全关") == 0) {
                String sceneNameTemp = sceneName.substring(0, 4);
                sceneName = sceneNameTemp;
            }
        }
        scene.setUid(uid);
        scene.setSceneNo(sceneNo);
        scene.setSceneName(sceneName);
        scene.setRoomId(roomId);
        scene.setOnOffFlag(onOffFlag);
        scene.setSceneId(sceneId);
        scene.setGroupId(groupId);
        scene.setPic(pic);
        scene.setSceneSequence(sceneSequence);
        return scene;
    }
}
