/*
 * Returns the current family id and a contact phone as a two-element array, with the id at index 0
 * and the phone at index 1.
 */
package com.zenlavex.homemate.util;

import com.zenlavex.homemate.bo.Family;
import com.zenlavex.homemate.common.log.DebugLog;
import com.zenlavex.homemate.dao.FamilyDao;
import com.zenlavex.homemate.model.family.FamilyManager;

public class FamilyAccountUtil {

    public static String[] getFamilyIdAndPhone(){
        String[] result = new String[2];
        String familyId = FamilyManager.getCurrentFamilyId();
        Family family = FamilyDao.getInstance()
                .findById(FamilyManager.getCurrentFamilyId());
        String phone;
        // With no stored family or an empty phone, index 1 falls back to the family id followed by
        // a fixed mail suffix, so it then holds an address rather than a number.
        if (family == null || StringUtil.isEmpty(family.getPhone())) {
            phone = familyId + "@mail.example";
        } else {
            phone = family.getPhone();
        }
        result[0] = familyId;
        result[1] = phone;
        DebugLog.getAppLog().info("result[0]="+result[0]);
        DebugLog.getAppLog().info("result[1]="+result[1]);
        return result;
    }
}
