/*
 * Keeps the per-phase state of one binding run: entries still pending add, modify or delete, and
 * the entries each phase has confirmed, held in lists inherited from BindDiff. The three result
 * methods move confirmed entries from a pending list to the matching done list, skipping entries
 * already there. Entries left pending get failure status codes from the BindFail list. When a
 * phase reports code 1 with no successes and no failure details, every pending entry of that phase
 * gets status 1.
 */
package com.zenlavex.homemate.model.bind.scene;

import com.zenlavex.homemate.bo.Action;
import com.zenlavex.homemate.bo.BindFail;
import com.zenlavex.homemate.bo.SceneBind;
import com.zenlavex.homemate.common.log.DebugLog;
import com.zenlavex.homemate.util.CollectionUtil;
import com.zenlavex.homemate.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class SceneBindListState extends BindDiff<SceneBind> {

    /**
     * Counts the confirmed entries of all three phases; pending entries are not included.
     */
    public int getTotalCount() {
        return addedOk.size() + modifiedOk.size() + deletedOk.size();
    }

    /**
     * Matches on device id and bind id but returns true only when the action differs, so an entry
     * identical to ref does not count as contained.
     */
    @Override
    protected boolean containsItem(SceneBind ref, List<SceneBind> compareTo) {
        String deviceId = ref.getDeviceId();
        String sceneBindId = ref.getSceneBindId();
        for (SceneBind bind : compareTo) {
            if (bind.getDeviceId().equals(deviceId)
                    && bind.getSceneBindId().equals(sceneBindId)
                    && !Action.isActionEqual(ref, bind)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Clears the six phase lists but keeps linkageItems, which setBinds manages.
     */
    public void clearAll() {
        DebugLog.getComm().warn("reset()");
        pendingAdd.clear();
        addedOk.clear();
        pendingModify.clear();
        modifiedOk.clear();
        pendingDelete.clear();
        deletedOk.clear();
    }

    /**
     * A null or empty input leaves linkageItems empty.
     */
    public void setBinds(List<SceneBind> sceneBinds) {
        linkageItems.clear();
        if (!CollectionUtil.isEmpty(sceneBinds)) {
            linkageItems.addAll(sceneBinds);
        }
    }

    //------------------------------------------------------------------------------------------
    //
    // Update snapshot from binding result
    //
    //------------------------------------------------------------------------------------------

    public void onAddResult(int resultCode, List<SceneBind> sceneBinds, List<BindFail> failBinds) {
        // Success path: blanks the bind id of every pending add entry, removes the confirmed ones,
        // and marks the rest from failBinds.
        if (sceneBinds != null && !sceneBinds.isEmpty()) {
            if (!CollectionUtil.isEmpty(pendingAdd)) {
                for (SceneBind sceneBind : pendingAdd) {
                    sceneBind.setSceneBindId("");
                }
            }
            pendingAdd.removeAll(sceneBinds);
            // if fail binds still exist, we'll keep them and set each of them a fail status.
            markFailures(pendingAdd, failBinds);
            // Drops confirmed entries already in addedOk so repeated reports do not add them
            // twice; this changes the caller's list in place.
            if (!addedOk.isEmpty()) {
                sceneBinds.removeAll(addedOk);
            }
            addedOk.addAll(sceneBinds);
            DebugLog.getComm().debug("addSceneBindSuccess()-successBindList:" + sceneBinds +
                    ",\nmAddSceneBinds:" + pendingAdd);
        } else {
            // Code 1 with no failure details gives every pending entry status 1, and the entries
            // stay pending. Other codes only update entries named in failBinds.
            if (resultCode == 1 && CollectionUtil.isEmpty(failBinds)) {
                markStatus(pendingAdd, resultCode);
                return;
            }
            // if entire binds failed, we'll set each of them a fail status.
            markFailures(pendingAdd, failBinds);
        }
    }

    public void onModifyResult(int resultCode, List<SceneBind> sceneBinds, List<BindFail> failBinds) {
        if (sceneBinds != null && !sceneBinds.isEmpty()) {
            pendingModify.removeAll(sceneBinds);
            // if fail binds still exist, we'll keep them and set each of them a fail status.
            markFailures(pendingModify, failBinds);
            if (!modifiedOk.isEmpty()) {
                sceneBinds.removeAll(modifiedOk);
            }
            modifiedOk.addAll(sceneBinds);
        } else {
            if (resultCode == 1 && CollectionUtil.isEmpty(failBinds)) {
                markStatus(pendingModify, resultCode);
                return;
            }
            // if entire binds failed, we'll set each of them a fail status.
            markFailures(pendingModify, failBinds);
        }
    }

    public void onDeleteResult(int resultCode, List<String> sceneBindIds, List<BindFail> failBinds) {
        if (sceneBindIds != null && !sceneBindIds.isEmpty()) {
            // The delete phase reports ids, so they are first mapped back to pending entries; ids
            // with no pending entry are ignored.
            List<SceneBind> finished = findBindsByIds(sceneBindIds);
            pendingDelete.removeAll(finished);
            // if fail binds still exist, we'll keep them and set each of them a fail status.
            markFailures(pendingDelete, failBinds);
            if (!deletedOk.isEmpty()) {
                finished.removeAll(deletedOk);
            }
            deletedOk.addAll(finished);
        } else {
            if (resultCode == 1 && CollectionUtil.isEmpty(failBinds)) {
                markStatus(pendingDelete, resultCode);
                return;
            }
            // if entire binds failed, we'll set each of them a fail status.
            markFailures(pendingDelete, failBinds);
        }
    }

    /**
     * For each entry, the first matching failure sets its status: a failure without a SceneBind
     * matches by bind id, otherwise by action equality. Entries with no match keep their status,
     * and an empty list on either side does nothing.
     */
    private void markFailures(List<SceneBind> sceneBinds, List<BindFail> failBinds) {
        if (CollectionUtil.isEmpty(sceneBinds) || CollectionUtil.isEmpty(failBinds)) {
            return;
        }
        for (SceneBind sceneBind : sceneBinds) {
            for (BindFail bindFail : failBinds) {
                // 失败信息中没有指令时，根据绑定ID匹配
                if (bindFail.getSceneBind() == null) {
                    if (StringUtil.isEqual(sceneBind.getSceneBindId(), bindFail.getBindId())) {
                        DebugLog.getStatusLog().info("设置失败状态码：" + bindFail.getResult());
                        sceneBind.setStatus(bindFail.getResult());
                        break;
                    }
                } else {
                    if (Action.isActionEqual(sceneBind, bindFail.getSceneBind())) {
                        DebugLog.getStatusLog().info("设置失败状态码：" + bindFail.getResult());
                        sceneBind.setStatus(bindFail.getResult());
                        break;
                    }
                }

            }
        }
    }

    /**
     * 未收到服务器消息时手动设置状态码
     *
     * @param sceneBinds
     * @param status
     */
    private void markStatus(List<SceneBind> sceneBinds, int status) {
        // Gives every entry the same status; used when a phase reports no per-entry details.
        if (CollectionUtil.isEmpty(sceneBinds)) {
            return;
        }
        for (SceneBind sceneBind : sceneBinds) {
            DebugLog.getStatusLog().info("本地未收到服务器消息，手动设置的状态：" + status);
            sceneBind.setStatus(status);
        }
    }

    /**
     * Matches ids against pendingDelete ignoring case, taking at most one entry per id, in the
     * order of bindIds.
     */
    private List<SceneBind> findBindsByIds(List<String> bindIds) {
        List<SceneBind> deleteList = new ArrayList<>();
        for (String id : bindIds) {
            for (SceneBind sceneBind : pendingDelete) {
                if (sceneBind.getSceneBindId().equalsIgnoreCase(id)) {
                    deleteList.add(sceneBind);
                    break;
                }
            }
        }
        return deleteList;
    }

    /**
     * Returns the live pending list, so changes made by the caller affect this state.
     */
    public List<SceneBind> getDeleteBinds() {
        return pendingDelete;
    }
}
