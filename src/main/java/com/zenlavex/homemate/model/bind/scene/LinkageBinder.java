/*
 * Sends linkage add, linkage set and security set requests, each guarded by a 40-second Handler
 * timeout keyed by a what code: 0 for add, 1 for set and security, 2 for extra. A reply removes
 * its own timeout, calls the matching abstract callback and then onBindStepDone, which clears
 * every timeout. If the timeout fires first, BindTimeoutCallback calls the same callback with 322
 * and null. The class also decides whether outputs carry commands (needsBind, hasCommand) and
 * groups outputs that share a delay and a device into a LinkedHashMap. That map is keyed by scene
 * number, device id or one shared custom-notification key. uid and familyId are read once, at
 * construction.
 */
package com.zenlavex.homemate.model.bind.scene;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.zenlavex.homemate.bo.Device;
import com.zenlavex.homemate.bo.Linkage;
import com.zenlavex.homemate.bo.LinkageCondition;
import com.zenlavex.homemate.bo.LinkageOutput;
import com.zenlavex.homemate.bo.Scene;
import com.zenlavex.homemate.bo.Security;
import com.zenlavex.homemate.common.log.DebugLog;
import com.zenlavex.homemate.core.capability.DeviceCapabilities;
import com.zenlavex.homemate.dao.DeviceDao;
import com.zenlavex.homemate.dao.FamilySceneDao;
import com.zenlavex.homemate.model.AddLinkageRequest;
import com.zenlavex.homemate.model.SetLinkageRequest;
import com.zenlavex.homemate.model.family.FamilyManager;
import com.zenlavex.homemate.prefs.UserPrefs;
import com.zenlavex.homemate.util.SecurityDeviceUtil;
import com.zenlavex.homemate.util.BindDeviceUtil;
import com.zenlavex.homemate.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

public abstract class LinkageBinder {

    /**
     * Created lazily, and only when a "scene control" output is grouped.
     */
    private FamilySceneDao sceneCache;
    private Context context;

    /**
     * Captured at construction from the last login, so a later user change is not seen by this
     * instance.
     */
    private String uid;
    /**
     * Captured once from FamilyManager and sent with every add request.
     */
    private String familyId;
    private Handler handler;

    /**
     * @param context context
     */
    public LinkageBinder(Context context) {
        this.context = context;
        uid = UserPrefs.getLastLoginUserName(context);
        familyId = FamilyManager.getCurrentFamilyId();
        // Handler(Callback) binds to the constructing thread's Looper, so the object must be
        // created on a thread that has one, such as the main thread. Timeout messages are then
        // handled there.
        handler = new Handler(new BindTimeoutCallback());
    }

    /**
     * Remove all timeouts.
     */
    public void removeAllTimeouts() {
        // 0:添加联动 1:设置联动 2:额外绑定
        int[] what = new int[]{0, 1, 2};
        // Clears the add, set and extra timeouts in one call, whatever is pending.
        for (int i : what) {
            removeTimeout(i);
        }
    }

    /**
     * 开始超时计时，超时后由BindTimeoutCallback回调超时结果
     *
     * @param what what
     */
    private void startTimeout(int what) {
        // Removing first means a second start for the same what replaces the pending timeout
        // instead of adding another.
        removeTimeout(what);
        // 40000 ms is 40 seconds. When it elapses without removal, BindTimeoutCallback handles the
        // message.
        handler.sendEmptyMessageDelayed(what, 40000L);
    }

    /**
     * remove timeout.
     *
     * @param what what
     */
    private void removeTimeout(int what) {
        handler.removeMessages(what);
    }

    /**
     * 绑定联动：没有linkageId时添加联动，否则修改联动。
     *
     * @param linkage                linkage
     * @param addConditions          addConditions
     * @param modifiedConditions     modifiedConditions
     * @param deleteConditionIdLists deleteConditionIdLists
     * @param linkageOutputs         linkageOutputs
     * @param modifyOutputlists      modifyOutputlists
     * @param deleteOutputIdLists    deleteOutputIdLists
     * @see #addLinkage(String, String, List, List)
     * @see #setLinkage(Linkage, List, List, List, List, List, List)
     */
    public void bindLinkage(Linkage linkage, List<LinkageCondition> addConditions, List<LinkageCondition> modifiedConditions, List<LinkageCondition> deleteConditionIdLists, List<LinkageOutput> linkageOutputs, List<LinkageOutput> modifyOutputlists, List<LinkageOutput> deleteOutputIdLists) {
        if (addConditions != null) {
            DebugLog.getComm().debug("bind(" + addConditions.size() + ")-addLinkageConditions:" + addConditions);
        }
        if (modifiedConditions != null) {
            DebugLog.getComm().debug("bind(" + modifiedConditions.size() + ")-modifyLinkageConditions:" + modifiedConditions);
        }
        if (deleteConditionIdLists != null) {
            DebugLog.getComm().debug("bind(" + deleteConditionIdLists.size() + ")-deleteLinkageConditions:" + deleteConditionIdLists);
        }
        if (linkageOutputs != null) {
            DebugLog.getComm().debug("bind(" + linkageOutputs.size() + ")-addLinkageOutputs:" + linkageOutputs);
        }
        if (modifyOutputlists != null) {
            DebugLog.getComm().debug("bind(" + modifyOutputlists.size() + ")-modifyLinkageOutputs:" + modifyOutputlists);
        }
        if (deleteOutputIdLists != null) {
            DebugLog.getComm().debug("bind(" + deleteOutputIdLists.size() + ")-deleteLinkageOutputs:" + deleteOutputIdLists);
        }
        // A null or empty linkage id selects add. The add path sends only the added conditions and
        // outputs and ignores the modified and deleted lists.
        if (StringUtil.isEmptyString(linkage.getLinkageId())) {
            addLinkage(linkage.getLinkageName(), linkage.getConditionRelation(), addConditions, linkageOutputs);
        } else {
            setLinkage(linkage, addConditions, linkageOutputs, modifiedConditions, modifyOutputlists, deleteConditionIdLists, deleteOutputIdLists);
        }
    }

    /**
     * Security always goes through the set path; there is no add branch here.
     */
    public void bindSecurity(Security security, List<LinkageCondition> addConditions, List<LinkageCondition> modifiedConditions, List<LinkageCondition> deleteConditionIdLists, List<LinkageOutput> linkageOutputs, List<LinkageOutput> modifyOutputlists, List<LinkageOutput> deleteOutputIdLists) {
        if (addConditions != null) {
            DebugLog.getComm().debug("bind(" + addConditions.size() + ")-addLinkageConditions:" + addConditions);
        }
        if (modifiedConditions != null) {
            DebugLog.getComm().debug("bind(" + modifiedConditions.size() + ")-modifyLinkageConditions:" + modifiedConditions);
        }
        if (deleteConditionIdLists != null) {
            DebugLog.getComm().debug("bind(" + deleteConditionIdLists.size() + ")-deleteLinkageConditions:" + deleteConditionIdLists);
        }
        if (linkageOutputs != null) {
            DebugLog.getComm().debug("bind(" + linkageOutputs.size() + ")-addLinkageOutputs:" + linkageOutputs);
        }
        if (modifyOutputlists != null) {
            DebugLog.getComm().debug("bind(" + modifyOutputlists.size() + ")-modifyLinkageOutputs:" + modifyOutputlists);
        }
        if (deleteOutputIdLists != null) {
            DebugLog.getComm().debug("bind(" + deleteOutputIdLists.size() + ")-deleteLinkageOutputs:" + deleteOutputIdLists);
        }
        setSecurity(security, addConditions, linkageOutputs, modifiedConditions, modifyOutputlists, deleteConditionIdLists, deleteOutputIdLists);
    }

    /**
     * 添加联动
     *
     * @param linkageName        联动名称
     * @param conditionRelation  联动条件之间的关系
     * @param addConditions      联动条件
     * @param linkageOutputs     联动结果
     */
    private void addLinkage(String linkageName, String conditionRelation, List<LinkageCondition> addConditions, List<LinkageOutput> linkageOutputs) {
        // Any earlier add timeout is cleared first. If either list is null or empty, nothing is
        // sent and no timeout is armed, so neither onAddResult nor the timeout callback is called.
        removeTimeout(0);

        if (addConditions != null && !addConditions.isEmpty()) {
            if (linkageOutputs != null && !linkageOutputs.isEmpty()) {
                // The timeout is armed before sending, so a reply always finds a pending message
                // to remove.
                startTimeout(0);
                AddLinkageRequest addLinkage = new AddLinkageRequest(context) {

                    @Override
                    public void onAddLinkageResult(String uid, int result, LinkageBindResult linkageOutput) {
                        DebugLog.getComm().debug("onAddLinkageResult()-uid:" + uid + ",result:" + result);
                        DebugLog.getBin().debug("uid=" + uid + "  result=" + result);
                        // Order matters: this request's timeout is removed, the subclass is told
                        // the result, and then every remaining timeout is cleared.
                        LinkageBinder.this.removeTimeout(0);
                        LinkageBinder.this.onAddResult(result, linkageOutput);
                        LinkageBinder.this.onBindStepDone();
                    }
                };

                addLinkage.sendAddLinkage("", uid, familyId, linkageName, conditionRelation, addConditions, linkageOutputs);
            }
        }

    }

    /**
     * 调用接口修改联动。
     *
     * @param linkage                linkage
     * @param addConditions          addConditions
     * @param linkageOutputs         linkageOutputs
     * @param modifiedConditions     modifiedConditions
     * @param modifyOutputlists      modifyOutputlists
     * @param deleteConditionIdLists deleteConditionIdLists
     * @param deleteOutputIdLists    deleteOutputIdLists
     */
    private void setLinkage(Linkage linkage, List<LinkageCondition> addConditions, List<LinkageOutput> linkageOutputs, List<LinkageCondition> modifiedConditions, List<LinkageOutput> modifyOutputlists, List<LinkageCondition> deleteConditionIdLists, List<LinkageOutput> deleteOutputIdLists) {
        // Unlike add, set is sent even when all six lists are empty.
        startTimeout(1);
        SetLinkageRequest setLinkage = new SetLinkageRequest(context) {

            @Override
            public void onSetLinkageResult(String uid, int result, LinkageBindResult linkageOutput) {
                DebugLog.getComm().debug("onSetLinkageResult()-uid:" + uid + ",result:" + result);
                DebugLog.getBin().debug("uid=" + uid + "  result=" + result);
                LinkageBinder.this.removeTimeout(1);
                LinkageBinder.this.onSetResult(result, linkageOutput);
                LinkageBinder.this.onBindStepDone();
            }
        };
        setLinkage.setLinkage(linkage, addConditions, linkageOutputs, modifiedConditions, modifyOutputlists, deleteConditionIdLists, deleteOutputIdLists);
    }

    /**
     * 设置安防
     *
     * @param linkage                linkage
     * @param addConditions          addConditions
     * @param linkageOutputs         linkageOutputs
     * @param modifiedConditions     modifiedConditions
     * @param modifyOutputlists      modifyOutputlists
     * @param deleteConditionIdLists deleteConditionIdLists
     * @param deleteOutputIdLists    deleteOutputIdLists
     */
    private void setSecurity(Security linkage, List<LinkageCondition> addConditions, List<LinkageOutput> linkageOutputs, List<LinkageCondition> modifiedConditions, List<LinkageOutput> modifyOutputlists, List<LinkageCondition> deleteConditionIdLists, List<LinkageOutput> deleteOutputIdLists) {
        // Security shares what 1 with setLinkage. If both run at once, starting one replaces the
        // other's timeout, and either reply clears both.
        startTimeout(1);
        SetLinkageRequest setLinkage = new SetLinkageRequest(context) {

            @Override
            public void onSetLinkageResult(String uid, int result, LinkageBindResult linkageOutput) {
                DebugLog.getComm().debug("onSetLinkageResult()-uid:" + uid + ",result:" + result);
                DebugLog.getBin().debug("uid=" + uid + "  result=" + result);
                LinkageBinder.this.removeTimeout(1);
                LinkageBinder.this.onSetResult(result, linkageOutput);
                LinkageBinder.this.onBindStepDone();
            }
        };
        setLinkage.setSecurityLinkage(linkage, addConditions, linkageOutputs, modifiedConditions, modifyOutputlists, deleteConditionIdLists, deleteOutputIdLists);
    }

    /**
     * 是否要绑定：为空，或新增、修改的联动输出中有指令时需要绑定
     */
    public boolean needsBind(SceneLinkageManager sceneLinkageManager) {
        // A null manager counts as needing a bind. Otherwise the added or modified outputs must
        // include at least one output with a non-empty command.
        return (sceneLinkageManager == null ||
                hasCommand(sceneLinkageManager.getAddedOutputs())
                || hasCommand(sceneLinkageManager.getModifiedOutputs()));
    }

    /**
     * 联动项列表是否包含指令
     *
     * @param linkageOutputLists 联动项列表
     */
    protected boolean hasCommand(List<LinkageOutput> linkageOutputLists) {
        if (linkageOutputLists != null && !linkageOutputLists.isEmpty()) {
            for (LinkageOutput linkageOutput : linkageOutputLists) {
                // Returns on the first output with a command; a null or empty list gives false.
                if (!StringUtil.isEmptyString(linkageOutput.getCommand())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 一步绑定完成后移除所有超时
     */
    protected void onBindStepDone() {
        // Clears every what, not just the step that finished, so no stale timeout can fire after a
        // reply.
        removeAllTimeouts();
    }

    /**
     * 生产绑定(联动、场景的动作)所需的分组
     * 生产联动所需的分组时会使用这个方法。
     */
    protected LinkedHashMap<String, List<LinkageOutput>> groupOutputsByDevice(SceneLinkageManager sceneLinkageManager) {
        if(sceneLinkageManager==null){
            return null;
        }
        List<LinkageOutput> allOutputs = sceneLinkageManager.getLinkageOutputs();
        LinkedHashMap<String, List<LinkageOutput>> map = new LinkedHashMap<>();
        DeviceDao mDeviceDao = DeviceDao.getInstance();
        Set<Integer> checkedScenes = new HashSet<>();
        // Compares each pair once; i stops one before the end because the j loop covers the last
        // index. Only outputs that pair with another are grouped. Example: [a(X, delay 0), b(Y,
        // 0), c(X, 0)] puts a and c in one group, and b, which matches nothing, is left out of the
        // map.
        for (int i = 0; i < allOutputs.size() - 1; i++) {
            // An index already placed in a group is not used as the left side again. It can still
            // appear as j, where addOutputToGroup ignores it.
            if (checkedScenes.contains(i)) {
                continue;
            }
            for (int j = i + 1; j < allOutputs.size(); j++) { // 比较单个linkageOutput中的设备和剩余linkageOutput中的设备是否设备扩展地址相同
                LinkageOutput output1 = allOutputs.get(i);
                LinkageOutput output2 = allOutputs.get(j);
                // Outputs are paired only when their delay times are equal.
                if (output1.getDelayTime() == output2.getDelayTime()) {
                    boolean sameDevice = false;
                    // Checked in order: equal device ids match; two custom notifications with
                    // different ids never match; then a shared ext address; then
                    // DeviceCapabilities.isSameDevice.
                    if (output1.getDeviceId().equals(output2.getDeviceId())) {
                        sameDevice = true;
                    } else if (SecurityDeviceUtil.isCustomNotification(output1) && SecurityDeviceUtil.isCustomNotification(output2)) {
                        sameDevice=false;
                    } else if (mDeviceDao.isSameExtAddr(
                            output1.getDeviceId(), output2.getDeviceId())) {
                        sameDevice = true;
                    } else if (output1.getDeviceId().equals(output2.getDeviceId()) || DeviceCapabilities.isSameDevice(output1, output2)) {
                        sameDevice = true;
                    }
                    if (!sameDevice) {
                        continue;
                    }
                    // Both sides are offered; an index that is already grouped is skipped inside
                    // addOutputToGroup.
                    addOutputToGroup(i, output1, checkedScenes, map);
                    addOutputToGroup(j, output2, checkedScenes, map);
                }
            }
        }
        return map;
    }

    /**
     * 加入指定分组
     *
     * @param index         位置
     * @param output          数据
     * @param checkedScenes 已经处理过的位置
     * @param map           分组
     */
    private void addOutputToGroup(int index, LinkageOutput output, Set<Integer> checkedScenes, HashMap<String, List<LinkageOutput>> map) {
        // The index is marked before its key is worked out. An output whose key stays empty and
        // that is not a custom notification is therefore marked but never added to the map.
        if (!checkedScenes.contains(index)) {
            checkedScenes.add(index);
        } else {
            return;
        }
        String key = "";
        // "scene control" outputs are keyed by the scene number looked up from the output's device
        // id, so actions for the same scene land in one group. An unknown scene leaves the key
        // empty.
        if ("scene control".equals(output.getCommand())) {
            if (sceneCache == null) {
                sceneCache = new FamilySceneDao();
            }
            Scene scene = sceneCache.getScene(output.getDeviceId());
            if (scene != null) {
                key = scene.getSceneNo(); // 这里使用场景号作为键值，这样就可以把相同的情景模式放到一个linkageOutput里进行绑定
            }
        } else if ("automation control".equals(output.getCommand())) {
            // "automation control" outputs use their own device id as the key, without a device
            // lookup.
            key = output.getDeviceId();
        } else {
            Device device = BindDeviceUtil.getDevice(output);
            if (device != null) {
                key = device.getDeviceId();  // 这里使用deviceId作为键值进行分组，这样就能将同一个设备的动作放到一个linkageOutput中
            }
        }

        // Outputs with the same key are appended in visit order. The LinkedHashMap keeps keys in
        // the order they were first added.
        if (!StringUtil.isEmptyString(key)) {
            if (map.containsKey(key)) {
                map.get(key).add(output);
            } else {
                List<LinkageOutput> outputList = new ArrayList<>();
                outputList.add(output);
                map.put(key, outputList);
            }
        } else if (SecurityDeviceUtil.isCustomNotification(output)) {
            //自定义提醒的outputs放在同一分组
            if (map.containsKey("custom notification")) {
                // Custom notifications with no other key share the single "custom notification"
                // group.
                map.get("custom notification").add(output);
            } else {
                List<LinkageOutput> outputList = new ArrayList<>();
                outputList.add(output);
                map.put("custom notification", outputList);
            }
        }
    }

    /**
     * 添加联动结果回调，超时时result为322且linkageOutput为null
     *
     * @param result      result
     * @param linkageOutput 添加动作返回的BindResult
     */
    public abstract void onAddResult(int result, LinkageBindResult linkageOutput);

    /**
     * 设置联动/安防结果回调，超时时result为322且linkageOutput为null
     *
     * @param result 结果码
     */
    public abstract void onSetResult(int result, LinkageBindResult linkageOutput);

    /**
     * 额外绑定结果回调，超时时result为322且linkageOutput为null
     *
     * @param result      result
     * @param linkageOutput 返回的BindResult
     */
    public abstract void onExtraResult(int result, LinkageBindResult linkageOutput);

    /**
     * Runs on the Handler's thread when a 40-second timeout is not removed in time. Each known
     * what reports 322 with a null result to its callback and then clears every timeout.
     */
    class BindTimeoutCallback implements Handler.Callback {

        @Override
        public boolean handleMessage(Message message) {
            switch (message.what) {
                case 0:
                    onAddResult(322, null);
                    onBindStepDone();
                    break;
                case 1:
                    onSetResult(322, null);
                    onBindStepDone();
                    break;
                case 2:
                    onExtraResult(322, null);
                    onBindStepDone();
                    break;
                default:
                    break;
            }
            // Returning true marks the message as handled, including unknown what values, which
            // are ignored.
            return true;
        }
    }
}
