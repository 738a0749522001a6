/*
 * Tracks, for one kind of bind item, the items currently wanted (linkageItems), queues of items
 * still to add, modify or delete, and the items each of those operations has completed, plus
 * snapshot copies of the pending queues. A calculator fills the pending queues. applyDiffLists
 * swaps in the queues left after a round and accumulates the successes. resetSceneBind copies the
 * pending queues into the snapshots so that later hasXxxChanges(true) calls can compare against
 * them. Subclasses decide how items match by implementing containsItem.
 */
package com.zenlavex.homemate.model.bind.scene;

import com.zenlavex.homemate.common.log.DebugLog;
import com.zenlavex.homemate.util.CollectionUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 绑定差异追踪类
 */
public abstract class BindDiff<T> {

    protected List<T> linkageItems;
    /**
     * The snapshot lists start out null and are only created by clearSnapshots, which
     * resetSceneBind also calls.
     */
    protected List<T> addSnapshot;
    protected List<T> modifySnapshot;
    protected List<T> deleteSnapshot;

    protected List<T> pendingAdd;
    protected List<T> addedOk;
    protected List<T> pendingModify;
    protected List<T> modifiedOk;
    protected List<T> pendingDelete;
    protected List<T> deletedOk;

    protected int diffCount;

    protected BindDiff() {
        linkageItems = new ArrayList<>(4);
        pendingAdd = new ArrayList<>(4);
        addedOk = new ArrayList<>(4);
        pendingModify = new ArrayList<>(4);
        modifiedOk = new ArrayList<>(4);
        pendingDelete = new ArrayList<>(4);
        deletedOk = new ArrayList<>(4);
    }

    /**
     * Creates any missing snapshot list before clearing, so after this call all three snapshots
     * are non-null and empty.
     */
    public void clearSnapshots() {
        if (addSnapshot == null) {
            addSnapshot = new ArrayList<>(4);
        }
        if (modifySnapshot == null) {
            modifySnapshot = new ArrayList<>(4);
        }
        if (deleteSnapshot == null) {
            deleteSnapshot = new ArrayList<>(4);
        }
        addSnapshot.clear();
        modifySnapshot.clear();
        deleteSnapshot.clear();
    }

    public List<T> getLinkageItems() {
        return linkageItems;
    }

    public List<T> getPendingAdd() {
        return pendingAdd;
    }

    public List<T> getPendingModify() {
        return pendingModify;
    }

    public List<T> getPendingDelete() {
        return pendingDelete;
    }

    /**
     * 清空待添加、待修改和待删除队列
     */
    public void clearPending() {
        pendingAdd.clear();
        pendingModify.clear();
        pendingDelete.clear();
    }

    /**
     * 用新的待处理队列替换旧的,并累加成功队列
     */
    public void applyDiffLists(List<T> addedOkItems, List<T> pendingAddItems,
                               List<T> modifiedOkItems, List<T> pendingModifyItems,
                               List<T> deletedOkItems, List<T> pendingDeleteItems) {
        // Pending queues are replaced, not merged: a round's leftovers become the new queues,
        // while the success lists keep growing across rounds. For example, two rounds that each
        // add 3 items leave addedOk holding 6. All six arguments must be non-null, because addAll
        // is called on each.
        pendingAdd.clear();
        pendingModify.clear();
        pendingDelete.clear();
        pendingAdd.addAll(pendingAddItems);
        addedOk.addAll(addedOkItems);
        pendingModify.addAll(pendingModifyItems);
        modifiedOk.addAll(modifiedOkItems);
        pendingDelete.addAll(pendingDeleteItems);
        deletedOk.addAll(deletedOkItems);
        // Hook that receives only this round's success lists and runs before the logging; the base
        // implementation does nothing.
        onSnapshotsReady(addedOkItems, modifiedOkItems, deletedOkItems);
        logItems("待添加", pendingAdd);
        logItems("成功添加", addedOk);
        logItems("待修改", pendingModify);
        logItems("成功修改", modifiedOk);
        logItems("待删除", pendingDelete);
        logItems("成功删除", deletedOk);
    }

    public void onSnapshotsReady(List<T> addedOkItems, List<T> modifiedOkItems, List<T> deletedOkItems) {
    }

    protected <T> void logItems(String tag, List<T> list) {
        if (!CollectionUtil.isEmpty(list)) {
            for (int i = 0; i < list.size(); i++) {
                DebugLog.dataLog().debug(tag + ":" + list.get(i));
            }
        }
    }

    /**
     * With useSnapshot false, any non-empty pending-add queue counts as a change; with true, the
     * queue is compared against addSnapshot by hasDifference.
     */
    public boolean hasAddChanges(boolean useSnapshot) {
        if (!useSnapshot) {
            return pendingAdd != null && !pendingAdd.isEmpty();
        } else {
            return hasDifference(pendingAdd, addSnapshot);
        }
    }

    public boolean hasModifyChanges(boolean useSnapshot) {
        if (!useSnapshot) {
            return pendingModify != null && !pendingModify.isEmpty();
        } else {
            return hasDifference(pendingModify, modifySnapshot);
        }
    }

    public boolean hasDeleteChanges(boolean useSnapshot) {
        if (!useSnapshot) {
            return pendingDelete != null && !pendingDelete.isEmpty();
        } else {
            return hasDifference(pendingDelete, deleteSnapshot);
        }
    }

    /**
     * Builds a new list in add, modify, delete order and leaves the pending queues themselves
     * unchanged.
     */
    public List<T> getAllPending() {
        List<T> all = new ArrayList<>(1);
        if (!CollectionUtil.isEmpty(pendingAdd)) {
            all.addAll(pendingAdd);
        }
        if (!CollectionUtil.isEmpty(pendingModify)) {
            all.addAll(pendingModify);
        }
        if (!CollectionUtil.isEmpty(pendingDelete)) {
            all.addAll(pendingDelete);
        }
        return all;
    }

    //判断A相对B是否存在差异
    public boolean hasDifference(List<T> listA, List<T> listB) {
        // Returns false when listA is empty, and true when listB is empty or shorter than listA.
        // Otherwise it returns true as soon as any element of listB is found in listA by
        // containsItem. Example: A=[x], B=[x,y] gives true because x is found; A=[x], B=[y,z]
        // gives false when neither y nor z matches.
        boolean result = false;
        //listA不等于空才去比
        if (!CollectionUtil.isEmpty(listA)) {
            if (CollectionUtil.isEmpty(listB)) {
                result = true;
            } else if (listA.size() > listB.size()) {
                result = true;
            } else {
                for (T object : listB) {
                    if (containsItem(object, listA)) {
                        result = true;
                        break;
                    }
                }
            }
        }
        return result;
    }

    /**
     * Decides whether item counts as present in list; every comparison in hasDifference goes
     * through it.
     */
    protected abstract boolean containsItem(T item, List<T> list);

    /**
     * Clears the snapshots and refills them from CollectionUtil.deepCopy of each pending queue,
     * which sets the baseline that hasXxxChanges(true) later compares against.
     */
    public void resetSceneBind() {
        DebugLog.bindLog().warn("resetSceneBind()");
        clearSnapshots();
        addSnapshot.addAll(CollectionUtil.deepCopy(pendingAdd));
        modifySnapshot.addAll(CollectionUtil.deepCopy(pendingModify));
        deleteSnapshot.addAll(CollectionUtil.deepCopy(pendingDelete));
    }
}
