package com.zenlavex.homemate.dao;

import android.content.Context;

import com.zenlavex.homemate.bo.AppProductType;
import com.zenlavex.homemate.data.AppConfig;

import java.util.List;

/**
 * The product catalogue of the add-device pages (appProductType table): level 1 entries are
 * groups (found by icon name), level 2 entries products (found by view url).
 */
public class ProductTypeDao extends BaseDao {

    public ProductTypeDao() {
        tableName = "appProductType";
        boClass = AppProductType.class;
        textTimes = true;
    }

    public List<AppProductType> getProductTypes(String factoryId, String language, String preProductTypeId, int versionCode, int level) {
        return queryList("factoryId=? and language=? and preProductTypeId=? and verCode<=? and level=? order by sequence asc",
                new String[]{factoryId, language, preProductTypeId, String.valueOf(versionCode), String.valueOf(level)});
    }

    /**
     * The product type of this app at the level whose view url or icon url ends with the given
     * name (e.g. "mixpad/mixpadDefault", "add_host.png").
     */
    public AppProductType getAppProductType(Context context, String name, int level) {
        return querySingle("factoryId=? and level=? and (viewUrl like ? or smallIconUrl like ?)",
                new String[]{AppConfig.AppConfig, String.valueOf(level), "%" + name, "%" + name});
    }
}
