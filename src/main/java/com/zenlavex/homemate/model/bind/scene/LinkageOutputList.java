/*
 * Tracks linkage outputs for diffing, counts the confirmed output changes, and decides per item
 * whether another list holds a changed copy.
 */
package com.zenlavex.homemate.model.bind.scene;

import com.zenlavex.homemate.bo.Action;
import com.zenlavex.homemate.bo.LinkageOutput;

import java.util.List;

public class LinkageOutputList extends BindDiff<LinkageOutput> {

    /**
     * Every confirmed output is counted once per list, with no merging by device, unlike the
     * condition count.
     */
    public int getOutputCount() {
        int size1 = addedOk.size();
        int size2 = modifiedOk.size();
        int size3 = deletedOk.size();
        return size1 + size2 + size3;
    }

    @Override
    protected boolean containsItem(LinkageOutput target, List<LinkageOutput> others) {
        String targetDeviceId = target.getDeviceId();
        String targetLinkageId = target.getLinkageOutputId();

        for (LinkageOutput other : others) {
            if (!other.getDeviceId().equals(targetDeviceId)) {
                continue;
            }
            if (!other.getLinkageOutputId().equals(targetLinkageId)) {
                continue;
            }
            if (!Action.isActionEqual(target, other)) {
                return true;
            }
        }
        return false;
    }
}
