package com.zenlavex.homemate.dao;

import com.zenlavex.homemate.bo.UserGatewayBind;

import java.util.List;

/**
 * Which hubs (uid) the user has in which family (userGatewayBind table).
 */
public class UserGatewayBindDao extends BaseDao {
    private static UserGatewayBindDao instance = new UserGatewayBindDao();

    private UserGatewayBindDao() {
        tableName = "userGatewayBind";
        boClass = UserGatewayBind.class;
    }

    public static UserGatewayBindDao getInstance() {
        return instance;
    }

    public List<UserGatewayBind> findAll() {
        return queryList("", null);
    }

    public List<UserGatewayBind> findByFamilyId(String familyId) {
        return queryList("familyId=?", new String[]{familyId});
    }

    public UserGatewayBind getBind(String familyId, String uid) {
        return querySingle("familyId=? and uid=?", new String[]{familyId, uid});
    }

    public List<String> getUidsByFamilyId(String familyId) {
        return queryColumnList("uid", "familyId=?", new String[]{familyId});
    }

    public List<String> findFamilyIdsByUid(String uid) {
        return queryColumnList("familyId", "uid=?", new String[]{uid});
    }

    /**
     * The bindIds of the hub, in every family.
     */
    public List<String> findBindings(String uid) {
        return queryColumnList("bindId", "uid=?", new String[]{uid});
    }

    public void updateUserGatewayBind(UserGatewayBind bind) {
        saveBo(bind);
    }

    /**
     * Deletes the family's bind of the hub (the callers pass the current familyId).
     */
    public void deleteBindings(String familyId, String uid) {
        delete("familyId=? and uid=?", new String[]{familyId, uid});
    }
}
