/*
 * Tracks linkage conditions for diffing and keeps a running count of distinct devices touched by
 * the diffs. After each snapshot, the added, modified and deleted conditions are pooled and their
 * distinct non-empty device IDs are added to diffCount, which getDeviceCount returns. containsItem
 * decides, item by item, whether another list holds a changed copy of a condition.
 */
package com.zenlavex.homemate.model.bind.scene;

import android.text.TextUtils;

import com.zenlavex.homemate.bo.LinkageCondition;
import com.zenlavex.homemate.common.log.DebugLog;
import com.zenlavex.homemate.util.CollectionUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class LinkageConditionList extends BindDiff<LinkageCondition> {
    @Override
    public void onSnapshotsReady(List<LinkageCondition> added, List<LinkageCondition> modified, List<LinkageCondition> deleted) {
        // Base handling runs first; the three lists are then pooled so that a device appearing in
        // more than one of them counts once per call.
        super.onSnapshotsReady(added, modified, deleted);
        List<LinkageCondition> merged = new ArrayList();
        merged.addAll(added);
        merged.addAll(modified);
        merged.addAll(deleted);
        int size = countDevices(merged, true);
        // Adds to the total rather than replacing it, and this class never resets it, so two
        // snapshots that both touch device A give a total of 2.
        diffCount += size;
    }

    /**
     * Counts distinct non-empty device IDs; null or empty input gives 0. Example: IDs [A, A, "",
     * B] give 2.
     */
    public int countDevices(List<LinkageCondition> conditions, boolean includeSelf) {
        int result = 0;
        if (CollectionUtil.isEmpty((Collection) conditions)) {
            return result;
        }

        List<String> seenIds = new ArrayList();
        for (LinkageCondition condition : conditions) {
            String deviceId = condition.getDeviceId();
            if (!TextUtils.isEmpty(deviceId)) {
                if (!seenIds.contains(deviceId)) {
                    seenIds.add(deviceId);
                }
            }
        }
        DebugLog.getCompare().debug("当前设备的个数：" + seenIds.size());
        if (!seenIds.isEmpty()) {
            result = seenIds.size();
        }
        return result;
    }

    public int getDeviceCount() {
        return diffCount;
    }

    @Override
    protected boolean containsItem(LinkageCondition target, List<LinkageCondition> others) {
        String targetDeviceId = target.getDeviceId();
        String targetLinkageId = target.getLinkageConditionId();

        for (LinkageCondition other : others) {
            if (!other.getDeviceId().equals(targetDeviceId)) {
                continue;
            }
            if (!other.getLinkageConditionId().equals(targetLinkageId)) {
                continue;
            }
            if (!LinkageCondition.isEqual(target, other)) {
                return true;
            }
        }
        return false;
    }
}
