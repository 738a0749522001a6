package com.zenlavex.homemate.util;

import android.text.TextUtils;

import com.zenlavex.homemate.bo.LinkageCondition;
import com.zenlavex.homemate.model.user.TerminalInfo;
import com.zenlavex.homemate.model.user.UserTerminal;

import java.util.ArrayList;
import java.util.List;

/**
 * Conditions of "arrive home / leave home" automations and their phones.
 */
public class LinkageConditionUtil {

    /**
     * The phones' names, comma separated.
     */
    public static String getTerminalNames(List<TerminalInfo> terminals) {
        List<String> names = new ArrayList<String>();
        if (terminals != null) {
            for (TerminalInfo terminal : terminals) {
                if (terminal != null && !TextUtils.isEmpty(terminal.getPhoneName())) {
                    names.add(terminal.getPhoneName());
                }
            }
        }
        return TextUtils.join(", ", names);
    }

    /**
     * The family's own condition of such an automation (linkage type 6): condition 7 arrive, 8
     * leave.
     */
    public static LinkageCondition createFamilyLinkageCondition(String familyId, int condition) {
        return new LinkageCondition("", null, 6, condition, familyId, 0, 0, 0, 0,
                System.currentTimeMillis() / 1000, "");
    }

    /**
     * One condition (linkage type 7) per phone of the member: condition 9 arrive, 10 leave; the
     * phone's identifier as deviceId, its name as uid and the member as authorizedId.
     */
    public static List<LinkageCondition> createTerminalConditions(UserTerminal userTerminal, boolean arrive) {
        List<LinkageCondition> conditions = new ArrayList<LinkageCondition>();
        if (userTerminal.getTerminalInfos() != null) {
            for (TerminalInfo terminal : userTerminal.getTerminalInfos()) {
                LinkageCondition condition = new LinkageCondition("", null, 7, arrive ? 9 : 10, terminal.getIdentifier(),
                        0, 0, 0, 0, System.currentTimeMillis() / 1000, userTerminal.getUserId());
                condition.setUid(terminal.getPhoneName());
                conditions.add(condition);
            }
        }
        return conditions;
    }
}
