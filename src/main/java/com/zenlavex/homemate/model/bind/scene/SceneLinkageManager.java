/*
 * Keeps the editable linkage outputs and conditions in two diff lists and drives their sync with
 * the gateway. compareBindLists computes pending add, modify and delete sets against the remote
 * lists. When a bind reply comes back, applyBindResult and its twin methods mark the outcomes on
 * those pending items. buildDeviceStatusList and getItemCount then read the pending and confirmed
 * state. Edits go straight into the local item lists through the set, add and update methods, and
 * the reset methods clear the pending or bind state.
 */
package com.zenlavex.homemate.model.bind.scene;

import android.text.TextUtils;

import com.zenlavex.homemate.bo.Action;
import com.zenlavex.homemate.bo.LinkageCondition;
import com.zenlavex.homemate.bo.LinkageFail;
import com.zenlavex.homemate.bo.LinkageOutput;
import com.zenlavex.homemate.bo.NotificationAuth;
import com.zenlavex.homemate.common.log.DebugLog;
import com.zenlavex.homemate.dao.LinkageConditionDao;
import com.zenlavex.homemate.util.CollectionUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class SceneLinkageManager extends BindDiffCalculator {

    /**
     * Both lists are created once and never replaced; the setters rely on getLinkageItems
     * returning the live list they clear and refill.
     */
    private LinkageOutputList outputList = new LinkageOutputList();
    private LinkageConditionList conditionList = new LinkageConditionList();

    @Override
    protected int indexOfMatch(Object target, List list) {
        return indexOfOutput((LinkageOutput) target, list);
    }

    public List<LinkageOutput> getLinkageOutputs() {
        return outputList.getLinkageItems();
    }

    /**
     * Pending output changes are cleared before the items are replaced; null or empty input leaves
     * no items.
     */
    public void setLinkageOutputs(List<LinkageOutput> outputs) {
        resetLinkageOutputs();
        outputList.getLinkageItems().clear();

        if (!CollectionUtil.isEmpty((Collection) outputs)) {
            outputList.getLinkageItems().addAll(outputs);
        }
    }

    public List<LinkageCondition> getLinkageConditions() {
        return conditionList.getLinkageItems();
    }

    /**
     * Unlike the output setter, pending condition state is cleared only when the new list is
     * non-empty; null or empty input empties the items but keeps the pending sets.
     */
    public void setLinkageConditions(List<LinkageCondition> conditions) {
        List<LinkageCondition> items = conditionList.getLinkageItems();
        items.clear();

        if (conditions == null || conditions.isEmpty()) {
            return;
        }
        resetLinkageConditions();
        items.addAll(conditions);
    }

    public List<LinkageOutput> getAddedOutputs() {
        return outputList.getPendingAdd();
    }

    public List<LinkageOutput> getModifiedOutputs() {
        return outputList.getPendingModify();
    }

    public List<LinkageOutput> getDeletedOutputs() {
        return outputList.getPendingDelete();
    }

    public List<LinkageCondition> getAddedConditions() {
        return conditionList.getPendingAdd();
    }

    public List<LinkageCondition> getModifiedConditions() {
        return conditionList.getPendingModify();
    }

    public List<LinkageCondition> getDeletedConditions() {
        return conditionList.getPendingDelete();
    }

    public void addOutput(LinkageOutput output) {
        outputList.getLinkageItems().add(output);
    }

    /**
     * Null or empty input is ignored; nothing is de-duplicated, so an output already present is
     * added again.
     */
    public void addOutputs(List<LinkageOutput> outputs) {
        if (outputs == null || outputs.isEmpty()) {
            return;
        }

        List<LinkageOutput> target = outputList.getLinkageItems();
        appendAll(target, outputs);
    }

    public void appendAll(List<LinkageOutput> target, List<LinkageOutput> extra) {
        target.addAll(extra);
    }

    /**
     * applyBindResult, applyBindResultCopy and applyBindResultAgain all run the same
     * applyResultChanges.
     */
    public void applyBindResult(LinkageBindResult result) {
        applyResultChanges(result);
    }

    public void applyBindResultCopy(LinkageBindResult result) {
        applyResultChanges(result);
    }

    /**
     * A null result changes nothing. Deletes are resolved here by matching the reported IDs
     * against the pending delete items. Add and modify lists are passed through as reported.
     */
    private void applyResultChanges(LinkageBindResult result) {
        if (result != null) {
            List<LinkageFail> outputDeleteFail = result.getLinkageOutputDeleteFailList();
            List<LinkageOutput> pendingDelete = outputList.getPendingDelete();
            // Failed and successful deletes are matched against the same pending list. An item
            // named in both gets the status of the success entry, because that match runs second.
            List<LinkageOutput> failedDeletes = markFailedOutputs(outputDeleteFail, pendingDelete);
            List<LinkageOutput> pendingDelete2 = outputList.getPendingDelete();
            List<LinkageOutput> succeededDeletes = markFailedOutputs(result.getLinkageOutputDeleteList(), pendingDelete2);

            List<LinkageFail> condDeleteFail = result.getLinkageConditionDeleteFailList();
            List<LinkageCondition> pendingDelete3 = conditionList.getPendingDelete();
            List<LinkageCondition> failedCondDeletes = markFailedConditions(condDeleteFail, pendingDelete3);
            List<LinkageCondition> pendingDelete4 = conditionList.getPendingDelete();
            List<LinkageCondition> succeededCondDeletes = markFailedConditions(result.getLinkageConditionDeleteList(), pendingDelete4);

            // Receives the matched output objects themselves, with their status already set from
            // the report.
            outputList.applyDiffLists(
                    result.getLinkageOutputAddList(),
                    result.getLinkageOutputAddFailList(),
                    result.getLinkageOutputModifyList(),
                    result.getLinkageOutputModifyFailList(),
                    succeededDeletes,
                    failedDeletes);

            conditionList.applyDiffLists(
                    result.getLinkageConditionAddList(),
                    result.getLinkageConditionAddFailList(),
                    result.getLinkageConditionModifyList(),
                    result.getLinkageConditionModifyFailList(),
                    succeededCondDeletes,
                    failedCondDeletes);
        }
    }

    public void applyBindResultAgain(LinkageBindResult result) {
        applyResultChanges(result);
    }

    /**
     * Conditions come first in the result, then one target per pending output. Output targets are
     * not de-duplicated, so two outputs on one device give two targets.
     */
    public List<SceneBindTarget> buildDeviceStatusList() {
        List<SceneBindTarget> targets = new ArrayList(1);
        List<String> deviceIds = new ArrayList(1);
        List<LinkageOutput> actionOutputs = outputList.getAllPending();
        List<LinkageCondition> allConditions = new ArrayList<>();
        allConditions.addAll(conditionList.getPendingAdd());
        allConditions.addAll(conditionList.getPendingModify());
        allConditions.addAll(conditionList.getPendingDelete());
        collectConditionDevices(deviceIds, targets, allConditions);

        if (!CollectionUtil.isEmpty((Collection) actionOutputs)) {
            for (LinkageOutput output : actionOutputs) {
                deviceIds.add(output.getDeviceId());
                SceneBindTarget target = new SceneBindTarget(output.getDeviceId(), output.getCommand());
                target.setSourceType(output.getStatus());
                targets.add(target);
            }
        }
        return targets;
    }

    /**
     * Builds targets from the conditions. Conditions of type 5 or 4 always add a target, while
     * other conditions add one only for a new non-empty device ID. If no condition yields a
     * target, the first saved condition with a device ID, looked up by the linkage ID, is used
     * instead. Example: [type 4, devA, devA, type 5 on devB] gives targets for "1", devA and devB.
     */
    private void collectConditionDevices(List<String> deviceIds, List<SceneBindTarget> targets, List<LinkageCondition> conditions) {
        String linkageId = "";
        int status = 0;
        if (!CollectionUtil.isEmpty((Collection) conditions)) {
            List<String> handledIds = new ArrayList();
            for (LinkageCondition condition : conditions) {
                String deviceId = condition.getDeviceId();
                // Type 5 targets are added without a duplicate check and carry the auth ID, uid,
                // condition value and type.
                if (condition.getLinkageType() == 5) {
                    handledIds.add(deviceId);
                    SceneBindTarget target = new SceneBindTarget(deviceId, "");
                    target.setSourceType(condition.getStatus());
                    target.setExtraInfo(condition.getAuthorizedId());
                    target.setExtraText(condition.getUid());
                    target.setDelayTime(condition.getCondition());
                    target.setOrder(condition.getLinkageType());
                    targets.add(target);
                } else if (condition.getLinkageType() == 4) {
                    // Type 4 conditions share the fixed ID "1", and each one adds its own target.
                    handledIds.add("1");
                    SceneBindTarget timeTarget = new SceneBindTarget("1", "");
                    timeTarget.setSourceType(condition.getStatus());
                    timeTarget.setOrder(condition.getLinkageType());
                    timeTarget.setDelayTime(condition.getCondition());
                    targets.add(timeTarget);
                } else if (!TextUtils.isEmpty(deviceId) && !handledIds.contains(deviceId)) {
                    handledIds.add(deviceId);
                    SceneBindTarget target = new SceneBindTarget(deviceId, "");
                    target.setSourceType(condition.getStatus());
                    targets.add(target);
                }
                // After the loop, these hold the last condition's values; the fallback below uses
                // them.
                linkageId = condition.getLinkageId();
                status = condition.getStatus();
            }
            if (!handledIds.isEmpty()) {
                deviceIds.addAll(handledIds);
            } else if (!TextUtils.isEmpty(linkageId)) {
                //条件中都没有设备ID，从该联动已保存的条件里取第一个有设备ID的条件
                List<LinkageCondition> lastConditions = LinkageConditionDao.getInstance().queryByLinkageId(linkageId);
                if (!CollectionUtil.isEmpty((Collection) lastConditions)) {
                    LinkageCondition lastCondition = null;
                    for (LinkageCondition lc : lastConditions) {
                        if (!TextUtils.isEmpty(lc.getDeviceId())) {
                            lastCondition = lc;
                            break;
                        }
                    }

                    if (lastCondition != null && !deviceIds.contains(lastCondition.getDeviceId())) {
                        deviceIds.add(lastCondition.getDeviceId());
                        SceneBindTarget target = new SceneBindTarget(lastCondition.getDeviceId(), "");
                        target.setSourceType(status);
                        target.setExtraInfo(lastCondition.getAuthorizedId());
                        target.setExtraText(lastCondition.getUid());
                        target.setDelayTime(lastCondition.getCondition());
                        target.setOrder(lastCondition.getLinkageType());
                        targets.add(target);
                    }
                }
            }
        }
    }

    /**
     * For each failure, the first target whose output ID equals the failure's linkage ID, ignoring
     * case, takes the failure's result as its status and is returned. Empty targets give an empty
     * list, and an output hit by two entries appears twice.
     */
    public List<LinkageOutput> markFailedOutputs(List<LinkageFail> failures, List<LinkageOutput> targetOutputs) {
        List<LinkageOutput> result = new ArrayList();
        if (!CollectionUtil.isEmpty((Collection) targetOutputs)) {
            for (LinkageFail failure : failures) {
                for (LinkageOutput output : targetOutputs) {
                    String outId = output.getLinkageOutputId();
                    String failId = failure.getLinkageId();
                    if (outId.equalsIgnoreCase(failId)) {
                        output.setStatus(failure.getResult());
                        result.add(output);
                        break;
                    }
                }
            }
        }
        return result;
    }

    /**
     * Works the same way as markFailedOutputs, but matches on condition IDs.
     */
    public List<LinkageCondition> markFailedConditions(List<LinkageFail> failures, List<LinkageCondition> targetConditions) {
        List<LinkageCondition> result = new ArrayList();
        if (!CollectionUtil.isEmpty((Collection) targetConditions)) {
            for (LinkageFail failure : failures) {
                for (LinkageCondition condition : targetConditions) {
                    String condId = condition.getLinkageConditionId();
                    String failId = failure.getLinkageId();
                    if (condId.equalsIgnoreCase(failId)) {
                        condition.setStatus(failure.getResult());
                        result.add(condition);
                        break;
                    }
                }
            }
        }
        return result;
    }

    /**
     * isDelay chooses between setting the delay and copying the action data. With an output ID,
     * the first item with an equal ID is updated; if none matches, the passed output itself is
     * updated instead.
     */
    public void updateOutput(LinkageOutput output, Action action, int delay, boolean isDelay) {
        String key = output.getLinkageOutputId();
        List<LinkageOutput> target = outputList.getLinkageItems();

        boolean emptyId = isOutputIdEmpty(key);

        if (emptyId) {
            // Without an output ID the item is matched by its item ID
            int id = output.getItemId();
            for (LinkageOutput item : target) {
                if (item.getItemId() == id) {
                    if (isDelay) {
                        item.setDelayTime(delay);
                    } else {
                        Action.setData(item, action);
                    }
                    return;
                }
            }
            // In the item-ID path, no match leaves everything unchanged, including the passed
            // output.
            return;
        }

        boolean handled = false;
        for (LinkageOutput item : target) {
            if (item.getLinkageOutputId().equals(key)) {
                if (isDelay) {
                    item.setDelayTime(delay);
                } else {
                    Action.setData(item, action);
                }
                handled = true;
                break;
            }
        }

        if (!handled) {
            if (isDelay) {
                output.setDelayTime(delay);
            } else {
                Action.setData(output, action);
            }
        }
    }

    private boolean isOutputIdEmpty(String key) {
        return isEmptyString(key);
    }

    public void addOutputUnique(LinkageOutput output) {
        removeMatching((Object) output, outputList.getLinkageItems());
        outputList.getLinkageItems().add(output);
    }

    /**
     * A match needs both an equal action and an equal index, so two outputs with the same action
     * at indexes 0 and 1 do not match. Returns the first match, or -1.
     */
    protected int indexOfOutput(LinkageOutput target, List<LinkageOutput> items) {
        int size = items.size();
        for (int i = 0; i < size; i++) {
            LinkageOutput item = items.get(i);
            boolean isEqual = LinkageOutput.isActionEqual(target, item);
            int targetIdx = target.getIndex();
            int itemIdx = item.getIndex();
            if (!isEqual || itemIdx != targetIdx) {
                continue;
            }
            return i;
        }
        return -1;
    }

    /**
     * Short-circuits: the conditions are not asked when the outputs already report changes.
     */
    public boolean hasAddChanges(boolean flag) {
        return outputList.hasAddChanges(flag) || conditionList.hasAddChanges(flag);
    }

    public boolean hasModifyChanges(boolean flag) {
        return outputList.hasModifyChanges(flag) || conditionList.hasModifyChanges(flag);
    }

    public boolean hasDeleteChanges(boolean flag) {
        return outputList.hasDeleteChanges(flag) || conditionList.hasDeleteChanges(flag);
    }

    public void resetLinkageOutputs() {
        DebugLog.getComm().warn("resetLinkageOutputs()");
        outputList.clearPending();
    }

    public void resetLinkageConditions() {
        DebugLog.getComm().warn("resetLinkageCondition()");
        conditionList.clearPending();
    }

    /**
     * Confirmed output changes counted per entry, plus the running distinct-device total for
     * conditions. Example: 3 confirmed outputs and conditions on devA and devB give 5.
     */
    public int getItemCount() {
        int outputCount = outputList.getOutputCount();
        int conditionDeviceCount = conditionList.getDeviceCount();
        return outputCount + conditionDeviceCount;
    }

    /**
     * Outputs are compared before conditions; each call feeds the conditions' running device
     * count.
     */
    public void compareBindLists(List<LinkageOutput> remoteOutputs, List<LinkageCondition> remoteConditions) {
        DebugLog.getCompare().debug("=============LinkageOutput比对================");
        computeDiff(outputList, remoteOutputs);

        DebugLog.getCompare().debug("==============LinkageCondition比对===============");
        computeDiff(conditionList, remoteConditions);

        DebugLog.getCompare().debug("==============比对结束===============");
    }

    public void resetSceneBindList() {
        DebugLog.getComm().warn("resetSceneBindList()");
        outputList.resetSceneBind();
        conditionList.resetSceneBind();
    }

    /**
     * Checks pending adds, pending modifies and all items. An output listed in more than one of
     * these is visited again, but has nothing left to remove.
     */
    public void removeNotificationAuths(List<String> authIdList) {
        List<LinkageOutput> tempOutputs = new ArrayList();
        if (CollectionUtil.isNotEmpty(outputList.getPendingAdd())) {
            tempOutputs.addAll(outputList.getPendingAdd());
        }
        if (CollectionUtil.isNotEmpty(outputList.getPendingModify())) {
            tempOutputs.addAll(outputList.getPendingModify());
        }
        if (CollectionUtil.isNotEmpty(outputList.getLinkageItems())) {
            tempOutputs.addAll(outputList.getLinkageItems());
        }
        if (CollectionUtil.isNotEmpty(tempOutputs)) {
            for (LinkageOutput output : tempOutputs) {
                if (output.getCommand().equals("custom notification")) {
                    List<NotificationAuth> outputAuthList = output.getAuthList();
                    // Iterates over a copy so that removing from the live auth list does not break
                    // the loop.
                    List<NotificationAuth> tempAuthList = new ArrayList();
                    tempAuthList.addAll(outputAuthList);
                    for (NotificationAuth auth : tempAuthList) {
                        if (authIdList.contains(auth.getUserId())) {
                            outputAuthList.remove(auth);
                        }
                    }
                }
            }

        }
    }
}
