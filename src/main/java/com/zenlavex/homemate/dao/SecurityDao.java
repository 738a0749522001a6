/*
 * Single shared instance that reads a family's security mode by mode type or by securityId, and
 * writes a mode back through saveBo.
 */
package com.zenlavex.homemate.dao;

import com.zenlavex.homemate.bo.Security;

/**
 * The security modes of the families (security table); secType tells the mode (0 emergency, 1 at
 * home, 2 away).
 */
public class SecurityDao extends BaseDao {
    private static SecurityDao instance = new SecurityDao();

    private SecurityDao() {
        tableName = "security";
        boClass = Security.class;
    }

    public static SecurityDao getInstance() {
        return instance;
    }

    /**
     * secType is bound as its decimal text, so mode 2 (away) is sent as "2".
     */
    public Security getSecurity(String familyId, int secType) {
        return querySingle("familyId=? and secType=?", new String[]{familyId, String.valueOf(secType)});
    }

    /**
     * Both keys must match, so a securityId of another family returns nothing.
     */
    public Security findByFamilyAndId(String familyId, String securityId) {
        return querySingle("familyId=? and securityId=?", new String[]{familyId, securityId});
    }

    public void saveSecurity(Security security) {
        saveBo(security);
    }
}
