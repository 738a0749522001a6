/*
 * Deletes a list of scene binds one page at a time and reports a single combined result.
 * startDelete splits the list into sublists of pageSize and sends the first page's delete command.
 * Each reply reaches onEventMainThread, which removes the succeeded ids from the local store and
 * passes the page to onDeleteResult. onDeleteResult is also the DeleteReportListener callback
 * registered with the report handler. It collects successes, failures and per-page result codes,
 * then either sends the next page or, after the last page, reports through onResultReady, the
 * event data listener and onDeleteComplete. cancel sets the canceled flag so later page results
 * are dropped.
 */
package com.zenlavex.homemate.model.bind.scene;

import android.content.Context;

import com.zenlavex.homemate.bo.BindFail;
import com.zenlavex.homemate.bo.Command;
import com.zenlavex.homemate.bo.SceneBind;
import com.zenlavex.homemate.common.log.DebugLog;
import com.zenlavex.homemate.core.RequestFactory;
import com.zenlavex.homemate.dao.SceneBindSaver;
import com.zenlavex.homemate.event.DeleteSceneBindEvent;
import com.zenlavex.homemate.prefs.UserPrefs;
import com.zenlavex.homemate.util.CollectionUtil;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public abstract class DeleteSceneBindTask extends PagedBindBase implements DeleteReportListener {

    private static final String TAG = DeleteSceneBindTask.class.getSimpleName();

    /**
     * The caller's list. The per-page sublists in sceneBindMap are subList views backed by it, so
     * it must not be structurally changed during a run.
     */
    private List<SceneBind> sceneBinds=new ArrayList<>();

    /**
     * Succeeded ids collected over every page of the current run; cleared in startDelete before
     * the first request.
     */
    private List<String> sceneBindIds = new ArrayList<>();

    private List<BindFail> failBindList = new ArrayList<>();

    private SceneBindReportHandler timer;

    /**
     * Maps each page index to its sublist. It is rebuilt on every startDelete.
     */
    private HashMap<Integer, List<SceneBind>> sceneBindMap;

    public DeleteSceneBindTask(Context context) {
        super(context);
        timer= new SceneBindReportHandler(context);
    }

    /**
     * With a pageSize of 10, 25 binds give pageCount = 2 + 1 = 3 and pages [0,10), [10,20) and
     * [20,25). Only page 0 is sent here; each later page is sent from onDeleteResult once the
     * previous page's result arrives.
     */
    public void startDelete(String uid, List<SceneBind> sceneBinds, String sessionId) {
        this.sceneBinds = sceneBinds;
        this.sessionKey = sessionId;
        // cancel clears any earlier run by unregistering the report listener and stopping binding.
        // canceled is set back to false only at the end of setup, after the new pages are built.
        cancel();
        this.uid = uid;
        int total = sceneBinds.size();
        pageIndex = 0;
        // Ceiling division: a partial last page counts as a whole page. With 20 binds and pageSize
        // 10 the remainder is 0, so pageCount is exactly 2.
        pageCount = total / pageSize + ((total % pageSize != 0) ? 1 : 0);

        if (resultMap != null) {
            resultMap.clear();
        }
        resultMap = new HashMap<>();

        sceneBindMap = new HashMap<>();
        for (int i = 0; i < pageCount; i++) {
            List<SceneBind> subList;
            // The last page ends at total rather than at pageSize * (i + 1), so a short final page
            // never reads past the end of the list.
            if (i == pageCount - 1) {
                subList = this.sceneBinds.subList(pageSize * i, total);
                sceneBindMap.put(i, subList);
            } else {
                subList = this.sceneBinds.subList(pageSize * i, pageSize * (i + 1));
                sceneBindMap.put(i, subList);

            }
        }
        // 从第0页开始分页发送删除请求
        pageIndex = 0;
        sceneBindIds.clear();
        failBindList.clear();

        canceled = false;
        // The report handler is registered before the first request is sent, so it is already
        // listening when page 0 goes out.
        timer.acceptSceneBindDeleteReport(this);
        // With an empty list pageCount is 0 and no sublist is stored, so sceneBindMap.get(0)
        // yields null and that null is passed on as the page.
        sendDeleteRequest(sceneBindMap.get(pageIndex));
    }



    private void sendDeleteRequest(List<SceneBind> subList) {
        Command command = RequestFactory.createDeleteSceneBind(mContext, sessionKey, UserPrefs.getLastLoginUserName(mContext), subList);
        // A null command sends nothing, and this run then gets no reply for the page.
        if (command != null) {
            doRequestAsync(mContext, this, command);
        }
    }

    /**
     * 以当前登录用户删除绑定
     *
     * @param sceneBinds 绑定
     * @param sessionId  会话Id
     */
    public void startDeleteForCurrentUser(List<SceneBind> sceneBinds, String sessionId) {
        startDelete(UserPrefs.getLastLoginUserName(mContext), sceneBinds, sessionId);
    }

    public void cancel() {
        DebugLog.getCommAlt().debugCaller();
        canceled = true;
        if (timer!=null){
            timer.unAcceptSceneBindDeleteReport();
        }
        unregisterEvent(this);
        stopBinding();
    }

    /**
     * 不允许子类重写
     */
    public final void onEventMainThread(DeleteSceneBindEvent event) {
        long reSerial = event.getSerial();
        // Only replies whose serial passes needProcess and whose cmd is 196 are handled. A
        // matching serial with another cmd also falls to the error log below.
        if (needProcess(reSerial) && event.getCmd() == 196) {
            unregisterEvent(this);
            if (!isUpdateData(reSerial, event.getResult())) {
                stopRequest(reSerial);
                int result = event.getResult();
                List<String> sceneBindIds = event.getSuccessList();
                if (!CollectionUtil.isEmpty(sceneBindIds)) {
                    // The ids the server reports as deleted are removed from the local store
                    // before the result is passed on, so listeners already see the updated data.
                    new SceneBindSaver().deleteByIds(sceneBindIds);
                }

                onDeleteResult(event.getUid(), result, event.getSuccessList(), event.getFailList());
            }
        } else {
            DebugLog.getComm().error("onEventMainThread()-Serial not equal.reSerial:" + reSerial + ",serial:" + mSerials);
        }
    }
    /**
     * 不允许子类重写
     */
    @Override
    public final void onDeleteResult(String uid, int result, List<String> sceneBindIds, List<BindFail> failBindIds) {
        DebugLog.getCommAlt().info("sceneBindIds:" + sceneBindIds + ",failBindList:" + failBindIds + ",mIsCanceled:" + canceled);
        // After cancel, late page results are dropped without advancing pageIndex or touching the
        // accumulated lists.
        if (canceled) {
            return;
        }
        if (sceneBindIds != null && !sceneBindIds.isEmpty()) {
            this.sceneBindIds.addAll(sceneBindIds);
        }
        if (failBindIds != null && !failBindIds.isEmpty()) {
            failBindList.addAll(failBindIds);
        }

        // resultMap keeps one code per page; pickResultCode reduces them to the final code once
        // the last page is in.
        resultMap.put(pageIndex, result);
        if (pageIndex == pageCount - 1) {
            int finalResult = pickResultCode();
            onResultReady(uid, finalResult,this.sceneBindIds,failBindList);
            // The event is built with this last page's own lists (the parameters, not the
            // accumulated fields) and this page's result; that result is then replaced by the
            // combined code.
            DeleteSceneBindEvent event= new DeleteSceneBindEvent(24,0L,result,sessionKey,sceneBindIds,failBindIds);
            event.setResult(finalResult);
            if (eventDataListener!=null){
                eventDataListener.onResultReturn(event);
            }
            onDeleteComplete(uid, finalResult,this.sceneBindIds,failBindList);
            if (timer!=null){
                timer.stop();
            }
        } else {
            // pageIndex advances only here, one step per reply. If no sublist is stored for the
            // new index, the method only logs a warning and sends nothing.
            pageIndex++;
            if (sceneBindMap.containsKey(pageIndex)){
                sendDeleteRequest(sceneBindMap.get(pageIndex));
            }else {
                DebugLog.getCommAlt().warn("mSceneBindMap:"+sceneBindMap+" not contain "+pageIndex);
            }
        }
    }

    @Override
    protected final void onAsyncException(String uid, long serial, int result) {
        EventBus.getDefault().post(new DeleteSceneBindEvent(24, serial,
                result, "", null, null));
    }

    public abstract void onResultReady(String uid, int result,List<String> sceneBindIds, List<BindFail> failBindIds);

    /**
     * Default no-op hook, called after onResultReady and the event listener once every page is
     * done.
     */
    public void onDeleteComplete(String uid, int result,List<String> sceneBindIds, List<BindFail> failBindIds){
    }



}
