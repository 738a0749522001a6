/*
 * Holds one user's membership in a family (ids, a permission int, contact details and the nickname
 * used in that family) and turns it into a display name. getHomeMateFamilyMemberName reads the
 * current user id from UserPrefs and then picks one of two fallback orders. For the current user
 * it tries the account name first; for anyone else it tries the family nickname first. The result
 * is never null: it is "" when nothing usable is found, and a warning or error is logged in that
 * case.
 */
package com.zenlavex.homemate.bo;

import com.zenlavex.homemate.application.ViHomeApplication;
import com.zenlavex.homemate.common.log.DebugLog;
import com.zenlavex.homemate.prefs.UserPrefs;
import com.zenlavex.homemate.util.StringUtil;

/**
 * 家庭成员。
 */
public class FamilyMember extends BaseBo {

    /**
     * A fixed serial UID keeps the serialized form's version check stable when the class is
     * recompiled.
     */
    private static final long serialVersionUID = -244788559603002074L;

    private String nicknameInFamily;// 成员的家庭昵称、用户家庭昵称
    /**
     * Stored as the raw permission value with no range check; the display-name logic below never
     * reads it.
     */
    private int userType;//用户权限
    private String userId;// 用户id
    private String familyId;// 家庭id
    private String familyUserId;// 用户与家庭关系的id
    private String phone;// 手机号码，可能为空
    private String email;// 邮箱，可能为空

    public FamilyMember() {
    }

    public String getNicknameInFamily() {
        return nicknameInFamily;
    }

    public void setNicknameInFamily(String nicknameInFamily) {
        this.nicknameInFamily = nicknameInFamily;
    }

    public int getUserType() {
        return userType;
    }

    public void setUserType(int userType) {
        this.userType = userType;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getFamilyId() {
        return familyId;
    }

    public void setFamilyId(String familyId) {
        this.familyId = familyId;
    }

    public String getFamilyUserId() {
        return familyUserId;
    }

    public void setFamilyUserId(String familyUserId) {
        this.familyUserId = familyUserId;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    @Override
    public String toString() {
        return "FamilyMember{" +
                "familyUserId='" + familyUserId + '\'' +
                ", familyId='" + familyId + '\'' +
                ", userId='" + userId + '\'' +
                ", userType=" + userType +
                ", phone='" + phone + '\'' +
                ", email='" + email + '\'' +
                ", nicknameInFamily='" + nicknameInFamily + '\'' +
                '}';
    }


    /**
     * 获取美家中成员名称。<br>为当前用户时获取管理员名称
     * @return 成员名称为空时，返回""
     */
    public static String getHomeMateFamilyMemberName(FamilyMember familyMember) {
        // Starts as "", so the null-member path and the nothing-found paths both return an empty
        // string rather than null.
        String name = "";
        if (familyMember != null) {
            // The current user id is read from preferences on each call, so the same member can
            // get a different name once the stored id changes.
            String uid = UserPrefs.getCurrentUserId(ViHomeApplication.getContext());
            String familyUserName;
            // Current user: the order is userName (inherited, not declared here), phone, email,
            // then family nickname. For example, with userName empty, a phone set and nickname
            // "Dad", the phone is returned.
            if (StringUtil.isEqual(familyMember.getUserId(), uid)) {//获取管理员用户名
                if (!StringUtil.isEmpty(familyMember.getUserName())) {
                    familyUserName = familyMember.getUserName();
                } else if (!StringUtil.isEmpty(familyMember.getPhone())) {
                    familyUserName = familyMember.getPhone();
                } else if (!StringUtil.isEmpty(familyMember.getEmail())) {
                    familyUserName = familyMember.getEmail();
                } else if (!StringUtil.isEmpty(familyMember.getNicknameInFamily())) {
                    familyUserName = familyMember.getNicknameInFamily();
                } else {
                    DebugLog.getCommAlt().warn("获取不到管理员名称。" + familyMember);
                    familyUserName = name;
                }
            } else {//获取家庭成员名称
                // Other members: the order is nickname, phone, email, then userName. With nickname
                // "Dad" and a phone set, "Dad" is returned.
                if (!StringUtil.isEmpty(familyMember.getNicknameInFamily())) {
                    familyUserName = familyMember.getNicknameInFamily();
                } else if (!StringUtil.isEmpty(familyMember.getPhone())) {
                    familyUserName = familyMember.getPhone();
                } else if (!StringUtil.isEmpty(familyMember.getEmail())) {
                    familyUserName = familyMember.getEmail();
                } else if (!StringUtil.isEmpty(familyMember.getUserName())) {
                    familyUserName = familyMember.getUserName();
                } else {
                    DebugLog.getCommAlt().warn("获取不到家庭成员名称。" + familyMember);
                    familyUserName = name;
                }
            }
            name = familyUserName;
        } else {
            // A null member is logged as an error and the initial "" is returned.
            DebugLog.getCommAlt().error("FamilyMember is null.");
        }
        return name;
    }
}
