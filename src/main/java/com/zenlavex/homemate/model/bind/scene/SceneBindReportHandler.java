/*
 * Receives scene-linkage add, modify and delete reports as event-bus events, acknowledges each
 * one, applies successful results to the local SceneBindSaver store and passes the outcome to
 * whichever listeners are set. Each of the three accept methods stores one listener and registers
 * this object. The matching unAccept methods clear that listener and unregister only when no other
 * listener remains, because a single registration serves all three. Add and modify reports arrive
 * as the same event type and are told apart by the command value, while delete reports have their
 * own event and handler.
 */
package com.zenlavex.homemate.model.bind.scene;

import android.content.Context;

import com.zenlavex.homemate.api.listener.SceneBindResultListener;
import com.zenlavex.homemate.common.log.DebugLog;
import com.zenlavex.homemate.dao.SceneBindSaver;
import com.zenlavex.homemate.bo.BindFail;
import com.zenlavex.homemate.bo.SceneBind;
import com.zenlavex.homemate.event.DeleteSceneBindReportEvent;
import com.zenlavex.homemate.event.SceneBindReportEvent;
import com.zenlavex.homemate.model.base.BaseRequestModel;

import java.util.List;

/**
 * 场景联动的新增、修改、删除上报消息
 *
 * @see SceneBindCallback
 * @see SceneBindReportEvent
 * @see DeleteSceneBindReportEvent
 */
public class SceneBindReportHandler extends BaseRequestModel {

    private static final String TAG = SceneBindReportHandler.class.getSimpleName();
    private SceneBindResultListener sceneBindListener;

    private SceneBindCallback addReportListener;

    private SceneBindListener modifyReportListener;

    private DeleteReportListener deleteReportListener;

    /**
     * A null context is rejected at once with a NullPointerException; otherwise it is kept in the
     * inherited mContext field.
     */
    public SceneBindReportHandler(Context mContext) {
        if (mContext == null) {
            throw new NullPointerException("Context is null.");
        }
        this.mContext = mContext;
    }

    /**
     * 监听场景联动添加上报。
     *
     * @param sceneBindCallback 场景联动添加上报监听者.
     */
    public void acceptSceneBindAddReport(SceneBindCallback sceneBindCallback) {
        // Every accept method runs this same unregister-then-register pair before storing its
        // listener, whichever kind it is.
        unregisterEvent(this);
        registerEvent(this);
        this.addReportListener = sceneBindCallback;
        DebugLog.getComm().debug("acceptSceneBindAddReport()");
    }

    /**
     * 停止监听场景联动添加上报。
     */
    public void unAcceptSceneBindAddReport() {
        // The registration is shared, so it is only removed when no modify or delete listener
        // remains.
        addReportListener = null;
        if (modifyReportListener == null && deleteReportListener == null) {
            unregisterEvent(this);
        }
        DebugLog.getComm().debug("unAcceptSceneBindAddReport()");
    }

    /**
     * 监听场景联动修改上报。
     *
     * @param sceneBindListener 场景联动修改上报监听者
     */
    public void acceptSceneBindModifyReport(SceneBindListener sceneBindListener) {
        unregisterEvent(this);
        registerEvent(this);
        this.modifyReportListener = sceneBindListener;
        DebugLog.getComm().debug("acceptSceneBindModifyReport()");
    }

    /**
     * 停止监听场景联动修改上报。
     */
    public void unAcceptSceneBindModifyReport() {
        modifyReportListener = null;
        if (addReportListener == null && deleteReportListener == null) {
            unregisterEvent(this);
        }
        DebugLog.getComm().debug("unAcceptSceneBindModifyReport()");
    }

    /**
     * 监听场景联动删除上报。
     *
     * @param deleteReportListener 场景联动删除上报监听者
     */
    public void acceptSceneBindDeleteReport(DeleteReportListener deleteReportListener) {
        unregisterEvent(this);
        registerEvent(this);
        this.deleteReportListener = deleteReportListener;
        DebugLog.getComm().debug("acceptSceneBindDeleteReport()");
    }

    /**
     * 停止监听场景联动删除上报。
     */
    public void unAcceptSceneBindDeleteReport() {
        deleteReportListener = null;
        if (addReportListener == null && modifyReportListener == null) {
            unregisterEvent(this);
        }
        DebugLog.getComm().debug("unAcceptSceneBindDeleteReport()");
    }

    /**
     * 停止监听上报。
     */
    public void stop() {
        // Unregisters without clearing the listener fields, so a later accept call resumes
        // delivery to any listener that is still set.
        unregisterEvent(this);
        DebugLog.getComm().debug("stop()");
    }

    /**
     * @param event 新增或修改场景联动上报的事件。
     * @see #acceptSceneBindAddReport(SceneBindCallback)
     */
    public final void onEventMainThread(final SceneBindReportEvent event) {
        DebugLog.getComm().debug("onEventMainThread()-event:" + event);
        long serial = event.getSerial();
        final String uid = event.getUid();
        int result = event.getResult();
        int cmd = event.getCmd();
        DebugLog.getBin().debug("uid=" + uid + "   result=" + result);
        // The report is acknowledged with 0 before its result is examined, whatever that result
        // is.
        returnResult(uid, cmd, serial, 0);
        // cmd为39，则是新增场景联动，否则就是修改场景联动
        final boolean isAdd = cmd == 39;
        final List<SceneBind> sceneBinds;
        final List<BindFail> binds;
        final List<String> sceneBindIds;
        // Only a zero result carries data, and success binds are saved locally before any listener
        // runs; any other result passes null for all three lists.
        if (result == 0) {
            sceneBinds = event.getSuccessSceneBinds();
            SceneBindSaver sceneBindSaver = new SceneBindSaver();
            if (sceneBinds != null && !sceneBinds.isEmpty()) {
                sceneBindSaver.saveAll(sceneBinds);
            }
            binds = event.getFailBinds();
            sceneBindIds = event.getExitList();
        } else {
            sceneBinds = null;
            binds = null;
            sceneBindIds = null;
        }
        if (sceneBindListener != null) {
            sceneBindListener.onSceneBindResult(uid, isAdd, result, sceneBinds, binds, sceneBindIds);
        }
        // The add listener hears only add reports and the modify listener only the rest; both
        // receive the same lists.
        if (addReportListener != null && isAdd) {
            addReportListener.onSceneBindResult(uid, result, sceneBinds, binds, sceneBindIds);
        }
        if (modifyReportListener != null && !isAdd) {
            modifyReportListener.onSceneBindResult(uid, result, sceneBinds, binds, sceneBindIds);
        }
    }

    /**
     * @param event 删除场景联动上报的事件。
     * @see #acceptSceneBindDeleteReport(DeleteReportListener)
     */
    public final void onEventMainThread(final DeleteSceneBindReportEvent event) {
        long serial = event.getSerial();
        final String uid = event.getUid();
        int result = event.getResult();
        int cmd = event.getCmd();
        DebugLog.getBin().debug("uid=" + uid + "   result=" + result);
        // Acknowledged the same way as add and modify reports, before the result is checked.
        returnResult(uid, cmd, serial, 0);
        final List<String> sceneBindIds;
        final List<BindFail> binds;
        // On a zero result the reported ids are deleted from the local store before listeners are
        // told; otherwise the ids and failures are passed on as null.
        if (result == 0) {
            sceneBindIds = event.getSceneBindIds();
            SceneBindSaver sceneBindSaver = new SceneBindSaver();
            if (sceneBindIds != null && !sceneBindIds.isEmpty()) {
                sceneBindSaver.deleteByIds(sceneBindIds);
            }
            binds = event.getFailBinds();
        } else {
            sceneBindIds = null;
            binds = null;
        }
        if (sceneBindListener != null) {
            sceneBindListener.onBindResult(uid, result, sceneBindIds, binds);
        }
        // The delete listener receives every delete report, with no filter on the command.
        if (deleteReportListener != null) {
            deleteReportListener.onDeleteResult(uid, result, sceneBindIds, binds);
        }
    }
}
