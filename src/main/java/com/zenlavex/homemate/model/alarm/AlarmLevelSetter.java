/*
 * Sends a request to set an alarm level for a gateway and reports the outcome to the listener
 * inherited from BaseRequest. setAlarmLevel saves level, value1 and value2 before starting the
 * async request. It does this because onAsyncException rebuilds an AlarmLevelSetEvent with cmd 149
 * from those fields when the request fails. Replies arrive through onEventMainThread, which passes
 * an event on only when its serial is being tracked and its cmd is 149.
 */
package com.zenlavex.homemate.model.alarm;

import android.content.Context;

import com.zenlavex.homemate.bo.Command;
import com.zenlavex.homemate.common.log.DebugLog;
import com.zenlavex.homemate.core.RequestFactory;
import com.zenlavex.homemate.event.AlarmLevelSetEvent;
import com.zenlavex.homemate.model.BaseRequest;

public class AlarmLevelSetter extends BaseRequest {

    private Context context;
    private String level;
    private int value1;
    private int value2;
    public AlarmLevelSetter(Context context){
        this.context = context;
    }

    /**
     *
     * @param uid 网关Uid
     * @param level 设置的等级
     *
     */
    public void setAlarmLevel(String userName,String uid,String level,int value1,int value2){
        // Saved so that a failure reported through onAsyncException carries the same values the
        // caller asked for.
        this.level = level;
        this.value1 = value1;
        this.value2 = value2;
        Command command = RequestFactory.createAlarmLevelRequest(context,userName,uid,level,value1,value2);
        doRequestAsync(context,this,command);
    }

    public void cancel(){
        unregisterEvent(this);
        stopRequest();
    }

    public final void onEventMainThread(AlarmLevelSetEvent event) {
        long reSerial = event.getSerial();
        if (needProcess(reSerial) && event.getCmd()==149) {
            // The serial is stopped and the listener told only when isUpdateData returns false;
            // otherwise the event is dropped here.
            if (!isUpdateData(reSerial, event.getResult())) {
                stopRequest(reSerial);
                if (eventDataListener!=null) {
                    eventDataListener.onResultReturn(event);
                }
            }
        } else {
            // Reached when either the serial check or the cmd check fails, so this log covers both
            // cases.
            DebugLog.getComm().error("onEventMainThread()-Serial not equal."+
                    "reSerial:"+reSerial+",serial:"+mSerials);
        }
    }

    @Override
    protected void onAsyncException(String uid, long serial, int result) {
        AlarmLevelSetEvent event = new AlarmLevelSetEvent(149,
                serial, uid, level, value1, value2, result);
        if (eventDataListener!=null) {
            eventDataListener.onResultReturn(event);
        }
    }
}
