/*
 * Declares the callback through which a position search reports saved history, map-service
 * suggestions or an error code.
 */
package com.zenlavex.homemate.user.family.position;

import java.util.List;

public class PositionCallbacks {
    /**
     * Package-private, so only classes in this package can implement it.
     */
    interface SearchCallback {
        /**
         * 返回历史搜索记录
         */
        void onSearchResult(List<HmPositionTip> tips);

        /**
         * 返回高德查询结果
         */
        void onEmptyInputResult(List<HmPositionTip> tips);

        /**
         * 搜索异常
         */
        void onSearchError(int errorCode);
    }
}
