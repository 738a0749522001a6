/*
 * Drives the add-gateway screen. It holds the hubs still to be bound and the hubs already bound,
 * runs bind-status queries and add requests, and turns their result codes into state numbers on
 * each AddHubBean. Every view update is posted as a message to one main-looper Handler. A refresh
 * message republishes the combined list, with unbound hubs first and bound hubs after.
 * loadIntentExtras fills both lists and may start the first query, so it should run before the
 * user acts. release stops the add manager and every query started so far.
 */
package com.zenlavex.homemate.device.hub.addhub;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.zenlavex.homemate.bo.Device;
import com.zenlavex.homemate.common.BaseActivity;
import com.zenlavex.homemate.common.util.LogHolder;
import com.zenlavex.homemate.device.manage.edit.DeviceNameActivity;
import com.zenlavex.homemate.model.gateway.AddHubListener;
import com.zenlavex.homemate.model.gateway.GatewayAddManager;
import com.zenlavex.homemate.model.gateway.bindstatus.GatewayBindStatusQuery;
import com.zenlavex.homemate.model.gateway.bindstatus.HubBindStatus;
import com.zenlavex.homemate.util.CollectionUtil;
import com.zenlavex.homemate.util.StringUtil;
import com.zenlavex.homemate.util.ToastUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * @Description:添加新网关
 */

public class AddHubPresenter implements GatewayBindStatusQuery.BindStatusListener, AddHubListener, AddHubView.Presenter {
    /**
     * The activity is kept only to start the name-editing screen for a result. Everything else
     * uses the application context.
     */
    private BaseActivity activity;
    private Context context;
    private AddHubView.View view;
    /**
     * 要添加的网关
     */
    private ArrayList<AddHubBean> unboundHubs = new ArrayList<>();
    /**
     * loadIntentExtras replaces this reference. publishHubs reads it under synchronized (this)
     * while it changes the tip flags.
     */
    private volatile List<AddHubBean> boundHubs = new ArrayList<>();
    //发送给设备的
    private List<GatewayBindStatusQuery> bindStatusQueries = new ArrayList<>();

    private GatewayAddManager gatewayHubAdder;
    /**
     * A non-null BLE device keeps the bottom view hidden after loading, and onAddHubSuccess then
     * skips showing it.
     */
    private Device bleDevice;

    private Handler handler;


    /*Message what 设置*/
    /**
     * 刷新网关列表
     */
    private final static int WHAT_REFRESH_LIST = 0x00000001;
    /**
     * 扫描网关
     */
    private final static int WHAT_SCAN_SHOW_BOTTOM_VIEW = 0x00000002;
    /**
     * 仅搜索到网关时显示
     */
    private final static int WHAT_SCAN_SHOW_BOTTOM_VIEW_REBIND = 0x00000003;
    /**
     * 添加网关成功后扫描网关
     */
    private final static int WHAT_SCAN_GONE_BOTTOM_WIEW = 0x00000004;

    private final static int WHAT_HIDE_NOT_FOUND_VIEW = 0x00000006;
    private final static int WHAT_SHOW_NOT_FOUND_VIEW = 0x00000005;

    /*添加网关界面顶部控件*/
    /**
     * 隐藏手动输入和ap直连
     */
    private final static int WHAT_HIDE_TOP_VIEW = 0x00000007;
    /**
     * 显示手动输入
     */
    private final static int WHAT_SHOW_TOP_VIEW = 0x00000008;
    /**
     * 显示添加到哪个网关的提示
     */
    private final static int WHAT_SHOW_DIALOG = 0x00000009;


    /**
     * Set when loadIntentExtras starts the automatic query. It suppresses the error toast for the
     * next bind-status result and is cleared by that result.
     */
    private boolean bindingStarted;//绑定是否开始,用于判断是否弹出绑定错误提示

    public AddHubPresenter(BaseActivity activity, AddHubView.View view) {
        this.activity = activity;
        this.context = activity.getApplicationContext();
        this.view = view;
        // The handler must exist before loadIntentExtras or any callback sends a message.
        createHandler();
        gatewayHubAdder = new GatewayAddManager(context);
    }

    public void loadIntentExtras(Intent intent) {
        // The keys must match what the launching screen put in the intent. A missing extra becomes
        // an empty list just below.
        unboundHubs = (ArrayList<AddHubBean>) intent.getSerializableExtra("unbindHud");
        boundHubs = (ArrayList<AddHubBean>) intent.getSerializableExtra("boundHub");
        bleDevice = (Device) intent.getSerializableExtra("ble_device");
        LogHolder.getLogger().debug("addHubBeans:" + unboundHubs);
        LogHolder.getLogger().debug("addedHubBeans:" + boundHubs);
        if (unboundHubs == null) {
            unboundHubs = new ArrayList<>();
        }
        if (boundHubs == null) {
            boundHubs = new ArrayList<>();
        }
        // Only a message is queued here. The list is published later when the main looper handles
        // it.
        refreshList();
        // The not-found view shows when nothing is left to bind. The top view, which holds the
        // manual input, shows only when both lists are empty.
        if (CollectionUtil.isEmpty((Collection) unboundHubs)) {
            handler.sendEmptyMessage(WHAT_SHOW_NOT_FOUND_VIEW);
            if (CollectionUtil.isEmpty((Collection) boundHubs)) {
                handler.sendEmptyMessage(WHAT_SHOW_TOP_VIEW);
            }
        } else {
            handler.sendEmptyMessage(WHAT_HIDE_NOT_FOUND_VIEW);
        }
        // Messages are handled in order, so the hide sent for a BLE device always comes after the
        // show for bound hubs.
        if (CollectionUtil.isNotEmpty(boundHubs)) {
            sendUiMessage(WHAT_SCAN_SHOW_BOTTOM_VIEW_REBIND);
        } else {
            sendUiMessage(WHAT_SCAN_SHOW_BOTTOM_VIEW);
        }
        if (bleDevice != null) {
            sendUiMessage(WHAT_SCAN_SHOW_BOTTOM_VIEW);
        }
        // The gateway list is only checked for being non-empty and is logged. The catch covers a
        // failed cast of the extra.
        try {
            ArrayList gatewayInfos = (ArrayList) intent.getSerializableExtra("gatewayList");
            LogHolder.getLogger().debug("gatewayInfos:" + gatewayInfos);
            if (CollectionUtil.isNotEmpty(unboundHubs) && CollectionUtil.isNotEmpty(gatewayInfos)) {
                // The dialog opens with arg 0 and closes with arg 8 when the query result arrives
                // in onBindStatusResult.
                sendStatusMessage(0);
                bindingStarted = true;
                queryUnboundStatus();
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogHolder.getExceptionLogger().errorTrace(e);
        }

    }

    /**
     * 使用网关绑定状态查询,获取未绑定网关的状态
     */
    private void queryUnboundStatus() {
        List<String> hubUids = new ArrayList<>();
        for (AddHubBean hub : unboundHubs) {
            hubUids.add(hub.getUid());
        }
        startBindStatusQuery(hubUids);
    }

    private void startBindStatusQuery(List<String> hubUids) {
        GatewayBindStatusQuery bindStatusQuery = new GatewayBindStatusQuery(context);
        // Each query gets its own listener that forwards to this presenter. A query started from a
        // refresh and one started from loading therefore share one result path.
        bindStatusQuery.setListener(new GatewayBindStatusQuery.BindStatusListener() {
            @Override
            public void onBindStatusResult(int code, List<HubBindStatus> hubBindStatuses) {
                AddHubPresenter.this.onBindStatusResult(code, hubBindStatuses);
            }
        });
        bindStatusQuery.queryBindStatus(hubUids);
        bindStatusQueries.add(bindStatusQuery);
    }


    @Override
    public void onEditName(AddHubBean addHubBean) {
        LogHolder.getLogger().debug("Go to set hub name activity.addHubBean:" + addHubBean);
        // Only hubs added by the current user can be renamed. Taps on other hubs are ignored. The
        // result returns to the activity with request code 1.
        if (addHubBean.isNewAddedByCurrentUser() || addHubBean.isAddedByCurrentUser()) {
            Device device = new Device();
            device.setUid(addHubBean.getUid());
            device.setModel(addHubBean.getModel());
            device.setDeviceName(addHubBean.getHubName());
            device.setDeviceType(44);
            Intent intent = new Intent(activity, DeviceNameActivity.class);
            intent.putExtra("device", device);
            activity.startActivityForResult(intent, 1);
        }
    }

    @Override
    public void onAddHub(AddHubBean addHubBean) {
        LogHolder.getLogger().debug("Ready to add hub." + addHubBean);
        sendStatusMessage(0);
        // Setting this presenter as listener routes the outcome to onAddHubSuccess or
        // onAddHubFail.
        gatewayHubAdder.setListener(this);
        gatewayHubAdder.addHub(addHubBean, false);
    }

    @Override
    public void onRefreshHub(AddHubBean addHubBean) {
        LogHolder.getLogger().debug("Ready to refresh hub." + addHubBean);
        // State 4 is shown at once and is replaced when the query for this single uid answers.
        updateHubState(addHubBean.getUid(), 4);//正在刷新...视觉效果
        List<String> hubs = new ArrayList<>();
        hubs.add(addHubBean.getUid());
        startBindStatusQuery(hubs);
    }

    public void cancelAdding() {
        if (CollectionUtil.isNotEmpty(unboundHubs)) {
            for (AddHubBean addHubBean : unboundHubs) {
                // Every unbound hub gets state 5. The stopped queries stay in bindStatusQueries.
                addHubBean.setHubState(5);
            }
            refreshList();
        } else {
            LogHolder.getLogger().warn("addHubBeans is emtpy.");
        }
        if (CollectionUtil.isNotEmpty(bindStatusQueries)) {
            for (GatewayBindStatusQuery query : bindStatusQueries) {
                query.stopSearch();
            }
        }
    }

    public void release() {
        if (gatewayHubAdder != null) {
            gatewayHubAdder.release();
        }
        if (CollectionUtil.isNotEmpty(bindStatusQueries)) {
            for (GatewayBindStatusQuery query : bindStatusQueries) {
                query.stopSearch();
            }
        }
    }


    /**
     * @param code            查询绑定设备状态结果返回状态码
     * @param hubBindStatuses
     */
    @Override
    public void onBindStatusResult(int code, List<HubBindStatus> hubBindStatuses) {
        // On code 0 each unbound hub takes the state mapped from the first result with its uid: 0
        // to 0, 1 to 2, 2 to 6, 4 to 1, 5 to 5. Other values and missing results leave the state
        // as it was. For example, a hub in refresh state 4 with bind status 1 becomes 2, while a
        // hub absent from the results stays 4.
        if (code == 0) {
            if (CollectionUtil.isNotEmpty(unboundHubs)) {
                if (CollectionUtil.isNotEmpty(hubBindStatuses)) {
                    for (AddHubBean unboundHub : unboundHubs) {
                        int addHubStatus = unboundHub.getHubState();
                        String bindUid = unboundHub.getUid();
                        for (HubBindStatus hubBindStatus : hubBindStatuses) {
                            String uid = hubBindStatus.getUid();
                            if (StringUtil.isEqual(bindUid, uid)) {
                                int bindStatus = hubBindStatus.getBindStatus();
                                switch (bindStatus) {
                                    case 0:
                                        addHubStatus = 0;
                                        break;
                                    case 1:
                                        addHubStatus = 2;
                                        break;
                                    case 2:
                                        addHubStatus = 6;
                                        break;
                                    case 4:
                                        addHubStatus = 1;
                                        break;
                                    case 5:
                                        addHubStatus = 5;
                                        break;
                                }
                                break;
                            }
                        }
                        unboundHub.setHubState(addHubStatus);
                    }
                }
            }
        } else {
            // On any other code, the hubs named in the results get state 5. With no results at
            // all, every unbound hub gets 5.
            LogHolder.getLogger().debug("addHubBeans:" + unboundHubs);
            LogHolder.getLogger().debug("hubBindStatuses:" + hubBindStatuses);
            if (CollectionUtil.isNotEmpty(unboundHubs)) {
                if (CollectionUtil.isNotEmpty(hubBindStatuses)) {
                    for (HubBindStatus hubBindStatus : hubBindStatuses) {
                        for (AddHubBean unboundHub : unboundHubs) {
                            if (StringUtil.isEqual(unboundHub.getUid(), hubBindStatus.getUid())) {
                                unboundHub.setHubState(5);
                            }
                        }
                    }
                    /**
                     * 查询状态后，如果都查不到未绑定网关，则直接置为取消绑定状态
                     */
                } else {
                    for (AddHubBean unboundHub : unboundHubs) {
                        unboundHub.setHubState(5);
                    }
                }
            }
        }
        // Both outcomes refresh the list and close the dialog with arg 8.
        refreshList();
        sendStatusMessage(8);
        // The first result after loadIntentExtras starts binding shows no toast, whichever query
        // it came from. Failures after that show the error code.
        if (!bindingStarted && code != 0) {
            ToastUtil.showErrorCode(code);
        }
        if (bindingStarted) {
            bindingStarted = false;
        }
    }

    @Override
    public void onAddHubSuccess(String uid) {
        LogHolder.getLogger().info("Add hub success.uid:" + uid);
        // State 3 marks success, the same state mapErrorToHubState gives for code 0.
        updateHubState(uid, 3);
        if (bleDevice == null) {
            sendUiMessage(WHAT_SCAN_GONE_BOTTOM_WIEW);
        }
        sendStatusMessage(8);
        if (view != null) {
            view.showBindResult(uid);
        }
    }

    @Override
    public void onAddHubFail(String uid, int code) {
        LogHolder.getLogger().error("Add hub fail.uid:" + uid);
        int hubState = mapErrorToHubState(code);
        updateHubState(uid, hubState);
        sendStatusMessage(8);
        if (view != null) {
            view.showError(uid, code);
        }
    }


    /**
     * Codes not listed fall to state 5. For example, code 27 or 9 gives 2, the same state a bind
     * status of 1 gives in onBindStatusResult, and 109 gives 6.
     */
    private int mapErrorToHubState(int code) {
        int state = 5;
        if (code == 0) {
            state = 3;
        } else if (code == 6 || code == 68
                || code == 112 || code == 113) {
            state = 0;
        } else if (code == 27 || code == 9) {
            state = 2;
        } else if (code == 109) {
            state = 6;
        }

        return state;
    }

    /**
     * Only the first unbound hub with a matching uid changes, and bound hubs are never searched.
     * With no match, nothing is refreshed.
     */
    private void updateHubState(String bindUid, int hubState) {
        for (AddHubBean unboundHub : unboundHubs) {
            String uid = unboundHub.getUid();
            if (uid.equals(bindUid)) {
                unboundHub.setHubState(hubState);
                refreshList();
                break;
            }
        }
    }

    /**
     * 发布已绑定网关或未绑定网关的更改
     */
    private void publishHubs() {
        // The unbound hubs go into a new list first. Bound hubs follow, with the tip flag reset on
        // every publish so only the first bound bean shows it.
        List<AddHubBean> addHubBeans = new ArrayList<>();
        addHubBeans.addAll(unboundHubs);
        synchronized (this) {
            if (CollectionUtil.isNotEmpty(boundHubs)) {
                int size = boundHubs.size();
                for (int i = 0; i < size; i++) {
                    AddHubBean bean = boundHubs.get(i);
                    LogHolder.getLogger().debug(bean);
                    bean.setShowAlreadyAddTip(i == 0);
                }
                addHubBeans.addAll(boundHubs);
            }
        }
        // This runs only from the handler, so the view is called on the main thread.
        view.showHubList(addHubBeans);
    }


    private void refreshList() {
        handler.sendEmptyMessage(WHAT_REFRESH_LIST);
    }

    private void sendUiMessage(int what) {
        handler.sendEmptyMessage(what);
    }

    /**
     * arg1 carries the dialog state to showLoadingDialog. This class sends 0 when work starts and
     * 8 when a result arrives.
     */
    private void sendStatusMessage(int arg) {
        Message message = handler.obtainMessage(WHAT_SHOW_DIALOG);
        message.arg1 = arg;
        handler.sendMessage(message);
    }


    private void createHandler() {
        // Bound to the main looper, so view calls happen on the UI thread even when results come
        // from other threads. Follow the handler, not the constant names: SCAN_SHOW_BOTTOM_VIEW
        // hides the bottom view.
        handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case WHAT_REFRESH_LIST:
                        publishHubs();
                        break;
                    case WHAT_SCAN_SHOW_BOTTOM_VIEW:
                        view.hideBottomView();
                        break;
                    case WHAT_SCAN_SHOW_BOTTOM_VIEW_REBIND:
                        view.showBottomView(false);
                        break;
                    case WHAT_SCAN_GONE_BOTTOM_WIEW:
                        view.showBottomView(true);

                        break;
                    case WHAT_SHOW_NOT_FOUND_VIEW:
                        view.showNotFoundView(true);
                        break;
                    case WHAT_HIDE_NOT_FOUND_VIEW:
                        view.showNotFoundView(false);
                        break;
                    case WHAT_SHOW_TOP_VIEW:
                        view.showTopView(true);
                        break;
                    case WHAT_HIDE_TOP_VIEW:
                        view.showTopView(false);
                        break;
                    case WHAT_SHOW_DIALOG:
                        int arg = msg.arg1;
                        view.showLoadingDialog(arg);
                        break;
                }
            }
        };
    }
}
