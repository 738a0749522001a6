/*
 * Pages through a camera's alarm messages from the platform session and collects them by day. Each
 * load asks for up to PAGE_SIZE messages ending at the given time. It files each message under its
 * "yyyy-MM-dd" day in an insertion-ordered map kept across calls and remembers the last message.
 * It then hands a copy of the whole map and a list state to the callback. refreshMsgList clears
 * that state before loading, while loadMsgList adds to what earlier calls loaded.
 */
package com.zenlavex.homemate.device.danale.secondstage;

import android.content.Context;

import com.danale.video.sdk.Danale;
import com.danale.video.sdk.http.exception.HttpException;
import com.danale.video.sdk.platform.base.PlatformResult;
import com.danale.video.sdk.platform.entity.PushMsg;
import com.danale.video.sdk.platform.entity.Session;
import com.danale.video.sdk.platform.handler.PlatformResultHandler;
import com.danale.video.sdk.platform.result.GetPushMsgListResult;
import com.zenlavex.homemate.device.danale.FormatPushMsg;
import com.zenlavex.homemate.view.custom.pulltorefresh.PullListMaskController;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Loads a camera's alarm messages page by page (older than the given time) and hands all loaded so
 * far, grouped by day, to the callback.
 */
public class CloudVideoLoader {
    /**
     * A page shorter than this means nothing older is left.
     */
    private static final int PAGE_SIZE = 20;

    private final CloudVideoListCallback callback;
    /**
     * Maps each day string to that day's messages, in the order days are first seen; it grows
     * across loads until refreshMsgList clears it.
     */
    private final LinkedHashMap<String, List<FormatPushMsg>> msgMap = new LinkedHashMap<>();
    private PushMsg lastMsg;

    /**
     * Only the callback is kept; context, familyId and uid are unused here, and each load takes
     * its uid again.
     */
    public CloudVideoLoader(Context context, CloudVideoListCallback callback, String familyId, String uid) {
        this.callback = callback;
    }

    public PushMsg getLastMsg() {
        return lastMsg;
    }

    public void refreshMsgList(int requestId, String uid) {
        // Clearing before the request keeps earlier pages out of the fresh list.
        msgMap.clear();
        lastMsg = null;
        load(requestId, uid, System.currentTimeMillis(), "load_type_init", true);
    }

    public void loadMsgList(int requestId, String uid, long endTime, String loadType) {
        load(requestId, uid, endTime, loadType, false);
    }

    private void load(int requestId, String uid, long endTime, final String loadType, final boolean isRefresh) {
        Session session = Danale.getSession();
        // With no session the callback hears a failure at once, and nothing is requested.
        if (session == null) {
            callback.onLoadFailed("no session");
            return;
        }
        session.getPushMsgList(requestId, uid, endTime, PAGE_SIZE, new PlatformResultHandler() {
            @Override
            public void onSuccess(PlatformResult result) {
                List<PushMsg> msgs = ((GetPushMsgListResult) result).getPushMsgList();
                for (PushMsg msg : msgs) {
                    FormatPushMsg formatPushMsg = new FormatPushMsg(msg);
                    // A message from a day already seen joins that day's list; a new day gets a
                    // list added at the map's end, so days keep the order the pages bring them in.
                    List<FormatPushMsg> day = msgMap.get(formatPushMsg.getDate());
                    if (day == null) {
                        day = new ArrayList<>();
                        msgMap.put(formatPushMsg.getDate(), day);
                    }
                    day.add(formatPushMsg);
                    // Ends as this page's last message, or keeps the previous page's one when this
                    // page is empty.
                    lastMsg = msg;
                }
                PullListMaskController.ListViewState state;
                // The state comes from the map and this page: 20 messages give
                // LIST_NORMAL_HAS_MORE, 7 give LIST_NO_MORE, an empty page after earlier ones
                // gives LIST_NO_MORE, and nothing loaded at all gives EMPTY_BLANK.
                if (msgMap.isEmpty()) {
                    state = PullListMaskController.ListViewState.EMPTY_BLANK;
                } else if (msgs.size() < PAGE_SIZE) {
                    state = PullListMaskController.ListViewState.LIST_NO_MORE;
                } else {
                    state = PullListMaskController.ListViewState.LIST_NORMAL_HAS_MORE;
                }
                // A copy, so later loads don't change the map the callback holds; the day lists
                // inside it are still shared.
                callback.onMsgListLoaded(new LinkedHashMap<>(msgMap), loadType, state, isRefresh);
            }

            @Override
            public void onCommandExecFailure(PlatformResult result, int errorCode) {
                callback.onLoadFailed("error " + errorCode);
            }

            @Override
            public void onOtherFailure(PlatformResult result, HttpException e) {
                callback.onLoadFailed(String.valueOf(e));
            }
        });
    }
}
