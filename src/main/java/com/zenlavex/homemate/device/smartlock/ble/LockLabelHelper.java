/*
 * Builds display strings for the lock screens: slot titles for fingerprints and passwords by slot
 * number, a family member's display name, and a member's contact detail. Strings are read from the
 * global application context.
 */
package com.zenlavex.homemate.device.smartlock.ble;

import com.zenlavex.anxinzhineng.R;
import com.zenlavex.homemate.bo.FamilyMember;
import com.zenlavex.homemate.common.ViHomeProApp;
import com.zenlavex.homemate.util.StringUtil;

public class LockLabelHelper {

    /**
     * Slot number 3 is the emergency fingerprint. Any other number gets the common label with a
     * one-based index, so 0 gives "…1" and 2 gives "…3".
     */
    public static String getFingerTitle(int number) {
        String title;
        if (number == 3) {
            title = ViHomeProApp.getGlobalContext().getString(R.string.title_emergency_finger);
        } else {
            title = ViHomeProApp.getGlobalContext().getString(R.string.title_common_finger) + (number + 1);

        }
        return title;
    }

    /**
     * Slot number 1 is the emergency password; any other number gets the common, unnumbered label.
     */
    public static String getPasswordTitle(int number) {
        String title;
        if (number == 1) {
            title = ViHomeProApp.getGlobalContext().getString(R.string.title_emergency_password);
        } else {
            title = ViHomeProApp.getGlobalContext().getString(R.string.title_common_password);
        }
        return title;
    }

    /***
     * 获取家庭成员的名称
     */
    public static String getMemberName(FamilyMember familyMember) {
        return FamilyMember.getHomeMateFamilyMemberName(familyMember);
    }

    /***
     * 获取家庭成员的联系方式
     * 顺序：手机 \邮箱\用户名
     */
    public static String getMemberContact(FamilyMember familyMember) {
        // Returns the first non-empty value of phone, email and user name, in that order. The
        // result is an empty string when the member is null or has none of the three.
        String contact = "";
        if (familyMember == null) {
            return contact;
        }
        if (!StringUtil.isEmpty(familyMember.getPhone())) {
            contact = familyMember.getPhone();
        } else if (!StringUtil.isEmpty(familyMember.getEmail())) {
            contact = familyMember.getEmail();
        } else if (!StringUtil.isEmpty(familyMember.getUserName())) {
            contact = familyMember.getUserName();
        }
        return  contact;

    }
}
