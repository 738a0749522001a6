/*
 * Turns a DeviceDiagnosisActivity.DiagnosisResult into one flat list for a pinned-section
 * ListView. buildItems asks three finders for device, gateway and MixPad faults, and adds each
 * non-empty group after a SectionItem header. That shared diagnoses list holds headers (view type
 * 0, pinned) and Diagnosis rows (type 1), and getCount, getItemViewType and getView all read it.
 * Each row gets an icon and name chosen by diagnosis type and a status text chosen by diagnosis
 * code in setStatusText, and clicks go to DiagnosisListener by type. refreshData rebuilds the list
 * through the handler, and every getCount call reports the size to CountListener.
 */
package com.zenlavex.homemate.device.manage;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenlavex.anxinzhineng.R;
import com.zenlavex.homemate.core.capability.DeviceCapabilities;
import com.zenlavex.homemate.dao.DeviceDao;
import com.zenlavex.homemate.dao.DeviceStatusDao;
import com.zenlavex.homemate.dao.GatewayDao;
import com.zenlavex.homemate.dao.RoomDao;
import com.zenlavex.homemate.bo.Device;
import com.zenlavex.homemate.bo.DeviceStatus;
import com.zenlavex.homemate.bo.DistributionBoxCacheData;
import com.zenlavex.homemate.bo.Gateway;
import com.zenlavex.homemate.bo.UserGatewayBind;
import com.zenlavex.homemate.prefs.DeviceOnlinePrefs;
import com.zenlavex.homemate.model.family.FamilyManager;
import com.zenlavex.homemate.roomfloor.util.RoomFloorHelper;
import com.zenlavex.homemate.security.adapters.SectionItem;
import com.zenlavex.homemate.util.SecurityDeviceUtil;
import com.zenlavex.homemate.util.CollectionUtil;
import com.zenlavex.homemate.util.DeviceDisplayUtil;
import com.zenlavex.homemate.util.DeviceFeatureUtil;
import com.zenlavex.homemate.util.DeviceListUtil;
import com.zenlavex.homemate.util.DeviceTypeUtil;
import com.zenlavex.homemate.util.ResourceHelper;
import com.zenlavex.homemate.view.custom.PinnedSectionListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 故障诊断列表适配器
 *
 */
public class DeviceDiagnosisAdapter extends BaseAdapter implements PinnedSectionListView.PinnedSectionListAdapter {

    /**
     * Items in display order: SectionItem headers, each followed by the Diagnosis rows of its
     * group. The field is set here and then only cleared and refilled by buildItems, so it is
     * never reassigned.
     */
    private List<Object> diagnoses = new ArrayList<>();
    /**
     * Used for section titles, drawables, colors and DeviceOnlinePrefs. It must be set before
     * buildItems runs, and the constructor assigns it first.
     */
    private Context context;


    /**
     * Receives row clicks. It may stay null, and every click branch checks it before calling.
     */
    private DiagnosisListener diagnosisListener;
    /**
     * Told the size on every getCount call, so it may hear the same count many times.
     */
    private CountListener countListener;

    /**
     * Items are built synchronously here, before any handler message arrives. context is assigned
     * before buildItems because section titles are read from it.
     */
    public DeviceDiagnosisAdapter(Context context, DeviceDiagnosisActivity.DiagnosisResult result, CountListener listener) {
        this.context = context;
        this.countListener = listener;
        buildItems(result);
    }

    /**
     * The click handlers read this field when the click happens, not when the row was bound, so a
     * listener set later still receives clicks on rows already shown.
     */
    public void setDiagnosisListener(DiagnosisListener diagnosisListener) {
        this.diagnosisListener = diagnosisListener;
    }

    /**
     * The result is posted through the handler, so the items are rebuilt and notifyDataSetChanged
     * runs together on the looper of the thread that created the adapter, after the current
     * message finishes.
     */
    public void refreshData(DeviceDiagnosisActivity.DiagnosisResult result) {
        // A null result is delivered as well; it makes buildItems clear the list, so the view
        // empties.
        handler.obtainMessage(1, result).sendToTarget();
    }

    /**
     * The no-argument Handler binds to the Looper of the thread that creates the adapter.
     * Construction must therefore happen on a thread that has a Looper, such as the main thread.
     * Messages with what 1 carry the new DiagnosisResult.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Messages with any other what code are ignored.
            if (msg.what == 1) {
                buildItems((DeviceDiagnosisActivity.DiagnosisResult) msg.obj);
                // Notifying after the rebuild makes the ListView call getCount again, which passes
                // the new size on to countListener.
                notifyDataSetChanged();
            }
        }
    };

    /**
     * A null result only empties the list. Otherwise sections are added in a fixed order: devices,
     * gateways, MixPads. A group with no diagnoses gets no header. Example: two device faults, no
     * gateway fault and one MixPad fault give [device header, fault, fault, MixPad header, fault],
     * five items.
     */
    private void buildItems(DeviceDiagnosisActivity.DiagnosisResult result) {
        if (result != null) {
            // Clearing first stops repeated refreshes from stacking old entries under the new
            // ones.
            diagnoses.clear();
            List<Device> devices = result.getDeviceList();
            // 添加设备分类故障
            if (CollectionUtil.isNotEmpty(devices)) {
                List<Diagnosis> diagnosisList = findDeviceDiagnoses(devices);
                if (CollectionUtil.isNotEmpty(diagnosisList)) {
                    SectionItem sectionItem = new SectionItem();
                    sectionItem.setTitle(context.getString(R.string.device));
                    diagnoses.add(sectionItem);
                    diagnoses.addAll(diagnosisList);
                }
            }
            // Gateway faults are found from the bind records, not from the device list.
            List<UserGatewayBind> userGatewayBinds = result.getGatewayBindList();
            // 添加集成设备故障
            if (CollectionUtil.isNotEmpty(userGatewayBinds)) {
                List<Diagnosis> diagnosisList = findGatewayDiagnoses(userGatewayBinds);
                if (CollectionUtil.isNotEmpty(diagnosisList)) {
                    SectionItem sectionItem = new SectionItem();
                    sectionItem.setTitle(context.getString(R.string.device_add_host));
                    diagnoses.add(sectionItem);
                    diagnoses.addAll(diagnosisList);
                }
            }
            List<Device> otherDevices = result.getOtherDeviceList();
            // 添加mixpad故障
            if (CollectionUtil.isNotEmpty(otherDevices)) {
                List<Diagnosis> diagnosisList = findMixPadDiagnoses(otherDevices);
                if (CollectionUtil.isNotEmpty(diagnosisList)) {
                    SectionItem sectionItem = new SectionItem();
                    sectionItem.setTitle(context.getString(R.string.mixpad));
                    diagnoses.add(sectionItem);
                    diagnoses.addAll(diagnosisList);
                }
            }

        } else {
            diagnoses.clear();
        }

    }

    /**
     * 查找Mixpad故障
     */
    private List<Diagnosis> findMixPadDiagnoses(List<Device> mixPads) {
        // Each MixPad yields at most one type 3 entry. Code 7 is used when its status is known and
        // offline. Code 6 is used when it has offline sub-devices under its uid, and carries that
        // list. A MixPad with no status record is treated like an online one, so only its
        // sub-devices are checked. A MixPad with no offline sub-devices yields nothing.
        List<Diagnosis> diagnosisList = new ArrayList<>();
        if (CollectionUtil.isNotEmpty(mixPads)) {
            for (Device mixpad : mixPads) {
                DeviceStatus status = DeviceStatusDao.getInstance().getStatusByDevice(mixpad);
                if (status != null && !status.isOnline()) {
                    Diagnosis diagnosis = new Diagnosis();
                    diagnosis.setMixPad(mixpad);
                    diagnosis.setDisgnosisType(3);
                    diagnosis.setDiagnosis(7);
                    diagnosisList.add(diagnosis);
                } else {
                    //判断是否有子设备离线。
                    List<Device> devices = findOfflineDevices(mixpad.getUid(), false, true);
                    if (CollectionUtil.isNotEmpty(devices)) {
                        Diagnosis diagnosis = new Diagnosis();
                        diagnosis.setMixPad(mixpad);
                        diagnosis.setDisgnosisType(3);
                        diagnosis.setDiagnosis(6);
                        // The list is stored on the entry so the row can show its size and a click
                        // can pass it on.
                        diagnosis.setObject(devices);
                        diagnosisList.add(diagnosis);
                    }
                }
            }
        }
        return diagnosisList;
    }

    /**
     * Collects devices with the given uid, in the rooms of the current family, whose status has
     * online == 0. With includeMixPad true, every device is examined. With it false, a device is
     * examined only when filterSupport is true and DeviceTypeUtil.isSupportedType accepts its
     * type, so passing false for both returns an empty list. A device with no status record is not
     * counted as offline.
     */
    private List<Device> findOfflineDevices(String uid, boolean filterSupport, boolean includeMixPad) {
        List<Device> devices = new ArrayList<>();
        String familyId = FamilyManager.getCurrentFamilyId();
        List<Device> deviceList = DeviceListUtil.getDevicesByUids(RoomDao.getInstance().getRoomIdsByFamily(familyId), familyId, uid);
        if (CollectionUtil.isNotEmpty(deviceList)) {
            for (Device device : deviceList) {
                if (!includeMixPad && (!filterSupport || !DeviceTypeUtil.isSupportedType(device.getDeviceType()))) {
                    continue;
                }
                String uuid = device.getUid();
                String deviceId = device.getDeviceId();
                DeviceStatus status = null;
                // Devices of type 16 are never added, whatever their status.
                if (device.getDeviceType() != 16) {
                    // For these devices the online state lives on the hub device found by uid and
                    // extAddr, so that hub's status is read instead.
                    if (DeviceTypeUtil.isExtAddrStatusDevice(uuid, deviceId)) {
                        Device gateway = DeviceDao.getInstance().getHubDevice(uuid, device.getExtAddr());
                        status = DeviceStatusDao.getInstance().getStatusByDevice(gateway);
                    } else {
                        status = DeviceStatusDao.getInstance().getStatusByDevice(device);
                    }
                    if (status != null && status.getOnline() == 0) {
                        devices.add(device);
                    }
                }
            }
        }
        return devices;
    }

    /**
     * 查找网关故障
     */
    private List<Diagnosis> findGatewayDiagnoses(List<UserGatewayBind> list) {
        // Each bind yields at most one type 2 entry. Online state comes from DeviceOnlinePrefs for
        // controllable-model uids, and otherwise from the status of the device found by uid. An
        // offline gateway gets code 1 when its model passes isAlarmHostUid, or when the first
        // device from queryDevicesOrderedByUpdate has type 67; otherwise it gets code 7. An online
        // gateway gets code 6 with its offline sub-devices, or nothing if there are none.
        List<Diagnosis> diagnosisList = new ArrayList<>();
        if (CollectionUtil.isNotEmpty(list)) {
            for (UserGatewayBind userGatewayBind : list) {
                boolean isOnline;
                if (DeviceCapabilities.getInstance().isControllableModelUid(userGatewayBind.getUid())) {
                    isOnline = DeviceOnlinePrefs.isOnline(context, userGatewayBind.getUid());
                } else {
                    Device device = DeviceDao.getInstance().queryDeviceByType(userGatewayBind.getUid(), new int[]{});
                    DeviceStatus deviceStatus = DeviceStatusDao.getInstance().getStatusByDevice(device);
                    // A missing status record counts as online, so such a gateway is only checked
                    // for offline sub-devices.
                    isOnline = deviceStatus == null || deviceStatus.isOnline();
                }
                if (!isOnline) {
                    Gateway gateway = GatewayDao.getInstance().getGateway(userGatewayBind.getUid());
                    if (gateway != null && DeviceCapabilities.getInstance().isAlarmHostUid(gateway.getModel())) {

                        Diagnosis diagnosis = new Diagnosis();
                        diagnosis.setGateway(userGatewayBind);
                        diagnosis.setDisgnosisType(2);
                        diagnosis.setDiagnosis(1);
                        diagnosisList.add(diagnosis);
                    } else {
                        List<Device> gatewayDevices = DeviceDao.getInstance().queryDevicesOrderedByUpdate(userGatewayBind.getUid());
                        if (CollectionUtil.isNotEmpty(gatewayDevices) && gatewayDevices.get(0).getDeviceType() == 67) {
                            Diagnosis diagnosis = new Diagnosis();
                            diagnosis.setGateway(userGatewayBind);
                            diagnosis.setDisgnosisType(2);
                            diagnosis.setDiagnosis(1);
                            diagnosisList.add(diagnosis);
                        } else {
                            Diagnosis diagnosis = new Diagnosis();
                            diagnosis.setGateway(userGatewayBind);
                            diagnosis.setDisgnosisType(2);
                            diagnosis.setDiagnosis(7);
                            diagnosisList.add(diagnosis);
                        }
                    }
                } else {
                    // For uids that pass isGatewayUid, every sub-device is checked. For other
                    // uids, only supported device types are checked (filterSupport true,
                    // includeMixPad false).
                    boolean includeMixPad = DeviceCapabilities.isGatewayUid(context, userGatewayBind.getUid());
                    List<Device> devices = findOfflineDevices(userGatewayBind.getUid(), !includeMixPad, includeMixPad);
                    if (CollectionUtil.isNotEmpty(devices)) {
                        Diagnosis diagnosis = new Diagnosis();
                        diagnosis.setGateway(userGatewayBind);
                        diagnosis.setDisgnosisType(2);
                        diagnosis.setDiagnosis(6);
                        diagnosis.setObject(devices);
                        diagnosisList.add(diagnosis);
                    }

                }
            }
        }
        return diagnosisList;
    }

    /**
     * 添加设备故障
     */
    private void addDiagnosis(List<Diagnosis> list, Device device, int type) {
        if (list != null) {
            Diagnosis diagnosis = new Diagnosis();
            diagnosis.setDevice(device);
            diagnosis.setDisgnosisType(1);
            diagnosis.setDiagnosis(type);
            list.add(diagnosis);
        }

    }

    /**
     * 查找设备的故障
     */
    private List<Diagnosis> findDeviceDiagnoses(List<Device> devices) {
        // Each device falls into at most one of three branches, so it gets at most one entry.
        // Battery-capable devices can only get the low-battery code 0. Device types 64 and 104 can
        // only get circuit alarms, codes 2 to 5. Other supported devices can only get the offline
        // code 1. So a battery device that is offline gets no entry here.
        List<Diagnosis> diagnosisList = new ArrayList<>();
        if (CollectionUtil.isNotEmpty(devices)) {
            for (Device device : devices) {
                // 在线且电量不高于20时提示电量低
                if (DeviceCapabilities.getInstance().isSpecialTypeOrModel(device.getDeviceType(), device.getModel())
                        || DeviceCapabilities.isLowBatteryFlagDevice(device) || DeviceCapabilities.isBatteryDevice(device)) {
                    DeviceStatus status = DeviceStatusDao.getInstance().getStatusByDevice(device);
                    if (status != null) {
                        int value4 = status.getValue4();
                        // A reading of exactly 20 still qualifies. The reading is stored on the
                        // entry so the row can show it.
                        if (value4 <= 20 && status.isOnline()) {
                            Diagnosis diagnosis = new Diagnosis();
                            diagnosis.setDevice(device);
                            diagnosis.setDisgnosisType(1);
                            diagnosis.setDiagnosis(0);
                            diagnosis.setObject(value4);
                            diagnosisList.add(diagnosis);
                        }
                    }
                } else {
                    // 配电箱，需要获取状态判断
                    if (device.getDeviceType() == 64 || device.getDeviceType() == 104) {
                        DeviceStatus status = DeviceStatusDao.getInstance().getStatusByDevice(device);
                        // Only a box known to be offline is skipped. A box with no status record
                        // still has its cached alarm mask checked.
                        if (status != null && status.getOnline() == 0) {
                            continue;
                        }
                        // The alarm masks come from cached box data keyed by deviceId. With no
                        // cache entry, the box yields nothing.
                        DistributionBoxCacheData cacheData = DeviceFeatureUtil.getDistributionBoxData(device.getDeviceId());
                        if (cacheData != null && device.getDeviceType() == 64) {
                            int mask = cacheData.getMainsAlarmMask();
                            // The mask is matched by equality, so only the single values 1, 2 or 4
                            // give codes 2, 3 or 4. A combined value such as 3, or 0, gives no
                            // entry.
                            switch (mask) {
                                case 1:
                                    // 欠压
                                    addDiagnosis(diagnosisList, device, 2);
                                    break;
                                case 2:
                                    // 过压
                                    addDiagnosis(diagnosisList, device, 3);
                                    break;
                                case 4:
                                    // 过流
                                    addDiagnosis(diagnosisList, device, 4);
                                    break;
                            }
                        } else if (cacheData != null && device.getDeviceType() == 104) {
                            if (cacheData != null) {
                                int mask = cacheData.getAlarmMask_16bit();
                                // Bits are tested in priority order 0x2000, 0x40, 0x20, 0x10,
                                // giving codes 2 to 5, and only the first set bit is reported. A
                                // mask of 0x2040 gives only code 2. A mask with none of these bits
                                // gives nothing.
                                if ((mask & 0x2000) != 0) {
                                    // 欠压
                                    addDiagnosis(diagnosisList, device, 2);
                                } else if ((mask & 0x40) != 0) {
                                    // 过压
                                    addDiagnosis(diagnosisList, device, 3);
                                } else if ((mask & 0x20) != 0) {
                                    // 过流
                                    addDiagnosis(diagnosisList, device, 4);
                                } else if ((mask & 0x10) != 0) {
                                    // 漏电
                                    addDiagnosis(diagnosisList, device, 5);
                                }
                            }
                        }

                    } else if (DeviceCapabilities.getInstance().isSupportedDevice(device)
                            && !DeviceCapabilities.isOfflineCheckIgnored(device)) {// 其他设备是否有设备离线故障
                        // This branch is reached only for devices that isSupportedDevice accepts
                        // and isOfflineCheckIgnored does not. Here too, a missing status means no
                        // offline entry.
                        DeviceStatus status = DeviceStatusDao.getInstance().getStatusByDevice(device);
                        if (status != null && !status.isOnline()) {
                            addDiagnosis(diagnosisList, device, 1);
                        }
                    }
                }
            }
        }
        return diagnosisList;
    }

    @Override
    public boolean isItemViewTypePinned(int viewType) {
        // Type 0 is the section header, so headers are the rows PinnedSectionListView pins.
        return viewType == 0;
    }

    @Override
    public int getCount() {
        // The count includes section headers: five items, two of which are headers, report 5. The
        // listener is called on every call, on whatever thread the ListView calls getCount from,
        // not only when the size changes.
        int count = 0;
        if (diagnoses != null) {
            count = diagnoses.size();
        }
        if (countListener != null) {
            countListener.onCountChanged(count);
        }


        return count;
    }

    @Override
    public Object getItem(int position) {
        if (diagnoses != null) {
            // Positions outside the list make List.get throw. The ListView only asks for positions
            // below getCount.
            return diagnoses.get(position);
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // This must cover the values 0 and 1 that getItemViewType returns. That way the ListView
        // only recycles a header view into a header slot and a row view into a row slot.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        Object object = null;
        if (diagnoses != null) {
            object = diagnoses.get(position);
        }
        // A SectionItem or a null entry gives 0; anything else gives 1.
        return (diagnoses != null && !isSectionHeader(object)) ? 1 : 0;
    }

    private boolean isSectionHeader(Object item) {
        return item != null && item instanceof SectionItem;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Header positions get the item_section layout; all other positions get the item_hub_list
        // row.
        return (getItemViewType(position) == 0) ?
                getSectionView(position, convertView, parent)
                : getHubView(position, convertView, parent);
    }

    /**
     * 获取故障类型
     */
    private View getSectionView(int position, View convertView, ViewGroup parent) {
        SectionViewHolder mSectionHolder;
        // Because view types are kept apart, a recycled convertView here came from a header and
        // carries its SectionViewHolder tag.
        if (convertView == null) {
            mSectionHolder = new SectionViewHolder();
            convertView = View.inflate(parent.getContext(), R.layout.item_section, null);
            mSectionHolder.label = (TextView) convertView.findViewById(R.id.tvSection);
            convertView.setTag(mSectionHolder);
        } else {
            if (convertView.getTag() instanceof SectionViewHolder) {
                mSectionHolder = (SectionViewHolder) convertView.getTag();
            } else {
                mSectionHolder = null;
            }
        }
        Object item = diagnoses.get(position);
        if (item != null && item instanceof SectionItem) {
            SectionItem section = (SectionItem) item;
            mSectionHolder.label.setText(section.getTitle());
        }
        return convertView;
    }

    /**
     * 获取故障list
     */
    private View getHubView(int position, View convertView, ViewGroup parent) {
        // Builds a fault row. The view holder caches the four child views, so findViewById runs
        // only once per inflated row.
        HubViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new HubViewHolder();
            convertView = View.inflate(parent.getContext(), R.layout.item_hub_list, null);
            viewHolder.icon = (ImageView) convertView.findViewById(R.id.ivIcon);
            viewHolder.name = (TextView) convertView.findViewById(R.id.tv_hub_name);
            viewHolder.room = (TextView) convertView.findViewById(R.id.tvRoomName);
            viewHolder.arrow = (ImageView) convertView.findViewById(R.id.ivArrow);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (HubViewHolder) convertView.getTag();
        }
        final Object item = diagnoses.get(position);
        // 点击事件的处理
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (item != null && item instanceof Diagnosis) {
                    Diagnosis diagnosis = (Diagnosis) item;
                    switch (diagnosis.getDisgnosisType()) {
                        case 1:
                            // 设备
                            if (diagnosis.getDiagnosis() != 0 && diagnosisListener != null) {
                                Device device = diagnosis.getDevice();
                                diagnosisListener.onDeviceDiagnosisClick(device, diagnosis);
                            }
                            break;
                        case 2:
                            // 集成设备
                            if (diagnosisListener != null) {
                                UserGatewayBind userGatewayBind = diagnosis.getUserGatewayBind();

                                // The gateway record must exist; without it the click does
                                // nothing.
                                Gateway gateway = GatewayDao.getInstance().getGateway(userGatewayBind.getUid());

                                if (userGatewayBind != null && gateway != null) {
                                    // For controllable-model gateways, the stored sub-device list
                                    // is passed on. That list is only set for code 6, so for codes
                                    // 1 and 7 the listener receives null.
                                    if (DeviceCapabilities.getInstance().isControllableModelUid(userGatewayBind.getUid())) {
                                        List<Device> devices = (List<Device>) diagnosis.getObject();
                                        diagnosisListener.onGatewayDiagnosisClick(userGatewayBind, diagnosis, devices);
                                    } else {// 其他的不可控设备
                                        // Other gateways are opened through their device of type
                                        // 67. It is wrapped in a new type 1, code 1 entry instead
                                        // of the gateway entry.
                                        Device device = DeviceDao.getInstance().queryDeviceByType(userGatewayBind.getUid(), new int[]{67});
                                        if (device != null) {
                                            Diagnosis deviceDiagnosis = new Diagnosis();
                                            deviceDiagnosis.setDevice(device);
                                            deviceDiagnosis.setDisgnosisType(1);
                                            deviceDiagnosis.setDiagnosis(1);
                                            diagnosisListener.onDeviceDiagnosisClick(device, deviceDiagnosis);
                                        }
                                    }
                                }
                            }
                            break;
                        case 3:
                            // mixpad
                            if (diagnosisListener != null) {
                                Device mixpad = diagnosis.getMixPad();
                                List<Device> devices = (List<Device>) diagnosis.getObject();
                                // The listener receives the entry's MixPad and the sub-device list
                                // stored on it.
                                diagnosisListener.onDeviceListDiagnosisClick(mixpad, diagnosis, devices);
                            }
                            break;
                        default:
                            break;
                    }

                }
            }
        });

        // 设置图标和名称显示
        if (item != null && item instanceof Diagnosis) {
            Diagnosis diagnosis = (Diagnosis) item;
            switch (diagnosis.getDisgnosisType()) {
                case 1:
                    Device device = diagnosis.getDevice();
                    Drawable drawable;
                    // Devices that SecurityDeviceUtil.isCurrentFamilyId accepts use the fixed
                    // security icon. The rest use the icon DeviceDisplayUtil picks.
                    if (SecurityDeviceUtil.isCurrentFamilyId(device.getDeviceId())) {
                        drawable = ContextCompat.getDrawable(context, R.drawable.list_security);
                    } else {
                        drawable = ContextCompat.getDrawable(context, DeviceDisplayUtil.getDeviceIconRes(device, false, new boolean[0]));
                    }
                    //显示房间名+设备名
                    String roomName = RoomFloorHelper.getFloorAndRoomName(device.getRoomId(), FamilyManager.getCurrentFamilyId());
                    viewHolder.icon.setImageDrawable(drawable);
                    viewHolder.name.setText(roomName + " " + device.getDeviceName());
                    // In this adapter the tvRoomName view shows the status text. The floor and
                    // room name is put in front of the device name instead.
                    setStatusText(viewHolder.room, viewHolder.arrow, diagnosis);
                    break;
                case 2:
                    //网关
                    UserGatewayBind userGatewayBind = diagnosis.getUserGatewayBind();

                    Gateway gateway = GatewayDao.getInstance().getGateway(userGatewayBind.getUid());
                    // Rows are filled only when the gateway record exists.
                    if (userGatewayBind != null && gateway != null) {
                        String model = DeviceCapabilities.getInstance().queryModel(userGatewayBind.getUid());
                        // Icon checks run in this order, and a model that passes more than one
                        // check takes the first icon. The order is: zigbee, alarm host, mini
                        // gateway, then the icon and room of the type 67 device. If that device is
                        // missing, the zigbee icon is used again.
                        if (DeviceCapabilities.getInstance().isWifiFlagMatch(userGatewayBind.getUid(), model)) {
                            viewHolder.icon.setImageResource(R.drawable.icon_zigbee);
                            viewHolder.name.setText(gateway.getHomeName());
                            setStatusText(viewHolder.room, viewHolder.arrow, diagnosis);
                        } else if (DeviceCapabilities.getInstance().isAlarmHostUid(model)) {// 防区网关
                            viewHolder.icon.setImageResource(R.drawable.icon_oxymethylene);
                            viewHolder.name.setText(gateway.getHomeName());
                            setStatusText(viewHolder.room, viewHolder.arrow, diagnosis);
                        } else if (DeviceCapabilities.getInstance().logWifiFlag(userGatewayBind.getUid(), model)) {// mini网关
                            viewHolder.icon.setImageResource(R.drawable.icon_zigbeemini);
                            viewHolder.name.setText(gateway.getHomeName());
                            setStatusText(viewHolder.room, viewHolder.arrow, diagnosis);
                        } else {
                            // 根据Uid获取对应的设备
                            Device gatewayDevice = DeviceDao.getInstance().queryDeviceByType(userGatewayBind.getUid(), new int[]{67});

                            if (gatewayDevice != null) {
                                String gatewayRoomName = RoomFloorHelper.getFloorAndRoomName(gatewayDevice.getRoomId(), FamilyManager.getCurrentFamilyId());
                                Drawable gatewayIcon = ContextCompat.getDrawable(context, DeviceDisplayUtil.getDeviceIconRes(gatewayDevice, false, new boolean[0]));
                                viewHolder.icon.setImageDrawable(gatewayIcon);
                                viewHolder.name.setText(gatewayRoomName + " " + gatewayDevice.getDeviceName());
                                setStatusText(viewHolder.room, viewHolder.arrow, diagnosis);
                            } else {
                                viewHolder.icon.setImageResource(R.drawable.icon_zigbee);
                                viewHolder.name.setText(gateway.getHomeName());
                                setStatusText(viewHolder.room, viewHolder.arrow, diagnosis);
                            }
                        }


                    }
                    break;
                case 3:
                    // mixpad
                    Device mixpad = diagnosis.getMixPad();
                    // The row is filled only when the entry has a MixPad device.
                    if (mixpad != null) {
                        String mixpadRoomName = RoomFloorHelper.getFloorAndRoomName(mixpad.getRoomId(), FamilyManager.getCurrentFamilyId());
                        Drawable mixpadIcon = ContextCompat.getDrawable(context, DeviceDisplayUtil.getDeviceIconRes(mixpad, false, new boolean[0]));
                        viewHolder.icon.setImageDrawable(mixpadIcon);
                        viewHolder.name.setText(mixpadRoomName + " " + mixpad.getDeviceName());
                        setStatusText(viewHolder.room, viewHolder.arrow, diagnosis);
                    }
                    break;
            }
        }
        return convertView;
    }

    /**
     * 设置状态文本和颜色
     */
    private void setStatusText(TextView textView, ImageView arrowView, Diagnosis diagnosis) {
        // Codes map to texts as follows: 0 is low battery (yellow, arrow hidden); 1 and 7 are
        // connection failures (grey); 2 to 5 are circuit alarms (red); 6 is an offline count
        // (grey). Any other code leaves the text as it was. A null textView or diagnosis returns
        // before anything changes.
        if (textView == null || diagnosis == null) {
            return;
        }
        // The arrow is shown first so that a recycled row that had code 0 gets it back. Only case
        // 0 hides it again.
        arrowView.setVisibility(View.VISIBLE);
        switch (diagnosis.getDiagnosis()) {
            case 1:
                // 网络异常
                textView.setTextColor(context.getResources().getColor(R.color.danale_898989));
                textView.setText(ResourceHelper.getString(R.string.wifi_connect_fail));
                break;
            case 6:
                // 设备掉线
                try {
                    Object object = diagnosis.getObject();
                    if (object != null) {
                        // A stored object that is not a List throws here, and the catch leaves the
                        // text unchanged. Three offline devices give zigbee_offline_tip formatted
                        // with 3.
                        List<Device> list = (List<Device>) object;
                        int size = list.size();
                        textView.setTextColor(context.getResources().getColor(R.color.danale_898989));
                        textView.setText(String.format(ResourceHelper.getString(R.string.zigbee_offline_tip), size));
                    }

                } catch (Exception e) {
                    // 转换失败
                }
                break;
            case 7:
                // 网络异常

                textView.setTextColor(context.getResources().getColor(R.color.danale_898989));
                textView.setText(ResourceHelper.getString(R.string.net_connect_fail));
                break;
            case 0:
                // 电量过低
                arrowView.setVisibility(View.GONE);
                textView.setTextColor(context.getResources().getColor(R.color.yellow_line_color));
                Object object = diagnosis.getObject();
                // -1 marks that no Integer level was stored, which selects the generic low-battery
                // text.
                int batteryLevel = -1;
                if (object != null && object instanceof Integer) {
                    batteryLevel = (int) object;
                }
                // Devices that only report a low-battery flag always get the plain battery_low
                // text, whatever level is stored.
                if (DeviceCapabilities.isLowBatteryFlagDevice(diagnosis.getDevice())) {
                    textView.setText(ResourceHelper.getString(R.string.battery_low));
                } else {
                    // A stored level of 15 shows battery_tip formatted with 15, followed by %.
                    textView.setText(batteryLevel == -1 ? ResourceHelper.getString(R.string.home_lock_tip_low_battery) :
                            String.format(ResourceHelper.getString(R.string.battery_tip), batteryLevel) + "%");
                }
                break;
            case 2:
                // 欠压
                textView.setTextColor(context.getResources().getColor(R.color.t1_warn_red));
                textView.setText(ResourceHelper.getString(R.string.circuit_under_voltage));
                break;
            case 3:
                // 过压
                textView.setTextColor(context.getResources().getColor(R.color.t1_warn_red));
                textView.setText(ResourceHelper.getString(R.string.circuit_over_voltage));
                break;
            case 4:
                // 过流
                textView.setTextColor(context.getResources().getColor(R.color.t1_warn_red));
                textView.setText(ResourceHelper.getString(R.string.circuit_over_current));
                break;
            case 5:
                // 漏电
                textView.setTextColor(context.getResources().getColor(R.color.t1_warn_red));
                textView.setText(ResourceHelper.getString(R.string.circuit_leak_ele));
                break;
        }
    }


    /**
     * Tag for header views; it holds the title label.
     */
    private static class SectionViewHolder {
        public TextView label;
    }


    /**
     * Tag for fault rows. room holds the status text, and setStatusText shows or hides arrow.
     */
    private static class HubViewHolder {
        public ImageView icon;
        public TextView name;
        public TextView room;
        public ImageView arrow;
    }

    /**
     * Click callbacks. onDeviceListDiagnosisClick is used only for MixPad entries, and its list
     * may be null.
     */
    public interface DiagnosisListener {

        //设备故障点击事件
        void onDeviceDiagnosisClick(Device device, Diagnosis diagnosis);

        //集成设备查看故障点击事件
        void onGatewayDiagnosisClick(UserGatewayBind userGatewayBind, Diagnosis diagnosis, List<Device> offLineDevices);

        //mixpad设备故障点击事件
        void onDeviceListDiagnosisClick(Device device, Diagnosis diagnosis,List<Device> offlineDevices);
    }
}
