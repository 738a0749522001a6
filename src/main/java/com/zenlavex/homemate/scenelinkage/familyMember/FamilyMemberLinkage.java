/*
 * Keeps the family members and phones selected for a scene or linkage whose sceneType is 38 or 39,
 * and turns that selection back into linkage conditions. loadLinkageConditions seeds the shared
 * TerminalStore from the incoming type-7 conditions, or with a default terminal for this user and
 * device, and records the first non-empty linkageId. queryFamilyMembers and unbindFamilyMember
 * then reload members and prune the conditions and terminals of users that are gone. The view
 * edits the selection through updateMemberTerminals, and syncLinkageConditions rebuilds the
 * condition list from the store and reports it through the ViewCallback. The removal paths change
 * the stored linkageConditions list in place, so later calls see the pruned list.
 */
package com.zenlavex.homemate.scenelinkage.familyMember;

import android.content.Context;
import android.text.TextUtils;

import com.zenlavex.homemate.bo.Family;
import com.zenlavex.homemate.bo.FamilyMember;
import com.zenlavex.homemate.bo.LinkageCondition;
import com.zenlavex.homemate.common.util.DeviceIdManager;
import com.zenlavex.homemate.common.log.DebugLog;
import com.zenlavex.homemate.dao.FamilyDao;
import com.zenlavex.homemate.dao.FamilyMemberDao;
import com.zenlavex.homemate.model.BaseRequest;
import com.zenlavex.homemate.model.bind.scene.LinkageConditionHelper;
import com.zenlavex.homemate.model.family.FamilyManager;
import com.zenlavex.homemate.model.family.QueryFamilyUsersModel;
import com.zenlavex.homemate.model.user.FamilyTerminalRequest;
import com.zenlavex.homemate.model.user.TerminalInfo;
import com.zenlavex.homemate.model.user.UserTerminal;
import com.zenlavex.homemate.prefs.UserPrefs;
import com.zenlavex.homemate.smartscene.manager.LinkageConditionDeletedEvent;
import com.zenlavex.homemate.util.CollectionUtil;
import com.zenlavex.homemate.util.LinkageConditionUtil;
import com.zenlavex.homemate.util.LinkageUtils;
import com.zenlavex.homemate.util.NumberSpeller;
import com.zenlavex.homemate.util.PhoneInfo;
import com.zenlavex.homemate.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 处理场景和联动关于用户的操作
 */

public class FamilyMemberLinkage {

    private Context context;
    private FamilyMemberCallbacks.ViewCallback viewCallback;
    private int sceneType;

    /**
     * Holds the loaded terminal list and the editable selection; it is created once in the
     * constructor and shared by every method here.
     */
    private TerminalStore terminalStore;
    /**
     * Both request objects are built lazily on first use and then reused; stopRequests stops both.
     */
    private QueryFamilyUsersModel familyMemberQuery;
    private FamilyTerminalRequest terminalQuery;
    /**
     * The member whose unbind is in progress. The reused terminal callback reads this field, so a
     * second unbind before the first answer makes the callback act on the newer member.
     */
    private FamilyMember unbindingMember;
    /**
     * The last member list loaded, from the server or from FamilyMemberDao after a failure; it is
     * null until queryFamilyMembers first answers.
     */
    private List<FamilyMember> familyMembers;
    /**
     * The caller's list is kept by reference, so removals made by removeConditionsForUser also
     * change the caller's list.
     */
    private List<LinkageCondition> linkageConditions;
    /**
     * Stamped on every condition built in syncLinkageConditions; it stays null if no loaded
     * condition carried one.
     */
    private String linkageId;
    /**
     * True only when the loaded conditions produced at least one user terminal; it stays false
     * when the default terminal is substituted, and it is passed to the view with each member
     * update.
     */
    private boolean hasTerminals = false;


    public FamilyMemberLinkage(Context context, FamilyMemberCallbacks.ViewCallback viewCallback, int sceneType) {
        this.context = context;
        this.terminalStore = new TerminalStore();
        this.viewCallback = viewCallback;
        this.sceneType = sceneType;
    }

    /**
     * 创建默认的用户终端
     */
    private UserTerminal createDefaultTerminal() {
        // Builds one terminal for the current user in the current family, with a single phone
        // entry that names this device. It is used when no condition selects any user.
        UserTerminal userTerminal = new UserTerminal();
        userTerminal.setUserId(UserPrefs.getCurrentUserId(context));
        userTerminal.setFamilyId(FamilyManager.getCurrentFamilyId());
        TerminalInfo terminalInfo = new TerminalInfo();
        terminalInfo.setPhoneName(PhoneInfo.getPhoneName(context));
        terminalInfo.setIdentifier(DeviceIdManager.getDeviceId(context));
        List<TerminalInfo> terminalInfos = new ArrayList<>(1);
        terminalInfos.add(terminalInfo);
        userTerminal.setTerminalInfos(terminalInfos);
        DebugLog.getCommAlt().debug("Default userterminal:" + userTerminal);
        return userTerminal;
    }

    /**
     * 保存选中的联动条件
     */
    public void loadLinkageConditions(List<LinkageCondition> linkageConditions) {
        this.linkageConditions = linkageConditions;
        List<UserTerminal> userTerminals = buildTerminals(linkageConditions);
        // Computed before the default terminal is added, so the flag reflects only what the
        // conditions selected.
        hasTerminals = CollectionUtil.isNotEmpty(userTerminals);
        // 没有场景选中的用户终端最少要添加一个默认的
        if (CollectionUtil.isEmpty(userTerminals)) {
            userTerminals.add(createDefaultTerminal());
        }
        // Both store fields get the same list instance, so later edits made through the store also
        // show in terminals.
        terminalStore.setTerminals(userTerminals);
        terminalStore.setUserTerminals(userTerminals);

        refreshAddress();
        // 第一个不为空的linkageId
        if (CollectionUtil.isNotEmpty(linkageConditions)) {
            // Only the first condition with a non-empty linkageId counts; if none has one,
            // linkageId keeps its earlier value.
            LinkageCondition linkageCondition;
            for (LinkageCondition candidate : linkageConditions) {
                if (!TextUtils.isEmpty(candidate.getLinkageId())) {
                    linkageCondition = candidate;
                    linkageId = linkageCondition.getLinkageId();
                    break;
                }
            }
        }
    }


    public void refreshAddress() {
        // Looks up the current family locally and passes its address, without the city, to the
        // view.
        String currentFamilyId = FamilyManager.getCurrentFamilyId();
        Family family = FamilyDao.getInstance().findById(currentFamilyId);
        String address = Family.getAddressWithoutCity(family);
        viewCallback.showFamilyPosition(address);
    }

    /**
     * 获取选择的条件生成的用户终端
     */
    private List<UserTerminal> buildTerminals(List<LinkageCondition> linkageConditions) {
        // Groups the selected type-7 conditions by authorized id into one UserTerminal per user,
        // with one TerminalInfo per matching condition. The condition's uid becomes the phone name
        // and its deviceId the identifier. For example, conditions for ids A, A and B give two
        // terminals: A with two phones and B with one. The output follows HashMap iteration order,
        // not input order.
        List<UserTerminal> userTerminals = new ArrayList<>();
        if (CollectionUtil.isNotEmpty(linkageConditions)) {
            Map<String, UserTerminal> userTerminalMap = new HashMap<>();
            DebugLog.getCommAlt().debug("Selected linkageConditions--------------------------start");
            UserTerminal userTerminal;
            List<TerminalInfo> terminalInfos;
            for (LinkageCondition linkageCondition : linkageConditions) {
                DebugLog.getCommAlt().debug("Selected linkageCondition:" + linkageCondition);
                int linkageType = linkageCondition.getLinkageType();
                if (linkageType == 7) {
                    int condition = linkageCondition.getCondition();
                    // && binds tighter than ||, so this reads as (condition 9 and sceneType 38) or
                    // (condition 10 and sceneType 39).
                    boolean addCondition =
                            condition == 9 && sceneType == 38 ||
                                    condition == 10 && sceneType == 39;
                    if (addCondition) {
                        String userId = linkageCondition.getAuthorizedId();
                        String identifier = linkageCondition.getDeviceId();
                        String phoneName = linkageCondition.getUid();
                        TerminalInfo terminalInfo = new TerminalInfo();
                        terminalInfo.setPhoneName(phoneName);
                        terminalInfo.setIdentifier(identifier);
                        if (userTerminalMap.containsKey(userId)) {
                            userTerminal = userTerminalMap.get(userId);
                            if (userTerminal == null) {
                                userTerminal = new UserTerminal();
                                userTerminal.setUserId(userId);
                            }
                            terminalInfos = userTerminal.getTerminalInfos();
                            if (terminalInfos == null) {
                                terminalInfos = new ArrayList<>();
                            }
                        } else {
                            userTerminal = new UserTerminal();
                            userTerminal.setUserId(userId);
                            terminalInfos = new ArrayList<>();
                        }
                        terminalInfos.add(terminalInfo);
                        userTerminal.setTerminalInfos(terminalInfos);
                        userTerminalMap.put(userId, userTerminal);
                    }
                }
            }
            DebugLog.getCommAlt().debug("Selected linkageConditions--------------------------end");
            Set<Map.Entry<String, UserTerminal>> userTerminalEntry = userTerminalMap.entrySet();
            for (Map.Entry<String, UserTerminal> entry : userTerminalEntry) {
                userTerminals.add(entry.getValue());
            }
        }
        return userTerminals;
    }


    public TerminalStore getTerminalStore() {
        return terminalStore;
    }

    /**
     * 查询家庭成员
     */
    public void queryFamilyMembers() {
        if (familyMemberQuery == null) {
            // The anonymous model is built once, so its callback always reads the current field
            // values when an answer arrives.
            familyMemberQuery = new QueryFamilyUsersModel() {
                @Override
                public void onUsersLoaded(List<FamilyMember> list, int result) {
                    List<String> deletedAuthorizedId = null;
                    // On a non-zero result, the locally stored members for the current family are
                    // used and nothing is pruned.
                    if (result != 0) {
                        list = FamilyMemberDao.getInstance().findByFamilyId(FamilyManager.getCurrentFamilyId());
                        DebugLog.getCommAlt().warn("查询家庭成员失败");
                    } else {
                        // Only a successful server list drives the pruning of conditions and
                        // terminals for members that no longer appear.
                        deletedAuthorizedId = getMissingAuthorizedIds(list);
                        deleteMissingMembers(deletedAuthorizedId);
                    }
                    familyMembers = list;
                    if (viewCallback != null) {
                        // The view gets the raw result first, then the list together with the
                        // current selection.
                        viewCallback.onMembersLoadResult(result, list);
                        viewCallback.onMembersLoaded(list, terminalStore.getUserTerminals(), hasTerminals);
                    }
                }
            };
        }
        familyMemberQuery.queryUsers(UserPrefs.getCurrentUserId(context), FamilyManager.getCurrentFamilyId());
    }

    /**
     * 列表中没有的家庭成员，此家庭成员可能已从家庭成员中删除
     */
    private List<String> getMissingAuthorizedIds(List<FamilyMember> members) {
        // Collects the authorized id of each type-7 condition that matches no member userId. With
        // a null or empty member list, every type-7 id is returned. Duplicates are kept, so two
        // conditions for a removed user B give [B, B].
        List<String> missingAuthorizedIds = new ArrayList<>();
        Boolean contains;
        String authorizedId;
        if (CollectionUtil.isNotEmpty(linkageConditions)) {
            for (LinkageCondition linkageCondition : linkageConditions) {
                if (linkageCondition.getLinkageType() == 7) {
                    authorizedId = linkageCondition.getAuthorizedId();
                    contains = false;

                    if (CollectionUtil.isNotEmpty(members)) {
                        for (FamilyMember familyMember : members) {
                            if (StringUtil.isEqualNullSafe(authorizedId, familyMember.getUserId())) {
                                contains = true;
                                break;
                            }
                        }
                    }

                    if (!contains) {
                        missingAuthorizedIds.add(authorizedId);
                    }
                }
            }
        }
        return missingAuthorizedIds;
    }

    /**
     * 删除可能需要删除的家庭成员
     *
     * @param deletedAuthorizedId 需要删除的家庭成员userId或authorizedId列表
     */
    private void deleteMissingMembers(List<String> deletedAuthorizedId) {
        // For each id, removes its conditions for both 38 and 39 and drops its terminal entry,
        // then posts a single deletion event with everything collected.
        if (CollectionUtil.isNotEmpty(deletedAuthorizedId)) {
            DebugLog.getCommAlt().debug("Need delete family member." + deletedAuthorizedId);
            List<LinkageCondition> deletedLinkageConditions = new ArrayList<>();
            for (String authorizedId : deletedAuthorizedId) {
                List<LinkageCondition> deleteConditions = removeConditionsForUser(38, authorizedId);
                deletedLinkageConditions.addAll(deleteConditions);

                deleteConditions = removeConditionsForUser(39, authorizedId);
                deletedLinkageConditions.addAll(deleteConditions);

                terminalStore.removeTerminalsForUser(authorizedId);
            }
            LinkageConditionDeletedEvent.noticeLinkageConditionDeleted(deletedLinkageConditions);
        }
    }

    /**
     * 更新家庭成员手机信息
     * <p>
     * 如果选中的家庭成员手机为空就删除选中状态（在界面操作）
     */
    public void updateMemberTerminals(FamilyMember familyMember, List<TerminalInfo> terminalInfos) {
        // An empty list deselects the member in the store and a non-empty one adds or replaces the
        // member's phones; the view then gets the whole refreshed selection.
        terminalStore.updateTerminalInfos(familyMember.getUserId(), terminalInfos);
        viewCallback.onMembersLoaded(familyMembers, terminalStore.getUserTerminals(), hasTerminals);
    }

    /**
     * 查询用户终端列表，返回510或26时删除此用户下对应的所有场景联动条件
     */
    public void unbindFamilyMember(final FamilyMember familyMember) {
        // Stored before the request is sent, because the reused callback reads this field rather
        // than the parameter.
        unbindingMember = familyMember;
        if (terminalQuery == null) {
            terminalQuery = new FamilyTerminalRequest() {
                @Override
                public void onTerminalListResult(int result, UserTerminal userTerminal) {
                    if (viewCallback != null) {
                        viewCallback.onUserTerminalResult(userTerminal, result);
                        // 删除此用户对应的联动条件
                        if (result == 510 || result == 26) {
                            List<LinkageCondition> unbindLinkageConditions = new ArrayList<>();
                            List<LinkageCondition> deleteConditions = removeConditionsForUser(38, unbindingMember.getUserId());
                            unbindLinkageConditions.addAll(deleteConditions);
                            deleteConditions = removeConditionsForUser(39, unbindingMember.getUserId());
                            unbindLinkageConditions.addAll(deleteConditions);
                            // Removes the member's entry from the store's editable terminal list;
                            // the returned list is not used.
                            terminalStore.getTerminalsForMember(unbindingMember);
                            familyMembers = FamilyMemberDao.getInstance().findByFamilyId(FamilyManager.getCurrentFamilyId());
                            viewCallback.onMembersLoaded(familyMembers, terminalStore.getUserTerminals(), hasTerminals);
                            LinkageConditionDeletedEvent.noticeLinkageConditionDeleted(unbindLinkageConditions);
                        }
                    }

                }
            };
        }
        terminalQuery.requestTerminalList(familyMember.getUserId(), familyMember.getFamilyId());
    }

    /**
     * 删除此用户下对应的所有场景联动条件
     *
     * @param authorizeId：用户id
     */
    private List<LinkageCondition> removeConditionsForUser(int linkage, String authorizeId) {
        // Removes from linkageConditions, and returns, the type-7 conditions for this authorized
        // id under the given linkage (condition 9 for 38, 10 for 39). The type-6 condition (7 for
        // 38, 8 for 39) is removed too, but only when no other user still has such a type-7
        // condition. If every remaining condition then has type 1 or 2, those are also added to
        // the result, although they stay in the list. Example: with [type6/7, type7/9 A, type7/9
        // A], linkage 38 and id A, all three are removed and returned.
        List<LinkageCondition> conditions = new ArrayList<>();
        if (CollectionUtil.isNotEmpty(linkageConditions)) {
            List<LinkageCondition> tempLinkageConditions = new ArrayList<>();
            // Iterates over a copy so that removing from linkageConditions inside the loop does
            // not disturb the iteration.
            tempLinkageConditions.addAll(linkageConditions);
            LinkageCondition sceneCondition = null;
            boolean allUser = true;
            boolean allNonUser = true;
            int linkageType;
            int condition;
            for (LinkageCondition linkageCondition : tempLinkageConditions) {
                linkageType = linkageCondition.getLinkageType();
                condition = linkageCondition.getCondition();
                if (linkageType == 7) {
                    if (linkage == 38 && condition == 9) {
                        Boolean delete = StringUtil.isEqualNullSafe(authorizeId, linkageCondition.getAuthorizedId());
                        if (delete) {
                            linkageConditions.remove(linkageCondition);
                            conditions.add(linkageCondition);
                        } else {
                            allUser = false;
                        }
                    } else if (linkage == 39 && condition == 10) {
                        Boolean delete = StringUtil.isEqualNullSafe(authorizeId, linkageCondition.getAuthorizedId());
                        if (delete) {
                            linkageConditions.remove(linkageCondition);
                            conditions.add(linkageCondition);
                        } else {
                            allUser = false;
                        }
                    }
                } else if (linkageType == 6) {
                    if (linkage == 38 && condition == 7) {
                        // If several type-6 conditions match, the last one seen is the one
                        // removed.
                        sceneCondition = linkageCondition;
                    } else if (linkage == 39 && condition == 8) {
                        sceneCondition = linkageCondition;
                    }
                }

            }
            if (allUser && sceneCondition != null) {
                linkageConditions.remove(sceneCondition);
                conditions.add(sceneCondition);
            }
            // 剩下的条件是否都是类型1或2
            for (LinkageCondition linkageCondition : linkageConditions) {
                // Once any type other than 1 or 2 is seen, allNonUser stays false; an empty
                // remaining list leaves it true but adds nothing.
                allNonUser = linkageCondition.getLinkageType() == 1 ||
                        linkageCondition.getLinkageType() == 2 ? allNonUser : false;
            }
            if (allNonUser) {
                conditions.addAll(linkageConditions);
            }
        }
        return conditions;
    }

    /**
     * 根据选中的家庭成员及手机同步linkageConditions
     * <p>
     * 保留选中家庭成员项，如果没有选中就使用之前的
     * linkageConditions需要更新手机信息
     */
    public void syncLinkageConditions() {
        // 同步userTerminal的familyId
        List<UserTerminal> userTerminals = terminalStore.getUserTerminals();
        // Rebuilds the full condition list from the current selection and hands it to
        // onLinkageConditionsSelected. It starts by copying each selected user's familyId from the
        // loaded members; users not found keep their familyId.
        if (CollectionUtil.isNotEmpty(userTerminals) && CollectionUtil.isNotEmpty(familyMembers)) {
            String userId;
            String familyId;
            for (UserTerminal userTerminal : userTerminals) {
                userId = userTerminal.getUserId();
                for (FamilyMember familyMember : familyMembers) {
                    if (NumberSpeller.isEqualNullSafe(userId, familyMember.getUserId())) {
                        familyId = familyMember.getFamilyId();
                        userTerminal.setFamilyId(familyId);
                        break;
                    }
                }
            }
        }
        List<LinkageCondition> oldLinkageConditions = new ArrayList<>();
        // index marks where the first user or family condition of this sceneType stood, so the
        // rebuilt block goes back to the same place. All other conditions keep their order.
        // Example: [A(type1), F(type6/7), U(type7/9), B(type2)] with sceneType 38 gives old [A, B]
        // and index 1.
        int index = -1;
        if (CollectionUtil.isNotEmpty(linkageConditions)) {
            // 分两种情况，一部分是不在选择用户范围内，一部分是范围内
            for (int i = 0; i < linkageConditions.size(); i++) {
                LinkageCondition linkageCondition = linkageConditions.get(i);
                int linkageType = linkageCondition.getLinkageType();
                if (linkageType == 7 || linkageType == 6) {
                    int condition = linkageCondition.getCondition();
                    boolean delete = false;
                    if (sceneType == 38) {
                        delete = condition == 9 || condition == 7;
                    } else if (sceneType == 39) {
                        delete = condition == 10 || condition == 8;
                    }
                    if (delete) {
                        if (index == -1) {
                            index = i;
                        }
                    } else {
                        oldLinkageConditions.add(linkageCondition);
                    }
                } else {
                    oldLinkageConditions.add(linkageCondition);
                }
            }
        }
        List<LinkageCondition> newLinkageConditions = new ArrayList<>();
        if (CollectionUtil.isNotEmpty(userTerminals)) {
            // Builds one family condition (7 for sceneType 38, 8 otherwise) followed by each
            // terminal's conditions; with no selected terminals, nothing is built.
            boolean effective = sceneType == 38;
            String familyId = FamilyManager.getCurrentFamilyId();
            LinkageCondition familyLinkageCondition = LinkageConditionUtil.createFamilyLinkageCondition(familyId, effective ? 7 : 8);
            newLinkageConditions.add(familyLinkageCondition);

            for (UserTerminal userTerminal : userTerminals) {
                List<LinkageCondition> userLinkageConditions = LinkageConditionUtil.createTerminalConditions(userTerminal, effective);
                newLinkageConditions.addAll(userLinkageConditions);
            }
        }

        // linkageConditions is not changed in this method, so this flag and the loop below see the
        // loaded list.
        boolean noLinkageCondition = CollectionUtil.isEmpty(linkageConditions);
        List<LinkageCondition> needAddedLinkageConditions = new ArrayList<>();
        boolean contains;
        int linkage;
        for (LinkageCondition newLinkageCondition : newLinkageConditions) {
            newLinkageCondition.setLinkageId(linkageId); // 同一场景，同一个linkageId
            contains = false;
            if (!noLinkageCondition) {
                for (LinkageCondition linkageCondition : linkageConditions) {
                    linkage = linkageCondition.getLinkageType();
                    // An existing equal condition is reused, keeping its other fields, and takes
                    // the new deviceId, plus authorizedId and uid when it is not type 6. Every
                    // matching existing condition is added, so duplicates in the old list stay
                    // duplicated. The new condition is added only when nothing matched.
                    if (LinkageUtils.isSameCondition(newLinkageCondition, linkageCondition)) {
                        contains = true;
                    } else continue;
                    if (linkage == 6) {
                        linkageCondition.setDeviceId(newLinkageCondition.getDeviceId());
                    } else {
                        linkageCondition.setDeviceId(newLinkageCondition.getDeviceId());
                        linkageCondition.setAuthorizedId(newLinkageCondition.getAuthorizedId());
                        linkageCondition.setUid(newLinkageCondition.getUid());
                    }
                    needAddedLinkageConditions.add(linkageCondition);
                }
            }

            if (!contains) {
                needAddedLinkageConditions.add(newLinkageCondition);
            }
        }
        // 合并之前的和更新的，之前的不是选择的联动条件
        if (index != -1 && index < oldLinkageConditions.size()) {
            oldLinkageConditions.addAll(index, needAddedLinkageConditions);
        } else {
            oldLinkageConditions.addAll(needAddedLinkageConditions);
        }
        // When no conditions were loaded, the helper's default conditions are appended after the
        // rebuilt ones.
        if (CollectionUtil.isEmpty(linkageConditions)) {
            List<LinkageCondition> defaultLinkageConditions = LinkageConditionHelper.createDefaultConditions();
            oldLinkageConditions.addAll(defaultLinkageConditions);
        }
        viewCallback.onLinkageConditionsSelected(oldLinkageConditions);
    }

    public void ignoreTerminalInfos(List<TerminalInfo> terminalInfos) {
    }

    public void clearTerminals() {
        // Empties the selection in place; after loadLinkageConditions this is the same list
        // instance as terminals, so that list is emptied too.
        terminalStore.clearUserTerminals();
    }

    /**
     * 停止请求查询家庭成员的请求
     */
    public void stopRequests() {
        // Stops both the member query and the terminal query through BaseRequest.
        BaseRequest.stopRequests(familyMemberQuery, terminalQuery);
    }
}
