package com.zenlavex.homemate.dao.authority;

import com.zenlavex.homemate.bo.authority.HomeMateAuthority;
import com.zenlavex.homemate.dao.BaseDao;

import java.util.List;

/**
 * Which objects (devices, rooms, scenes) a member may use (homeMateAuthority table; uid holds the
 * member's userId).
 */
public class AuthorityDao extends BaseDao {
    private static AuthorityDao instance = new AuthorityDao();

    private AuthorityDao() {
        tableName = "homeMateAuthority";
        boClass = HomeMateAuthority.class;
    }

    public static AuthorityDao getInstance() {
        return instance;
    }

    /**
     * Replaces the family's authorities.
     */
    public void insertAuthorityByFamilyId(String familyId, List<HomeMateAuthority> authorities) {
        deleteAuthorityByFamilyId(familyId);
        saveAll(authorities);
    }

    /**
     * Replaces the member's authorities.
     */
    public void insertAuthorityByUid(String userId, List<HomeMateAuthority> authorities) {
        deleteAuthorityByUid(userId);
        saveAll(authorities);
    }

    public void deleteAuthorityByFamilyId(String familyId) {
        delete("familyId=?", new String[]{familyId});
    }

    public void deleteAuthorityByUid(String userId) {
        delete("uid=?", new String[]{userId});
    }
}
