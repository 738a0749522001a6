package com.zenlavex.homemate.dao;

import com.zenlavex.homemate.bo.WidgetItem;

import java.util.List;

/**
 * Devices the user put on the home-screen device widget (local widget table, in position order).
 */
public class WidgetItemDao extends BaseDao {
    private static final WidgetItemDao instance = new WidgetItemDao();

    private WidgetItemDao() {
        tableName = "widget";
        boClass = WidgetItem.class;
    }

    public static WidgetItemDao getInstance() {
        return instance;
    }

    public List<WidgetItem> getWidgetItems() {
        return queryList("1=1 order by widgetId asc", null);
    }

    /**
     * Replaces the widget's devices with items (their widgetId gives the order).
     */
    public void saveWidgetItems(List<WidgetItem> items) {
        delete("1=1", null);
        saveAll(items);
    }
}
