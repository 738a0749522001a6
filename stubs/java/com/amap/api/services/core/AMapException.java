// Stand-in for the AMap search SDK (not served): a plain stand-in, only what the app calls. There is
// no map data here: answers are built from the coordinates or keywords given.
package com.amap.api.services.core;

public class AMapException extends Exception {

    /** The result code of a search that succeeded. */
    public static final int CODE_AMAP_SUCCESS = 1000;

    public AMapException(String message) {
        super(message);
    }
}
