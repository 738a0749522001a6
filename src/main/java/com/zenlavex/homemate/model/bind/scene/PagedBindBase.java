/*
 * Holds the shared state of a request sent in pages: session identity, page counters with a
 * default page size of 40, a cancel flag and per-page result codes. It also offers helpers to stop
 * the request and to pick one result code for the whole run.
 */
package com.zenlavex.homemate.model.bind.scene;

import android.content.Context;

import com.zenlavex.homemate.model.BaseRequest;

import java.util.HashMap;
import java.util.Map;

public abstract class PagedBindBase extends BaseRequest {
    protected String uid;
    protected String sessionKey;
    protected volatile boolean canceled = false;
    protected volatile int pageIndex;
    protected int pageCount;
    protected int pageSize = 40;
    protected HashMap<Integer, Integer> resultMap;

    public PagedBindBase(Context mContext) {

    }

    //停止请求并清空各批次结果
    protected void stopBinding() {
        stopRequest();
        if (resultMap != null) {
            resultMap.clear();
        }
    }

    //顺延给出合适结果值
    protected int pickResultCode() {
        // Returns the first of 0, 71, 26 or 510 met in the map's iteration order, or 1 when no
        // page has one of these codes. resultMap must be non-null.
        for (Map.Entry<Integer, Integer> entry : resultMap.entrySet()) {
            int result = entry.getValue();
            switch (result) {
                case 0:
                case 71:
                case 26:
                case 510:
                    return result;
            }
        }
        return 1;
    }
}
