/*
 * Turns a voice conversation, a list of VoiceContent entries, into a RecyclerView list that mixes
 * sent and received text bubbles with device rows. initVoiceDatas flattens each entry into
 * VoiceData rows and records how many home and security rows each entry produced; getRealPosition
 * reads those counts to map an adapter position back to its VoiceContent. getItemViewType picks a
 * layout from the row's voice type, dialog type and device type, and initView fills a row from
 * device status, sensor data or stored IR state. Because voiceDatas and deviceRowCounts are
 * derived from voiceContents, refreshDatas must replace the list so all three stay in step before
 * notifyDataSetChanged.
 */
package com.zenlavex.homemate.voice.adapters;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.TouchDelegate;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.hzy.tvmao.KKACManagerV2;
import com.seldeno.app.data.IrData;
import com.zenlavex.anxinzhineng.R;
import com.zenlavex.homemate.application.ViHomeApplication;
import com.zenlavex.homemate.bo.Device;
import com.zenlavex.homemate.bo.DeviceStatus;
import com.zenlavex.homemate.bo.SensorData;
import com.zenlavex.homemate.common.log.DebugLog;
import com.zenlavex.homemate.core.capability.DeviceCapabilities;
import com.zenlavex.homemate.dao.DeviceDao;
import com.zenlavex.homemate.dao.DeviceStatusDao;
import com.zenlavex.homemate.dao.SensorDataDao;
import com.zenlavex.homemate.device.vrv.VrvStatusUtil;
import com.zenlavex.homemate.model.family.FamilyCache;
import com.zenlavex.homemate.model.family.FamilyManager;
import com.zenlavex.homemate.prefs.AllOneStore;
import com.zenlavex.homemate.prefs.SensorUnitPrefs;
import com.zenlavex.homemate.roomfloor.util.RoomFloorHelper;
import com.zenlavex.homemate.skin.theme.ThemeManager;
import com.zenlavex.homemate.util.AcPanelStatusUtil;
import com.zenlavex.homemate.util.DeviceDisplayUtil;
import com.zenlavex.homemate.util.DeviceTypeUtil;
import com.zenlavex.homemate.util.NumberConvert;
import com.zenlavex.homemate.util.SensorDataUtil;
import com.zenlavex.homemate.util.ProgressLevelHelper;
import com.zenlavex.homemate.view.custom.OfflineView;
import com.zenlavex.homemate.voice.VoiceContent;
import com.zenlavex.homemate.voice.VoiceData;
import com.zenlavex.homemate.voice.VoiceDevicePresenter;
import com.zenlavex.homemate.view.custom.SwitchButton;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Acts as its own click and long-click listener only for sent-message rows, forwarding those
 * events to mOnItemClickListener; the other row types hand clicks to the entry's
 * VoiceDevicePresenter instead.
 */
public class VoiceAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener, View.OnLongClickListener {

    private Context mContext;

    /**
     * 文本显示类型
     */
    public static final int TEXT_ITEM = 1;
    /**
     * 控制打开关闭类型
     */
    public static final int ON_OFF_ITEM = 2;
    /**
     * 控制打开关闭停止类型
     */
    public static final int ON_OFF_STOP_ITEM = 3;

    /**
     * Row type for IR devices of type 5 or 58 that do not qualify as text rows; it is also the
     * starting value in getItemViewType before a more specific type is chosen.
     */
    public static final int ARROW_ITEM = 4;

    /**
     * Row type for the single "other devices" row built from a VoiceData whose voice type is 3; it
     * shows a generic icon and label and hides the switch.
     */
    public static final int OTHER_ITEM = 5;

    /**
     * Row type for a sent message, a VoiceData with voice type 0; these are the only rows wired to
     * the item click and long-click callbacks.
     */
    public static final int SEND_TYPE_ITEM = 6;

    /**
     * Row type for a received text message, a VoiceData with voice type 1.
     */
    public static final int RECEIVED_TEXT_TYPE_ITEM = 7;

    /**
     * Row type for device rows whose dialog type is 5; the button's tag carries the VoiceData so
     * the presenter can tell which row was pressed.
     */
    public static final int ADD_CHANNEL_ITEM = 8;

    /**
     * One shared manager reused by every ARROW_ITEM bind; each bind reloads IR data and state into
     * it before reading, so no value carries over between rows.
     */
    private KKACManagerV2 mKKACManager = new KKACManagerV2();

    /**
     * The interface to implement recycler view click listener.<br>
     * 实现回收视图点击监听器的接口。
     */
    public interface OnRecyclerViewItemClickListener {
        /**
         * Called only for clicks on sent-message rows, with the clicked item view.
         */
        void onItemClick(View v);

        /**
         * Called for long presses on sent-message rows; the adapter still reports the long press
         * as not consumed.
         */
        void onItemLongClick(View v);
    }

    /**
     * Reads the latest sensor record by device uid for the type 65 and 66 status text.
     */
    private SensorDataDao mSensorDataDao = new SensorDataDao();

    private OnRecyclerViewItemClickListener mOnItemClickListener = null;
    /**
     * Source entries; one entry can expand into several rows, so its size differs from
     * getItemCount.
     */
    private List<VoiceContent> voiceContents;
    /**
     * Flattened rows, one per adapter position, rebuilt in full by initVoiceDatas.
     */
    private List<VoiceData> voiceDatas = new ArrayList<VoiceData>();
    private List<Device> devices = new ArrayList<Device>();

    /**
     * Overwritten for each device entry while rows are built, so after initVoiceDatas it holds the
     * lists of the last such entry only.
     */
    private List<Device> homeDevices = new ArrayList<Device>();
    private List<Device> securityDevices = new ArrayList<Device>();
    private List<Device> otherDevices = new ArrayList<Device>();

    /**
     * Home and security rows built for each VoiceContent, by index; 0 for text messages.
     */
    private List<Integer> deviceRowCounts = new ArrayList<Integer>();

    /**
     * Builds the rows right away so getItemCount and getRealPosition are valid before the first
     * layout pass.
     */
    public VoiceAdapter(Context context, List<VoiceContent> voiceContents) {
        this.mContext = context;
        this.voiceContents = voiceContents;
        initVoiceDatas(voiceContents);
    }

    /**
     * 初始化显示的数据
     *
     * @param voiceContents
     */
    private void initVoiceDatas(List<VoiceContent> voiceContents) {
        // Both lists are cleared and refilled together so deviceRowCounts keeps exactly one
        // element per VoiceContent, in the same order, as getRealPosition requires.
        voiceDatas.clear();
        deviceRowCounts.clear();
        for (VoiceContent voiceContent : voiceContents) {
            //判断是否为文本（0：发送，1：接收）
            if (voiceContent.getVoiceType() != 0 && voiceContent.getVoiceType() != 1) {
                // The home and security lists are iterated without a null check, so the presenter
                // must return non-null lists for them; only the other list is null-checked.
                homeDevices = voiceContent.getVoiceDevicePresenter().getHomeDevices();
                securityDevices = voiceContent.getVoiceDevicePresenter().getSecurityDevices();
                otherDevices = voiceContent.getVoiceDevicePresenter().getOtherDevices();
                // Counts only home and security rows actually added; the optional "other" row is
                // counted separately by getRealPosition.
                int deviceRows = 0;
                for (Device device : homeDevices) {
                    // A device is shown only if it exists in the current family, and the row
                    // carries the family copy from the DAO rather than the presenter's object.
                    Device familyDevice = DeviceDao.getInstance().queryDeviceByFamily(FamilyCache.getCurrentFamilyId(), device.getDeviceId());
                    if (familyDevice != null) {
                        // Every device row copies status, dialog type and channel name from its
                        // entry, since getItemViewType and the add-channel button read them per
                        // row.
                        VoiceData homeDeviceData = new VoiceData(2, "", familyDevice);
                        homeDeviceData.setStatus(voiceContent.getStatus());
                        homeDeviceData.setDialogType(voiceContent.getDialogType());
                        homeDeviceData.setChannelName(voiceContent.getChannelName());
                        DebugLog.getDebugLogger().debug("homeDeviceData ========:" + homeDeviceData);
                        voiceDatas.add(homeDeviceData);
                        deviceRows++;

                    }
                }

                // 其他设备只显示第一项
                if (otherDevices != null && otherDevices.size() > 0) {
                    // Built from the first other device only, with voice type 3, and placed
                    // between the home rows and the security rows.
                    VoiceData otherDeviceData = new VoiceData(3, "", otherDevices.get(0));
                    otherDeviceData.setStatus(voiceContent.getStatus());
                    otherDeviceData.setDialogType(voiceContent.getDialogType());
                    otherDeviceData.setChannelName(voiceContent.getChannelName());
                    voiceDatas.add(otherDeviceData);
                }

                for (Device device : securityDevices) {
                    Device familyDevice = DeviceDao.getInstance().queryDeviceByFamily(FamilyCache.getCurrentFamilyId(), device.getDeviceId());
                    if (familyDevice != null) {
                        // A security device already listed as a home or other device, by
                        // Device.equals, is skipped so it is not shown twice; skipped devices are
                        // not counted.
                        if (!homeDevices.contains(familyDevice) && (otherDevices == null || !otherDevices.contains(familyDevice))) {
                            VoiceData securityDeviceData = new VoiceData(2, "", familyDevice);
                            securityDeviceData.setStatus(voiceContent.getStatus());
                            securityDeviceData.setDialogType(voiceContent.getDialogType());
                            securityDeviceData.setChannelName(voiceContent.getChannelName());
                            DebugLog.getDebugLogger().debug("securityDeviceData ========:" + securityDeviceData);
                            voiceDatas.add(securityDeviceData);
                            deviceRows++;
                        }
                    }
                }
                // Stored by entry index; an entry whose devices all fall outside the current
                // family stores 0.
                deviceRowCounts.add(deviceRows);
            } else {
                // Text entries add a zero so indexes still line up with voiceContents.
                deviceRowCounts.add(0);
                // Types 0 and 1 keep the entry's text and have no device; initView's divider check
                // treats a null device as a non-device neighbour.
                VoiceData voiceData = new VoiceData(voiceContent.getVoiceType(), voiceContent.getVoiceText(), null);
                voiceData.setStatus(voiceContent.getStatus());
                voiceData.setDialogType(voiceContent.getDialogType());
                voiceData.setChannelName(voiceContent.getChannelName());
                voiceDatas.add(voiceData);
            }
        }
    }

    /**
     * 根据位置找到相应语音内容
     *
     * @param position
     * @return
     */
    private int getRealPosition(int position, List<VoiceContent> voiceContents) {
        // Walks the entries adding each one's row count until the running total passes position.
        // Example: a text entry then a device entry with 2 built rows and an other row gives
        // totals 1 then 4, so position 0 maps to index 0 and positions 1 to 3 map to index 1.
        // Returns -1 only when voiceContents is empty.
        int realPosition = -1;
        int count = 0;
        for (int index = 0; index < voiceContents.size(); index++) {
            VoiceContent voiceContent = voiceContents.get(index);
            // Non-text entries add their stored home and security row count from deviceRowCounts
            // plus one row when other devices exist, matching what initVoiceDatas built.
            if (voiceContent.getVoiceType() != 0 && voiceContent.getVoiceType() != 1) {
                boolean hasDevice = false;
                List<Device> devices = voiceContent.getVoiceDevicePresenter().getHomeDevices();
                List<Device> securityDevices = voiceContent.getVoiceDevicePresenter().getSecurityDevices();

                List<Device> allDevices = new ArrayList<Device>();
                if (devices != null && devices.size() > 0) {
                    allDevices.addAll(devices);
                }

                if (securityDevices != null && securityDevices.size() > 0) {
                    allDevices.addAll(securityDevices);
                }
                // Counts use the home and security rows initVoiceDatas actually built, so devices
                // it drops (not in the current family, or security duplicates) do not count here.
                List<Device> otherDevices = voiceContent.getVoiceDevicePresenter().getOtherDevices();
                if (allDevices != null) {
                    count += deviceRowCounts.get(index);
                    hasDevice = true;
                }
                if (otherDevices != null && !otherDevices.isEmpty()) {
                    count += 1;
                    hasDevice = true;
                }
                if (!hasDevice) {
                    count += 1;
                }
            } else {
                count += 1;
            }
            realPosition = index;
            // Stops at the first entry whose cumulative row count covers position, so later
            // entries are not visited.
            if (count >= (position + 1)) {
                break;
            }
        }
        return realPosition;
    }

    /**
     * 判断iten下是否显示分割线
     *
     * @param position
     * @return
     */
    private boolean isShowDivider(int position) {
        // Finds the entry holding position the same way as getRealPosition, but counts every
        // listed home and security device instead of the rows actually built. total is that
        // entry's row count and count the cumulative rows through it.
        int voiceIndex = 0;
        int count = 0;
        int total = 0;
        int devicesIndex = 0;
        for (int index = 0; index < voiceContents.size(); index++) {
            VoiceContent voiceContent = voiceContents.get(index);
            if (voiceContent.getVoiceType() != 0 && voiceContent.getVoiceType() != 1) {
                boolean hasDevice = false;
                List<Device> devices = voiceContent.getVoiceDevicePresenter().getHomeDevices();
                List<Device> securityDevices = voiceContent.getVoiceDevicePresenter().getSecurityDevices();

                List<Device> allDevices = new ArrayList<Device>();
                if (devices != null && devices.size() > 0) {
                    allDevices.addAll(devices);
                }
                if (securityDevices != null && securityDevices.size() > 0) {
                    allDevices.addAll(securityDevices);
                }

                List<Device> otherDevices = voiceContent.getVoiceDevicePresenter().getOtherDevices();
                // allDevices is a new list here, so this branch runs for every device entry and
                // total is reset per entry.
                if (allDevices != null) {
                    count += allDevices.size();
                    total = allDevices.size();
                    hasDevice = true;
                } else {
                    total = 0;
                }
                if (otherDevices != null && !otherDevices.isEmpty()) {
                    count += 1;
                    total += 1;
                    hasDevice = true;
                }
                if (!hasDevice) {
                    count += 1;
                }
            } else {
                count += 1;
                total = 0;
            }
            // voiceIndex records the entry reached but the result depends only on total and count.
            voiceIndex = index;
            if (count >= (position + 1)) {
                break;
            }
        }
        // This equals the zero-based index of position inside its entry. Example: text entry then
        // an entry with 3 rows gives count 4; position 3 yields 3 - (3 - 3) - 1 = 2, position 1
        // yields 0. Text entries give -1.
        int result = total - ((count - 1) - position) - 1;
        // The second formula works out to the same value as the first, so a negative result stays
        // negative.
        if (result < 0) {
            devicesIndex = count - 1 - position;
            result = total - devicesIndex - 1;
        }

        // True only for rows after the first row of a device entry.
        return result > 0 ? true : false;
    }

    /**
     * Checks voice type first, so text messages stay text bubbles even when their dialog type is
     * 5; the dialog-type check applies only to device rows, and the device switch applies only to
     * voice type 2 rows.
     */
    @Override
    public int getItemViewType(int position) {
        int type = ARROW_ITEM;
        VoiceData voiceData = voiceDatas.get(position);
        int voiceType = voiceData.getVoiceType();
        if (voiceType == 0) {
            type = SEND_TYPE_ITEM;
        } else if (voiceType == 1) {
            type = RECEIVED_TEXT_TYPE_ITEM;
        } else if (voiceType == 3) {
            type = OTHER_ITEM;
        } else if (voiceData.getDialogType() == 5) {
            type = ADD_CHANNEL_ITEM;
        } else {
            // Reaching here means voice type 2, whose VoiceData always carries a device from
            // initVoiceDatas.
            final Device device = voiceData.getDevice();
            final int deviceType = device.getDeviceType();
            // Listed types map directly; everything else is decided by DeviceTypeUtil in the
            // default branch, where curtains get open/close/stop, some IR devices get arrow rows
            // and all remaining devices get text rows.
            switch (deviceType) {
                case 0:
                case 1:
                case 2:
                case 10:
                case 19:
                case 29:
                case 38:
                case 43:
                case 102:
                case 116:
                    type = ON_OFF_ITEM;
                    break;
                case 14:
                case 18:
                case 22:
                case 23:
                case 52:
                case 57:
                case 64:
                case 65:
                case 66:
                case 101:
                    type = TEXT_ITEM;
                    break;
                default:
                    if (DeviceTypeUtil.isCurtainType(deviceType)) {
                        type = ON_OFF_STOP_ITEM;
                    } else if (DeviceTypeUtil.isIrControlDevice(device)) {
                        // Type 5 is a text row only when stored IR data exists with type 1; type 5
                        // without such data, and type 58, fall through to ARROW_ITEM, while other
                        // IR types become text rows.
                        IrData irData = AllOneStore.getIrData(device.getDeviceId());
                        if (deviceType == 5 && irData != null && irData.type == 1) {
                            type = TEXT_ITEM;
                        } else if (deviceType != 5 && deviceType != 58) {
                            type = TEXT_ITEM;
                        } else {
                            type = ARROW_ITEM;
                        }
                    } else if (DeviceTypeUtil.isOnOffDevice(device) || deviceType == 11) {
                        type = TEXT_ITEM;
                    } else {
                        type = TEXT_ITEM;
                    }
                    break;
            }
        }
        return type;
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so they shift when rows are inserted before them.
        return position;
    }


    @Override
    public int getItemCount() {
        // Counts flattened rows, not VoiceContent entries.
        return (null != voiceDatas) ? voiceDatas.size() : 0;
    }

    /**
     * Counts conversation entries, which can be fewer than getItemCount because device entries
     * expand into several rows.
     */
    public int getRealItemCount() {
        return (null != voiceContents) ? voiceContents.size() : 0;
    }


    public void setOnItemClickListener(OnRecyclerViewItemClickListener listener) {
        // Pass null to stop forwarding; onClick and onLongClick check for null before calling.
        this.mOnItemClickListener = listener;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // TEXT_ITEM, ON_OFF_ITEM, ON_OFF_STOP_ITEM, ARROW_ITEM and OTHER_ITEM all share the common
        // layout and differ only in what initView shows.
        RecyclerView.ViewHolder viewHolder = null;
        if (viewType == SEND_TYPE_ITEM) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.voice_send_item, parent, false);
            viewHolder = new SendViewHolder(view);
            // Only sent-message views route through the adapter's listeners; received and
            // add-channel rows get none here.
            view.setOnClickListener(this);
            view.setOnLongClickListener(this);
        } else if (viewType == RECEIVED_TEXT_TYPE_ITEM) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.voice_received_text_item, parent, false);
            viewHolder = new ReceivedTextViewHolder(view);
        } else if (viewType == ADD_CHANNEL_ITEM) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.voice_add_channel_item, parent, false);
            viewHolder = new AddChannelViewHolder(view);
        } else {
            // The common layout is inflated for every remaining type, including any unknown
            // viewType value.
            View view = LayoutInflater.from(mContext)
                    .inflate(R.layout.voice_common_item, parent, false);
            viewHolder = new CommonItemViewHolder(view);
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // All binding happens in initView, which needs the position to find both the row and its
        // owning entry.
        initView(holder, position);
    }

    /**
     * Resolves the owning VoiceContent so click handlers go to that entry's presenter, then fills
     * the holder by row type; every text and visibility set on one path must be reset on others
     * because views are recycled.
     */
    private void initView(RecyclerView.ViewHolder holder, int position) {
        int realPosition = getRealPosition(position, voiceContents);
        VoiceContent voiceContent = voiceContents.get(realPosition);
        // The type is recomputed rather than taken from the holder, and it matches the holder
        // class chosen in onCreateViewHolder for the same position.
        int type = getItemViewType(position);
        VoiceData voiceData = voiceDatas.get(position);
        if (type == SEND_TYPE_ITEM) {
            SendViewHolder sendViewHolder = (SendViewHolder) holder;
            sendViewHolder.textView.setText(voiceData.getVoiceText());
        } else if (type == RECEIVED_TEXT_TYPE_ITEM) {
            ReceivedTextViewHolder textViewHolder = (ReceivedTextViewHolder) holder;
            textViewHolder.textView.setText(voiceData.getVoiceText());
        } else if (type == ADD_CHANNEL_ITEM) {
            AddChannelViewHolder addChannelHolder = (AddChannelViewHolder) holder;
            addChannelHolder.btnAdd.setTag(voiceData);
            addChannelHolder.btnAdd.setOnClickListener(voiceContent.getVoiceDevicePresenter());
        } else {
            final Device device = voiceData.getDevice();
            CommonItemViewHolder viewHolder = (CommonItemViewHolder) holder;
            // The row type is stored on the item view so the presenter's click handler can tell
            // how to treat the row.
            viewHolder.itemView.setTag(R.id.voice_item_type, type);
            // Clicks on device rows go to the presenter of the entry that owns the row, found via
            // getRealPosition.
            viewHolder.itemView.setOnClickListener(voiceContent.getVoiceDevicePresenter());
            //分割线
            VoiceData previousData = null;
            // Neighbours are looked up to decide on the divider; the first and last rows have only
            // one neighbour.
            if (position > 0 && voiceDatas.size() > 0) {
                previousData = voiceDatas.get(position - 1);
            }
            VoiceData nextData = null;
            if (voiceDatas.size() > (position + 1)) {
                nextData = voiceDatas.get(position + 1);
            }

            // The divider shows when the row above or below carries a device, which includes the
            // other row; a device row surrounded by text rows hides it.
            if ((previousData != null && previousData.getDevice() != null)
                    || (nextData != null && nextData.getDevice() != null)) {
                viewHolder.dividerLineTextView.setVisibility(View.VISIBLE);
            } else {
                viewHolder.dividerLineTextView.setVisibility(View.GONE);
            }
            // The switch always gets the presenter as listener; rows that hide it also mark it not
            // clickable.
            viewHolder.switchButton.setOnClickListener(voiceContent.getVoiceDevicePresenter());
            // Resets the colour each bind because an alarming sensor row sets it to red and the
            // view may be reused.
            viewHolder.statusTextView.setTextColor(mContext.getResources().getColor(R.color.font_white_gray));
            // The other row shows a generic label and the first other device's room, with no
            // status or switch.
            if (type == OTHER_ITEM) {
                ThemeManager.getInstance().setTintedIcon(mContext, viewHolder.iconImageView, R.drawable.home_icon_equipment, "#ffffff");
                viewHolder.nameTextView.setText(R.string.device_other);
                viewHolder.statusTextView.setText("");
                viewHolder.roomTextView.setText(getRoom(device));
                viewHolder.switchButton.setVisibility(View.GONE);
                viewHolder.switchButton.setClickable(false);
                viewHolder.switchButton.setFocusable(false);
            } else {
                String deviceId = device.getDeviceId();
                int deviceType = device.getDeviceType();
                // May come from a sub-device or extended address rather than the device itself;
                // see getDeviceStatus.
                DeviceStatus status = getDeviceStatus(device);
                // True only when a status exists and reports both open and online; it selects the
                // icon variant passed to getSubDeviceIconRes.
                boolean isOffline = status != null ? status.isOpen() && status.isOnline() : false;
                int result = DeviceDisplayUtil.getSubDeviceIconRes(device, false, isOffline);
                ThemeManager.getInstance().setTintedIcon(mContext, viewHolder.iconImageView, result, "#ffffff");
                viewHolder.roomTextView.setText(getRoom(device));
                String deviceName = device.getDeviceName();
                viewHolder.nameTextView.setText(deviceName);

                viewHolder.itemView.setTag(R.id.device, device);
                viewHolder.switchButton.setTag(R.id.device, device);
                // With no status record the device is treated as online.
                boolean online = true;
                if (status != null) {
                    online = status.isOnline();
                }
                // Devices in this set are mid-command; on-off and curtain rows leave their display
                // untouched for them.
                VoiceDevicePresenter voiceDevicePresenter = voiceContent.getVoiceDevicePresenter();
                Set<String> controllingDevices = null;
                if (voiceDevicePresenter != null) {
                    controllingDevices = voiceDevicePresenter.getControllingDevices();
                }
                // The four cases cover every type that reaches this branch; OTHER_ITEM was handled
                // above.
                switch (type) {
                    case TEXT_ITEM://不能控制
                        // Text rows only display state, so the switch is hidden and made
                        // unclickable.
                        viewHolder.switchButton.setVisibility(View.GONE);
                        viewHolder.switchButton.setClickable(false);
                        viewHolder.switchButton.setFocusable(false);
                        if (null != status) {
                            if (deviceType == 23) {
                                // value2 is converted by NumberConvert.centiToInt and shown as a
                                // percentage.
                                viewHolder.statusTextView.setText(NumberConvert.centiToInt(status.getValue2()) + "%");
                            } else if (deviceType == 22) {
                                // When isSensorUnit returns false the value is converted to
                                // Fahrenheit first; either way the unit suffix comes from
                                // SensorUnitPrefs.
                                if (!SensorUnitPrefs.isSensorUnit(mContext.getString(R.string.conditioner_temperature_unit), mContext.getString(R.string.conditioner_temperature_unit))) {
                                    viewHolder.statusTextView.setText(NumberConvert.celsiusToFahrenheit(NumberConvert.centiToInt(status.getValue1())) + SensorUnitPrefs.getSensorUnit(mContext.getString(R.string.conditioner_temperature_unit)));
                                } else {
                                    viewHolder.statusTextView.setText(NumberConvert.centiToInt(status.getValue1()) + SensorUnitPrefs.getSensorUnit(mContext.getString(R.string.conditioner_temperature_unit)));
                                }
                            } else if (deviceType == 66 || deviceType == 65) {
                                if (!online) {
                                    viewHolder.iconImageView.setImageResource(R.drawable.voice_device_offline);
                                    viewHolder.statusTextView.setText("");
                                } else {
                                    // Sensor text comes from the sensor table by uid, not from
                                    // DeviceStatus; a nonzero alarm status overrides it with red
                                    // alarm text.
                                    SensorData sensorData = mSensorDataDao.getSensorData(device.getUid());
                                    // Type 66 asks SensorDataUtil for status type 1 and type 65
                                    // for type 2.
                                    int maxType = deviceType == 66 ? 1 : 2;
                                    if (sensorData != null) {
                                        if (sensorData.getAlarmStatus() != 0) {
                                            String statusText = mContext.getString(R.string.sensor_alarming);
                                            viewHolder.statusTextView.setTextColor(mContext.getResources().getColor(R.color.arm_red));
                                            viewHolder.statusTextView.setText(statusText);
                                        } else {
                                            viewHolder.statusTextView.setText(SensorDataUtil.getStatusText(maxType, sensorData));
                                        }
                                    } else {
                                        viewHolder.statusTextView.setText("");
                                    }
                                }
                            } else if (deviceType == 18) {
                                // getLevelTexts returns an array and the second element is the one
                                // shown.
                                String levelText[] = ProgressLevelHelper.getLevelTexts(mContext, status.getValue1());
                                viewHolder.statusTextView.setText(levelText[1]);
                            } else if (DeviceTypeUtil.isIrControlDevice(device)
                                    || deviceType == 52
                                    || deviceType == 101) {
                                // These devices show no status; only the icon changes when
                                // offline.
                                if (!online) {
                                    viewHolder.iconImageView.setImageResource(R.drawable.voice_device_offline);
                                    viewHolder.statusTextView.setText("");
                                } else {
                                    viewHolder.statusTextView.setText("");
                                }
                            } else if (deviceType == 36) {
                                viewHolder.statusTextView.setVisibility(View.VISIBLE);
                                // Sensor-hub devices are read through VrvStatusUtil, where value1
                                // of 1 means closed and value2 and value4 supply mode and
                                // temperature; other type 36 devices use AcPanelStatusUtil.
                                if (DeviceCapabilities.isSensorHubDevice(device)) {
                                    // For VRV devices value1 == 1 shows closed. Otherwise the mode
                                    // is shown, with the temperature only in modes where
                                    // VrvStatusUtil shows it.
                                    if (status.getValue1() == 1) {
                                        viewHolder.statusTextView.setText(R.string.closed);
                                    } else {
                                        int temperature = VrvStatusUtil.getTemperature(status.getValue4());
                                        String mode = VrvStatusUtil.getModeText(status);
                                        // The temperature is appended only for modes where
                                        // VrvStatusUtil.isTemperatureShown is true, otherwise an
                                        // empty string follows the mode.
                                        String temperatureText = VrvStatusUtil.isTemperatureShown(VrvStatusUtil.getMode(status.getValue2())) ? temperature + mContext.getString(R.string.conditioner_temperature_unit) : "";
                                        viewHolder.statusTextView.setText(mode + " " + temperatureText);
                                    }
                                } else {
                                    if (!AcPanelStatusUtil.isPowerOn(status)) {
                                        viewHolder.statusTextView.setText(R.string.closed);
                                    } else {
                                        viewHolder.statusTextView.setText(AcPanelStatusUtil.getModeText(status) + " " + AcPanelStatusUtil.getTemperatureText(status));
                                    }
                                }
                            } else if (deviceType == 14 || deviceType == 57 || DeviceTypeUtil.isOnOffDevice(device) || deviceType == 11 || deviceType == 64) {
                                viewHolder.statusTextView.setText("");
                            } else {
                                viewHolder.statusTextView.setText("");
                            }
                        } else {
                            // Since online stays true when status is null, a missing status leaves
                            // the status text empty with the normal icon.
                            if (!online) {
                                viewHolder.iconImageView.setImageResource(R.drawable.voice_device_offline);
                                viewHolder.statusTextView.setText("");
                            } else {
                                viewHolder.statusTextView.setText("");
                            }
                        }
                        break;
                    case ON_OFF_ITEM://开关
                        viewHolder.switchButton.setVisibility(View.VISIBLE);
                        viewHolder.statusTextView.setText("");
                        // While a command is in flight the switch keeps its current state so the
                        // user's tap is not overwritten by stale status.
                        if (controllingDevices != null && controllingDevices.contains(deviceId)) {
                            DebugLog.getCommAlt().warn("controllingDevices:" + controllingDevices + ",deviceId:" + deviceId);
                        } else {
                            if (null != status) {
                                // value1 of 0 means on.
                                boolean isOn = status.getValue1() == 0;
                                // Offline devices that report online status get the offline icon
                                // and the switch is not updated.
                                if (!online && DeviceTypeUtil.hasOnlineStatus(device.getDeviceType())) {
                                    if (DeviceTypeUtil.hasOnlineStatus(device.getDeviceType())) {
                                        viewHolder.iconImageView.setImageResource(R.drawable.voice_device_offline);
                                    } else {
                                        DebugLog.getCommAlt().warn("Unknow device status.\ndeviceStatus:" + status);
                                    }
                                } else {
                                    // The false argument is passed to setIsOn along with the
                                    // state.
                                    viewHolder.switchButton.setIsOn(isOn, false);
                                }

                            } else {
                                DebugLog.getCommAlt().warn("deviceStatus is null.");
                            }
                        }
                        break;
                    case ON_OFF_STOP_ITEM://开关停止
                        viewHolder.switchButton.setVisibility(View.GONE);
                        viewHolder.switchButton.setClickable(false);
                        viewHolder.switchButton.setFocusable(false);

                        // A null set counts as not controlling, so the row is refreshed.
                        if (controllingDevices == null || !controllingDevices.contains(deviceId)) {
                            // Stateless curtains have no position to show, so only the offline
                            // icon is possible.
                            if (DeviceTypeUtil.isStatelessDevice(device)) {
                                if (!online) {
                                    viewHolder.iconImageView.setImageResource(R.drawable.voice_device_offline);
                                    viewHolder.statusTextView.setText("");
                                } else {
                                    viewHolder.statusTextView.setText("");
                                }
                            } else if (null != status) {
                                // Offline is only honoured for devices DeviceCapabilities treats
                                // as curtains; others always show a position text.
                                final boolean tooOld = DeviceCapabilities.isCurtainDevice(device);
                                final boolean offline = tooOld && !online;
                                if (offline) {
                                    viewHolder.iconImageView.setImageResource(R.drawable.voice_device_offline);
                                    viewHolder.statusTextView.setText("");
                                }
                                // value1 at 98 or above reads fully open, at 2 or below fully
                                // closed, and anything between as stopped; reversed-position types
                                // swap open and close. Example: 50 gives device_stop, 99 gives
                                // device_close on a reversed type.
                                if (status.getValue1() >= 98) {
                                    if (DeviceTypeUtil.isReversedPosition(deviceType)) {
                                        viewHolder.statusTextView.setText(offline ? R.string.offline : R.string.device_close);
                                    } else {
                                        viewHolder.statusTextView.setText(offline ? R.string.offline : R.string.device_open);
                                    }
                                } else if (status.getValue1() <= 2) {
                                    if (DeviceTypeUtil.isReversedPosition(deviceType)) {
                                        viewHolder.statusTextView.setText(offline ? R.string.offline : R.string.device_open);
                                    } else {
                                        viewHolder.statusTextView.setText(offline ? R.string.offline : R.string.device_close);
                                    }
                                } else {
                                    viewHolder.statusTextView.setText(offline ? R.string.offline : R.string.device_stop);
                                }
                            } else {
                                viewHolder.statusTextView.setText("");
                            }
                        }
                        break;
                    case ARROW_ITEM://箭头
                        viewHolder.switchButton.setVisibility(View.GONE);
                        viewHolder.switchButton.setClickable(false);
                        viewHolder.switchButton.setFocusable(false);
                        // IR devices that are not brand devices show no status at all, even when
                        // offline.
                        boolean isAllDIY = DeviceTypeUtil.isIrControlDevice(device) && !DeviceTypeUtil.isBrandDevice(device);//是否包含大型DIY
                        if (isAllDIY) {
                            viewHolder.statusTextView.setText("");
                        } else if (online) {
                            // Only type 5 shows a temperature; other online arrow rows show
                            // nothing.
                            if (deviceType == 5) {
                                IrData irData = AllOneStore.getIrData(deviceId);
                                if (irData != null) {
                                    // IR data must be loaded before the stored state string is
                                    // applied, and both before reading power and temperature from
                                    // the shared manager.
                                    mKKACManager.initIRData(irData.rid, irData.exts, null);
                                    String acState = AllOneStore.getAcState(deviceId);
                                    mKKACManager.setACStateV2FromString(acState);
                                    // The temperature shows only when power state is not 1 and the
                                    // manager allows temperature control.
                                    if (mKKACManager.getPowerState() != 1 && mKKACManager.isTempCanControl()) {
                                        viewHolder.statusTextView.setText(mKKACManager.getCurTemp() + mContext.getString(R.string.conditioner_temperature_unit));
                                    } else {
                                        viewHolder.statusTextView.setText("");
                                    }
                                } else {
                                    viewHolder.statusTextView.setText("");
                                }
                            } else {
                                viewHolder.statusTextView.setText("");
                            }
                        } else {
                            // Offline rows swap the icon and clear the status.
                            viewHolder.iconImageView.setImageResource(R.drawable.voice_device_offline);
                            viewHolder.statusTextView.setText("");
                        }
                        break;
                }
            }
        }
    }

    /**
     * Chooses which status record represents the device: a type 30 sub-device with the same uid
     * for old colour lights, a type 67 sub-device for third-party control, otherwise the device's
     * own status.
     */
    private DeviceStatus getDeviceStatus(Device device) {
        DeviceDao deviceDao = DeviceDao.getInstance();
        DeviceStatusDao deviceStatusDao = DeviceStatusDao.getInstance();
        DeviceStatus status;
        //是否包含老调光彩灯
        if (DeviceCapabilities.hasOldColorLight(device)) {
            // queryDeviceByType is asked for a device with the same uid and the listed type, and
            // its status is used.
            Device internalLight = deviceDao.queryDeviceByType(device.getUid(), new int[]{30});
            status = deviceStatusDao.getStatusByDevice(internalLight);
        } else if (DeviceCapabilities.hasThirdPartyControl(device)) {//是否包含第三方控制
            Device thirdCC = deviceDao.queryDeviceByType(device.getUid(), new int[]{67});
            status = deviceStatusDao.getStatusByDevice(thirdCC);
        } else {
            status = deviceStatusDao.getStatusByDevice(device);
        }
        // Extended-address devices override whichever status was chosen above.
        if (DeviceTypeUtil.isExtAddrStatusDevice(device.getUid(), device.getDeviceId())) {
            status = deviceStatusDao.findByExtAddr(device);
        }
        return status;
    }

    /**
     * Returns the floor and room name for the device's stored room, or the default room string
     * when the device is not found by id.
     */
    private String getRoom(Device device) {
        String room = "";
        // The room is read from the stored copy by device id, not from the passed object.
        Device dbDevice = DeviceDao.getInstance().getDeviceById(device.getDeviceId());
        // The default string is read from the application context, so it is available even if
        // mContext differs.
        String def = ViHomeApplication.getAppContext().getResources().getString(R.string.floor_default_room);
        if (dbDevice != null) {
            // 通过设备的房间id，获取房间整个名称
            room = RoomFloorHelper.getFloorAndRoomName(dbDevice.getRoomId(), FamilyManager.getCurrentFamilyId());
        } else {
            room = def;
        }
        return room;
    }

    /**
     * Receives clicks only from sent-message views set up in onCreateViewHolder.
     */
    @Override
    public void onClick(View view) {
        if (null != mOnItemClickListener) {
            mOnItemClickListener.onItemClick(view);
        }
    }

    @Override
    public boolean onLongClick(View view) {
        if (null != mOnItemClickListener) {
            mOnItemClickListener.onItemLongClick(view);
        }
        // Returning false leaves the long press unconsumed, so the view may also deliver a normal
        // click on release.
        return false;
    }

    /**
     * The only way to change the data: it swaps the list, rebuilds rows and counts, then redraws
     * everything. Mutating the passed list in place without calling this leaves voiceDatas and
     * deviceRowCounts stale.
     */
    public void refreshDatas(List<VoiceContent> voiceContents) {
        this.voiceContents = voiceContents;
        initVoiceDatas(voiceContents);
        notifyDataSetChanged();
    }


    /**
     * Holds the views of the shared device-row layout; initView sets their contents per row type.
     */
    private class CommonItemViewHolder extends RecyclerView.ViewHolder {
        private View itemView;
        private ImageView iconImageView;
        private TextView nameTextView;
        private TextView statusTextView;
        private OfflineView offline_view;
        private TextView roomTextView;
        private TextView dividerLineTextView;
        private SwitchButton switchButton;

        public CommonItemViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            // Every common row gets the same id, voice_device_item, regardless of the layout's own
            // id.
            this.itemView.setId(R.id.voice_device_item);
            iconImageView = (ImageView) itemView.findViewById(R.id.iconImageView);
            nameTextView = (TextView) itemView.findViewById(R.id.nameTextView);
            statusTextView = (TextView) itemView.findViewById(R.id.statusTextView);
            offline_view = (OfflineView) itemView.findViewById(R.id.offline_view);
            roomTextView = (TextView) itemView.findViewById(R.id.roomTextView);
            dividerLineTextView = (TextView) itemView.findViewById(R.id.dividerLineTextView);
            switchButton = (SwitchButton) itemView.findViewById(R.id.switchButton);
            // Made clickable here; initView turns it off again for rows that hide the switch.
            switchButton.setClickable(true);
            switchButton.setFocusable(true);
            // Enlarges the switch's touch area once per holder, not per bind.
            expandViewTouchDelegate(switchButton);
        }

    }

    class ReceivedTextViewHolder extends RecyclerView.ViewHolder {

        private TextView textView;

        public ReceivedTextViewHolder(View itemView) {
            super(itemView);
            textView = (TextView) itemView.findViewById(R.id.textView);
        }
    }

    class SendViewHolder extends RecyclerView.ViewHolder {

        private TextView textView;

        public SendViewHolder(View itemView) {
            super(itemView);
            textView = (TextView) itemView.findViewById(R.id.textView);
        }
    }

    class AddChannelViewHolder extends RecyclerView.ViewHolder {

        private Button btnAdd;

        public AddChannelViewHolder(View itemView) {
            super(itemView);
            btnAdd = (Button) itemView.findViewById(R.id.btnAdd);
        }
    }

    /**
     * 扩大该view的点击区域
     *
     * @param view 需要扩大点击区域的view
     */
    public static void expandViewTouchDelegate(final View view) {
        ((View) view.getParent()).post(new Runnable() {
            // Runs after the parent's layout pass so getHitRect returns real bounds.
            @Override
            public void run() {
                Rect bounds = new Rect();
                // The switch is enabled before the touch area is computed.
                view.setEnabled(true);
                view.getHitRect(bounds);
                // The touch area spans the parent's full height so taps above or below the switch
                // still hit it.
                bounds.top = ((View) view.getParent()).getTop();
                bounds.bottom = ((View) view.getParent()).getBottom();
                // Grows left by half the switch width. Example: left 200 and right 260 give width
                // 60, so left becomes 170.
                bounds.left -= (bounds.right - bounds.left) / 2; // 左边扩大点击区域
                // Grows right by the parent's right coordinate, so the area reaches past the
                // switch toward the row's edge.
                bounds.right += ((View) view.getParent()).getRight(); // 右边扩大点击区域
                // Taps inside bounds on the parent are redirected to the switch by the
                // TouchDelegate.
                TouchDelegate touchDelegate = new TouchDelegate(bounds, view);
                if (View.class.isInstance(view.getParent())) {
                    ((View) view.getParent()).setTouchDelegate(touchDelegate);
                }
            }
        });
    }
}
