/*
 * Sends a gateway bind command for one uid and family, and handles the reply, which arrives as a
 * GatewayBindingEvent on the main thread. On result 0 it clears the family's user data for the
 * bound uid, stores the returned gateway, bind, device and linkage outputs, and calls
 * onBindSuccess. On result 27 or 109 it parses the returned family and calls onFamilyMismatch.
 * Each matched reply ends in onBindComplete, which subclasses must implement. Async failures are
 * posted as the same event type, so they take the same path.
 */
package com.zenlavex.homemate.model.gateway;

import android.content.Context;
import android.text.TextUtils;

import com.zenlavex.homemate.common.log.DebugLog;
import com.zenlavex.homemate.common.util.json.JsonConverter;
import com.zenlavex.homemate.bo.Command;
import com.zenlavex.homemate.bo.Device;
import com.zenlavex.homemate.bo.Family;
import com.zenlavex.homemate.bo.Gateway;
import com.zenlavex.homemate.bo.UserGatewayBind;
import com.zenlavex.homemate.core.RequestFactory;
import com.zenlavex.homemate.dao.DeviceDao;
import com.zenlavex.homemate.dao.GatewayDao;
import com.zenlavex.homemate.dao.LinkageOutputDao;
import com.zenlavex.homemate.dao.UserGatewayBindDao;
import com.zenlavex.homemate.event.GatewayBindingEvent;
import com.zenlavex.homemate.model.BaseRequest;
import com.zenlavex.homemate.prefs.DeviceOnlinePrefs;
import com.zenlavex.homemate.util.DataCleaner;

import de.greenrobot.event.EventBus;

import org.json.JSONObject;

/**
 * 绑定
 */
public abstract class GatewayBindRequest extends BaseRequest {
    /**
     * These hold the values from the latest sendBindRequest call and are read when the reply
     * arrives; a later call overwrites them.
     */
    private String familyId;
    private String gatewayUid;
    private Context context;

    public GatewayBindRequest(Context context) {
        this.context = context;
    }

    /**
     * 发送绑定请求
     *
     * @param gatewayUid gatewayUid
     * @param familyId   请求指令familyId
     */
    public void sendBindRequest(String gatewayUid, String familyId) {
        this.familyId = familyId;
        this.gatewayUid = gatewayUid;
        Command command = RequestFactory.createGatewayBindCommand(context, gatewayUid, familyId);
        doRequestAsync(context, this, command);
    }

    @SuppressWarnings("unused")
    public final void onEventMainThread(GatewayBindingEvent event) {
        long serial = event.getSerial();
        // Only events whose serial this request is waiting on and whose cmd is 215 are handled;
        // anything else is logged and ignored.
        if (needProcess(serial) && event.getCmd() == 215) {
            stopRequest(serial);
            if (event.getResult() == 0) {
                if (!TextUtils.isEmpty(familyId)) {
                    // Runs before the writes below; it is skipped with a warning when no family id
                    // was set.
                    DataCleaner.clearUserData(context, familyId, event.getUid());
                } else {
                    DebugLog.getCommAlt().warn("Could not found familyId");
                }
                if (event.getGateway() != null) {
                    GatewayDao.getInstance().updateGateway(event.getGateway());
                    //点击绑定后，刷新hub在线状态
                    DeviceOnlinePrefs.setOnline(context, event.getGateway().getUid());
                }
                if (event.getUserGatewayBind() != null) {
                    UserGatewayBindDao.getInstance().updateUserGatewayBind(event.getUserGatewayBind());
                }
                if (event.getDevice() != null) {
                    DeviceDao.getInstance().saveDevice(event.getDevice());
                }
                // Called after the gateway, bind and device writes but before linkage outputs are
                // saved; any argument may be null.
                onBindSuccess(event.getGateway(), event.getUserGatewayBind(), event.getDevice());

                if (event.getLinkageOutputs() != null && event.getLinkageOutputs().size() > 0) {
                    new LinkageOutputDao().saveAll(event.getLinkageOutputs(), new String[0]);
                }

            } else {
                // Fills a missing uid from the requested one, so onBindComplete gets the uid that
                // was asked for.
                if (TextUtils.isEmpty(event.getUid()))
                    event.setUid(gatewayUid);

                if (event.getResult() == 27 ||
                        event.getResult() == 109) {
                    JSONObject jsonObject = event.getPayloadJson();
                    // The payload is read only when it holds a family object; without one,
                    // onFamilyMismatch is not called.
                    if (jsonObject.has("family")) {
                        Family family = JsonConverter.getInstance().fromJson(jsonObject.optJSONObject("family").toString(), Family.class);
                        onFamilyMismatch(family, event.getResult());
                    }
                }
            }
            // Runs for success and for every failure, after the per-result handling above.
            onBindComplete(event.getUid(), serial, event.getResult());

        } else {
            DebugLog.getComm().error("Serial not equal.reSerial:" + serial + ",serial:" + mSerials);
        }
    }


    public void cancel() {
        stopProcessResult();
    }

    public abstract void onBindComplete(String uid, long serial, int resultCode);

    public void onFamilyMismatch(Family family, int resultCode) {

    }

    public void onBindSuccess(Gateway gateway, UserGatewayBind userGatewayBind, Device device) {

    }

    /**
     * Turns an async failure into a cmd-215 GatewayBindingEvent with null data, posted on the
     * EventBus so it reaches onEventMainThread like a server reply.
     */
    @Override
    protected final void onAsyncException(String uid, long serial, int result) {
        EventBus.getDefault().post(new GatewayBindingEvent(215, serial, result, uid, null, null, null, null));
    }

}
