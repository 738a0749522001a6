package com.zenlavex.homemate.dao;

/**
 * Deletes keys of IR remotes (kkIr table), by key id or by key code.
 */
public class IrKeyDao extends BaseDao {
    private static IrKeyDao instance = new IrKeyDao();

    private IrKeyDao() {
        tableName = "kkIr";
    }

    public static IrKeyDao getInstance() {
        return instance;
    }

    public void deleteKeyById(String kkIrId) {
        delete("kkIrId=?", new String[]{kkIrId});
    }

    public void deleteKeyByCode(String fKey) {
        delete("fKey=?", new String[]{fKey});
    }
}
