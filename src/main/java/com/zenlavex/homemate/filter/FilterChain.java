/*
 * Filters run in the order addFilter added them, and addFilter returns the chain so calls can be
 * chained. With no filters, every item is kept. A null list is left alone.
 */
package com.zenlavex.homemate.filter;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Drops from a list, in place, the items one of its filters does not accept.
 */
public class FilterChain<T> {
    private final List<Filter<T>> filters = new ArrayList<>();

    public FilterChain<T> addFilter(Filter<T> filter) {
        filters.add(filter);
        return this;
    }

    public void apply(List<T> list) {
        if (list == null) {
            return;
        }
        Iterator<T> iterator = list.iterator();
        while (iterator.hasNext()) {
            T item = iterator.next();
            for (Filter<T> filter : filters) {
                if (!filter.accept(item)) {
                    // Removing through the iterator avoids ConcurrentModificationException. The
                    // break means a rejected item is removed once and no later filter sees it.
                    iterator.remove();
                    break;
                }
            }
        }
    }

    /**
     * Returns the same list it was given, now shortened; null in gives null out.
     */
    public List<T> filter(List<T> list) {
        apply(list);
        return list;
    }
}
