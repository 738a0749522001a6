/*
 * Keeps the in-memory state for the scene linkage binds being edited: a live linkage list plus
 * pending add, modify and delete lists, all held in one SceneBindListState that every method reads
 * or changes. Binds enter through replaceSceneBinds, addSceneBind or mergeSceneBinds, are changed
 * through editSceneBind and removeSceneBind, and are checked with checkSceneBindCommands before
 * they are sent. Server outcomes come back through recordAddResult, recordModifyResult and
 * recordDeleteResult. Binds are matched with SceneBind.isActionEqual, and binds with no id yet
 * must also share an item id. updateSceneNo stamps the scene number onto unsaved binds once the
 * scene exists, and removeNotificationAuths strips removed users from pending custom-notification
 * binds.
 */
package com.zenlavex.homemate.model.bind.scene;

import android.text.TextUtils;

import com.zenlavex.homemate.common.log.DebugLog;
import com.zenlavex.homemate.dao.SceneBindSaver;
import com.zenlavex.homemate.bo.Action;
import com.zenlavex.homemate.bo.BindFail;
import com.zenlavex.homemate.bo.Device;
import com.zenlavex.homemate.bo.NotificationAuth;
import com.zenlavex.homemate.bo.Scene;
import com.zenlavex.homemate.bo.SceneBind;
import com.zenlavex.homemate.core.capability.DeviceCapabilities;
import com.zenlavex.homemate.model.family.FamilyManager;
import com.zenlavex.homemate.util.SecurityDeviceUtil;
import com.zenlavex.homemate.util.BindDeviceUtil;
import com.zenlavex.homemate.util.CollectionUtil;
import com.zenlavex.homemate.util.DeviceTypeUtil;
import com.zenlavex.homemate.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * @see SceneBind
 */
public class SceneBindManager extends BindDiffCalculator {

    /**
     * Shared by every method below; it holds the linkage list and the three pending lists that the
     * getters return.
     */
    private SceneBindListState sceneBindStore = new SceneBindListState();

    @Override
    protected int indexOfMatch(Object target, List source) {
        // Gives the base class its matching rule; the cast assumes target is a SceneBind and
        // source holds SceneBind objects, otherwise a ClassCastException is thrown.
        return indexOfBind((SceneBind) target, source);
    }

    public void replaceSceneBinds(List<SceneBind> base) {
        // Clearing first drops whatever the store held before the new base list is handed to it.
        clearSceneBinds();
        sceneBindStore.setBinds(base);
    }

    /**
     * 校验设备联动命令
     *
     * @param targetBinds 联动数据列表
     * @param pendingOps 填充待执行的操作列表
     * @return 没有待执行的操作返回0，成功返回1，有非法指令返回330
     */
    public int checkSceneBindCommands(List<SceneBind> targetBinds,List<SceneBind> pendingOps) {
        if (sceneBindStore != null) {
            // Appends to the caller's list rather than replacing it, so pendingOps should arrive
            // empty and comes back holding add, then modify, then delete entries.
            pendingOps.addAll(sceneBindStore.getPendingAdd());
            pendingOps.addAll(sceneBindStore.getPendingModify());
            pendingOps.addAll(sceneBindStore.getPendingDelete());
        }
        if (pendingOps == null || pendingOps.isEmpty()) {
            //没有设置新的联动指令
            return 0;
        }
        // The first invalid command ends the scan; e.g. one valid add plus one invalid modify
        // yields 330 even though the add is fine.
        for (SceneBind sceneBind : pendingOps) {
            String command = sceneBind.getCommand();
            if (StringUtil.isInvalidCommand(command)) {
                //设置了非法的联动指令
                return 330;
            }
        }
        return 1;
    }

    /**
     * 获取设备联动数据列表。
     *
     * @return 返回设备联动数据列表。
     */
    public List<SceneBind> getSceneBinds() {
        return sceneBindStore.getLinkageItems();
    }

    /**
     * 获取设备联动的新增操作数据列表。
     *
     * @return 返回设备联动的新增操作数据列表。
     */
    public List<SceneBind> getAddSceneBinds() {
        return sceneBindStore.getPendingAdd();
    }

    /**
     * 获取设备联动的修改操作数据列表。
     *
     * @return 返回设备联动的修改操作数据列表。
     */
    public List<SceneBind> getModifySceneBinds() {
        return sceneBindStore.getPendingModify();
    }

    /**
     * 获取设备联动的删除操作数据列表。
     *
     * @return 返回设备联动的删除操作数据列表。
     */
    public List<SceneBind> getDeleteSceneBinds() {
        return sceneBindStore.getPendingDelete();
    }

    /**
     * 添加设备联动。只改变内存中数据。
     *
     * @param sceneBind 添加的设备联动。
     */
    public void addSceneBind(SceneBind sceneBind) {
        // Appends with no duplicate check, unlike addAllSceneBinds, which goes through
        // mergeSceneBinds.
        getSceneBinds().add(sceneBind);
    }

    /**
     * 批量添加数据。
     *
     * @param sceneBinds
     */
    public void addAllSceneBinds(List<SceneBind> sceneBinds) {
        if (sceneBinds == null || sceneBinds.isEmpty()) {
            return;
        }
        List<SceneBind> targetBinds = getSceneBinds();
        mergeSceneBinds(targetBinds, sceneBinds);
    }

    /**
     * 设备联动合并。
     *
     * @param targetBinds 主数据列表,被合并列表。
     * @param sceneBinds  次数据列表，用于合并。
     */
    public void mergeSceneBinds(List<SceneBind> targetBinds, List<SceneBind> sceneBinds) {
        // With an empty target list nothing is filtered: every incoming bind is appended by the
        // else branch.
        if (targetBinds != null && !targetBinds.isEmpty()) {
            List<SceneBind> addSceneBinds = new ArrayList<>();
            // Fetched once and reused for every bind; it may be null, and the device test below
            // allows for that.
            List<String> connectedUids = FamilyManager.getCurrentConnectedUids();
            for (SceneBind sceneBind : sceneBinds) {
                // Binds of these three kinds are always kept, even when an equal action already
                // exists in the target list.
                if (SecurityDeviceUtil.isCurrentFamilyBind(sceneBind)
                        || SecurityDeviceUtil.isAutomationControl(sceneBind)
                        || SecurityDeviceUtil.isCustomNotification(sceneBind)) {
                    addSceneBinds.add(sceneBind);
                    continue;
                }
                Device device = BindDeviceUtil.getDevice(sceneBind);
                // Binds for these devices also skip the duplicate check; && binds tighter than ||,
                // so only the uid test needs a non-null connectedUids, while the other tests apply
                // to any non-null device.
                if (device != null && (connectedUids != null && connectedUids.contains(device.getUid()) ||
                        DeviceTypeUtil.isRestrictedDevice(device) ||
                        DeviceCapabilities.isBridgeDevice(device) ||
                        device.getDeviceType() == 29 ||
                        device.getDeviceType() == 43 ||
                        DeviceTypeUtil.isIrControlDevice(device) ||
                        DeviceCapabilities.getInstance().isType116Device(device) ||
                        DeviceCapabilities.isCameraModel(device.getModel()))) {
                    addSceneBinds.add(sceneBind);
                    continue;
                }

                // 主列表中没有相同动作的联动才加入
                boolean isExist = false;
                // Compared only against the original target entries, because additions are
                // collected separately and appended after the loop; two equal incoming binds are
                // therefore both added.
                for (SceneBind targetSceneBind : targetBinds) {
                    if (SceneBind.isActionEqual(sceneBind, targetSceneBind)) {
                        isExist = true;
                        break;
                    }
                }
                if (!isExist) {
                    addSceneBinds.add(sceneBind);
                }
            }
            if (!addSceneBinds.isEmpty()) {
                targetBinds.addAll(addSceneBinds);
            }
        } else if (targetBinds != null) {
            targetBinds.addAll(sceneBinds);
        }
    }

    /**
     * 记录上报的设备联动新增结果。
     *
     * @param result
     * @param sceneBinds
     * @param binds
     */
    public void recordAddResult(int result, List<SceneBind> sceneBinds, List<BindFail> binds) {
        sceneBindStore.onAddResult(result, sceneBinds, binds);
    }

    /**
     * 记录上报的设备联动修改结果。
     *
     * @param result
     * @param sceneBinds
     * @param binds
     */
    public void recordModifyResult(int result, List<SceneBind> sceneBinds, List<BindFail> binds) {
        sceneBindStore.onModifyResult(result, sceneBinds, binds);
    }

    /**
     * 记录上报的设备联动删除结果。
     *
     * @param result
     * @param sceneBindIds
     * @param binds
     */
    public void recordDeleteResult(int result, List<String> sceneBindIds, List<BindFail> binds) {
        sceneBindStore.onDeleteResult(result, sceneBindIds, binds);
    }

    /**
     * 界面编辑该SceneBind。
     *
     * @param editingSceneBind 暂存编辑的的Action
     * @param isDelay          是否是修改延时，若是则本条指令只修改该指令的延时。
     */
    public void editSceneBind(SceneBind editingSceneBind, Action changedAction, int originDelayTimes, boolean isDelay) {
        if (editingSceneBind != null) {
            final String sceneBindId = editingSceneBind.getSceneBindId();
            List<SceneBind> targetBinds = sceneBindStore.getLinkageItems();
            List<SceneBind> modifyBinds = sceneBindStore.getPendingModify();
            List<SceneBind> removeBinds = sceneBindStore.getDeleteBinds();
            boolean isEmptySceneBindId = isEmptySceneBindId(sceneBindId);
            boolean contains;
            // A new bind has no saved copy, so it is found by item id and changed in place but
            // never queued for modification; if no linkage item has that item id, the edit is
            // ignored.
            if (isEmptySceneBindId) {/**若是新增。*/
                int itemId = editingSceneBind.getItemId();
                contains = false;

                for (SceneBind localSceneBind : targetBinds) {
                    if (localSceneBind.getItemId() == itemId) {
                        contains = true;
                        break;
                    }
                }
                if (contains) {
                    applySceneBindChange(editingSceneBind, changedAction, originDelayTimes, isDelay);
                }
                return;
            }

            // Saved copy from the local store, used to tell whether the edit brings the bind back
            // to its stored state.
            SceneBind localSceneBind = new SceneBindSaver().findById(sceneBindId);
            SceneBind modifySceneBind = null;
            contains = false;
            for (SceneBind sceneBind : targetBinds) {
                if (sceneBind.getSceneBindId().equals(sceneBindId)) {
                    contains = true;
                    //各属性设置
                    applySceneBindChange(editingSceneBind, changedAction, originDelayTimes, isDelay);
                    if (SceneBind.isActionEqual(sceneBind, localSceneBind)) {
                        modifySceneBind = sceneBind;
                        DebugLog.getBindEditLog().warn("local sceneBind equals the modify sceneBind:");
                        DebugLog.getBindEditLog().info("local sceneBind:" + localSceneBind);
                        DebugLog.getBindEditLog().info("modify sceneBind:" + modifySceneBind);
                        contains = true;
                    }
                    break;
                }
            }
            // 与本地数据相同的联动不需要修改
            if (modifySceneBind != null) {
                modifyBinds.remove(modifySceneBind);
                if (removeBinds != null) {
                    removeBinds.remove(modifySceneBind);
                }
                DebugLog.getBindEditLog().info("remove the sceneBind in Modify List as it is not changed comparing to local");
            }
            // A saved bind that is not in the linkage list is changed and queued as a modification
            // directly.
            if (!contains) {
                applySceneBindChange(editingSceneBind, changedAction, originDelayTimes, isDelay);
                modifyBinds.add(editingSceneBind);
            }
        } else {
            DebugLog.getComm().warn("setSceneBind()-editingSceneBind is null.");
        }
    }

    private void applySceneBindChange(SceneBind editingSceneBind, Action changedAction, int originDelayTimes, boolean isDelay) {
        // A delay edit sets only the delay time and leaves the action data untouched.
        if (isDelay) {
            editingSceneBind.setDelayTime(originDelayTimes);
            return;
        }

        Action.setData(editingSceneBind, changedAction);
    }

    private boolean isEmptySceneBindId(String sceneBindId) {
        // Only the empty string counts as a missing id; null returns false and takes the
        // saved-bind path in editSceneBind.
        return "".equals(sceneBindId);
    }

    /**
     * 去掉设备联动。
     *
     * @param sceneBind
     */
    public void removeSceneBind(SceneBind sceneBind) {
        List<SceneBind> sceneBinds = sceneBindStore.getLinkageItems();
        removeMatching(sceneBind, sceneBinds);
    }

    /**
     * 获取设备联动的位置。
     *
     * @param target 设备联动对象。
     * @param binds  设备联动列表。
     * @return 设备联动的位置。
     */
    protected int indexOfBind(SceneBind target, List<SceneBind> binds) {
        SceneBind bind;
        int size = binds.size();
        for (int i = 0; i < size; i++) {
            bind = binds.get(i);
            // Action equality is required first; a target with a non-empty id then matches on that
            // alone, while a target without one must also share the item id. Example: a new target
            // with itemId 5 skips an equal-action entry with itemId 3, and the method returns -1
            // if nothing else matches.
            if (SceneBind.isActionEqual(target, bind)) {
                if (!TextUtils.isEmpty(target.getSceneBindId())) {
                    return i;
                }
                if (target.getItemId() == bind.getItemId()) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * 是否有设备联动新增操作。
     *
     * @return 是否有设备联动新增操作
     */
    public boolean hasAddSceneBinds(boolean filterFailure) {
        return sceneBindStore.hasAddChanges(filterFailure);
    }

    /**
     * 是否有设备联动修改操作。
     *
     * @return 是否有设备联动修改操作。
     */
    public boolean hasModifySceneBinds(boolean filterFailure) {
        return sceneBindStore.hasModifyChanges(filterFailure);
    }

    /**
     * 是否有设备联动删除操作。
     *
     * @return 是否有设备联动删除操作。
     */
    public boolean hasDeleteSceneBinds(boolean filterFailure) {
        return sceneBindStore.hasDeleteChanges(filterFailure);
    }

    /**
     * 清空。
     */
    public void clearSceneBinds() {
        sceneBindStore.clearAll();
    }

    /**
     * 重置设备联动。
     */
    public void resetSceneBind() {
        DebugLog.getComm().warn("resetSceneBind()");
        sceneBindStore.resetSceneBind();
    }

    /**
     * 获取{@link SceneBind}数量。
     *
     * @return 返回{@link SceneBind}数量。
     */
    public int getSceneBindCount() {
        return sceneBindStore.getTotalCount();
    }

    /**
     * 新增场景后为新增的SceneBind设置sceneNo
     *
     * @param scene
     */
    public void updateSceneNo(Scene scene) {
        String sceneNo = scene.getSceneNo();
        List<SceneBind> sceneBinds = sceneBindStore.getLinkageItems();
        List<SceneBind> addBinds = sceneBindStore.getPendingAdd();
        if (isNotEmpty(sceneBinds)) {
            for (SceneBind sceneBind : sceneBinds) {
                // Linkage items without an id are the unsaved ones and get the new scene number;
                // every pending add gets it regardless of its id.
                if (isEmptySceneBindId(sceneBind.getSceneBindId())) {
                    sceneBind.setSceneNo(sceneNo);
                }
            }
        }
        if (isNotEmpty(addBinds)) {
            for (SceneBind sceneBind : addBinds) {
                sceneBind.setSceneNo(sceneNo);
            }
        }
    }

    /**
     * 还原SceneBind
     *
     * @param removeBinds
     */
    public void restoreSceneBinds(List<SceneBind> removeBinds) {
        // The diff itself is worked out by the base class from the store and the given removed
        // binds.
        computeDiff(sceneBindStore, removeBinds);
    }
    /**
     * 删除成员的辅助用户ID，清除联动开关机推送数据
     *
     * @param userIds
     */
    public void removeNotificationAuths(List<String> userIds){
        // Only binds in the pending add and modify lists are visited.
        List<SceneBind> sceneBinds = sceneBindStore.getPendingAdd();
        List<SceneBind> sceneBindList = sceneBindStore.getPendingModify();
        List<SceneBind> sceneBindLists = new ArrayList<>();
        if (CollectionUtil.isNotEmpty(sceneBinds)) {
            sceneBindLists.addAll(sceneBinds);
        }
        if (CollectionUtil.isNotEmpty(sceneBindList)) {
            sceneBindLists.addAll(sceneBindList);
        }
        if (CollectionUtil.isNotEmpty(sceneBindLists)) {
            for (SceneBind sceneBinde : sceneBindLists) {
                // Only custom-notification binds have their auth list pruned; the match on the
                // command string is exact and case-sensitive.
                if(sceneBinde.getCommand().equals("custom notification")){
                    //获取联动设备的辅助用户列表
                    List<NotificationAuth> userList = sceneBinde.getAuthList();
                    // Iterating over a copy lets entries be removed from userList without a
                    // ConcurrentModificationException.
                    List<NotificationAuth> temps = new ArrayList<>();
                    temps.addAll(userList);
                    for (NotificationAuth temp : temps) {
                        if (userIds.contains(temp.getUserId())) {
                            userList.remove(temp);
                        }
                    }
                }
            }
        }
    }
}
