/*
 * Sends a request to set alarm muting for a gateway and reports the outcome to the listener
 * inherited from BaseRequest. setAlarmMute saves level, value1 and value2 first so that
 * onAsyncException can build a failure event from them. That failure event is an
 * AlarmLevelSetEvent carrying cmd 152, while real replies arrive as AlarmMuteSetEvent through
 * onEventMainThread. A reply is forwarded only if its serial is still tracked, its cmd is 152 and
 * isUpdateData returns false, and its serial is stopped before the listener is called.
 */
package com.zenlavex.homemate.model.alarm;

import android.content.Context;

import com.zenlavex.homemate.bo.Command;
import com.zenlavex.homemate.common.log.DebugLog;
import com.zenlavex.homemate.core.RequestFactory;
import com.zenlavex.homemate.event.AlarmLevelSetEvent;
import com.zenlavex.homemate.event.AlarmMuteSetEvent;
import com.zenlavex.homemate.model.BaseRequest;

public class AlarmMuteSetter extends BaseRequest {
    private Context context;
    private String level;
    private int value1;
    private int value2;

    public AlarmMuteSetter(Context context) {
        this.context = context;
    }

    public void setAlarmMute(String userName,String uid,String level,int value1,int value2){
        this.level = level;
        this.value1 = value1;
        this.value2 = value2;
        Command command = RequestFactory.createAlarmMuteRequest(context,userName,uid,level,value1,value2);
        doRequestAsync(context,this,command);
    }


    /**
     * Only stops the outstanding requests; no event unregistration happens here.
     */
    public void cancel(){
        stopRequest();
    }

    public final void onEventMainThread(AlarmMuteSetEvent event) {
        long reSerial = event.getSerial();
        if (needProcess(reSerial) && event.getCmd()==152) {
            if (!isUpdateData(reSerial, event.getResult())) {
                stopRequest(reSerial);
                if (eventDataListener!=null) {
                    eventDataListener.onResultReturn(event);
                }
            }
        } else {
            // Logged when either the serial check or the cmd 152 check fails.
            DebugLog.getComm().error("onEventMainThread()-Serial not equal."+
                    "reSerial:"+reSerial+",serial:"+mSerials);
        }
    }

    @Override
    protected void onAsyncException(String uid, long serial, int result) {
        AlarmLevelSetEvent event = new AlarmLevelSetEvent(152,
                serial, uid, level, value1, value2, result);
        if (eventDataListener!=null) {
            eventDataListener.onResultReturn(event);
        }
    }
}
