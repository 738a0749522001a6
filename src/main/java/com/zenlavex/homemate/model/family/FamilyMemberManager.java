/*
 * Keeps one shared manager that starts family-member queries and passes each result to every
 * registered listener. requestFamilyMembers hands the ids to the single QueryFamilyUsersModel held
 * in callback. When that model reports back through onUsersLoaded, each non-null listener receives
 * the same result code and member list. Callers add and remove listeners themselves. release
 * empties the list and stops any request still running on callback, so a later result reaches
 * nobody.
 */
package com.zenlavex.homemate.model.family;

import com.zenlavex.homemate.bo.FamilyMember;
import com.zenlavex.homemate.model.BaseRequest;
import com.zenlavex.homemate.util.CollectionUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 请求家庭成员
 *
 */
public class FamilyMemberManager {
    private static FamilyMemberManager instance;

    /**
     * One model instance serves every query, and a result goes to the listeners registered when it
     * arrives, not to those registered when the request was made.
     */
    private QueryFamilyUsersModel callback = new QueryFamilyUsersModel() {
        @Override
        public void onUsersLoaded(List<FamilyMember> familyMembers, int resultCode) {
            if (CollectionUtil.isNotEmpty(listeners)) {
                for (FamilyMemberListener listener : listeners) {
                    if (listener != null) {
                        listener.onFamilyMembersResult(resultCode, familyMembers);
                    }
                }
            }
        }
    };


    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static FamilyMemberManager getInstance() {
        if (instance == null) {
            instance = new FamilyMemberManager();
        }
        return instance;
    }

    private List<FamilyMemberListener> listeners = new ArrayList<>();


    private FamilyMemberManager() {
    }

    /**
     * 请求家庭成员
     *
     * @param uid
     * @param familyId
     */
    public void requestFamilyMembers(String uid, String familyId) {
        callback.queryUsers(uid, familyId);
    }


    public void addListener(FamilyMemberListener listener) {
        if (listener != null) {
            this.listeners.add(listener);
        }
    }

    public void removeListener(FamilyMemberListener listener) {
        if (listener != null) {
            this.listeners.remove(listener);
        }
    }

    public void release() {
        listeners.clear();
        // Listeners are cleared first, and the pending query is then stopped through BaseRequest.
        BaseRequest.stopRequests(callback);
    }

    /**
     * 家庭成员数据监听器。
     */
    public interface FamilyMemberListener {

        /**
         * 返回家庭成员数据
         *
         * @param resultCode
         * @param familyMembers
         */
        void onFamilyMembersResult(int resultCode, List<FamilyMember> familyMembers);
    }
}
