package com.zenlavex.homemate.dao;

import com.zenlavex.homemate.bo.SecurityWarning;

/**
 * Who is warned how when a security mode (or a lock) alarms (securityWarning table).
 */
public class SecurityWarningDao extends BaseDao {

    public SecurityWarningDao() {
        tableName = "securityWarning";
        boClass = SecurityWarning.class;
    }

    public SecurityWarning getSecurityWarning(String secWarningId) {
        return querySingle("secWarningId=?", new String[]{secWarningId});
    }

    public SecurityWarning getSecurityWarning(String userId, String securityId) {
        return querySingle("userId=? and securityId=?", new String[]{userId, securityId});
    }
}
