/*
 * Shows a device's saved channels, custom ones first and set-top-box ones after, and turns a tap
 * on a channel into a series of IR digit-key commands. The list is built from the local channel
 * DAO. On every resume or un-hide the fragment queries private and then public channels from the
 * server, and rebuilds the list from the DAO again. A tap stores the channel number in
 * pendingNumber, and the main-thread handler sends it one digit at a time. Unbound router devices
 * take their pulses from learned keys; other devices use cloud IR data, fetched on first use and
 * cached in the local store. A failed command result cancels any digits still queued.
 */
package com.zenlavex.homemate.device.magiccube.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.hzy.tvmao.KookongSDK;
import com.hzy.tvmao.interf.IRequestResult;
import com.seldeno.app.data.IrData;
import com.seldeno.app.data.IrDataList;
import com.zenlavex.anxinzhineng.R;
import com.zenlavex.common.http.HttpCallBack;
import com.zenlavex.common.http.HttpResult;
import com.zenlavex.homemate.application.ViHomeApplication;
import com.zenlavex.homemate.bo.Action;
import com.zenlavex.homemate.bo.CustomChannel;
import com.zenlavex.homemate.bo.Device;
import com.zenlavex.homemate.bo.KKDevice;
import com.zenlavex.homemate.bo.KKIr;
import com.zenlavex.homemate.common.log.DebugLog;
import com.zenlavex.homemate.common.main.MainActivity;
import com.zenlavex.homemate.api.ControlCommand;
import com.zenlavex.homemate.callback.ResultListener;
import com.zenlavex.homemate.core.SoundPlayer;
import com.zenlavex.homemate.core.capability.DeviceCapabilities;
import com.zenlavex.homemate.dao.CustomChannelDao;
import com.zenlavex.homemate.dao.KKDeviceManager;
import com.zenlavex.homemate.data.ControlData;
import com.zenlavex.homemate.data.IrCodeBuilder;
import com.zenlavex.homemate.device.control.BaseControlActivity;
import com.zenlavex.homemate.device.magiccube.channel.ChannelInfoActivity;
import com.zenlavex.homemate.device.magiccube.irlearn.RemoteLearnActivity;
import com.zenlavex.homemate.device.magiccube.listener.ControlFragmentListener;
import com.zenlavex.homemate.event.BaseEvent;
import com.zenlavex.homemate.event.ViewEvent;
import com.zenlavex.homemate.model.ble.FailType;
import com.zenlavex.homemate.model.channel.CustomChannelApi;
import com.zenlavex.homemate.model.family.FamilyManager;
import com.zenlavex.homemate.prefs.AllOneStore;
import com.zenlavex.homemate.util.ActivityJumper;
import com.zenlavex.homemate.util.ActivityStack;
import com.zenlavex.homemate.util.DeviceTypeUtil;
import com.zenlavex.homemate.util.IrDataConverter;
import com.zenlavex.homemate.util.PhoneInfo;
import com.zenlavex.homemate.util.RemoteTypeUtil;
import com.zenlavex.homemate.util.ToastUtil;

import java.util.HashMap;
import java.util.List;

/**
 * @Description:频道列表
 */
public class ChangeChannelListFragment extends Fragment implements View.OnClickListener,
        ResultListener, ControlFragmentListener, RemoteLearnActivity.RemoteLearnCallback {

    protected Device device;
    private ListView listView;
    private LinearLayout emptyView;
    private Button addKeyButton;
    private TextView emptyText;
    private List<CustomChannel> channels;
    private ChannelAdapter adapter;
    private CustomChannelApi channelApi;
    private String deviceId;
    /**
     * Digits not yet sent. The handler consumes them from the front, and a null or empty value
     * means nothing is pending.
     */
    private String pendingNumber;
    /**
     * Cloud IR code set for this device. It stays null until loaded from the store or the cloud,
     * and is cleared when the cached rid does not match the device's IR id.
     */
    private IrData irData;
    /**
     * Key table used for sending. sendNumberKey and sendLearnedKey build it only when it is null,
     * while hasLearnedKeys rebuilds it on every check.
     */
    private IrCodeBuilder irKeyHelper;
    // Sends the pending channel number one digit at a time
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    DebugLog.getLogger().info("the control number is:" + pendingNumber);
                    String sendStr;
                    if (!TextUtils.isEmpty(pendingNumber)) {
                        // For "125": 1 is sent at once, 2 after 500 ms and 5 after another 500 ms.
                        // A last run 1000 ms later finds nothing left and only logs the finish.
                        sendStr = pendingNumber.substring(0, 1);
                        sendNumberKey(sendStr);
                        pendingNumber = pendingNumber.substring(1, pendingNumber.length());
                        // The 1000 ms wait after the last digit keeps message 1 queued a little
                        // longer. During that time onClick still ignores taps and onResultReturn
                        // can still cancel.
                        if (TextUtils.isEmpty(pendingNumber)) {
                            sendEmptyMessageDelayed(1, 1000);
                        } else {
                            sendEmptyMessageDelayed(1, 500);
                        }
                        break;
                    } else {
                        DebugLog.getLogger().info("the control finish");
                        break;
                    }
            }
        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Without a "device" argument, device and deviceId stay null, and the later methods
            // that dereference device assume it was supplied.
            device = (Device) getArguments().getSerializable("device");
            if (device != null) {
                deviceId = device.getDeviceId();
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_channel_list, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initViews must run before loadChannels, which hands the new adapter to listView.
        initViews(view);
        loadChannels();
    }

    private void initViews(View view) {
        listView = (ListView) view.findViewById(R.id.listView);
        emptyView = (LinearLayout) view.findViewById(R.id.ll_empty_view);
        addKeyButton = (Button) view.findViewById(R.id.btnAddKey);
        emptyText = (TextView) view.findViewById(R.id.tv_empty);
        // When the adapter has no rows, the list shows emptyView instead; refreshEmptyView sets
        // its text and its add button.
        listView.setEmptyView(emptyView);
        addKeyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityJumper.jump(getActivity(), ChannelInfoActivity.class, device);
            }
        });
    }

    /**
     * Admins get the admin empty text and the add-channel button. Other members get the plain
     * text, with the button removed from the layout.
     */
    private void refreshEmptyView() {
        if (FamilyManager.isCurrentFamilyAdmin()) {
            emptyText.setText(getString(R.string.tv_empty_common_channel_admin));
            addKeyButton.setVisibility(View.VISIBLE);
        } else {
            emptyText.setText(getString(R.string.tv_empty_common_channel));
            addKeyButton.setVisibility(View.GONE);
        }
    }

    private void loadChannels() {
        irData = AllOneStore.getIrData(deviceId);
        if (irData != null && device != null) {
            // String.valueOf turns the numeric rid into text so it can be compared with the
            // device's IR id. For example, a cached rid 123 against an id "456" clears this
            // device's stored data and forces a cloud fetch on the next tap.
            String irRid = String.valueOf(irData.rid);
            String deviceIrId = device.getIrDeviceId();
            if (!irRid.equals(deviceIrId)) {
                DebugLog.getLogger().debug("缓存数据不对，清除缓存");
                AllOneStore.clearAllOneData(deviceId);
                irData = null;
            }
        }
        channels = CustomChannelDao.getInstance().getCustomChannels(deviceId);
        // Taken before the set-top-box channels are appended, so it is the index of the first
        // set-top-box row. For example, 3 custom plus 5 set-top-box channels give 8 rows with the
        // split at 3.
        int splitPosition = channels.size();
        List<CustomChannel> stbChannels = CustomChannelDao.getInstance().getStbChannels(deviceId);
        channels.addAll(stbChannels);
        adapter = new ChannelAdapter(getActivity(), channels, R.layout.item_change_channel_list);
        adapter.setSplitPosition(splitPosition);
        // Row clicks come back to this fragment's onClick, which reads the CustomChannel from the
        // clicked view's tag.
        adapter.setItemClickListener(this);
        listView.setAdapter(adapter);
    }

    private void notifyAdapter() {
        adapter.notifyDataSetChanged();
    }

    /**
     * Does nothing here; this list loads its IR data itself through loadIrData.
     */
    @Override
    public void onIrDataChanged(IrData irData) {

    }

    @Override
    public void saveAction(Action action) {

    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        DebugLog.getLogger().verbose("onHiddenChanged:" + hidden);
        // Showing the fragment again does the same server refresh and empty-view update as
        // onResume.
        if (!hidden) {
            queryChannels(deviceId);
            refreshEmptyView();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        queryChannels(deviceId);
        refreshEmptyView();
    }

    @Override
    public void refreshDevice(KKDevice kkDevice, boolean online) {

    }

    /**
     * Public channels are fetched only after the private query succeeds. A private failure goes to
     * onQueryFail, and the list is not rebuilt.
     */
    private void queryChannels(final String deviceId) {
        if (channelApi == null) {
            channelApi = new CustomChannelApi();
        }
        channelApi.queryChannels(deviceId, new HttpCallBack<List<CustomChannel>>() {
            @Override
            public void onSuccess(HttpResult<List<CustomChannel>> result) {
                queryPublicChannels(deviceId);
            }

            @Override
            public void onFail(int errorCode, String message) {
                DebugLog.getLogger().error("queryChannels onFail:" + message);
                onQueryFail(errorCode, message);
            }
        });
    }

    private void queryPublicChannels(String deviceId) {
        if (channelApi == null) {
            channelApi = new CustomChannelApi();
        }
        // The HttpResult bodies are not read. Both on success and on failure, reloadChannels reads
        // both lists back from the DAO.
        channelApi.queryPublicChannels(deviceId, new HttpCallBack<List<CustomChannel>>() {
            @Override
            public void onSuccess(HttpResult<List<CustomChannel>> result) {
                reloadChannels();
            }

            @Override
            public void onFail(int errorCode, String message) {
                DebugLog.getLogger().error("queryChannels onFail:" + message);
                reloadChannels();
            }
        });
    }

    /**
     * Refills the same list instance the adapter already holds rather than making a new adapter,
     * and moves the split to the new custom-channel count.
     */
    private void reloadChannels() {
        channels.clear();
        List<CustomChannel> customChannels = CustomChannelDao.getInstance().getCustomChannels(deviceId);
        List<CustomChannel> stbChannels = CustomChannelDao.getInstance().getStbChannels(deviceId);
        channels.addAll(customChannels);
        channels.addAll(stbChannels);
        adapter.setSplitPosition(customChannels.size());
        notifyAdapter();
    }

    private void onQueryFail(int errorCode, String message) {
        // Error code 3 removes the device locally, posts a "device" view event and closes all
        // screens but MainActivity. Any other code only shows the HTTP failure toast.
        if (errorCode == 3) {
            ToastUtil.showFailType(FailType.HTTP, errorCode);
            DeviceTypeUtil.removeDevice(getActivity(), device);
            ViewEvent.postViewEvent("device");
            // Close every activity except MainActivity
            ActivityStack.getInstance().finishActivitiesExcept(new String[]{MainActivity.class.getName()});
        } else {
            ToastUtil.showFailType(FailType.HTTP, errorCode);
        }
    }

    /**
     * 获取云端红外数据
     *
     * @param irId 请求码ID
     */
    public void loadIrData(String irId) {
        // The request uses the remote type derived from the device type, together with the phone's
        // language code.
        int remoteType = RemoteTypeUtil.getDeviceTypeForRemote(device.getDeviceType());
        String code = PhoneInfo.getLanguage(ViHomeApplication.getContext());
        KookongSDK.getIRDataById(irId, remoteType, code, new IRequestResult() {

            @Override
            public void onSuccess(String s, Object o) {
                onIrDataLoaded(s, (IrDataList) o);
            }

            @Override
            public void onFail(Integer errorCode, String description) {
                ToastUtil.showToastResId(R.string.allone_error_data_tip);
            }

            public void onIrDataLoaded(String s, IrDataList irDataList) {
                DebugLog.getLogger().info("loadIrData Success:" + s);
                // An empty result shows the data error toast and sends nothing, leaving
                // pendingNumber as it was.
                if (irDataList.getIrDataList().isEmpty()) {
                    ToastUtil.showToastResId(R.string.allone_error_data_tip);
                    return;
                }
                IrData iD = irDataList.getIrDataList().get(0);
                // The first entry is cached per device, so loadChannels can reuse it on later
                // visits. Message 1 then starts sending the digits stored by onClick.
                AllOneStore.saveIrData(iD, deviceId);
                irData = iD;
                handler.sendEmptyMessage(1);
            }
        });
    }

    /**
     * Maps one digit to its key code and sends it. Pulses come from learned keys for unbound
     * router devices and from the cloud IR data otherwise.
     */
    private void sendNumberKey(String number) {
        int key = RemoteTypeUtil.getRemoteTypeFromCode(number);
        if (DeviceCapabilities.isUnboundRouterDevice(device)) {
            sendLearnedKey(key);
        } else {
            if (irKeyHelper == null) {
                irKeyHelper = IrDataConverter.convert(irData, device.getDeviceType());
            }
            // Needs irData to be loaded; onClick only starts the handler directly once irData is
            // set, and otherwise waits for loadIrData.
            IrData.IrKey irKey = irKeyHelper.getIrKeys().get(key);
            ControlData controlData = new ControlData(irData.fre, irKey.pulse);
            ControlCommand.sendIrCommand(device.getUid(), deviceId
                    , controlData.getFreq(), controlData.getPluseNum()
                    , controlData.getPluseData(), true, this);
        }
    }

    /**
     * 发送遥控码
     * @param key 按键
     */
    private void sendLearnedKey(int key) {
        KKDevice kkDevice = KKDeviceManager.getInstance().getDevice(device.getIrDeviceId(), deviceId);
        // A missing learned device, key table or pulse for this key shows the not-learned toast
        // and sends nothing.
        if (kkDevice == null) {
            ToastUtil.showToastResId(R.string.allone_ation_no_learn_tip);
            return;
        }
        if (irKeyHelper == null) {
            irKeyHelper = IrDataConverter.convert(kkDevice, device.getDeviceType());
        }
        if (irKeyHelper == null) {
            ToastUtil.showToastResId(R.string.allone_ation_no_learn_tip);
        } else {
            HashMap<Integer, KKIr> keyMap = irKeyHelper.getKeyMap();
            if (keyMap != null && keyMap.containsKey(key) && !TextUtils.isEmpty(keyMap.get(key).getPluse())) {
                KKIr kkIr = keyMap.get(key);
                String pluse = kkIr.getPluse();
                String[] pulseValues = pluse.split(",");
                // The pulse count is the number of comma-separated values. For example,
                // "9000,4500,560" gives 3, and it is sent along with the frequency and the raw
                // string.
                int pulseLen = pulseValues.length;
                ControlCommand.sendIrCommand(device.getUid(), deviceId
                        , kkIr.getFreq(), pulseLen
                        , kkIr.getPluse(), true, this);
            } else {
                ToastUtil.showToastResId(R.string.allone_ation_no_learn_tip);
            }
        }
    }

    @Override
    public void onResultReturn(BaseEvent event) {
        DebugLog.getLogger().info("the control result is:" + event);
        // A non-zero result stops the remaining digits only while message 1 is still queued. Once
        // the series has finished, the failure is only logged.
        if (event != null && event.getResult() != 0) {
            if (handler.hasMessages(1)) {
                handler.removeMessages(1);
                pendingNumber = "";
                ToastUtil.showErrorCode(event.getResult());
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_channel:
                // Taps are ignored while digits, or the final 1000 ms wait, are still pending.
                if (handler.hasMessages(1)) {
                    DebugLog.getLogger().info("正在操作其他换台");
                    return;
                }
                CustomChannel channel = (CustomChannel) v.getTag();
                int name = channel.getChannel();
                if (DeviceCapabilities.isUnboundRouterDevice(device)) {
                    // Every digit must have a learned pulse before anything is sent. For example,
                    // channel 25 is rejected if either 2 or 5 has not been learned.
                    if (hasLearnedKeys(name)) {
                        pendingNumber = String.valueOf(name);
                        SoundPlayer.getInstance().playTouchFeedback(4);
                        // The host activity must be a BaseControlActivity, or the cast throws. It
                        // is told the control has started before the first digit goes out.
                        BaseControlActivity activity = (BaseControlActivity) getActivity();
                        activity.onControlStart();
                        handler.sendEmptyMessage(1);
                    } else {
                        ToastUtil.showToastResId(R.string.allone_ation_no_learn_tip);
                    }
                } else {
                    pendingNumber = String.valueOf(name);
                    SoundPlayer.getInstance().playTouchFeedback(4);
                    BaseControlActivity activity = (BaseControlActivity) getActivity();
                    activity.onControlStart();
                    // Without IR data the digits wait in pendingNumber until loadIrData succeeds
                    // and starts the handler; with it, sending starts at once.
                    if (irData == null) {
                        loadIrData(device.getIrDeviceId());
                    } else {
                        handler.sendEmptyMessage(1);
                    }
                }
                break;
        }
    }

    /**
     * 判断该频道中的数字对应的按键是否全部学习过
     *
     * @param name 频道号
     * @return 返回是否学习过的结果
     */
    private boolean hasLearnedKeys(int name) {
        KKDevice kkDevice = KKDeviceManager.getInstance().getDevice(device.getIrDeviceId(), deviceId);
        if (kkDevice == null) {
            return false;
        }
        // Built fresh from the learned device on each check, so the sendLearnedKey calls that
        // follow reuse this table.
        irKeyHelper = IrDataConverter.convert(kkDevice, device.getDeviceType());
        String pendingNumberLearn = String.valueOf(name);
        HashMap<Integer, KKIr> keyMap = irKeyHelper.getKeyMap();
        if (TextUtils.isEmpty(pendingNumberLearn)) {
            return false;
        }
        for (int i = 0; i < pendingNumberLearn.length(); i++) {
            String number = pendingNumberLearn.substring(i, i + 1);
            int key = RemoteTypeUtil.getRemoteTypeFromCode(number);
            if (keyMap == null || !keyMap.containsKey(key) || TextUtils.isEmpty(keyMap.get(key).getPluse())) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (handler != null) {
            // Dropping the queued message 1 stops digits from being sent after the view is gone.
            handler.removeMessages(1);
        }
    }
}
