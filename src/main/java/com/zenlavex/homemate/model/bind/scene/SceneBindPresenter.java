/*
 * Ties a Scene's bindings to the binder chain through a SceneBindManager editor. The editor holds
 * the scene's bindings and what must be added, modified or deleted. Each editing method changes
 * the editor and then passes the editor's full list to the subclass's saveBinds. bind sends the
 * editor's three lists to bindChanges, with the scene number as uid. The phase callbacks store the
 * latest result code and record results in the editor, and finish turns the editor's state and
 * that code into one onBindFinished call before stopping tasks.
 */
package com.zenlavex.homemate.model.bind.scene;

import android.content.Context;
import android.text.TextUtils;

import com.zenlavex.homemate.bo.Action;
import com.zenlavex.homemate.bo.BindFail;
import com.zenlavex.homemate.bo.Device;
import com.zenlavex.homemate.bo.NotificationAuth;
import com.zenlavex.homemate.bo.Scene;
import com.zenlavex.homemate.bo.SceneBind;
import com.zenlavex.homemate.common.log.DebugLog;
import com.zenlavex.homemate.core.capability.DeviceCapabilities;
import com.zenlavex.homemate.dao.DeviceDao;
import com.zenlavex.homemate.dao.SceneBindSaver;
import com.zenlavex.homemate.dao.FamilySceneDao;
import com.zenlavex.homemate.util.SecurityDeviceUtil;
import com.zenlavex.homemate.util.BindDeviceUtil;
import com.zenlavex.homemate.util.CollectionUtil;
import com.zenlavex.homemate.util.IdGenerator;
import com.zenlavex.homemate.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * <p>管理场景联动的增删改指令的设置，并管理设置结果的回调，还包括添加，修改，删除，设置指令时间等操作的回调，最后调用绑定（先添加，后修改，再删除）方法。</p>
 *
 * @see BaseSceneBinder
 */
public abstract class SceneBindPresenter extends BaseSceneBinder {
    private SceneBindSaver bindDao;
    private Scene scene;
    private SceneBindManager editor;
    private SceneBind currentBind;
    /**
     * Last result code reported by any phase, or -1 before the first report; finishBind uses it to
     * choose the final result.
     */
    private int resultCode = -1;

    /**
     * the relationship between scene bind id and the auth list
     */
    private Map<String, List<NotificationAuth>> authMap = new HashMap<String, List<NotificationAuth>>();

    /**
     * Loads the stored bindings only when a scene is given. Without a scene nothing is loaded, and
     * load and bindCurrent need one set first.
     */
    public SceneBindPresenter(Context context, Scene scene) {
        super(context);
        this.scene = scene;
        this.editor = new SceneBindManager();
        this.bindDao = new SceneBindSaver();
        if (scene != null) {
            load();
        }
    }

    public void setScene(Scene scene) {
        this.scene = scene;
        editor.updateSceneNo(scene);
    }

    public void bind() {
        bindCurrent();
    }

    /**
     * 绑定联动，先添加，再修改，最后删除
     */
    public void bindCurrent() {
        DebugLog.getCommAlt().debugCaller();
        // The scene number becomes the uid for every task and for onAddResult, so scene must be
        // set.
        bindChanges(scene.getSceneNo(), editor.getAddSceneBinds(),
                editor.getModifySceneBinds(), editor.getDeleteSceneBinds());
    }

    /**
     * 根据绑定ID，删除自定义通知指令的通知设置
     *
     * @param bindIds 欲删除的绑定ID列表
     */
    public void removeAuths(List<String> bindIds) {
        // Removes the notification settings for these bind ids in the editor, then saves the
        // editor's whole list.
        editor.removeNotificationAuths(bindIds);
        applyBinds(editor.getSceneBinds());
    }

    /**
     * A missing editor counts as invalid. Only the add and modify lists are checked here, while
     * bindChanges also rejects empty commands in the delete list.
     */
    public boolean hasInvalidCommand() {
        boolean invalid = false;
        if (editor == null) {
            invalid = true;
        } else {
            List<SceneBind> addBinds = editor.getAddSceneBinds();
            invalid = containsInvalidCommand(addBinds);
            if (invalid) return true;
            List<SceneBind> modifyBinds = editor.getModifySceneBinds();
            invalid = containsInvalidCommand(modifyBinds);
        }
        return invalid;
    }

    /**
     * Uses the same empty-command test that makes bindChanges reject a run with code 330.
     */
    private boolean containsInvalidCommand(List<SceneBind> sceneBinds) {
        if (sceneBinds != null && !sceneBinds.isEmpty()) {
            for (SceneBind sceneBind : sceneBinds) {
                if (StringUtil.isEmpty(sceneBind.getCommand())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 根据设备Id分组显示联动绑定。
     *
     * @return 返回已分组的绑定。
     */
    public LinkedHashMap<String, List<SceneBind>> getBindGroups() {
        // Compares every pair of bindings. A pair with the same delay time and the same capability
        // puts both entries into groups; the same capability means the same ext address, both
        // custom notifications, the same device id, or DeviceCapabilities.isSameDevice. A binding
        // that pairs with no other is left out of the result.
        if (editor == null) {
            return null;
        }
        List<SceneBind> sceneBinds = editor.getSceneBinds();
        LinkedHashMap<String, List<SceneBind>> bindGroups = new LinkedHashMap<String, List<SceneBind>>();
        DeviceDao deviceDao = DeviceDao.getInstance();
        Set<Integer> groupedPositions = new HashSet<>();
        final int size = sceneBinds.size();
        // The outer loop stops before the last index because the last entry can only be the second
        // of a pair. An entry already grouped is skipped as the first element but can still be
        // compared as the second, where groupBind ignores it.
        for (int i = 0; i < size - 1; i++) {
            if (groupedPositions.contains(i)) {
                continue;
            }
            final int bindCount = sceneBinds.size();
            for (int j = i + 1; j < bindCount; j++) {
                SceneBind sceneBind1 = sceneBinds.get(i);
                SceneBind sceneBind2 = sceneBinds.get(j);
                // 1.相同的延迟时间
                boolean sameDelayTime = sceneBind1.getDelayTime() == sceneBind2.getDelayTime();
                // 如果延迟时间不同，不建组。
                if (!sameDelayTime) {
                    continue;
                }
                // 2.相同的可控功能
                boolean sameCapacity = false;
                if (deviceDao.isSameExtAddr(sceneBind1.getDeviceId(), sceneBind2.getDeviceId())) {
                    sameCapacity = true;
                } else {
                    if (SecurityDeviceUtil.isCustomNotification(sceneBind1) && SecurityDeviceUtil.isCustomNotification(sceneBind2)) {
                        sameCapacity = true;
                    } else {
                        sameCapacity = sceneBind1.getDeviceId().equals(sceneBind2.getDeviceId())
                                || DeviceCapabilities.isSameDevice(sceneBind1, sceneBind2);
                    }
                }
                if (!sameCapacity) {
                    continue;
                }
                // Each entry is keyed by its own lookup in groupBind, so the two entries of a
                // matched pair can land under different keys.
                groupBind(i, sceneBind1, groupedPositions, bindGroups);
                groupBind(j, sceneBind2, groupedPositions, bindGroups);
            }
        }
        return bindGroups;
    }

    /**
     * 加入分组，根据设备Id分组。
     *
     * @param position    分组中该次处理的绑定的位置。
     * @param sceneBind
     * @param posList     已分组的绑定位置列表，分组时不处理已分组的。
     * @param bindGroups 最后结果。
     */
    private void groupBind(int position, SceneBind sceneBind, Set<Integer> posList, HashMap<String, List<SceneBind>> bindGroups) {
        // The position is marked as grouped before the key is computed, so an entry with no key
        // that is not a custom notification is dropped and never retried.
        if (posList.contains(position)) { //已添加则不重复添加
            return;
        }
        posList.add(position);
        String key = "";
        //当前家庭的设备绑定或自动化控制时使用绑定的设备Id，其它使用查找到的设备的Id。
        boolean currentFamily = SecurityDeviceUtil.isCurrentFamilyBind(sceneBind);
        // Current-family and automation-control binds use their own device id. Other binds use the
        // id of the device BindDeviceUtil finds, and an entry with no device gets an empty key.
        if (currentFamily || SecurityDeviceUtil.isAutomationControl(sceneBind)) {
            key = sceneBind.getDeviceId();
        } else {
            Device device = BindDeviceUtil.getDevice(sceneBind);
            if (device != null) {
                key = device.getDeviceId();
            }
        }
        if (!TextUtils.isEmpty(key)) {
            if (bindGroups.containsKey(key)) {
                bindGroups.get(key).add(sceneBind);
            } else {
                List<SceneBind> sceneBinds = new ArrayList<SceneBind>();
                sceneBinds.add(sceneBind);
                bindGroups.put(key, sceneBinds);
            }
        } else if (SecurityDeviceUtil.isCustomNotification(sceneBind)) {
            // Custom notifications without a key share one group under a fixed name.
            if (bindGroups.containsKey("custom notification")) {
                bindGroups.get("custom notification").add(sceneBind);
            } else {
                List<SceneBind> list = new ArrayList<SceneBind>();
                list.add(sceneBind);
                bindGroups.put("custom notification", list);
            }
        }
    }

    /**
     * Adds bindings and saves the scene bindings.
     *
     * @param sceneBinds binding list to add.
     */
    public void addSceneBinds(List<SceneBind> sceneBinds) {
        // Adds the bindings through the editor, then saves the editor's whole list.
        editor.addAllSceneBinds(sceneBinds);
        applyBinds(editor.getSceneBinds());
    }

    /**
     * Target of setDelayTime and setAction; it must be set before either is called.
     */
    public void setCurrentBind(SceneBind bind) {
        currentBind = bind;
    }

    /**
     * 获取属于同一个设备的指令集
     *
     * @param deviceId 欲获取设备的设备Id
     * @return 属于同一设备的指令集
     */
    public List<Action> getActionsByDeviceId(String deviceId) {
        // Matches the device id exactly, case included. An empty id or no bindings give an empty
        // list, not null.
        List<Action> actions = new ArrayList<Action>();
        if (StringUtil.isEmpty(deviceId)) {
            return actions;
        }
        List<SceneBind> sceneBinds = editor.getSceneBinds();
        if (sceneBinds == null || sceneBinds.isEmpty()) {
            return actions;
        }
        for (SceneBind bind : sceneBinds) {
            if (deviceId.equals(bind.getDeviceId())) {
                actions.add(bind);
            }
        }
        return actions;
    }

    public void setDelayTime(int delayTime) {
        // Edits and saves only when the delay actually changes.
        if (delayTime != currentBind.getDelayTime()) {
            editor.editSceneBind(currentBind, null, delayTime, true);
            applyBinds(editor.getSceneBinds());
        }
    }

    public void setAction(Action action) {
        // Compares actions while ignoring uid, and edits with delay -1 only when they differ.
        if (!Action.isActionEqualExceptUid(currentBind, action)) {
            editor.editSceneBind(currentBind, action, -1, false);
            applyBinds(editor.getSceneBinds());
        }
    }

    public void toggleBind(SceneBind currentBind) {
        // An empty bind id sends the entry to removeSceneBind and any other id to addSceneBind.
        // The id must not be null, because isEmptyBindId calls equals on it.
        if (isEmptyBindId(currentBind.getSceneBindId())) {
            editor.removeSceneBind(currentBind);
            applyBinds(editor.getSceneBinds());
        } else {
            editor.addSceneBind(currentBind);
            applyBinds(editor.getSceneBinds());
        }
    }

    /**
     * 绑定设备到当前联动。
     * 同时从已被删除的绑定集合中移动到待添加绑定集合，并返回对应的绑定。
     *
     * @param device 绑定的设备
     * @param action 绑定的设备的已添加动作。
     * @return 该设备在已删除绑定中的绑定信息，查不到对应的绑定时返回null。
     */
    public SceneBind bindDevice(Device device, Action action) {
        // Looks only in the editor's delete list and takes the first entry whose device id
        // matches, ignoring case; it returns null if none matches.
        List<SceneBind> deletedSceneBinds = editor.getDeleteSceneBinds();
        for (SceneBind sceneBind : deletedSceneBinds) {
            if (sceneBind.getDeviceId().equalsIgnoreCase(device.getDeviceId())) {
                // A null action becomes a new Action, so the comparison below always runs. When
                // the actions differ, the entry becomes currentBind, its delay is reset to 0 and
                // it is edited with that action.
                if (action == null) {
                    action = new Action();
                }
                if (action != null && !Action.isActionEqualExceptUid(sceneBind, action)) {
                    setCurrentBind(sceneBind);
                    sceneBind.setDelayTime(0);
                    editor.editSceneBind(sceneBind, action, 0, false);
                }
                // Appended directly to the list the editor returns, without going through
                // saveBinds.
                editor.getSceneBinds().add(sceneBind);
                return sceneBind;
            }
        }
        //未匹配出对象。
        return null;
    }

    /**
     * 获取设备Id列表，去除重复的。
     *
     * @return 设备Id列表。
     */
    public ArrayList<String> getDeviceIds() {
        // Each binding's device id is mapped through findSubDeviceId, and duplicates merge in a
        // HashSet, so order is not kept. The method returns null, not an empty list, when there
        // are no bindings.
        Set<String> deviceIds = new HashSet<>();
        List<SceneBind> sceneBinds = editor.getSceneBinds();
        if (sceneBinds == null || sceneBinds.isEmpty()) {
            return null;
        }
        DeviceDao deviceDao = DeviceDao.getInstance();
        for (SceneBind sceneBind : sceneBinds) {
            deviceIds.add(deviceDao.findSubDeviceId(sceneBind.getDeviceId()));
        }
        return new ArrayList<>(deviceIds);
    }

    public boolean setAllowAdd(boolean allowAdd) {
        return editor.hasAddSceneBinds(allowAdd);
    }

    public boolean isSceneOn() {
        // False when no scene is set.
        return scene != null ? IdGenerator.isOn(scene.getOnOffFlag()) : false;
    }

    public boolean setAllowModify(boolean allowModify) {
        return editor.hasModifySceneBinds(allowModify);
    }

    public boolean setAllowDelete(boolean allowDelete) {
        return editor.hasDeleteSceneBinds(allowDelete);
    }

    protected abstract void saveBinds(List<SceneBind> addSceneBinds);

    public boolean isEmptyBindId(String bindId) {
        // Compares with the empty string; a null id throws NullPointerException.
        return bindId.equals("");
    }

    /**
     * Successes are recorded only for codes 0 and 71 with a non-empty list. Code 1, or both lists
     * null as a 322 timeout reports, is recorded as 1. An empty-command rejection (330) carries a
     * fail list and no success list, so it records nothing and only sets resultCode.
     */
    @Override
    public void onAddResult(int resultCode, String uid, int total, List<SceneBind> sceneBinds, List<BindFail> failBinds) {
        DebugLog.getSceneLog().info("--SceneBindPersenter onAddSceneBind--result = " + resultCode + "," + failBinds);
        this.resultCode = resultCode;
        if ((resultCode == 0 || resultCode == 71) && !CollectionUtil.isEmpty(sceneBinds)) {
            editor.recordAddResult(resultCode, sceneBinds, failBinds);
        }
        if (resultCode == 1 || (sceneBinds == null && failBinds == null)) {
            editor.recordAddResult(1, sceneBinds, failBinds);
        }

    }

    /**
     * Applies the same recording rules as onAddResult, for the modify phase.
     */
    @Override
    public final void onModifyResult(int resultCode, List<SceneBind> sceneBinds, List<BindFail> failBinds) {
        DebugLog.getSceneLog().info("--SceneBindPersenter onModifySceneBind--result = " + resultCode + (failBinds == null));
        this.resultCode = resultCode;
        if ((resultCode == 0 || resultCode == 71) && !CollectionUtil.isEmpty(sceneBinds)) {
            editor.recordModifyResult(resultCode, sceneBinds, failBinds);
        }
        if (resultCode == 1 || (sceneBinds == null && failBinds == null)) {
            editor.recordModifyResult(1, sceneBinds, failBinds);
        }
    }

    /**
     * Applies the same rules for the delete phase, which reports bind ids instead of bindings.
     */
    @Override
    public final void onDeleteResult(int resultCode, List<String> sceneBindIds, List<BindFail> failBinds) {
        DebugLog.getSceneLog().info("--SceneBindPersenter onDeleteSceneBind--result = " + resultCode);
        this.resultCode = resultCode;
        if ((resultCode == 0 || resultCode == 71) && !CollectionUtil.isEmpty(sceneBindIds)) {
            editor.recordDeleteResult(resultCode, sceneBindIds, failBinds);
        }
        if (resultCode == 1 || (sceneBindIds == null && failBinds == null)) {
            editor.recordDeleteResult(1, sceneBindIds, failBinds);
        }
    }

    /**
     * finishBind reads the editor before super.finish cancels tasks and timeouts. The base class
     * calls finish to end a run, including after a rejection or a timeout.
     */
    @Override
    protected void finish() {
        DebugLog.getSceneLog().info("--SceneBindPersenter -- onFinish()--");
        finishBind(resultCode);
        super.finish();
    }

    /**
     * Requires a scene. Replaces the editor's bindings with the stored ones for its scene number
     * and saves them again.
     */
    public void load() {
        if (scene == null) {
            throw new NullPointerException("Please set scene.");
        }
        List<SceneBind> sceneBinds = bindDao.querySceneBinds(scene.getSceneNo());
        editor.replaceSceneBinds(sceneBinds);
        applyBinds(sceneBinds);
    }

    /**
     * Resets the scene bindings.
     */
    public void resetSceneBinds() {
        DebugLog.getComm().warn("resetSceneBind()");
        editor.resetSceneBind();
    }

    public void clearEditor() {
        DebugLog.getComm().warn("reset()");
        editor.clearSceneBinds();
    }

    /**
     * Calls cancelTasks rather than finish, so finishBind and onBindFinished do not run and the
     * editor is cleared without a result.
     */
    public void cancel() {
        cancelTasks();
        clearEditor();
    }

    /**
     * save scene binding.
     *
     * @param sceneBinds binding list to save.
     */
    private void applyBinds(List<SceneBind> sceneBinds) {
        // Every edit ends here, and the subclass decides how the list is stored.
        saveBinds(sceneBinds);
    }

    /**
     * The add and modify lists are what is still pending, and a check result of 0 clears
     * the editor. The reported result is that check's result, except that 26, 510 or 258 from the
     * last phase replace it.
     */
    private void finishBind(int resultCode) {
        // The add and modify lists are copied before a result of 0 clears the editor, so the
        // caller still receives them.
        ArrayList<SceneBind> addSceneBinds = new ArrayList<>();
        ArrayList<SceneBind> modifySceneBinds = new ArrayList<>();
        ArrayList<SceneBind> deleteSceneBinds = new ArrayList<>();
        int result = editor.checkSceneBindCommands(editor.getSceneBinds(), deleteSceneBinds);
        addSceneBinds.addAll(editor.getAddSceneBinds());
        modifySceneBinds.addAll(editor.getModifySceneBinds());
        if (result == 0) {
            clearEditor();
        }
        // Code 26 also removes all stored bindings of the scene, not only the scene itself.
        if (resultCode == 26) {
            // 删除本地场景及其绑定
            new FamilySceneDao().deleteScene(scene.getSceneNo());
            new SceneBindSaver().deleteSceneBinds(scene.getSceneNo());
            result = resultCode;
        }
        if (resultCode == 510 || resultCode == 258) {
            result = resultCode;
        }
        // exitList is the last list handed back by a phase's task.
        onBindFinished(result, addSceneBinds, modifySceneBinds, exitList);
    }

    /**
     * Reloads the stored bindings, attaches notification settings from authMap to each one, then
     * restores them into the editor. Without a scene or dao, restoreSceneBinds receives null.
     */
    public void attachAuths() {
        DebugLog.getStatusLog().debugCaller();
        List<SceneBind> binds = null;
        if (scene != null && bindDao != null) {
            binds = bindDao.querySceneBinds(scene.getSceneNo());
            for (SceneBind bind : binds) {
                attachAuth(bind);
            }
        }
        editor.restoreSceneBinds(binds);
    }

    private void attachAuth(SceneBind sceneBind) {
        // Only custom notification binds get an auth list, looked up by bind id; an empty authMap
        // leaves every bind unchanged.
        if (CollectionUtil.isNotEmpty(authMap) && SecurityDeviceUtil.isCustomNotification(sceneBind)) {
            List<NotificationAuth> authList = authMap.get(sceneBind.getSceneBindId());
            sceneBind.setAuthList(authList);
        }
    }

    public List<SceneBind> getBinds() {
        return editor.getSceneBinds();
    }

    /**
     * 获取指令数量
     *
     * @return 联动指令数量。
     */
    public int getBindCount() {
        return editor.getSceneBindCount();
    }

    /**
     * Keeps the given map itself, so later changes to it are seen by attachAuth.
     */
    public void setAuthMap(Map<String, List<NotificationAuth>> authMap) {
        this.authMap = authMap;
    }

    /**
     * Called once per run from finishBind, with the final code, the still pending add and modify
     * lists, and the exit list.
     */
    protected abstract void onBindFinished(int result, List<SceneBind> addSceneBinds, List<SceneBind> modifySceneBinds, List<String> exitIds);

}
