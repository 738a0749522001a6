package com.zenlavex.homemate.event;

import com.zenlavex.homemate.model.family.FamilyManager;

import java.util.ArrayList;
import java.util.List;

import de.greenrobot.event.EventBus;

/**
 * Posted on the default EventBus when local tables changed (loaded from the server or edited
 * here); screens refresh what they show from the names in tableNames.
 */
public class ViewEvent {
    /**
     * Load type of a table read from the server or changed locally.
     */
    public static final int TYPE_TABLE_CHANGED = 10;

    /**
     * The hub uid or the family id the tables belong to.
     */
    public String uid;
    public int loadDataType;
    public List<String> tableNames;
    public int result;

    public ViewEvent(String uid, int loadDataType, String tableName, int result) {
        this.uid = uid;
        this.loadDataType = loadDataType;
        this.tableNames = new ArrayList<String>();
        if (tableName != null) {
            this.tableNames.add(tableName);
        }
        this.result = result;
    }

    /**
     * Tells the screens that the local table tableName changed in the current family.
     */
    public static void postViewEvent(String tableName) {
        EventBus.getDefault().post(new ViewEvent(FamilyManager.getCurrentFamilyId(), TYPE_TABLE_CHANGED, tableName, 0));
    }

    @Override
    public String toString() {
        return "ViewEvent{uid='" + uid + "', loadDataType=" + loadDataType + ", tableNames=" + tableNames
                + ", result=" + result + "}";
    }
}
