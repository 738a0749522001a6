/*
 * Sends a list of scene bind items in pages of pageSize items, one page at a time, and sends the
 * next page only after the current page's result arrives. A page result comes either as an
 * AddSceneBindEvent handled in onEventMainThread or as a report through onSceneBindResult from the
 * SceneBindReportHandler registered in startBind. Both paths record the page code, collect
 * success, fail and exit lists, and then either send the next page or finish. Finishing combines
 * the codes through pickResultCode, calls onBindComplete, hands an AddSceneBindEvent to
 * eventDataListener if one is set, and calls onBindFinished.
 */
package com.zenlavex.homemate.model.bind.scene;

import android.content.Context;

import com.zenlavex.homemate.bo.BindFail;
import com.zenlavex.homemate.bo.Command;
import com.zenlavex.homemate.bo.SceneBind;
import com.zenlavex.homemate.common.log.DebugLog;
import com.zenlavex.homemate.core.RequestFactory;
import com.zenlavex.homemate.dao.SceneBindSaver;
import com.zenlavex.homemate.event.AddSceneBindEvent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 单个场景的绑定流程处理类
 */
public abstract class SceneBindTask extends PagedBindBase implements SceneBindCallback {

    private final String tag = SceneBindTask.class.getSimpleName();

    //保存全部绑定数据
    private List<SceneBind> successList = new ArrayList<>();

    private List<BindFail> failList = new ArrayList<>();

    private List<String> exitList = new ArrayList<>();

    /**
     * Maps each page number to its slice of the list passed to startBind. The slices are subList
     * views, so the caller's list must not be structurally changed while binding runs.
     */
    private HashMap<Integer, List<SceneBind>> bindBatches;

    private SceneBindReportHandler bindSession;

    public SceneBindTask(Context context) {
        super(context);
        bindSession = new SceneBindReportHandler(context);
    }

    /**
     * 开启批次处理
     *
     * @param uid
     * @param bindKey
     * @param sceneBindList
     */
    public void startBind(String uid, String bindKey, List<SceneBind> sceneBindList) {
        // Cancels any run still in progress first; canceled is set back to false only after the
        // new state is built.
        cancel();
        this.uid = uid;
        this.sessionKey = bindKey;

        final int targetCount = sceneBindList.size();
        pageIndex = 0;
        // Ceiling division. Example: 85 items with pageSize 40 give 2 + 1 = 3 pages covering
        // [0,40), [40,80) and [80,85); the last page takes whatever remains.
        this.pageCount = targetCount / pageSize + (targetCount % pageSize != 0 ? 1 : 0);
        if (resultMap != null) {
            resultMap.clear();
        }
        resultMap = new HashMap<>();
        //存放切割批次,key是批次数序,value是切割数据
        bindBatches = new HashMap<>();
        for (int batch = 0; batch < pageCount; batch++) {
            List<SceneBind> temp;
            if (batch == pageCount - 1) {
                temp = sceneBindList.subList(pageSize * batch, targetCount);
                bindBatches.put(batch, temp);
            } else {
                temp = sceneBindList.subList(pageSize * batch, pageSize * (batch + 1));
                bindBatches.put(batch, temp);
            }
        }
        pageIndex = 0;
        successList.clear();
        failList.clear();
        exitList.clear();
        canceled = false;
        // Registers this task with the report handler, which is how onSceneBindResult is reached,
        // and then sends page 0.
        bindSession.acceptSceneBindAddReport(this);
        sendBatch(bindBatches.get(pageIndex));
    }

    private void sendBatch(List<SceneBind> batch) {
        Command command = RequestFactory.createAddSceneBindCommand(mContext, uid, sessionKey, batch);
        doRequestAsync(mContext, this, command);
    }

    public final void onEventMainThread(AddSceneBindEvent event) {
        final long eventSerial = event.getSerial();
        // An event whose serial this request is not waiting for is only logged.
        if (needProcess(eventSerial)) {
            unregisterEvent(this);
            if (isUpdateData(eventSerial, event.getResult())) {
                return;
            }
            stopRequest(eventSerial);
            int result = event.getResult();
            // The code is recorded and onPageResult is called even after cancel; only the saving,
            // collecting and paging below are skipped.
            resultMap.put(pageIndex, result);
            String uid = event.getUid();
            onPageResult(uid, result, pageIndex);
            if (canceled) {
                DebugLog.requestLog().error("onSceneBindAddReport()-canceled.");
                return;
            }
            // Only pages with result 0 or 71 have their success list saved through SceneBindSaver,
            // while the lists below are collected for every result.
            if (result == 0 || result == 71) {
                List<SceneBind> sceneBinds = event.getSuccessList();
                SceneBindSaver classLocalTable = new SceneBindSaver();
                if (sceneBinds != null && !sceneBinds.isEmpty()) {
                    classLocalTable.saveAll(sceneBinds);
                }
            }
            if (event.getSuccessList() != null && !event.getSuccessList().isEmpty()) {
                successList.addAll(event.getSuccessList());
            }
            if (event.getFailList() != null && !event.getFailList().isEmpty()) {
                failList.addAll(event.getFailList());
            }
            if (event.getExitList() != null && !event.getExitList().isEmpty()) {
                exitList.addAll(event.getExitList());
            }
            if (pageIndex == pageCount - 1) {
                int lastCode = pickResultCode();
                onBindComplete(uid, lastCode, successList, failList, exitList);
                // The final event keeps this page's serial and scene number, but its result is
                // overwritten with the combined code from pickResultCode.
                AddSceneBindEvent e = new AddSceneBindEvent(194, eventSerial, result, event.getSceneNo(), successList, failList, exitList);
                e.setResult(lastCode);
                if (eventDataListener != null) {
                    eventDataListener.onResultReturn(e);
                }
                onBindFinished(uid, lastCode, successList, failList, exitList);
            } else {
                pageIndex++;
                if (bindBatches.containsKey(pageIndex)) {
                    sendBatch(bindBatches.get(pageIndex));
                } else {
                    DebugLog.defaultLog().warn("mSceneBindMap:" + bindBatches + " not contain " + pageIndex);
                }
            }
        } else {
            DebugLog.requestLog().error("onEventMainThread()-Serial not equal.reSerial:" + eventSerial + ",serial:" + mSerials);
        }
    }

    /**
     * Sets canceled before unregistering and stopping, so any results that still arrive are
     * ignored by both result paths; stopBinding also clears resultMap.
     */
    public void cancel() {
        DebugLog.defaultLog().debugCaller();
        canceled = true;
        if (bindSession != null) {
            bindSession.unAcceptSceneBindAddReport();
        }
        unregisterEvent(this);
        stopBinding();
    }

    @Override
    public final void onSceneBindResult(String uid, int resultCode, List<SceneBind> successList, List<BindFail> failBindList, List<String> exitBindList) {
        DebugLog.defaultLog().info("onSceneBindAddReport:" + successList + "\nfailBindList:" + failBindList + "\nmIsCanceled:" + canceled);

        // Unlike the event path, nothing is recorded once canceled. This path never saves through
        // SceneBindSaver, and it stops the report handler after the last page.
        if (canceled) {
            DebugLog.bindLog().error("onSceneBindAddReport()-canceled.");
            return;
        }
        if (successList != null && !successList.isEmpty()) {
            this.successList.addAll(successList);
        }
        if (failBindList != null && !failBindList.isEmpty()) {
            failList.addAll(failBindList);
        }
        if (exitBindList != null && !exitBindList.isEmpty()) {
            exitList.addAll(exitBindList);
        }
        resultMap.put(pageIndex, resultCode);
        if (pageIndex == pageCount - 1) {
            int finalResult = pickResultCode();
            onBindComplete(uid, finalResult, this.successList, this.failList, this.exitList);
            // This path builds the final event with serial 0 and an empty scene number.
            AddSceneBindEvent addSceneBindEvent = new AddSceneBindEvent(194, 0L, resultCode, "", this.successList, this.failList, this.exitList);
            addSceneBindEvent.setResult(finalResult);
            if (eventDataListener != null) {
                eventDataListener.onResultReturn(addSceneBindEvent);
            }
            onBindFinished(uid, finalResult, this.successList, this.failList, this.exitList);
            if (this.bindSession != null) {
                this.bindSession.stop();
            }
        } else {
            pageIndex++;
            if (bindBatches.containsKey(pageIndex)) {
                sendBatch(bindBatches.get(pageIndex));
            } else {
                DebugLog.defaultLog().warn("mSceneBindMap:" + bindBatches + " not contain " + pageIndex);
            }
        }
    }

    @Override
    protected final void onAsyncException(String uid, long serial, int result) {
        // Posts a failure event with null success, fail and exit lists on the default EventBus for
        // subscribers to AddSceneBindEvent.
        AddSceneBindEvent addSceneBindEvent = new AddSceneBindEvent(194, serial, result, "", null, null, null);
        EventBus.getDefault().post(addSceneBindEvent);
    }

    public abstract void onBindComplete(String uid, int finalResult, List<SceneBind> successList, List<BindFail> failBindList, List<String> exitBindList);

    protected void onPageResult(String uid, int result, int pageIndex) {
    }

    protected void onBindFinished(String uid, int finalResult, List<SceneBind> successList, List<BindFail> failList, List<String> exitList) {
    }
}
