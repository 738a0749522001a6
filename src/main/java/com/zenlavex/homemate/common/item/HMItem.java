/*
 * Models one row of a selectable list: an id, a title, a selected flag and an attached object of
 * any type. toString leaves the object out.
 */
package com.zenlavex.homemate.common.item;

import java.io.Serializable;

/**
 * One row of a choice list: id, title, selection state and the object it stands for.
 */
public class HMItem implements Serializable {
    private String id;
    private String title;
    private boolean selected;
    /**
     * The type is Object, so callers cast it back. Serializing an HMItem throws
     * NotSerializableException unless this object is itself serializable or null.
     */
    private Object object;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public Object getObject() {
        return object;
    }

    public void setObject(Object object) {
        this.object = object;
    }

    @Override
    public String toString() {
        return "HMItem{id=" + id + ", title=" + title + ", selected=" + selected + '}';
    }
}
