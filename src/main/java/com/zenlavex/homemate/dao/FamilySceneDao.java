package com.zenlavex.homemate.dao;

import com.zenlavex.homemate.bo.Scene;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The scenes of the families (scene table). Deleting a scene deletes its binds and the remote
 * keys bound to it (trigger delete_scene_bind).
 */
public class FamilySceneDao extends BaseDao {

    public FamilySceneDao() {
        tableName = "scene";
        boClass = Scene.class;
    }

    public Scene getScene(String sceneNo) {
        return querySingle("sceneNo=?", new String[]{sceneNo});
    }

    /**
     * The family's scenes; without includeOnOff the all-on/all-off scenes (onOffFlag 0/1) are left
     * out. Sorted by the user's order when sorted, else by creation.
     */
    public List<Scene> listByFamily(String familyId, boolean includeOnOff, boolean sorted) {
        String where = includeOnOff ? "familyId=?" : "familyId=? and onOffFlag not in (0, 1)";
        return queryList(where + (sorted ? " order by sceneSequence asc, createTime asc" : " order by createTime asc"),
                new String[]{familyId});
    }

    public List<Scene> sortScenes(List<Scene> scenes, final boolean sorted) {
        List<Scene> result = new ArrayList<>(scenes);
        Collections.sort(result, new Comparator<Scene>() {
            @Override
            public int compare(Scene s1, Scene s2) {
                if (sorted && s1.getSceneSequence() != s2.getSceneSequence()) {
                    return s1.getSceneSequence() < s2.getSceneSequence() ? -1 : 1;
                }
                return Long.compare(s1.getCreateTime(), s2.getCreateTime());
            }
        });
        return result;
    }

    public void deleteScene(String sceneNo) {
        delete("sceneNo=?", new String[]{sceneNo});
    }
}
