/*
 * Drives one room's device page. It loads the room's devices, the admin's controllable devices and
 * their statuses from the local DAOs and hands them to the RoomDeviceView callback, either
 * directly or through its Handler when loading ran on a worker thread. Clicks and long presses on
 * device items are routed to control commands, infrared data downloads or setting screens.
 * Property, OO, status, sensor and deletion reports update deviceStatusMap and refresh single
 * items, located by index in deviceIds. The expected order of calls is construction,
 * setControllers, registerListeners and initDevices; release detaches listeners, drops pending
 * messages and empties the lists.
 */
package com.zenlavex.homemate.device.home;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;

import com.hzy.tvmao.KookongSDK;
import com.hzy.tvmao.interf.IRequestResult;
import com.seldeno.app.data.IrData;
import com.seldeno.app.data.IrDataList;
import com.zenlavex.anxinzhineng.R;
import com.zenlavex.homemate.application.ViHomeApplication;
import com.zenlavex.homemate.callback.listener.DeviceDeletedListener;
import com.zenlavex.homemate.callback.PropertyReportListener;
import com.zenlavex.homemate.common.util.LogHolder;
import com.zenlavex.homemate.common.log.DebugLog;
import com.zenlavex.homemate.common.util.ThreadManager;
import com.zenlavex.homemate.core.SoundPlayer;
import com.zenlavex.homemate.core.capability.DeviceCapabilities;
import com.zenlavex.homemate.bo.CameraInfo;
import com.zenlavex.homemate.bo.Device;
import com.zenlavex.homemate.bo.DeviceStatus;
import com.zenlavex.homemate.bo.PayloadData;
import com.zenlavex.homemate.bo.Room;
import com.zenlavex.homemate.bo.SensorData;
import com.zenlavex.homemate.bo.device.DevicePropertyStatus;
import com.zenlavex.homemate.dao.CameraInfoDao;
import com.zenlavex.homemate.dao.DeviceDao;
import com.zenlavex.homemate.dao.DeviceStatusDao;
import com.zenlavex.homemate.device.danale.CameraModelUtils;
import com.zenlavex.homemate.device.danale.DanaleSettingActivity;
import com.zenlavex.homemate.device.danale.DanaleSettingFragment;
import com.zenlavex.homemate.device.energysavingremind.EnergySavingRemindActivity;
import com.zenlavex.homemate.device.home.contract.RoomDeviceView;
import com.zenlavex.homemate.device.home.otherdevice.OtherDeviceActivity;
import com.zenlavex.homemate.device.setting.BaseDeviceSettingActivity;
import com.zenlavex.homemate.event.OOReportEvent;
import com.zenlavex.homemate.event.SensorDataReportEvent;
import com.zenlavex.homemate.event.ViewEvent;
import com.zenlavex.homemate.model.OoReportManager;
import com.zenlavex.homemate.model.PropertyReportManager;
import com.zenlavex.homemate.model.control.DeviceControl;
import com.zenlavex.homemate.model.device.DeviceDeletedManager;
import com.zenlavex.homemate.model.device.status.DeviceStatusListener;
import com.zenlavex.homemate.model.device.status.DeviceStatusManager;
import com.zenlavex.homemate.model.family.FamilyManager;
import com.zenlavex.homemate.model.main.MainEvent;
import com.zenlavex.homemate.prefs.AllOneStore;
import com.zenlavex.homemate.prefs.HomeDriftPrefs;
import com.zenlavex.homemate.prefs.RoomStore;
import com.zenlavex.homemate.prefs.UserPrefs;
import com.zenlavex.homemate.util.ActivityStateUtil;
import com.zenlavex.homemate.util.BluetoothUtil;
import com.zenlavex.homemate.util.ClickUtil;
import com.zenlavex.homemate.util.DeviceDisplayUtil;
import com.zenlavex.homemate.util.DeviceSorter;
import com.zenlavex.homemate.util.DeviceTypeUtil;
import com.zenlavex.homemate.util.PhoneInfo;
import com.zenlavex.homemate.util.RemoteTypeUtil;
import com.zenlavex.homemate.util.StringUtil;
import com.zenlavex.homemate.util.ToastUtil;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class RoomDevicePresenter implements Handler.Callback, View.OnClickListener,
        View.OnLongClickListener, View.OnTouchListener, PropertyReportListener, DeviceDeletedListener
        , DeviceAnimHelper.DeviceAnimationCallback, OoReportManager.OoReportListener, DeviceStatusListener {

    /**
     * Receives every load result and refresh request; release sets it to null.
     */
    private RoomDeviceView callback;//对外回调
    /**
     * Used to start activities and show dialogs; controlDevice casts it to Activity for the
     * offline dialog, so it must be an Activity there.
     */
    private Context context;
    /**
     * Application context passed to the singleton report managers and to the preference stores.
     */
    private Context appContext;
    private Room room;
    private String familyId;
    /**
     * Used only in log messages; falls back to this object's toString when no room is given.
     */
    private String roomName;

    /**
     * Built with the one-argument constructor, so it is bound to the looper of the thread that
     * creates the presenter, and every message below runs there.
     */
    private Handler handler;
    private DeviceControl deviceController;//控制管理器

    /**
     * Device id to latest status; rebuilt on each load, then overwritten entry by entry by
     * property reports and by the message 1 lookup.
     */
    private Map<String, DeviceStatus> deviceStatusMap;
    /**
     * 房间内显示的设备(已排序)
     */
    private volatile List<Device> devices;
    /**
     * 管理员显示可控设备(排序并带分隔符); 非管理员为空列表
     */
    private volatile List<Device> familyDevices;
    /**
     * 设备id顺序,用于定位adapter中的位置
     */
    private List<String> deviceIds = new ArrayList<>();
    /**
     * 正在控制中的设备id
     */
    private Set<String> controllingDevices;//由页面管理该变量

    private volatile boolean initialized = false;

    /**
     * Registers with EventBus and the animation helper immediately; the report managers are
     * attached only later, by registerListeners.
     */
    public RoomDevicePresenter(RoomDeviceView callback, Context context,Room room ,String familyId, String roomName) {
        this.callback = callback;
        this.context = context;
        appContext = context.getApplicationContext();
        this.room = room;
        this.familyId = familyId;
        handler = new Handler(this);
        // The guard avoids the exception EventBus raises when the same subscriber registers twice.
        if(!EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().register(this);
        }
        if(room!=null) {
            this.roomName = room.getRoomName();
        }else {
            this.roomName = this.toString();
        }
        DebugLog.getCommAlt().debug(this+"\nroom:" + room);
        DeviceAnimHelper.getInstance().addListener(this);//动画监听
    }

    /**
     * Attaches this presenter to the four report sources; release detaches the same set.
     */
    public void registerListeners(){
        PropertyReportManager.getInstance(appContext).registerNewPropertyReportListener(this);//属性上报
        DeviceDeletedManager.getInstance().registerListener(this);//设备删除
        OoReportManager.getInstance(appContext).addListener(this);//o0上报
        DeviceStatusManager.getInstance().addListener(this);//状态上报
        // EventBus is normally already registered by the constructor; the empty catch absorbs the
        // exception a second registration raises.
        try{
            EventBus.getDefault().register(this);//注册SensorDataReportEvent事件
        }catch (Exception e){}
    }

    /**
     * Reloads with isCacheEmpty false, so the view is told the cache was used.
     */
    public void reloadDevices(){
        initDevices(false);
    }

    /**
     * 从本地数据库加载房间内设备; 房间未变化时在当前线程加载,否则在后台线程加载
     *
     * @param isCacheEmpty 是否未使用缓存
     */
    public void initDevices(final boolean isCacheEmpty) {

        String userId = UserPrefs.getCurrentUserId(appContext);
        String roomId = RoomStore.getRoomForFamily(appContext, userId, familyId);
        DebugLog.getCommAlt().debug("Start to init devices.roomId：" + roomId+"\nroom:"+room);

        // The stored current room for this family is compared with the presenter's room. When they
        // match, the load runs on the calling thread and updates the view at once. Otherwise it
        // runs on a ThreadManager worker and reaches the view through message 4. A null room
        // always takes the worker path.
        if(room==null || !StringUtil.isSame(room.getRoomId(), roomId)){//重建了数据
            ThreadManager.getInstance().submitTask(new Runnable() {
                @Override
                public void run() {
                    loadRoomDevices(isCacheEmpty,false);
                }
            });
        }else {//复用之前的数据
            loadRoomDevices(isCacheEmpty,true);
        }
    }

    /**
     * isRoomUnchanged decides between calling updateDeviceList directly and posting message 4 to
     * the handler's thread.
     */
    private void loadRoomDevices(boolean isCacheEmpty,boolean isRoomUnchanged){
        long start = System.currentTimeMillis();
        DebugLog.getInstance().debug("roomName:"+roomName+","+"Start to init devices.");

        DeviceDao deviceDao = DeviceDao.getInstance();
        // With no room, the id comes from the stored room preference, the same value initDevices
        // compared against.
        String roomId = room != null ? room.getRoomId()
                : RoomStore.getRoomForFamily(appContext, UserPrefs.getCurrentUserId(appContext), familyId);
        List<Device> accessories = deviceDao.queryDevicesByType(familyId, roomId, 1);
        accessories = DeviceSorter.sortBySequence(accessories);//执行排序
        Device unBoundedRouterDevice = null;
        //仅过滤最后一个漂移设备
        for (Device device :
                accessories) {
            if(DeviceCapabilities.isSc10OrSn10Device(device)){
                if(HomeDriftPrefs.isHomeDrift(device.getDeviceId())){//如果是漂移设备,过滤
                    DebugLog.getCommAlt().debug(device.getDeviceName()+" drift false");
                    // Each drifting SC10/SN10 device overwrites this variable, so after the sorted
                    // scan it holds only the last one. Only that device is removed and later
                    // passed to onCameraDeviceSelected.
                    unBoundedRouterDevice = device;
                }
            }
        }
        if(unBoundedRouterDevice!=null){//过滤
            accessories.remove(unBoundedRouterDevice);
        }
        DebugLog.getCommAlt().debug(accessories);

        // The status query and every later position lookup work from this sorted, filtered list.
        devices = accessories;//有排序

        //查询可以绑定的设备
        if (FamilyManager.isCurrentFamilyAdmin()) {
            // Admins get every controllable device in the family and room, regrouped with
            // separator entries; everyone else gets an empty list, never null.
            familyDevices = deviceDao.queryControllableDevices(this.familyId,roomId);//全部可控设备
            familyDevices= DeviceSorter.groupWithSeparators(familyDevices,true);//排序并加入分隔符
        } else {
            familyDevices = new ArrayList<>();
        }

        //查询设备状态
        loadDeviceStatus();

        if(isRoomUnchanged){//复用之前的数据
            updateDeviceList(unBoundedRouterDevice,isCacheEmpty);
        }else {//重建了数据
            //通知刷新界面顺序
            Handler h = handler;
            // The local copy h keeps working even if release nulls the field during the send.
            if (h != null) {
                // arg1 encodes isCacheEmpty as 0 for true and 1 for false; handleMessage decodes
                // it with arg1 == 0.
                Message msg = h.obtainMessage(4);
                msg.arg1 = (isCacheEmpty ? 0 : 1);
                msg.obj = unBoundedRouterDevice;
                h.sendMessage(msg);
            }
        }

        DebugLog.getInstance().debug("roomName:"+roomName+","+"Finish to init device. cost " + (System.currentTimeMillis() - start) + "ms");
    }

    private void loadDeviceStatus() {
        // Both the map and deviceIds are reset because devices has just been replaced; the DAO
        // result then replaces the fresh map.
        deviceStatusMap = new HashMap<>();//置空重建
        deviceIds.clear();//清空所有

        long start = System.currentTimeMillis();
        // deviceIds is cleared above and handed to the query together with devices; all later
        // position lookups read this list.
        deviceStatusMap = DeviceStatusDao.getInstance().getDeviceStatuses(devices,deviceIds);//优化查询
        DebugLog.getInstance().debug("roomName:"+roomName+","+"Done optimize query device status cost:" + (System.currentTimeMillis() - start) + " ms\n" +
                "deviceStatusMap " + deviceStatusMap);
    }

    /**
     * Replaces the position list outright. The next loadDeviceStatus clears whatever list was
     * given here.
     */
    public void setDeviceIds(List<String> deviceIds) {
        this.deviceIds = deviceIds;
    }



    /**
     * Redraws the whole adapter; used after each load and after item refreshes for special device
     * types.
     */
    private void refreshView() {
        callback.notifyAdapterChanged();
    }

    /*--------------------------------------以下是点击事件处理 --------------------------------------*/
    /**
     * 设备开关控制
     *
     * @param device
     * @param v
     */
    public void controlDevice(Device device, View v) {
        // Nothing happens until setControllers has supplied the controller and the shared
        // controlling set.
        if(device==null||deviceController==null||controllingDevices==null){
            return;
        }
        // A device stays in controllingDevices until onNewPropertyReport removes it, so repeated
        // taps before that report send only one command.
        if(!controllingDevices.contains(device.getDeviceId())){//仅当控制集合中不包含该设备时才发送
            String uid = device.getUid();
            String deviceId = device.getDeviceId();
            // Without a cached status the tap is ignored.
            DeviceStatus deviceStatus = deviceStatusMap.get(deviceId);
            if (deviceStatus != null) {
                // Only offline devices that DeviceCapabilities supports get a dialog or toast; an
                // offline unsupported device still goes through the control path below.
                if (!deviceStatus.isOnline() && DeviceCapabilities.getInstance().isSupportedDevice(device)) {
                    if (DeviceCapabilities.getInstance().isModel56Device(device)) {
                        BluetoothUtil.showOfflineDialog((Activity) context, false);
                    } else if (DeviceCapabilities.getInstance().isModelWifiDevice(device)) {
                        BluetoothUtil.showOfflineDialog((Activity) context, true);
                    } else {
                        ToastUtil.showToast(context.getString(R.string.device_offline));
                    }
                } else {
                    SoundPlayer.getInstance().playTouchFeedback(3);
                    DeviceAnimHelper.getInstance().animate(v,device);//动画
                    // The item is refreshed here as the animation starts, and again in onAnimated
                    // when it ends.
                    if(callback!=null){
                        callback.onItemChanged(getDevicePosition(device));
                    }
                    // A value1 of 0 sends off and any other value sends on, both addressed by the
                    // device's uid and id.
                    if (deviceStatus.getValue1() == 0) {
                        DebugLog.getCommAlt().debug("roomName:"+roomName+","+"Close device." + device);
                        deviceController.off(uid, deviceId);//关闭设备
                    } else {
                        DebugLog.getCommAlt().debug("roomName:"+roomName+","+"Open device." + device);
                        deviceController.on(uid, deviceId);//打开设备
                    }
                    controllingDevices.add(deviceId);//加入,用于过滤
                    DebugLog.getBin().debug("roomName:"+roomName+","+"controllingDevices size=" + controllingDevices.size());
                    callback.onDeviceChanged(device);//已控制设备,回调
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        // The device comes from the view's R.id.device tag and is null when that tag holds
        // anything else.
        int id = v.getId();
        Device device = null;
        Object tag = v.getTag(R.id.device);
        if (tag instanceof Device) {
            device = (Device) tag;
        }
        DebugLog.getCommAlt().debug("roomName:"+roomName+","+"Click " + device + "\nv:" + v);

        if (id == R.id.energyRemindTextView) {//智能省电提醒
            Intent intent = new Intent(context, EnergySavingRemindActivity.class);
            context.startActivity(intent);

        } else if (id == R.id.iv_home_setting) {
            // The same fast-click guard protects the item branch below.
            if (ClickUtil.isFastClick()) {
                return;
            }
            // A null device skips both checks and still opens device settings with null.
            if (device != null) {
                if (DeviceDisplayUtil.isUnsupported(device)) {
                    MainEvent.noticeShowChinatelecomDialog();
                    return;
                }
                DeviceDao deviceDao = DeviceDao.getInstance();
                Device deviceFromDb = deviceDao.getDeviceById(device.getDeviceId());
                // A device deleted from the database since the list was built shows error code 26
                // and posts a "device" view event instead of opening settings.
                if (deviceFromDb == null) {
                    ToastUtil.showErrorCode(26);//设备不存在
                    ViewEvent.postViewEvent("device");
                    return;
                }
            }
            ActivityStateUtil.startDeviceSetting(context, device);//设备设置
        } else {
            if(!ClickUtil.isFastClick()){//防止快速连点
                // The view must carry an Integer under R.id.home_item_type; the unboxing cast
                // fails if that tag is missing.
                int itemType = (int) v.getTag(R.id.home_item_type);
                DeviceDao deviceDao = DeviceDao.getInstance();
                // Item type 5 is the add-other-device entry, so it skips the database and
                // unsupported checks, which need a real device.
                if (device != null && itemType != 5) {
                    Device deviceFromDb = deviceDao.getDeviceById(device.getDeviceId());//确认设备在数据库中存在
                    if (deviceFromDb == null) {
                        ToastUtil.showErrorCode(26);//设备不存在
                        ViewEvent.postViewEvent("device");
                        return;
                    }
                }
                if(itemType != 5 && device != null && DeviceDisplayUtil.isUnsupported(device)) {
                    MainEvent.noticeShowChinatelecomDialog();
                    return;
                }
                switch (itemType) {
                    case 1://通用itemView
                        // Bound relay devices need infrared data before their settings open;
                        // infrared types open the fast control panel; anything else opens
                        // settings.
                        if(DeviceCapabilities.isRelayDevice(device) && (
                                !DeviceCapabilities.isUnboundRouterDevice(device)//非未绑定
                                )){
                            ensureIrDataThenOpen(device);
                        }else if (isIrDevice(device)) {//红外
                            openDeviceDetail(device);
                        } else {
                            ActivityStateUtil.startDeviceSetting(context, device);
                        }
                        break;
                    case 2://开关类支持开关和布防的设备
                        // Type 107 devices open settings; other switch items toggle through
                        // controlDevice.
                        if(DeviceCapabilities.isType107Device(device)){
                            ActivityStateUtil.startDeviceSetting(context, device);
                        }else {
                            controlDevice(device, v);
                        }
                        break;
                    case 3://多路单开类
                        openDeviceDetail(device);
                        break;
                    case 4://动态添加的红外设备
                        openIrControl(device);
                        break;
                    case 5://添加其它设备
                        Intent intent = new Intent(context, OtherDeviceActivity.class);
                        // The add-device screen receives the room and 0 under uset_type.
                        intent.putExtra("room", room);
                        intent.putExtra("uset_type", 0);
                        context.startActivity(intent);
                        break;
                    default:
                        break;
                }
            }
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returning false leaves the touch unconsumed, so the view's click and long-click handling
        // still run.
        return false;
    }

    /**
     * Covers the four types checked by isHubDevice, plus 112 and 108.
     */
    private boolean isIrDevice(Device device) {
        return (device != null
                && (device.getDeviceType() == 52
                || device.getDeviceType() == 36
                || device.getDeviceType() == 57
                || device.getDeviceType() == 120
                || device.getDeviceType() == 112
                || device.getDeviceType() == 108));
    }

    /**
     * 打开红外遥控 (Open infrared remote control)
     *
     * @param device
     */
    private void openIrControl(final Device device) {
        if (device != null) {
            // Data cached in AllOneStore skips the download. When nothing is cached, requestIrData
            // fetches it, and only the first returned entry is saved under the device id.
            IrData irData = AllOneStore.getIrData(device.getDeviceId());
            if (irData == null) {
                //下载板子信息
                requestIrData(device, new IRequestResult<IrDataList>() {

                    @Override
                    public void onSuccess(String hex, IrDataList irDataList) {

                        // Both outcomes send forwardPosition(8), matching the forwardPosition(0)
                        // that requestIrData sends before the request.
                        callback.forwardPosition(8);
                        if (irDataList.getIrDataList().isEmpty()) {
                            callback.showToast(context.getString(R.string.allone_error_data_tip));
                            return;
                        }
                        //保存红外数据和其对应的deviceId
                        IrData irData = irDataList.getIrDataList().get(0);
                        AllOneStore.saveIrData(irData, device.getDeviceId());

                        openDeviceDetail(device);
                    }

                    @Override
                    public void onFail(Integer code, String message) {
                        callback.forwardPosition(8);
                        callback.showToast(context.getString(R.string.allone_error_data_tip));
                    }
                });
            } else {
                // With cached data, a type 5 device whose data has type 1 opens settings; every
                // other case opens fast control.
                if (device.getDeviceType() == 5
                        && irData.type == 1) {
                    ActivityStateUtil.startDeviceSetting(context,device);
                } else {
                    //打开控制界面
                    openDeviceDetail(device);
                }
            }
        }
    }

    private void ensureIrDataThenOpen(final Device device) {
        // Same download-and-cache flow as openIrControl, but every success ends on the settings
        // screen instead of fast control.
        IrData irData = AllOneStore.getIrData(device.getDeviceId());
        if (irData == null) {
            requestIrData(device, new IRequestResult<IrDataList>() {
                @Override
                public void onSuccess(String hex, IrDataList irDataList) {
                    callback.forwardPosition(8);
                    if (irDataList.getIrDataList().isEmpty()) {
                        callback.showToast(context.getString(R.string.allone_error_data_tip));
                        return;
                    }
                    IrData irData = irDataList.getIrDataList().get(0);
                    AllOneStore.saveIrData(irData, device.getDeviceId());
                    ActivityStateUtil.startDeviceSetting(context, device);
                }

                @Override
                public void onFail(Integer code, String message) {
                    callback.forwardPosition(8);
                    callback.showToast(context.getString(R.string.allone_error_data_tip));
                }
            });
        } else {
            ActivityStateUtil.startDeviceSetting(context, device);
        }
    }


    private void openDeviceDetail(Device device) {
        // Infrared detail is the view's fast control panel, not a separate activity.
        callback.showFastControl(device);
    }



    /**
     * 设置内部发送指令
     *
     * @param deviceController
     * @param controllingDevices
     */
    public void setControllers(DeviceControl deviceController, Set<String> controllingDevices) {
        // Both must be set before controlDevice acts. The set is kept by reference, so additions
        // and removals here are shared with whoever passed it in.
        this.deviceController = deviceController;
        this.controllingDevices = controllingDevices;
    }


    /**
     * 下载板子信息
     *
     * @param device
     * @param requestResult
     */
    public void requestIrData(Device device, IRequestResult<IrDataList> requestResult) {
        // Looks the remote up by the device's infrared id, its mapped remote type and the phone
        // language; the result arrives through requestResult.
        callback.forwardPosition(0);
        KookongSDK.getIRDataById(device.getIrDeviceId(),
                RemoteTypeUtil.getDeviceTypeForRemote(device.getDeviceType()), //设备类型
                PhoneInfo.getLanguage(ViHomeApplication.getContext()), //需要语言
                requestResult);
    }

    /**
     * 动画绘制结束
     *
     * @param device
     */
    @Override
    public void onAnimated(Device device) {
        if(callback!=null){//动画结束,通知该位置刷新
            callback.onItemChanged(getDevicePosition(device));
        }
    }


    /**
     * 属性上报
     *
     * @param device       the reported device.设备
     * @param deviceStatus the reported device status.设备状态
     * @param payloadData  the new property data.最新属性
     */
    @Override
    public void onNewPropertyReport(final Device device, final DeviceStatus deviceStatus, PayloadData payloadData) {


        // Removing the device from controllingDevices lets controlDevice accept the next tap for
        // it.
        if(deviceStatus!=null && controllingDevices !=null){
            controllingDevices.remove(deviceStatus.getDeviceId());//移出控制中集合
        }

        // After release the handler is null, so reports that still arrive are only logged.
        if (handler == null) {
            DebugLog.getCommAlt().warn("handler is null.");
        } else {
            // For this model the reported device is resolved to its sub-device 200 ms later in
            // message 1. That path reads the status by extended address and ignores the reported
            // deviceStatus.
            if (DeviceCapabilities.isModelE1b7NonType19(device)) {
                Message msg = handler.obtainMessage();
                msg.obj = device;
                msg.what = 1;
                handler.sendMessageDelayed(msg, 200);

            } else {

                if(deviceStatusMap!=null) {//put最新状态,用于本地显示列表页面数据更新
                    deviceStatusMap.put(device.getDeviceId(), deviceStatus);//put最新状态
                }

                if (DeviceTypeUtil.needsDelayedRefresh(device.getDeviceType())) {
                    // Reports are coalesced per device. The first schedules a refresh 500 ms later,
                    // and later reports for it in that window only update the map. For example,
                    // reports at 0, 100 and 400 ms give one refresh at 500 ms. Each report brings
                    // a new Device object and hasMessages compares by identity, so the message
                    // carries the interned device id.
                    String reportedId = device.getDeviceId().intern();
                    if (!handler.hasMessages(2, reportedId)) {//把500ms以内的属性上报归拢为1条消息
                        Message msg = handler.obtainMessage();
                        msg.obj = reportedId;
                        msg.what = 2;
                        handler.sendMessageDelayed(msg, 500);
                    }
                } else {
                    // Types without delayed refresh update their item at once; special types also
                    // redraw the whole list.
                    if(callback!=null){
                        callback.onItemChanged(getDevicePosition(device));
                    }
                    if (DeviceCapabilities.getInstance().isSpecialTypeSet(device.getDeviceType())
                            ) {

                            refreshView();

                    }
                }
            }
        }
    }

    /**
     * OO reported
     *
     * @param event the OO report event 上报事件
     */
    @Override
    public void onOoReport(OOReportEvent event) {
        DebugLog.getCommAlt().debug(event);
        // An event without a device id is passed on as onDeviceAdded; otherwise only that device's
        // row is refreshed, at index -1 if it is not listed.
        String deviceId = event.getDeviceId();
        if (TextUtils.isEmpty(deviceId)) {
            if(callback!=null){
                callback.onDeviceAdded();
            }
        } else {
            if(callback!=null){
                callback.onItemChanged(deviceIds.indexOf(deviceId));
            }
        }
    }

    /**
     * SENSOR_DATA_REPORT上报
     *
     * @param sensorDataReportEvent
     */
    public void onEventMainThread(SensorDataReportEvent sensorDataReportEvent) {
        // EventBus delivers onEventMainThread on the main thread. The reported id is looked up in
        // the database so that getDevicePosition can find the row.
        Device device;
        SensorData sensorData = sensorDataReportEvent.getSensorData();
        if (sensorData != null) {
            DeviceDao deviceDao = DeviceDao.getInstance();
            device = deviceDao.getDeviceById(sensorData.getDeviceId());
            if (device != null) {
                callback.onItemChanged(getDevicePosition(device));
            }
        }
    }

    /*========================================getter-----------------------------------------*/
    public Room getRoom() {
        return room;
    }

    public Map<String, DeviceStatus> getDeviceStatusMap() {
        return deviceStatusMap;
    }

    public List<Device> getDevices() {
        return devices;
    }

    public List<Device> getFamilyDevices() {
        return familyDevices;
    }

    public Set<String> getControllingDevices() {
        return controllingDevices;
    }

    /*--------------------------------------释放资源--------------------------------------------*/
    public void release(){
        // Detaches from the same sources that registerListeners and the constructor attached.
        PropertyReportManager.getInstance(appContext).unregisterNewPropertyReportListener(this);//属性上报
        DeviceDeletedManager.getInstance().unregisterListener(this);//设备删除
        OoReportManager.getInstance(appContext).removeListener(this);//o0上报
        DeviceStatusManager.getInstance().removeListener(this);//状态上报
        DeviceAnimHelper.getInstance().removeListener(this);//动画监听

        if (handler != null) {
            // Dropping pending messages stops delayed refreshes and the long-press navigation from
            // running after release.
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        try{
            EventBus.getDefault().unregister(this);//移除SensorDataReportEvent事件
        }catch (Exception e){}
        callback = null;//解引用
        if (deviceStatusMap != null) {
            deviceStatusMap.clear();
            deviceStatusMap = null;
        }
        // clear() empties the list objects themselves, so any other holder of the same references
        // also sees them empty.
        if (devices != null) {
            devices.clear();
            devices = null;
        }
        if (familyDevices != null) {
            familyDevices.clear();
            familyDevices = null;
        }
        if (deviceIds != null) {
            deviceIds.clear();//删除引用
            deviceIds = null;
        }
    }

    /*--------------------------------------handler消息处理----------------------------------------*/
    @Override
    public boolean handleMessage(Message msg) {
        // Cases 1 and 2 return true, marking the message handled. Cases 3 and 4 fall through to
        // false, which lets the Handler's own handleMessage run as well.
        switch (msg.what) {
            case 4://前台线程[真正的从数据库加载数据完毕]
                Device warnningChange = null;
                if (msg.obj != null && msg.obj instanceof Device) {
                    warnningChange = (Device) msg.obj;
                }
                // Decodes the 0/1 flag set in loadRoomDevices.
                boolean isCacheEmpty = (msg.arg1 == 0);
                updateDeviceList(warnningChange,isCacheEmpty);
                break;

            case 2:
                // msg.obj is the interned device id from the coalesced property reports; the row
                // is looked up only now, after the 500 ms window.
                callback.onItemChanged(indexOfDeviceId((String) msg.obj));
                return true;
            case 1://E1B7设备单独处理
                Device warnningDevice = (Device) msg.obj;
                DeviceDao deviceDao = DeviceDao.getInstance();
                // The reported device is mapped to its sub-device; if that sub-device is missing
                // from the database, the report is dropped.
                String subDeviceId = deviceDao.findSubDeviceId(warnningDevice.getDeviceId());
                Device realDevice = deviceDao.getDeviceById(subDeviceId);
                if (realDevice == null) {
                    return true;
                }
                // The status is read fresh from the DAO by extended address and stored under the
                // sub-device id.
                DeviceStatus reportedDeviceStatus = DeviceStatusDao.getInstance().findByExtAddr(realDevice);
                deviceStatusMap.put(realDevice.getDeviceId(),reportedDeviceStatus);

                callback.onItemChanged(getDevicePosition(realDevice));
                if (DeviceCapabilities.getInstance().isSpecialTypeSet(realDevice.getDeviceType())) {

                        refreshView();
                }
                return true;

            case 3://长按设备后,由main线程跳转
                Device settingDevice = (Device) msg.obj;
                // A long press lands here 200 ms after onLongClick; the device is put into
                // whichever intent createDeviceSettingIntent chose.
                Intent deviceSettingIntent = createDeviceSettingIntent(settingDevice);
                deviceSettingIntent.putExtra("device", settingDevice);
                context.startActivity(deviceSettingIntent);
                break;

            default:
                break;
        }
        return false;
    }

    /**
     * Final step of every load, reached either directly from initDevices or through message 4.
     */
    private void updateDeviceList(Device warnningDevice, boolean isCacheEmpty) {

        //设备数据加载完毕,通知更新
        callback.onDevicesLoaded(devices, familyDevices, deviceStatusMap, isCacheEmpty);

        // The drifting device removed from the list, or null when there was none, is passed with
        // false.
        callback.onCameraDeviceSelected(warnningDevice, false);

        refreshView();
    }

    /*----------------------------------------其它-----------------------------------------------*/
    private Intent createDeviceSettingIntent(Device device) {
        Intent intent = null;
        // Type 14 devices whose stored camera info is a Danale type open Danale settings with the
        // long-click flag and fragment name. Every other device, including a camera with no stored
        // info, opens BaseDeviceSettingActivity.
        if (device != null && device.getDeviceType() == 14) {
            CameraInfoDao cameraInfoDao = new CameraInfoDao();
            CameraInfo cameraInfo = cameraInfoDao.findByUid(device.getUid());
            if (cameraInfo != null
                    //根据CameraInfo.type判断去哪个界面
                    && CameraModelUtils.isDanaleCameraType(cameraInfo.getType())) {
                intent = new Intent(context, DanaleSettingActivity.class);
                intent.putExtra("start_danaleSettingActivity_longclick", true);
                intent.putExtra("fragment_name", DanaleSettingFragment.class.getSimpleName());
            }
        }
        if (intent == null) {//其它,到该界面
            intent = new Intent(context, BaseDeviceSettingActivity.class);
        }
        return intent;
    }

    public int getDevicePosition(Device device) {
        // Returns -1 for a null device, an empty id or an id not in deviceIds.
        return device!=null?indexOfDeviceId(device.getDeviceId()):-1;
    }

    public int indexOfDeviceId(String deviceId) {
        return TextUtils.isEmpty(deviceId) ? -1 : deviceIds.indexOf(deviceId);
    }

    /**
     * 设备删除
     *
     * @param uid         设备uid
     * @param extendAddr  subDeviceId(可为空)
     */
    @Override
    public void onDeviceDeleted(String uid, String extendAddr) {
        // Any deletion triggers onDeviceAdded, whatever the uid; onOoReport sends the same signal
        // for events without a device id.
        callback.onDeviceAdded();
    }

    /**
     * hub设备
     *
     * @param device
     * @return
     */
    public boolean isHubDevice(Device device) {
        return device != null && (device.getDeviceType() == 52
                || device.getDeviceType() == 36
                || device.getDeviceType() == 57
                || device.getDeviceType() == 120);
    }

    @Override
    public boolean onLongClick(View v) {
        DebugLog.getBin().debug("roomName:"+roomName+","+"onLongClick");
        Object tag = v.getTag(R.id.device);
        if (tag instanceof Device) {//家居页onLongClick
            Device device = (Device) tag;
            // Only admins take the long-press path; everyone else falls through to false.
            if (FamilyManager.isCurrentFamilyAdmin()) {//仅管理员
                DebugLog.getBin().debug("roomName:" + roomName + "," + "device=" + device + "  onLongClick");
                //长按监听,改变背景颜色
                v.setBackgroundResource(R.drawable.btn_rectangle_gray);
                v.getBackground().setAlpha(225);
                Message msg = handler.obtainMessage();
                msg.obj = device;
                msg.what = 3;
                handler.sendMessageDelayed(msg, 200);//延时200ms
                // Returning true consumes the long press, so no click follows on release.
                return true;
            }
        }
        // Otherwise returning false leaves the long press unconsumed, so the view may still
        // deliver onClick on release.
        return false;
    }

    /**
     * 设备状态上报回调
     * @param uid 设备uid
     * @param subDeviceId 子设备id
     * @param statusList 属性值列表
     */
    @Override
    public void onStatusChanged(String uid, String subDeviceId, List<DevicePropertyStatus> statusList) {
        if (callback != null) {
            // The row is found by subDeviceId; a device missing from the database gives position
            // -1.
            Device device = DeviceDao.getInstance().getDeviceById(subDeviceId);//取出真正设备
            callback.onItemChanged(getDevicePosition(device));
        }
    }

}
