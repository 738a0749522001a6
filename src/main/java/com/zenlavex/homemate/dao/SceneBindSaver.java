/*
 * Looks up, lists and deletes scene actions by id, by scene number or by device.
 */
package com.zenlavex.homemate.dao;

import com.zenlavex.homemate.bo.SceneBind;

import java.util.List;

/**
 * The actions of the scenes (sceneBind table); they go with their scene (trigger
 * delete_scene_bind) or their hub.
 */
public class SceneBindSaver extends BaseDao {

    public SceneBindSaver() {
        tableName = "sceneBind";
        boClass = SceneBind.class;
    }

    public SceneBind findById(String sceneBindId) {
        return querySingle("sceneBindId=?", new String[]{sceneBindId});
    }

    public List<SceneBind> querySceneBinds(String sceneNo) {
        // Actions come out in the order they run: shortest delay first, and among equal delays the
        // earliest created first.
        return queryList("sceneNo=? order by delayTime asc, createTime asc", new String[]{sceneNo});
    }

    public void deleteSceneBinds(String sceneNo) {
        delete("sceneNo=?", new String[]{sceneNo});
    }

    public void deleteByDeviceId(String deviceId) {
        delete("deviceId=?", new String[]{deviceId});
    }

    /**
     * Issues one delete per id; an empty list deletes nothing, and a null list throws when the
     * loop starts.
     */
    public void deleteByIds(List<String> sceneBindIds) {
        for (String id : sceneBindIds) {
            delete("sceneBindId=?", new String[]{id});
        }
    }
}
