/*
 * Enables a scene by number and reports the outcome through onEnableResult. Each enable call
 * records the scene number under the command serial in sceneNos before sending. An asynchronous
 * failure, which carries only the serial, can then be posted as an EnableSceneServiceEvent with
 * its scene number. The reply handler clears that record and, for command code 197, stops the
 * request and notifies the subclass and any EventDataListener.
 */
package com.zenlavex.homemate.model;

import android.content.Context;

import com.zenlavex.homemate.bo.Command;
import com.zenlavex.homemate.common.log.DebugLog;
import com.zenlavex.homemate.core.RequestFactory;
import com.zenlavex.homemate.event.EnableSceneServiceEvent;
import com.zenlavex.homemate.model.base.RequestConfig;
import com.zenlavex.homemate.util.StringUtil;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.Map;

public abstract class SceneServiceEnabler extends BaseRequest {

    private Context context;

    /**
     * key:serial
     * value:sceneNo
     */
    private Map<String, String> sceneNos;

    /**
     * Created lazily so every add and remove works on a non-null map.
     */
    private void initSceneNos(){
        if (sceneNos == null){
            sceneNos = new HashMap<>();
        }
    }

    private void addSceneNo(long serial, String sceneNo){
        DebugLog.getTrace().info("addSceneNo:" + serial + "," + sceneNo);
        initSceneNos();
        // Keys are the serial as text, so 1024 becomes "1024"; an existing key keeps its first
        // scene number, and an empty scene number is not stored.
        if (!sceneNos.containsKey(serial + "") && !StringUtil.isEmpty(sceneNo)) {
            sceneNos.put(serial + "", sceneNo);
        }
    }

    private void removeSceneNo(long serial){
        DebugLog.getTrace().info("removeSceneNo:" + serial);
        initSceneNos();
        sceneNos.remove(serial + "");
    }

    public SceneServiceEnabler(Context context){
        this.context = context;
    }

    public void enable(String uid, String sceneNo){
        // The state defaults to 0 and requestConfig to null.
        enable(uid, sceneNo, 0);
    }

    public void enable(String uid, String sceneNo, int state){
        enable(uid, sceneNo, state, null);
    }

    public void enable(String uid, String sceneNo, int state, RequestConfig requestConfig) {
        Command command = RequestFactory.createEnableSceneCommand(context, uid, sceneNo, state, requestConfig);
        // The serial is read from the built command and recorded before sending, so the entry
        // exists before any failure callback.
        addSceneNo(command.getSerial(), sceneNo);
        doRequestAsync(context, this, command);
    }

    public final void onEventMainThread(EnableSceneServiceEvent event) {
        DebugLog.getEvent().info("cmd=" + event.getCmd() + " EnableSceneServiceEvent Result status = " + event.getResult());
        long reSerial = event.getSerial();
        // The record is dropped for every incoming serial, before the needProcess check, so
        // unmatched replies also clear their entry.
        removeSceneNo(reSerial);
        if (needProcess(reSerial) && event.getCmd() == 197) {
            // When isUpdateData returns true, stopRequest is not called and no result is reported.
            boolean isUpdate = isUpdateData(reSerial, event.getResult());
            if (!isUpdate) {
                stopRequest(reSerial);
                onEnableResult(reSerial, event.getResult(), event.getSceneNo());
                if (eventDataListener != null) {
                    eventDataListener.onResultReturn(event);
                }
            }
        } else {
            DebugLog.getEvent().error("onEventMainThread()-Serial not equal." + "reSerial:" + reSerial + ",serial:" + mSerials);
        }
    }

    public void cancel(){
        unregisterEvent(this);
        stopRequest();
    }

    @Override
    protected final void onAsyncException(String uid, long mSerial, int error) {
        // Without a recorded scene number, for example when enable got an empty one, the failure
        // is only logged and no event is posted.
        if (sceneNos != null && sceneNos.containsKey(mSerial + "")) {
            EnableSceneServiceEvent event = new EnableSceneServiceEvent(197, mSerial, error, sceneNos.get(mSerial + ""));
            EventBus.getDefault().post(event);
        } else{
            DebugLog.getTrace().error("the serial " + mSerial + " do not record a sceneNo, and  can not post EnableSceneServiceEvent");
        }

    }

    public abstract void onEnableResult(long serial, int result, String sceneNo);
}
