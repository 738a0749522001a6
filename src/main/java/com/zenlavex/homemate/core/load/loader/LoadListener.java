package com.zenlavex.homemate.core.load.loader;

import java.util.List;

/**
 * Told when a DataLoader load ends.
 */
public interface LoadListener {
    /**
     * @param tableNames the tables read with rows
     * @param result     0 on success, else the error code
     */
    void onLoadFinished(List<String> tableNames, int result);
}
