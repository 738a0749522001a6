package com.zenlavex.homemate.util;

import android.text.TextUtils;

import com.zenlavex.homemate.bo.LinkageCondition;
import com.zenlavex.homemate.model.user.TerminalInfo;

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
     * The family's own condition of such an automation, of linkageType (7 arrive, 8 leave).
     */
    public static LinkageCondition createFamilyLinkageCondition(String familyId, int linkageType) {
        return new LinkageCondition("", null, linkageType, 0, familyId, 0, 0, 0, 0,
                System.currentTimeMillis() / 1000, "");
    }
}
