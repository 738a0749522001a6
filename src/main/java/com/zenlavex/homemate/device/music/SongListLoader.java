/*
 * Loads a device's song list in pages of 20 through FamilyDataModel queries for the "song" table,
 * keeps the songs loaded so far, and reports each page to a SongListCallback. Every request
 * replaces the previous model and records its command serial together with whether it is a
 * refresh. onResultReturn looks up that serial to decide whether to replace or append the songs,
 * and which callback to call. A page with fewer than 20 songs sets the end flag that hasReachedEnd
 * returns.
 */
package com.zenlavex.homemate.device.music;

import android.content.Context;

import com.zenlavex.homemate.callback.EventDataListener;
import com.zenlavex.homemate.bo.Command;
import com.zenlavex.homemate.bo.Device;
import com.zenlavex.homemate.core.AuthorityParser;
import com.zenlavex.homemate.event.BaseEvent;
import com.zenlavex.homemate.model.BaseRequest;
import com.zenlavex.homemate.model.FamilyDataModel;
import com.zenlavex.homemate.model.device.music.Song;
import com.zenlavex.homemate.model.family.FamilyManager;
import com.zenlavex.homemate.util.CollectionUtil;
import com.zenlavex.homemate.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 加载音乐列表
 */
public class SongListLoader implements EventDataListener {
    private Context context;
    private Device device;
    /**
     * Called without a null check in onResultReturn, so a listener is required.
     */
    private MusicCallbacks.SongListCallback listener;
    /**
     * Maps each command serial to its refresh flag; a reply whose serial is not in the map is
     * treated as load-more.
     */
    private Map<Long, Boolean> requestRefreshFlags = new HashMap<>();
    /**
     * Every song loaded since the last refresh; its last entry supplies the afterSongId for
     * load-more.
     */
    private List<Song> songs = new ArrayList<>();
    private boolean reachedEnd = false;

    private FamilyDataModel familyDataModel;

    /**
     * 歌曲列表构造
     */
    public SongListLoader(Context context, Device device, MusicCallbacks.SongListCallback listener) {
        this.context = context;
        this.device = device;
        this.listener = listener;
    }

    /**
     * A refresh always asks for page 1 and, once its reply arrives, replaces the held songs.
     */
    public void refreshSongs(int queryType) {
        requestSongs(1, queryType, true);
    }


    public void loadMoreSongs(int page, int queryType) {
        requestSongs(page, queryType, false);
    }

    /**
     * 请求歌曲，每页20首
     *
     * @param page    页码
     * @param refresh {@code true}刷新数据，{@code false}加载更多
     */
    private void requestSongs(int page, int queryType, boolean refresh) {
        // Only one model is held at a time; each new one gets this loader as its listener before
        // the query is sent.
        BaseRequest.stopRequests(familyDataModel);
        familyDataModel = new FamilyDataModel(context);
        familyDataModel.setEventDataListener(this);
        String afterSongId = null;
        // For load-more, the last held song's id is sent as afterSongId along with the page
        // number. A refresh sends none.
        if (!refresh && CollectionUtil.isNotEmpty(songs)) {
            afterSongId = songs.get(songs.size() - 1).getSongId();
        }
        // The page size of 20 here must match the check in onResultReturn that sets reachedEnd.
        Command command = familyDataModel.queryFamilyData(FamilyManager.getCurrentFamilyId(), device.getUid(), queryType, "song", afterSongId, page, 20);
        requestRefreshFlags.put(command.getSerial(), refresh);
    }

    @Override
    public void onResultReturn(BaseEvent baseEvent) {
        try {
            long serial = baseEvent.getSerial();
            // Look-up by serial: true only if the stored flag is true, so an unknown serial falls
            // to the load-more branch.
            boolean refresh = requestRefreshFlags.containsKey(serial) && requestRefreshFlags.get(serial);
            if (baseEvent.isSuccess()) {
                JSONObject payloadObject = baseEvent.getPayloadJson();
                String tableName = payloadObject.optString("tableName");
                // Replies for other tables return without any callback.
                if (!StringUtil.isEqual(tableName, "song")) {
                    //数据表名不是歌曲表时直接返回
                    return;
                }
                // getInt throws when totalSize is missing or not a number; the catch below only
                // prints the trace, so no callback fires for that reply.
                int totalSize = payloadObject.getInt("totalSize");
                final List<Song> songList = AuthorityParser.parseSongs(payloadObject.optJSONArray("data"));
                // For example, a page of 20 songs leaves more to load, while a page of 7 or of 0
                // marks the end.
                reachedEnd = songList.size() < 20;
                // Both branches pass only the new page to the callback, while the songs field
                // holds the whole list.
                if (refresh) {
                    songs.clear();
                    songs.addAll(songList);
                    listener.onRefreshSongList(totalSize, songList);
                } else {
                    songs.addAll(songList);
                    listener.onLoadMoreSongs(totalSize, songList);
                }
            } else {
                listener.onLoadSongsFail(baseEvent.getResult(), refresh);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 是否已经到达结尾了
     */
    public boolean hasReachedEnd() {
        return reachedEnd;
    }


}
