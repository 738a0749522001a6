package com.zenlavex.homemate.device.danale.secondstage;

import com.zenlavex.homemate.device.danale.FormatPushMsg;
import com.zenlavex.homemate.view.custom.pulltorefresh.PullListMaskController;

import java.util.LinkedHashMap;
import java.util.List;

/**
 * Pages of a camera's alarm messages, grouped by day, as CloudVideoLoader loads them.
 */
public interface CloudVideoListCallback {
    void onMsgListLoaded(LinkedHashMap<String, List<FormatPushMsg>> msgMap, String loadType,
                         PullListMaskController.ListViewState listViewState, boolean isRefresh);

    void onLoadFailed(String error);
}
