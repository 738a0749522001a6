/*
 * Tracks keys that are currently being processed, so a caller can claim a key with addIfAbsent and
 * release it with removeKey.
 */
package com.zenlavex.homemate.model.base;

import android.text.TextUtils;

import com.zenlavex.homemate.util.CollectionUtil;

import org.apache.mina.util.ConcurrentHashSet;

/**
 * 记录正在处理的key（一般为uid）。
 * addIfAbsent在key不为空且不在列表中时把key放进列表并返回true，否则返回false。
 */

public class InFlightSet {
    private ConcurrentHashSet<String> keys = new ConcurrentHashSet<String>();

    /**
     * The check and the insert run under the instance lock, so two threads cannot both get true
     * for the same key; null or empty keys are refused.
     */
    public synchronized boolean addIfAbsent(String key) {
        if (!TextUtils.isEmpty(key) && isAbsent(key)) {
            keys.add(key);
            return true;
        } else {
            return false;
        }
    }

    public synchronized boolean contains(String key) {
        return keys != null && keys.contains(key);
    }

    public synchronized boolean isAbsent(String key) {
        return !contains(key);
    }

    public synchronized void removeKey(String key) {
        if (CollectionUtil.isNotEmpty(keys)&&!TextUtils.isEmpty(key)) {
            keys.remove(key);
        }
    }
}
