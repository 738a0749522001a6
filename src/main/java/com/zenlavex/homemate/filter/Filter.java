package com.zenlavex.homemate.filter;

/**
 * A rule that keeps or drops one item of a list.
 */
public interface Filter<T> {

    boolean accept(T item);
}
