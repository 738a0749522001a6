/*
 * Binds one linkage by keeping its outputs and conditions in outputData and sending the added,
 * modified and deleted lists through bindLinkage. The constructor and the load methods read the
 * stored lists for the linkage id from linkageStore and deviceCache and notify listeners. Add and
 * set replies update outputData unless the result is 510. They then forward the device status list
 * and the exit list through onBindResult. reload reads the stored lists again, attaches
 * notification auth lists from authMap to custom-notification outputs, and lets outputData compare
 * them with the current lists. updateLinkage writes the linkage's id into the current outputs and
 * conditions, for example after a set reply.
 */
package com.zenlavex.homemate.model.bind.scene;

import android.content.Context;

import com.zenlavex.homemate.bo.Action;
import com.zenlavex.homemate.bo.Device;
import com.zenlavex.homemate.bo.Linkage;
import com.zenlavex.homemate.bo.LinkageCondition;
import com.zenlavex.homemate.bo.LinkageOutput;
import com.zenlavex.homemate.bo.NotificationAuth;
import com.zenlavex.homemate.common.log.DebugLog;
import com.zenlavex.homemate.dao.DeviceStatusDao;
import com.zenlavex.homemate.util.SecurityDeviceUtil;
import com.zenlavex.homemate.util.CollectionUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 联动绑定任务：加载联动的条件与输出，并按其变化进行绑定。
 */
public abstract class LinkageBindTask extends LinkageBindEditor {

    /**
     * Keyed by linkage output id. It is replaced as a whole by setAuthMap and read only when
     * reload applies auth lists.
     */
    private Map<String, List<NotificationAuth>> authMap = new HashMap<>();

    private Linkage linkage;

    /**
     * @param context for construct.
     * @param linkage for bind.
     */
    public LinkageBindTask(Context context, Linkage linkage) {
        super(context);
        this.linkage = linkage;
        // Loading is skipped for a null linkage because loadOutputs and loadConditions throw on
        // null.
        if (linkage != null) {
            loadOutputs();
            loadConditions();
        }
    }

    /**
     * Every current output gets the linkage's id. Each current condition that isEqualByLocal
     * matches a stored condition is replaced by the stored instance; the rest get the linkage id.
     * Example: current [A, B] and stored [A'] with A matching A' becomes [A', B], and B gets the
     * id. If either list is empty, conditions are left unchanged.
     */
    public void updateLinkage(Linkage linkage) {
        this.linkage = linkage;
        if (this.linkage != null) {
            List<LinkageOutput> outputs = outputData.getLinkageOutputs();
            List<LinkageCondition> conditions = outputData.getLinkageConditions();
            if (!CollectionUtil.isEmpty(outputs)) {
                for (LinkageOutput output : outputs) {
                    output.setLinkageId(this.linkage.getLinkageId());
                }
            }
            List<LinkageCondition> linkageConditions = deviceCache.queryByLinkageId(this.linkage.getLinkageId());
            if (!CollectionUtil.isEmpty(conditions) && !CollectionUtil.isEmpty(linkageConditions)) {
                int length = linkageConditions.size();
                for (int i = 0; i < conditions.size(); i++) {
                    LinkageCondition condition = conditions.get(i);
                    for (int j = 0; j < length; j++) {
                        LinkageCondition storedCondition = linkageConditions.get(j);
                        if (LinkageCondition.isEqualByLocal(condition, storedCondition)) {
                            conditions.set(i, storedCondition);
                            break;
                        } else {
                            // The id is set only after the last stored condition has been checked
                            // without a match. A condition that matches earlier breaks out before
                            // reaching this point.
                            if (j == linkageConditions.size() - 1) {
                                condition.setLinkageId(this.linkage.getLinkageId());
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * 调用doBind()进行绑定设置
     *
     * @see #doBind()
     */
    public void bind() {
        doBind();
    }

    /**
     * 按条件与输出的增、改、删列表进行绑定设置
     *
     * @see #bind()
     */
    public void doBind() {
        DebugLog.getComm().debugCaller();
        // The six lists are read from outputData at call time, so changes made before bind() is
        // called are included.
        bindLinkage(linkage, outputData.getAddedConditions(), outputData.getModifiedConditions(), outputData.getDeletedConditions(),
                outputData.getAddedOutputs(), outputData.getModifiedOutputs(), outputData.getDeletedOutputs());
    }

    /**
     * 联动条件回调，默认不做处理
     */
    public void onConditionsChecked(List<LinkageCondition> linkage) {

    }

    /**
     * 为"无动作"的设备添加Action
     *
     * @param device 常规设备
     * @return LinkageOutput的动作Id或者为null（如果没找到无动作的LinkageOutput）
     */
    @Override
    public String addOutputForDevice(Device device) {
        // Finds the first deleted output whose device id matches, ignoring case. It resets that
        // output's delay to 0, fills it with the device's default action for its current status,
        // and adds it back to the linkage outputs. It returns null when no deleted output matches.
        String linkageOutputId = null;
        for (LinkageOutput linkageOutput2 : outputData.getDeletedOutputs()) {
            if (linkageOutput2.getDeviceId().equalsIgnoreCase(device.getDeviceId())) {
                linkageOutput2.setDelayTime(0);
                Action action = SecurityDeviceUtil.getDefaultAction(device, DeviceStatusDao.getInstance().getStatusByDeviceId(device
                        .getDeviceId()), 3);
                // action可能为空
                if (action == null) {
                    action = new Action();
                }
                if (action != null) {
                    // A default "stop" action with value1 50 is rewritten to "open" with value1
                    // 100 before it is copied into the output.
                    if ("stop".equals(action.getCommand()) && action.getValue1() == 50) {
                        action.setCommand("open");
                        action.setValue1(100);
                    }
                    Action.setData(linkageOutput2, action);
                }
                outputData.getLinkageOutputs().add(linkageOutput2);
                linkageOutputId = linkageOutput2.getLinkageOutputId();
                break;
            }
        }
        return linkageOutputId;
    }

    @Override
    public void onAddResult(int result, LinkageBindResult linkageOutput) {
        // Any result other than 510 applies the returned bind result to outputData before
        // onBindComplete and onBindResult run. On a timeout the result object is null, and the
        // exit list passed on is null too.
        if (result != 510) {
            outputData.applyBindResult(linkageOutput);
        }
        onBindComplete(result, linkageOutput);
        onBindResult(result, outputData.buildDeviceStatusList(), linkageOutput != null ? linkageOutput.getExitList() : null);
    }

    @Override
    public void onSetResult(int result, LinkageBindResult linkageOutput) {
        // Unlike an add, a set reply does not call onBindComplete. It applies the result through
        // the copy variant and then calls updateLinkage so the ids in the current lists match the
        // linkage again.
        if (result != 510) {
            outputData.applyBindResultCopy(linkageOutput);
        }
        updateLinkage(linkage);
        onBindResult(result, outputData.buildDeviceStatusList(), linkageOutput != null ? linkageOutput.getExitList() : null);
    }

    public void loadOutputs() {
        // Throws when linkage is null instead of returning quietly, so callers must pass a linkage
        // first, through the constructor or updateLinkage.
        if (linkage == null) {
            throw new NullPointerException("Please set linkage.");
        }
        List<LinkageOutput> outputs = linkageStore.queryByLinkageId(linkage.getLinkageId());
        outputData.setLinkageOutputs(outputs);
        notifyOutputChanged(outputs);
    }

    public void loadConditions() {
        if (linkage == null) {
            throw new NullPointerException("Please set linkage.");
        }
        List<LinkageCondition> linkageConditions = deviceCache.queryByLinkageId(linkage.getLinkageId());
        outputData.setLinkageConditions(linkageConditions);
        notifyConditionChanged(linkageConditions);
    }

    /**
     * 重新读取原始的输出和条件列表，并与当前列表比较
     */
    public void reload() {
        DebugLog.getTask().debugCaller();
        List<LinkageOutput> origLinkageOutputLists = null;
        List<LinkageCondition> origConditionLists = null;
        // When linkage or either store is null, the matching original list stays null and is
        // passed to compareBindLists as null.
        if (linkage != null && linkageStore != null) {
            origLinkageOutputLists = linkageStore.queryByLinkageId(linkage.getLinkageId());
            for (LinkageOutput output : origLinkageOutputLists) {
                applyAuth(output);
            }
        }
        if (linkage != null && deviceCache != null) {
            origConditionLists = deviceCache.queryByLinkageId(linkage.getLinkageId());
        }
        outputData.compareBindLists(origLinkageOutputLists, origConditionLists);
    }

    private void applyAuth(LinkageOutput output) {
        // The auth list is replaced only for custom-notification outputs and only when authMap has
        // entries. An output id missing from the map sets its auth list to null.
        if (CollectionUtil.isNotEmpty(authMap) && SecurityDeviceUtil.isCustomNotification(output)) {
            output.setAuthList(authMap.get(output.getLinkageOutputId()));
        }
    }
    public void setAuthMap(Map<String, List<NotificationAuth>> authMap) {
        this.authMap = authMap;
    }
    /**
     * 删除对应的outputID绑定的控件的权限
     *
     * @param linkageOutputIds 对应的outputID
     */
    public void removeOutputs(List<String> linkageOutputIds) {
        outputData.removeNotificationAuths(linkageOutputIds);
        // Listeners are notified with the full current output list, not just the outputs whose
        // auths were removed.
        notifyOutputChanged(outputData.getLinkageOutputs());
    }

    /**
     * 添加联动完成.
     *
     * @param result      结果码
     * @param linkageOutput 返回的BindResult
     */
    protected abstract void onBindComplete(int result, LinkageBindResult linkageOutput);

}
