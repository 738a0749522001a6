/*
 * Keeps the outputs and conditions of one linkage under edit in a SceneLinkageManager and lets
 * callers change them: replace them, adjust the selected output's delay or action, add outputs, or
 * restore a deleted one. Most edits end in notifyOutputChanged or notifyConditionChanged, which
 * hand the full current list to the subclass's persist methods. When a bind step reports back
 * through onAddResult, onSetResult or onExtraResult, the result is applied to the manager and a
 * target list is built from it. That list and the result's exit ids are then passed on to
 * onBindResult.
 */
package com.zenlavex.homemate.model.bind.scene;

import android.content.Context;

import com.zenlavex.homemate.bo.Action;
import com.zenlavex.homemate.bo.Device;
import com.zenlavex.homemate.bo.LinkageCondition;
import com.zenlavex.homemate.bo.LinkageOutput;
import com.zenlavex.homemate.common.log.DebugLog;
import com.zenlavex.homemate.dao.LinkageConditionDao;
import com.zenlavex.homemate.dao.LinkageOutputDao;
import com.zenlavex.homemate.util.StringUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

/**
 * 联动绑定辅助类,封装联动输出和条件的编辑以及绑定结果的处理
 */

abstract class LinkageBindEditor extends LinkageBinder {

    /**
     * 当前选中的联动输出
     */
    protected LinkageOutput currentOutput;

    protected LinkageOutputDao linkageStore;

    protected LinkageConditionDao deviceCache;

    public SceneLinkageManager outputData;

    public LinkageBindEditor(Context context) {
        super(context);
        outputData = new SceneLinkageManager();
        linkageStore = new LinkageOutputDao();
        deviceCache = LinkageConditionDao.getInstance();
    }

    public boolean isOutputValid() {
        return needsBind(outputData);
    }

    public LinkedHashMap<String, List<LinkageOutput>> getOutputMap() {
        return groupOutputsByDevice(outputData);
    }

    /**
     * The manager receives the list, and what gets persisted is then read back from the manager's
     * own list, not taken from the argument.
     */
    public void replaceOutputs(List<LinkageOutput> linkageOutputList) {
        outputData.addOutputs(linkageOutputList);
        notifyOutputChanged(outputData.getLinkageOutputs());
    }

    /**
     * 设置当前选中的联动输出
     *
     * @param linkageOutput
     */
    public void setCurrentOutput(LinkageOutput linkageOutput) {
        this.currentOutput = linkageOutput;
    }

    /**
     * 根据deviceId获取到对应的联动输出
     *
     * @param deviceId
     * @return
     */
    public List<Action> getOutputsByDevice(String deviceId) {
        // Returns a new list, empty when deviceId is empty or there are no outputs. Device ids are
        // matched case-sensitively here, unlike in addOutputForDevice.
        List<Action> list = new ArrayList<>();
        if (StringUtil.isEmpty(deviceId)) {
            return list;
        }
        List<LinkageOutput> outputList = outputData.getLinkageOutputs();
        if (outputList == null || outputList.isEmpty()) {
            return list;
        }
        for (LinkageOutput output : outputList) {
            if (deviceId.equals(output.getDeviceId())) {
                list.add(output);
            }
        }
        return list;
    }

    /**
     * 修改当前输出的延时
     *
     * @param delayTime
     */
    public void startTimeout(int delayTime) {
        // currentOutput must already be set through setCurrentOutput. An unchanged delay leads to
        // no update and no persisting.
        if (delayTime != currentOutput.getDelayTime()) {
            //改变了延时
            outputData.updateOutput(currentOutput, null, delayTime, true);
            notifyOutputChanged(outputData.getLinkageOutputs());
        }
    }

    /**
     * 更新和改变操作，如改变开关状态
     *
     * @param action
     */
    public void updateAction(Action action) {
        // Action.isActionEqualExceptUid decides whether anything changed, and only a difference
        // leads to updateOutput and persisting. As with startTimeout, currentOutput must be set
        // first.
        if (!Action.isActionEqualExceptUid(currentOutput, action)) {
            outputData.updateOutput(currentOutput, action, -1, false);
            notifyOutputChanged(outputData.getLinkageOutputs());
        }
    }

    /**
     * 设置联动条件
     *
     * @param conditionList
     */
    public void replaceConditions(List<LinkageCondition> conditionList) {
        outputData.setLinkageConditions(conditionList);
        notifyConditionChanged(outputData.getLinkageConditions());
    }

    /**
     * 针对于新增联动输出,和编辑联动输出时的输出添加
     */
    public void saveOutput(LinkageOutput linkageOutput) {
        // Only an id that is exactly the empty string takes the addOutputUnique branch; a null id
        // goes to addOutput like an existing output.
        if (isEmptyString(linkageOutput.getLinkageOutputId())) {
            //新添加
            outputData.addOutputUnique(linkageOutput);
            notifyOutputChanged(outputData.getLinkageOutputs());
        } else {
            outputData.addOutput(linkageOutput);
            notifyOutputChanged(outputData.getLinkageOutputs());
        }
    }

    /**
     * 从删除队列中找回该设备的输出,重新加入输出列表并返回其id
     *
     * @param device
     */
    public String addOutputForDevice(Device device) {
        // Restores the first deleted output whose device id matches ignoring case and returns its
        // id, or null when none matches. The output is added straight to the output list without
        // calling notifyOutputChanged, and it is not removed from the deleted list here.
        for (LinkageOutput filedLinkageOutput : outputData.getDeletedOutputs()) {
            if (filedLinkageOutput.getDeviceId().equalsIgnoreCase(device.getDeviceId())) {
                outputData.getLinkageOutputs().add(filedLinkageOutput);
                return filedLinkageOutput.getLinkageOutputId();
            }
        }
        return null;
    }

    /**
     * 获取所有的关联设备
     *
     * @return
     */
    public ArrayList<String> getDeviceIds() {
        // Returns null, not an empty list, when there are no outputs. Ids are deduplicated through
        // a HashSet, so their order does not follow the output list.
        List<LinkageOutput> list = outputData.getLinkageOutputs();
        if (list != null && !list.isEmpty()) {
            Set<String> deviceSet = new HashSet<>();
            for (LinkageOutput linkageOutput : list) {
                deviceSet.add(linkageOutput.getDeviceId());
            }
            return new ArrayList<>(deviceSet);
        }
        return null;
    }

    public boolean hasOutputChanges(boolean flag) {
        return outputData.hasAddChanges(flag);
    }

    public boolean hasModifiedOutputs(boolean flag) {
        return outputData.hasModifyChanges(flag);
    }

    public boolean hasDeletedOutputs(boolean flag) {
        return outputData.hasDeleteChanges(flag);
    }

    public boolean isEmptyString(String str) {
        return "".equals(str);
    }

    protected abstract void persistOutputs(List<LinkageOutput> list);

    protected abstract void persistConditions(List<LinkageCondition> list);

    @Override
    public void onAddResult(int linkageTotalResult, LinkageBindResult bindResult) {
        // The three result handlers follow the same path and differ only in which manager method
        // takes in the bind result before the target list is rebuilt.
        outputData.applyBindResult(bindResult);
        List<SceneBindTarget> bindTargets = outputData.buildDeviceStatusList();
        List<String> invalidIds = bindResult.getExitList();
        onBindResult(linkageTotalResult, bindTargets, invalidIds);
    }

    @Override
    public void onSetResult(int linkageTotalResult, LinkageBindResult bindResult) {
        outputData.applyBindResultCopy(bindResult);
        List<SceneBindTarget> bindTargets = outputData.buildDeviceStatusList();
        List<String> invalidIds = bindResult.getExitList();
        onBindResult(linkageTotalResult, bindTargets, invalidIds);
    }

    @Override
    public void onExtraResult(int linkageTotalResult, LinkageBindResult bindResult) {
        outputData.applyBindResultAgain(bindResult);
        List<SceneBindTarget> bindTargets = outputData.buildDeviceStatusList();
        List<String> invalidIds = bindResult.getExitList();
        onBindResult(linkageTotalResult, bindTargets, invalidIds);
    }

    @Override
    protected void onBindStepDone() {
        super.onBindStepDone();
    }

    protected abstract void onBindResult(int result, List<SceneBindTarget> list, List<String> invalidIds);

    /**
     * 清除所有的缓存,初始化为初始状态
     */
    public void resetAll() {
        // Resets outputs and conditions only; the bind list is reset separately by resetBindList.
        DebugLog.bindLog().warn("reset()");
        outputData.resetLinkageOutputs();
        outputData.resetLinkageConditions();
    }

    protected void notifyOutputChanged(List<LinkageOutput> linkageOutputs) {
        persistOutputs(linkageOutputs);
    }

    protected void notifyConditionChanged(List<LinkageCondition> conditions) {
        persistConditions(conditions);
    }

    /**
     * 获取联动输出
     *
     * @return
     */

    public List<LinkageOutput> getOutputs() {
        return outputData.getLinkageOutputs();
    }

    /**
     * 获取联动条件
     *
     * @return
     */
    public List<LinkageCondition> getConditions() {
        return outputData.getLinkageConditions();
    }

    public void resetBindList() {
        DebugLog.bindLog().warn("resetBindList()");
        outputData.resetSceneBindList();
    }

    public int getBindCount() {
        return outputData.getItemCount();
    }
}
