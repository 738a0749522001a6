/*
 * Computes what has to be added, modified or deleted to turn a locally saved list of bind items
 * into the list a BindDiff currently holds, and writes the result into that BindDiff's pending
 * queues. computeDiff first matches items by equals and resolves duplicate matches by their ids.
 * When both sides still have leftovers, it pairs them through DiffItemWrapper equality to find
 * modifications. Subclasses supply indexOfMatch, which removeMatching uses to pull one matching
 * element out of a list.
 */
package com.zenlavex.homemate.model.bind.scene;

import android.text.TextUtils;

import com.zenlavex.homemate.bo.LinkageCondition;
import com.zenlavex.homemate.bo.LinkageOutput;
import com.zenlavex.homemate.bo.SceneBind;
import com.zenlavex.homemate.common.log.DebugLog;
import com.zenlavex.homemate.util.CollectionUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 绑定差异计算类
 */
public abstract class BindDiffCalculator<E> {

    protected <T> boolean isNotEmpty(List<T> list) {
        return list != null && !list.isEmpty();
    }

    protected <T> void logItems(String tag, List<T> list) {
        if (!CollectionUtil.isEmpty(list)) {
            for (int i = 0; i < list.size(); i++) {
                DebugLog.dataLog().debug(tag + ":" + list.get(i));
            }
        }
    }

    /**
     * Only the exact empty string counts; null returns false.
     */
    protected boolean isEmptyString(String str) {
        return "".equals(str);
    }

    /**
     * The target queues are cleared first, so each call rebuilds them from scratch. When the saved
     * list (linkageOutputs) is empty, every current item is queued for adding; when the current
     * list is empty, every saved item is queued for deleting.
     */
    protected <T> void computeDiff(BindDiff<T> diffEmptyList, List<T> linkageOutputs) {
        diffEmptyList.clearPending();
        List<T> sceneOutputList = diffEmptyList.getLinkageItems();
        if (CollectionUtil.isEmpty(linkageOutputs)) {
            if (!CollectionUtil.isEmpty(sceneOutputList)) {
                diffEmptyList.getPendingAdd().addAll(sceneOutputList);
            }
        } else {
            logItems("LinkageOutput", sceneOutputList);
            logItems("LocalOutput", linkageOutputs);
            if (!CollectionUtil.isEmpty(sceneOutputList)) {
                // Working copies leave both inputs unchanged; sameList ends up holding the current
                // items that equal some saved item.
                List<T> saveList = new ArrayList<>(linkageOutputs);
                List<T> sceneBindListClones = new ArrayList<>(sceneOutputList);
                List<T> sameList = new ArrayList<>(sceneOutputList);
                sameList.retainAll(saveList);
                List<T> invalidList = new ArrayList<>();

                List<T> noDupList = new ArrayList<>();
                // A current item can match more than once. Example: current [p, p'] where p'
                // equals p. If p' has no id, it goes to invalidList; if it has one, it replaces p
                // in noDupList and p goes to invalidList instead. The id is read according to the
                // item's type, and any other type counts as having no id.
                for (T item : sameList) {
                    if (!noDupList.contains(item)) {
                        noDupList.add(item);
                    } else {
                        String outputId = null;
                        if (item instanceof LinkageOutput) {
                            LinkageOutput output = (LinkageOutput) item;
                            outputId = output.getLinkageOutputId();
                        } else if (item instanceof LinkageCondition) {
                            LinkageCondition output = (LinkageCondition) item;
                            outputId = output.getLinkageConditionId();
                        } else if (item instanceof SceneBind) {
                            SceneBind output = (SceneBind) item;
                            outputId = output.getSceneBindId();
                        }
                        if (TextUtils.isEmpty(outputId)) {
                            invalidList.add(item);
                            continue;
                        }
                        int index = noDupList.indexOf(item);
                        T exist = noDupList.get(index);
                        //有id的重复项替换先前的那一项,被替换的放入无效列表
                        noDupList.remove(exist);
                        noDupList.add(item);
                        invalidList.add(exist);
                    }
                }
                sameList.clear();
                sameList.addAll(noDupList);
                // removeAll drops every equal occurrence, so after these lines saveList holds
                // saved items with no current match and the clone holds the unmatched current
                // items.
                saveList.removeAll(sameList);
                sceneBindListClones.removeAll(sameList);
                //无效项重新加入待比较列表
                sceneBindListClones.addAll(invalidList);
                logItems("LocalOutput和LinkageOutput并集", sameList);
                logItems("LocalOutput差集", saveList);
                if (CollectionUtil.isEmpty(saveList)) {
                    if (!CollectionUtil.isEmpty(sceneBindListClones)) {
                        // 只有添加操作
                        diffEmptyList.getPendingAdd().addAll(sceneBindListClones);
                    }
                } else {
                    if (CollectionUtil.isEmpty(sceneBindListClones)) {
                        //只有删除操作
                        diffEmptyList.getPendingDelete().addAll(saveList);
                    } else {
                        // Both sides have leftovers, so each side is wrapped and DiffItemWrapper
                        // equality pairs them. Example: current [a, b, c] and saved [b, d]. b
                        // matches directly, leaving [d] and [a, c]. If the wrapper of a equals the
                        // wrapper of d, a is queued for modifying, c for adding and nothing for
                        // deleting.
                        List<DiffItemWrapper<T>> localBindClones = new ArrayList<>();
                        List<DiffItemWrapper<T>> sceneOutputWrapperList = new ArrayList<>();
                        List<DiffItemWrapper<T>> sameListWrapper = new ArrayList<>();
                        wrapItems("localOutputs差集", saveList, localBindClones);
                        wrapItems("linkageOutputs差集", sceneBindListClones, sceneOutputWrapperList);

                        // The intersection is built from the current side, so the modify queue
                        // receives current items rather than saved ones.
                        sameListWrapper.addAll(sceneOutputWrapperList);
                        sameListWrapper.retainAll(localBindClones);

                        localBindClones.removeAll(sameListWrapper);
                        sceneOutputWrapperList.removeAll(sameListWrapper);

                        logItems("localBindClones差集", localBindClones);
                        logItems("sceneBindClones差集", sceneOutputWrapperList);
                        logItems("localBindClones和sceneBindClones交集", sameListWrapper);

                        unwrapItems("增加", diffEmptyList.getPendingAdd(), sceneOutputWrapperList);
                        unwrapItems("修改", diffEmptyList.getPendingModify(), sameListWrapper);
                        unwrapItems("删除", diffEmptyList.getPendingDelete(), localBindClones);
                    }
                }
            } else {
                diffEmptyList.getPendingDelete().addAll(linkageOutputs);
            }
        }
        logItems("增加", diffEmptyList.getPendingAdd());
        logItems("修改", diffEmptyList.getPendingModify());
        logItems("删除", diffEmptyList.getPendingDelete());
    }

    private <T> void wrapItems(String tag, List<T> list, List<DiffItemWrapper<T>> dest) {
        for (int i = 0; i < list.size(); i++) {
            T item = list.get(i);
            DebugLog.dataLog().debug(tag + ":" + item);
            dest.add(new DiffItemWrapper<>(item));
        }
    }

    private <T> void unwrapItems(String tag, List<T> dest, List<DiffItemWrapper<T>> list) {
        for (int i = 0; i < list.size(); i++) {
            DiffItemWrapper<T> item = list.get(i);
            dest.add(item.getItem());
        }
    }

    /**
     * Removes and returns the element found by indexOfMatch. Returns null when target or list is
     * null, when list is empty, or when the index is below zero.
     */
    protected E removeMatching(E target, List<E> list) {
        if (target == null || list == null || list.isEmpty()) {
            return null;
        }
        int index = indexOfMatch(target, list);
        if (index >= 0) {
            return list.remove(index);
        }
        return null;
    }

    protected abstract int indexOfMatch(E target, List<E> list);

}
