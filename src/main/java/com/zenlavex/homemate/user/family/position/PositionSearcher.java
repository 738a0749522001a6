/*
 * Runs the place search behind the position screen. Non-empty input is posted to a main-thread
 * handler with a short delay, replacing any query still waiting. When the message runs, the input
 * is sent as an asynchronous suggestion query limited to the city. Results come back in
 * onGetInputtips, are converted to HmPositionTip and are passed to the callback. Empty input
 * reports the stored history instead, and saveTip adds the user's pick to that history.
 */
package com.zenlavex.homemate.user.family.position;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.amap.api.services.core.AMapException;
import com.amap.api.services.help.Inputtips;
import com.amap.api.services.help.InputtipsQuery;
import com.amap.api.services.help.Tip;
import com.zenlavex.homemate.common.log.DebugLog;
import com.zenlavex.homemate.model.family.FamilyManager;

import java.util.ArrayList;
import java.util.List;

/**
 * <p/>
 * 所搜索内容的查询
 */

public class PositionSearcher implements Handler.Callback, Inputtips.InputtipsListener {
    private PositionCallbacks.SearchCallback callback;
    private PositionHistoryStore historyStore;
    /**
     * Bound to the main looper, so requestTips runs on the main thread, and waiting queries can be
     * dropped by their message code 1.
     */
    private Handler handler;
    private String city;
    private Context context;

    public PositionSearcher(Context context, PositionCallbacks.SearchCallback callback, String city) {
        this.context = context;
        this.callback = callback;
        this.city = city;
        handler = new Handler(Looper.getMainLooper(), this);
        // The history id is read once, when the searcher is built.
        historyStore = new PositionHistoryStore(FamilyManager.getCurrentFamilyId());
    }

    public void showHistoryTips() {
        List<HmPositionTip> tips = historyStore.loadHistory();
        callback.onSearchResult(tips);
    }

    /**
     * 查询输入栏变动触发的动作，取消掉原来的查询，然后触发新的查询
     *
     * @param inputText 所输入的位置信息
     */
    public boolean onInputChanged(String inputText) {
        DebugLog.getHmDebug().debug("inputText:" + inputText);
        // Returns true only when a query was scheduled, which tells the caller to show a loading
        // indicator. For example, typing "ab" and then "abc" within 10 ms leaves only the "abc"
        // message to run.
        boolean necessarySearch = false;
        if (!TextUtils.isEmpty(inputText)) {
            handler.removeMessages(1);
            Message message = handler.obtainMessage(1);
            message.obj = inputText;
            handler.sendMessageDelayed(message, 10L);
            necessarySearch = true;
        } else {
            showHistoryTips();
        }
        return necessarySearch;
    }

    private void requestTips(String inputText) {
        InputtipsQuery inputtipsQuery;
        DebugLog.getHmDebug().debug("Search position.city:" + city + ",inputText:" + inputText);
        inputtipsQuery = new InputtipsQuery(inputText, city);
        inputtipsQuery.setCityLimit(true);//仅返回同城的数据
        Inputtips inputTips = new Inputtips(context, inputtipsQuery);
        // The answer arrives later in onGetInputtips. removeMessages only drops queries that have
        // not been sent yet, so earlier queries already sent can still report back.
        inputTips.setInputtipsListener(PositionSearcher.this);
        inputTips.requestInputtipsAsyn();
    }

    /**
     * 关闭页面时保存所查询的位置信息
     */
    public void saveTip(HmPositionTip hmPositionTip) {
        // Delegates to addHistory, which ignores null or unnamed tips.
        historyStore.addHistory(hmPositionTip);
    }

    /**
     * 处理高德查询结果
     */
    @Override
    public void onGetInputtips(List<Tip> tipList, int rCode) {
        DebugLog.getHmDebug().debug("高德查询结果：" + rCode + ",list:" + tipList);
        // Both non-empty and empty successful results go to onEmptyInputResult, so the screen can
        // clear old suggestions when nothing matches. Any other result code is reported as error
        // 1, and the service's own code is not passed on.
        if (rCode == AMapException.CODE_AMAP_SUCCESS) {
            int size = tipList.size();
            List<HmPositionTip> tips = null;
            if (size > 0) {
                tips = new ArrayList<>();
                for (int i = 0; i < size; i++) {
                    // Each service Tip becomes one HmPositionTip, keeping the service's order.
                    HmPositionTip hmPositionTip = HmPositionTip.getHmPositionTip(tipList.get(i));
                    tips.add(hmPositionTip);
                }
            } else {
                tips = new ArrayList<>();
            }
            callback.onEmptyInputResult(tips);
        } else {
            callback.onSearchError(1);
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        if (msg.what == 1) {//获取查询
            String inputText = (String) msg.obj;
            requestTips(inputText);
        }
        // Returning false lets the Handler's own handleMessage run as well, which does nothing
        // because the Handler is not subclassed.
        return false;
    }

    /**
     * Drops every waiting message, so a scheduled query never starts.
     */
    public void cancelPendingSearch() {
        handler.removeCallbacksAndMessages(null);
    }
}
