/*
 * Sends a scene's bind list to the gateway in fixed-size pages, one request at a time, and merges
 * the replies. startBind splits the list and sends page 0. Each reply arrives as a
 * ModifySceneBindEvent on the main thread, is filtered by serial and command, has its successful
 * binds saved, and then feeds onSceneBindResult. That method accumulates the lists and either
 * sends the next page or, after the last one, reports the combined outcome. cancel sets a flag
 * that makes later replies be dropped.
 */
package com.zenlavex.homemate.model.bind.scene;

import android.content.Context;

import com.zenlavex.homemate.bo.BindFail;
import com.zenlavex.homemate.bo.Command;
import com.zenlavex.homemate.bo.SceneBind;
import com.zenlavex.homemate.common.log.DebugLog;
import com.zenlavex.homemate.core.RequestFactory;
import com.zenlavex.homemate.dao.SceneBindSaver;
import com.zenlavex.homemate.event.ModifySceneBindEvent;
import com.zenlavex.homemate.util.CollectionUtil;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

public abstract class ModifySceneBindTask extends PagedBindBase implements SceneBindListener {

    private final static String TAG = ModifySceneBindTask.class.getSimpleName();
    private String sceneNo;

    /**
     * Maps a page index to the slice of bind items sent for that page.
     */
    private HashMap<Integer, List<SceneBind>> sceneBindMap;

    private List<SceneBind> successList = new ArrayList<>();
    private List<BindFail> failList = new ArrayList<>();
    private List<String> exitList = new ArrayList<>();

    private SceneBindReportHandler bindWorker;

    public ModifySceneBindTask(Context context) {
        super(context);
        bindWorker = new SceneBindReportHandler(context);
    }

    /**
     * Any earlier run is stopped first, and all per-run state is rebuilt before the first request
     * goes out. Example: 25 items with a pageSize of 10 give 2 full pages plus a remainder of 5,
     * so there are 3 pages, covering items 0-9, 10-19 and 20-24.
     */
    public void startBind(String sceneNo, String uid, List<SceneBind> bindItems) {
        stopBinding();
        this.sceneNo = sceneNo;
        this.uid = uid;


        int total = bindItems.size();
        pageIndex = 0;
        int pages = total / pageSize;
        int mod = total % pageSize;
        if (mod != 0) {
            pages++;
        }
        pageCount = pages;

        if (resultMap != null) {
            resultMap.clear();
        }
        // The old map is cleared before it is replaced, so any holder of the previous reference
        // sees it empty.
        resultMap = new HashMap<>();

        sceneBindMap = new HashMap<>();
        for (int i = 0; i < pages; i++) {
            if (i == pages - 1) {
                // subList returns views backed by bindItems, so the caller must not structurally
                // change that list until every page has been sent.
                List<SceneBind> list = bindItems.subList(pageSize * i, total);
                sceneBindMap.put(i, list);
            } else {
                List<SceneBind> list = bindItems.subList(pageSize * i, pageSize * (i + 1));
                sceneBindMap.put(i, list);
            }
        }
        pageIndex = 0;

        successList.clear();
        failList.clear();
        exitList.clear();
        canceled = false;

        bindWorker.acceptSceneBindModifyReport(this);
        // An empty bindItems yields zero pages, so this lookup returns null and that null is what
        // gets passed to sendBindRequest.
        List<SceneBind> list = sceneBindMap.get(pageIndex);
        sendBindRequest(list);
    }

    private void sendBindRequest(List<SceneBind> list) {
        Command command = RequestFactory.createModifySceneBindCommand(mContext, sceneNo, uid, list);
        doRequestAsync(mContext, this, command);
    }

    /**
     * EventBus calls methods with this name on the main thread. Only a reply whose serial this
     * task is waiting on and whose command is 195 is handled.
     */
    public final void onEventMainThread(ModifySceneBindEvent event) {
        long receivedSerial = event.getSerial();
        if (!needProcess(receivedSerial) || event.getCmd() != 195) {
            DebugLog.getComm().error("onEventMainThread()-Serial not equal." +
                    "reSerial:" + receivedSerial + ",serial:" + mSerials);
            return;
        }

        unregisterEvent(this);
        // If isUpdateData accepts the reply, the handler returns here, before stopRequest runs and
        // before any results are saved or merged.
        if (isUpdateData(receivedSerial, event.getResult())) {
            return;
        }
        stopRequest(receivedSerial);
        DebugLog.getCommAlt().debug(event);
        int resultCode = event.getResult();
        String gwId = event.getUid();
        // This local list shadows the field; it holds only this page's successes, which are saved
        // before being merged.
        List<SceneBind> successList = event.getSuccessList();
        if (!CollectionUtil.isEmpty((Collection) successList)) {
            new SceneBindSaver().saveAll(successList, new String[0]);
        }
        List<String> exitList = event.getExitList();
        onSceneBindResult(gwId, resultCode, event.getSuccessList(), event.getFailList(), exitList);
    }

    @Override
    public final void onSceneBindResult(String gwId, int resultCode, List<SceneBind> successList, List<BindFail> failList, List<String> exitList) {
        DebugLog.getCommAlt().info("onScene successBindList:" + successList +
                ",failBindList:" + failList + ",mIsCanceled:" + canceled);
        // After cancel, replies are ignored and nothing is accumulated or sent.
        if (canceled) return;

        if (successList != null && !successList.isEmpty()) {
            this.successList.addAll(successList);
        }
        if (failList != null && !failList.isEmpty()) {
            this.failList.addAll(failList);
        }
        if (exitList != null && !exitList.isEmpty()) {
            this.exitList.addAll(exitList);
        }
        // The page's own code is stored under its index so that pickResultCode can combine all
        // pages at the end.
        resultMap.put(pageIndex, resultCode);

        if (pageIndex == pageCount - 1) {
            int finalResult = pickResultCode();
            onSceneBindCompleted(gwId, finalResult, this.successList, this.failList, this.exitList);
            // The summary event carries serial 0 and is built with the last page's code, which
            // setResult then overwrites with the combined code.
            ModifySceneBindEvent event = new ModifySceneBindEvent(195,
                    0L, resultCode, "", this.successList, this.failList, this.exitList);
            event.setResult(finalResult);
            if (eventDataListener != null) {
                eventDataListener.onResultReturn(event);
            }
            onBindFinished(gwId, finalResult, this.successList, this.failList, this.exitList);
            if (bindWorker != null) {
                bindWorker.stop();
            }
        } else {
            // The index is advanced before the next request, so that page's reply is recorded
            // under the right key.
            pageIndex++;
            if (sceneBindMap.containsKey(pageIndex)) {
                //发送下一页的数据请求
                List<SceneBind> list = sceneBindMap.get(pageIndex);
                sendBindRequest(list);
            } else {
                DebugLog.getCommAlt().warn("mSceneBindMap:" + sceneBindMap + " not contain " + pageIndex);
            }
        }
    }

    /**
     * The flag is set first, so a reply that is already in flight is dropped by onSceneBindResult.
     */
    public void cancel() {
        DebugLog.getCommAlt().debugCaller();
        canceled = true;
        if (bindWorker != null) {
            bindWorker.unAcceptSceneBindModifyReport();
        }
        unregisterEvent(this);
        stopBinding();
    }

    /**
     * Hook that runs after onSceneBindCompleted and the data listener, once per completed run; it
     * does nothing by default.
     */
    protected void onBindFinished(String gwId, int resultCode, List<SceneBind> successList, List<BindFail> failList, List<String> exitList) {
    }

    @Override
    protected final void onAsyncException(String uid, long serial, int resultCode) {
        EventBus.getDefault().post(new ModifySceneBindEvent(195, serial,
                resultCode, sessionKey, null, null, null));
    }

    public abstract void onSceneBindCompleted(String gwId, int resultCode, List<SceneBind> successList, List<BindFail> failList, List<String> exitList);
}
