package com.zenlavex.homemate.model.bind.scene;

import android.text.TextUtils;

import com.zenlavex.homemate.bo.LinkageCondition;
import com.zenlavex.homemate.bo.LinkageOutput;
import com.zenlavex.homemate.bo.SceneBind;

/**
 * Wraps a bind item for the diff: two wrappers are equal when their items carry the same saved id
 * (linkage output, linkage condition or scene bind id), so a wanted item and a saved one with one
 * id make a modify. Items without an id equal only themselves.
 */
class DiffItemWrapper<T> {
    private final T item;

    DiffItemWrapper(T item) {
        this.item = item;
    }

    T getItem() {
        return item;
    }

    private String id() {
        if (item instanceof LinkageOutput) {
            return ((LinkageOutput) item).getLinkageOutputId();
        } else if (item instanceof LinkageCondition) {
            return ((LinkageCondition) item).getLinkageConditionId();
        } else if (item instanceof SceneBind) {
            return ((SceneBind) item).getSceneBindId();
        }
        return null;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof DiffItemWrapper)) {
            return false;
        }
        DiffItemWrapper<?> other = (DiffItemWrapper<?>) o;
        if (other.item == item) {
            return true;
        }
        String id = id();
        return !TextUtils.isEmpty(id) && item.getClass() == other.item.getClass() && id.equals(other.id());
    }

    @Override
    public int hashCode() {
        String id = id();
        return TextUtils.isEmpty(id) ? System.identityHashCode(item) : id.hashCode();
    }

    @Override
    public String toString() {
        return String.valueOf(item);
    }
}
