/*
 * Declares ViewCallback, the set of methods through which a view receives results about family
 * members, their terminals, the family position and the final linkage conditions;
 * LinkageFamilyMemberListActivity implements it.
 */
package com.zenlavex.homemate.scenelinkage.familyMember;

import com.zenlavex.homemate.bo.FamilyMember;
import com.zenlavex.homemate.bo.LinkageCondition;
import com.zenlavex.homemate.model.user.UserTerminal;

import java.util.List;

public class FamilyMemberCallbacks {

    public interface ViewCallback {

        void onMembersLoadResult(int result, List<FamilyMember> members);

        void onMembersLoaded(List<FamilyMember> familyMembers, List<UserTerminal> userTerminals, boolean hasChange);

        void showFamilyPosition(String address);
        /**
         * 用户选择终端回调
         */
        void onUserTerminalResult(UserTerminal userTerminal, int result);

        void onLinkageConditionsSelected(List<LinkageCondition> linkageConditions);

    }

}
