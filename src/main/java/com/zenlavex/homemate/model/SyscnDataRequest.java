/*
 * Uploads a list of key-value records of one data type as a JSON array. After a successful reply
 * with command 253, it writes each sent record's sequence into the local IR tables for the
 * deviceIr and kkIr types. uploadSyscnData keeps the list and type in fields, which
 * updateLocalData reads later, so only the latest upload's records are applied. Async errors are
 * posted as an event with the same command, so they pass through the same handler to the listener.
 */
package com.zenlavex.homemate.model;

import com.zenlavex.homemate.bo.Command;
import com.zenlavex.homemate.common.log.DebugLog;
import com.zenlavex.homemate.core.RequestFactory;
import com.zenlavex.homemate.dao.DeviceIrDao;
import com.zenlavex.homemate.dao.KKIrDao;
import com.zenlavex.homemate.event.SyscnDataEvent;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * <p/>
 * 上传同步的数据。
 *
 * @see {@link #uploadSyscnData(String, String, List)}
 */
public class SyscnDataRequest extends BaseRequest {
    /**
     * The last uploaded records and type, read again when the reply arrives; a new upload replaces
     * them.
     */
    private List<HashMap<String, String>> dataList;
    private String dataType;

    public void uploadSyscnData(String uid, String dataType, List<HashMap<String, String>> dataList) {
        // A null list sends nothing, and no event or listener call follows.
        if (dataList != null) {
            this.dataList = dataList;
            this.dataType = dataType;
            int size = dataList.size();
            JSONArray jsonArray = new JSONArray();
            for (int i = 0; i < size; i++) {
                HashMap<String, String> map = dataList.get(i);
                // Each map becomes one JSON object, in list order; for example, two maps give an
                // array of two objects.
                JSONObject object = new JSONObject(map);
                jsonArray.put(object);
            }
            Command command = RequestFactory.createSyscnDataCommand(mContext, uid, dataType, jsonArray);
            doRequestAsync(mContext, this, command);
        }
    }

    /**
     * Stops listening and stops every request this instance tracks.
     */
    public void cancel() {
        unregisterEvent(this);
        stopRequest();
    }

    public final void onEventMainThread(SyscnDataEvent event) {
        long reSerial = event.getSerial();
        if (!needProcess(reSerial) || event.getCmd() != 253) {
            DebugLog.getComm().error("onEventMainThread()-Serial not equal." + "reSerial:" + reSerial
                    + ",serial:" + mSerials);
            return;
        }
        unregisterEvent(this);
        // When isUpdateData returns true, the handler returns already unregistered, without
        // stopping the request or notifying the listener.
        if (isUpdateData(reSerial, event.getResult())) {
            return;
        }
        stopRequest(reSerial);
        // Local sequences change only on result 0; the listener is told about every result.
        if (event.getResult() == 0) {
            updateLocalData(event);
        }
        if (eventDataListener != null) {
            eventDataListener.onResultReturn(event);
        }
    }

    /**
     * Only the deviceIr and kkIr types update local sequences, keyed by the deviceIrId or kkIrId
     * of each sent entry. This runs only for a successful result.
     */
    private void updateLocalData(SyscnDataEvent event) {
        if (dataList != null && dataType.equals("deviceIr")) {
            Iterator<HashMap<String, String>> iterator = dataList.iterator();
            DeviceIrDao deviceIrDao = DeviceIrDao.getInstance();
            HashMap<String, String> map;
            while (iterator.hasNext()) {
                map = iterator.next();
                String deviceIrId = map.get("deviceIrId");
                // A missing key passes null to the DAO, as with any map lookup.
                String sequence = map.get("sequence");
                deviceIrDao.updateSequence(deviceIrId, sequence);
            }
        } else if (dataList != null && dataType.equals("kkIr")) {
            Iterator<HashMap<String, String>> iterator = dataList.iterator();
            KKIrDao kkIrDao = KKIrDao.getInstance();
            HashMap<String, String> map;
            while (iterator.hasNext()) {
                map = iterator.next();
                String kkIrId = map.get("kkIrId");
                String sequence = map.get("sequence");
                kkIrDao.updateSequence(kkIrId, sequence);
            }
        }
    }

    @Override
    protected final void onAsyncException(String uid, long reSerial, int resultCode) {
        // The error event carries only the command, serial and error code.
        SyscnDataEvent event = new SyscnDataEvent(253, reSerial, resultCode);
        EventBus.getDefault().post(event);
    }
}
