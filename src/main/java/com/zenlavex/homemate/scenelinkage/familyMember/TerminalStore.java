/*
 * Holds two UserTerminal lists for the member picker: terminals, set at load, and userTerminals,
 * the editable selection that FamilyMemberLinkage reads and changes. updateTerminalInfos toggles a
 * user's phones in the selection and removeTerminalsForUser drops a user's entry; both work only
 * on userTerminals.
 */
package com.zenlavex.homemate.scenelinkage.familyMember;

import android.text.TextUtils;

import com.zenlavex.homemate.bo.FamilyMember;
import com.zenlavex.homemate.model.user.TerminalInfo;
import com.zenlavex.homemate.model.user.UserTerminal;
import com.zenlavex.homemate.util.CollectionUtil;
import com.zenlavex.homemate.util.NumberSpeller;

import java.util.ArrayList;
import java.util.List;

/**
 * 家庭成员的手机信息
 */

public class TerminalStore {

    private List<UserTerminal> terminals; // 默认的初始化终端列表，不需要更改
    private List<UserTerminal> userTerminals; // 列表终端列表, 新增时选择

    public void setTerminals(List<UserTerminal> terminals) {
        this.terminals = terminals;
    }

    /**
     * First updates a matching user's phones in place. An empty list then removes that entry,
     * while a non-empty list for a user not found appends a new entry, creating the list if it was
     * null. Example: A with [p1] given [] is removed; C, absent, given [p2] is appended.
     */
    public void updateTerminalInfos(String userId, List<TerminalInfo> terminalInfos) {
        // 已选中的用户终端列表中是否会包含，包含就是取消选中用户，在此取消用户信息
        // 不包含就需要选中用户
        int index = -1;
        UserTerminal userTerminal;
        for (int i = 0; userTerminals != null && i < userTerminals.size(); i++) {
            userTerminal = userTerminals.get(i);
            if (NumberSpeller.isEqualNullSafe(userId, userTerminal.getUserId())) {
                index = i;
                // 直接更新列表终端中的此用户信息
                userTerminal.setTerminalInfos(terminalInfos);
                break;
            }
        }
        if (CollectionUtil.isEmpty(terminalInfos)) {
            if (index >= 0 && index < userTerminals.size()) {
                userTerminals.remove(index);
            }
        } else {
            // 在userTerminals中添加此用户下被勾选的手机信息
            if (index == -1) {
                userTerminal = new UserTerminal();
                userTerminal.setUserId(userId);
                userTerminal.setTerminalInfos(terminalInfos);
                if (userTerminals == null) {
                    userTerminals = new ArrayList<>();
                }
                userTerminals.add(userTerminal);
            }
        }
    }

    public void setUserTerminals(List<UserTerminal> userTerminals) {
        this.userTerminals = userTerminals;
    }

    public List<UserTerminal> getUserTerminals() {
        return userTerminals;
    }

    public void clearUserTerminals() {
        userTerminals.clear();
    }

    public List<UserTerminal> getTerminalsForMember(FamilyMember familyMember) {
        // Removes the member's entry and returns the remaining selection; a null member returns
        // null.
        return familyMember != null ? removeTerminalsForUser(familyMember.getUserId()) : null;
    }


    public List<UserTerminal> removeTerminalsForUser(String userId) {
        // Removes only the first entry whose userId matches and returns the same list; an empty
        // userId changes nothing.
        if (!TextUtils.isEmpty(userId)) {
            int size = userTerminals.size();
            UserTerminal userTerminal;
            int index = -1;
            for (int i = 0; i < size; i++) {
                userTerminal = userTerminals.get(i);
                if (NumberSpeller.isEqualNullSafe(userId, userTerminal.getUserId())) {
                    index = i;
                    break;
                }
            }
            if (index >= 0) {
                userTerminals.remove(index);
            }
        }
        return userTerminals;
    }
}
