/*
 * Keeps a list of previously chosen positions in shared preferences as a JSON array, one list for
 * each id. addHistory reads the stored list through loadHistory, removes an entry with the same
 * name, puts the new tip at the front and writes the whole list back through saveHistory. As a
 * result, the latest choice comes first, and a name that is picked again moves to the front
 * instead of being added twice.
 */
package com.zenlavex.homemate.user.family.position;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zenlavex.homemate.common.config.SharedPrefs;
import com.zenlavex.homemate.common.util.json.JsonConverter;
import com.zenlavex.homemate.common.log.DebugLog;
import com.zenlavex.homemate.util.CollectionUtil;
import com.zenlavex.homemate.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p/>
 * 所查询位置信息的本地化保存，数据加载
 */

public class PositionHistoryStore {

    /**
     * Forms part of the preferences key, so each id has its own history; PositionSearcher passes
     * the current family id.
     */
    private String userId;

    public PositionHistoryStore(String userId) {
        this.userId = userId;
    }


    /**
     * 将这条查询记录添加到历史记录里面
     *
     * @param tip 所查询的位置信息
     */
    public void addHistory(HmPositionTip tip) {
        // Tips without a name are rejected because duplicates are detected by name alone.
        if (tip == null || TextUtils.isEmpty(tip.getName())) {
            DebugLog.getHmDebug().error("tip error." + tip);
            return;
        }

        List<HmPositionTip> positions = loadHistory();
        if (positions == null) {
            positions = new ArrayList<>();
        }
        String newName = tip.getName();
        //检查重复的历史记录
        HmPositionTip replacedTip = null;
        // Only the first entry with an equal name is removed, and null entries in the stored list
        // are skipped.
        for (HmPositionTip hmPosInfo : positions) {
            if (hmPosInfo == null) {
                continue;
            }
            String oldName = hmPosInfo.getName();
            if (StringUtil.isEqualNullSafe(newName, oldName)) {
                replacedTip = hmPosInfo;
                break;
            }
        }
        if (replacedTip != null) {
            //删除重复的记录
            DebugLog.getHmDebug().warn("有重复的记录，删除旧纪录" + replacedTip);
            positions.remove(replacedTip);
        }

        // Either branch leaves the new tip at index 0. For example, history [A, B] plus C gives
        // [C, A, B], and adding A again gives [A, B].
        if (CollectionUtil.isNotEmpty(positions)) {
            positions.add(0, tip);
        } else {
            positions.add(tip);
        }
        saveHistory(positions);
    }

    /**
     * 保持性质化保存
     *
     * @param positions 所查询的位置信息集合
     */
    public void saveHistory(List<HmPositionTip> positions) {
        // Each tip is turned into JSON text and parsed again into a JSONObject, so the array holds
        // objects rather than quoted strings. A tip that fails conversion is skipped, and the
        // others are still saved.
        JSONArray array = new JSONArray();
        for (HmPositionTip position : positions) {
            try {
                String hmPositionString = JsonConverter.getInstance().toJson(position);
                JSONObject jsonObject = new JSONObject(hmPositionString);
                array.put(jsonObject);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        String positionsJson = array.toString();
        DebugLog.getHmDebug().debug("Save record." + positions + ",str:" + positionsJson);
        // Overwrites the whole stored list under a key made from the fixed prefix and userId.
        SharedPrefs.saveString(SharedPrefs.concat("historySearchRecord", userId), positionsJson);
    }

    /**
     * 加载查询纪录
     */
    public List<HmPositionTip> loadHistory() {
        // Starts as an empty list, so callers get an empty list when nothing is stored or parsing
        // fails.
        List<HmPositionTip> positions = new ArrayList<>();

        String hmPositionsStr = SharedPrefs.getString(SharedPrefs.concat(
                "historySearchRecord", userId));
        if (!TextUtils.isEmpty(hmPositionsStr)) {
            try {
                // The text is first checked as a JSONArray, so malformed text fails here and the
                // empty list is kept. Gson then maps the array to HmPositionTip objects.
                JSONArray array = new JSONArray(hmPositionsStr);
                positions = new Gson().fromJson(array.toString(), new TypeToken<List<HmPositionTip>>() {
                }.getType());
            } catch (JSONException e) {
                DebugLog.getHmDebug().errorTrace(e);
            } catch (Exception e) {
                DebugLog.getHmDebug().errorTrace(e);
            }
        }
        return positions;
    }
}
