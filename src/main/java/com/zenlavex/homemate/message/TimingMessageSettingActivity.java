/*
 * Lists the current family's devices, sorted by room and floor, with push switches, and sends a
 * changed push flag through a SetMessagePushRequest when a switch is toggled. onSwitchButtonOnOff
 * flips the tagged MessagePush, blocks further toggles with isSwitching and shows a dialog; the
 * request's result callback clears the flag, reloads the list and dismisses the dialog. The list
 * is also reloaded on every resume and every ViewEvent refresh.
 */
package com.zenlavex.homemate.message;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.zenlavex.anxinzhineng.R;
import com.zenlavex.homemate.common.BaseActivity;
import com.zenlavex.homemate.common.log.DebugLog;
import com.zenlavex.homemate.bo.Device;
import com.zenlavex.homemate.bo.MessagePush;
import com.zenlavex.homemate.core.SessionManager;
import com.zenlavex.homemate.dao.DeviceDao;
import com.zenlavex.homemate.event.ViewEvent;
import com.zenlavex.homemate.model.SetMessagePushRequest;
import com.zenlavex.homemate.prefs.UserPrefs;
import com.zenlavex.homemate.roomfloor.util.RoomFloorHelper;
import com.zenlavex.homemate.util.ToastUtil;
import com.zenlavex.homemate.view.custom.SwitchButton;
import com.tencent.stat.StatService;

import java.util.ArrayList;
import java.util.List;

public class TimingMessageSettingActivity extends BaseActivity implements SwitchButton.OnSwitchButtonOnOffListener {
    private UpgradeInfoFilter adapter;
    private ListView messageSettingListView;
    private DeviceDao deviceManager;
    private SetMessagePushRequest messagePushController;
    private boolean isSwitching;//true while a push setting request is pending

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.timing_message_setting_activity);
        initViews();
    }

    private void initViews() {
        messageSettingListView = (ListView) findViewById(R.id.timingMessageSettingListView);
        deviceManager = DeviceDao.getInstance();
        initPushCallback();
    }

    @Override
    protected void onResume() {
        refreshSettings();
        super.onResume();
    }

    public void refreshSettings() {
        boolean isLogin = SessionManager.getInstance(mAppContext)
                .checkLogined();
        DebugLog.getMainLogger().debug("refreshTimingMessageSetting isLogin" + isLogin);
        List<Device> devices = null;
        if (isLogin) {
            String userId = UserPrefs.getCurrentUserId(mAppContext);
            DebugLog.getMainLogger().debug("refreshTimingMessageSetting userId:" + userId);
            // Only valid devices of familyId are queried, then ordered by room and floor for
            // display; userId is only logged.
            List<Device> temp = deviceManager.queryValidDevices(familyId);
            devices = RoomFloorHelper.sortDevicesByRoomAndFloor(temp);
            DebugLog.getMainLogger().debug("refreshTimingMessageSetting devices:" + devices);
        } else {
            // When logged out an empty list is shown, so rows from an earlier session disappear.
            ToastUtil.showToastResId(R.string.NOT_LOGIN_ERROR);
            devices = new ArrayList<>();
        }
        // The adapter is built once and later refreshes reuse it; it receives this activity as its
        // switch listener.
        if (adapter == null) {
            adapter = new UpgradeInfoFilter(mContext, this, devices);
            messageSettingListView.setAdapter(adapter);
        } else {
            adapter.setDevices(devices);
        }
    }


    /**
     * 点击左上角返回按钮..
     *
     * @param view 显示View
     */
    @Override
    public void onBarLeftClick(View view) {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        StatService.trackCustomKVEvent(mAppContext,
                getString(R.string.MTAClick_AllMessage_Settings_Back), null);
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The null check covers an activity destroyed before initViews built the request.
        if (messagePushController != null) {
            messagePushController.stopProcessResult();
        }
    }

    @Override
    protected void onRefresh(ViewEvent viewEvent) {
        super.onRefresh(viewEvent);
        refreshSettings();
    }


    /**
     * 初始化设置消息推送设置回调
     */
    public void initPushCallback() {
        messagePushController = new SetMessagePushRequest() {
            @Override
            public void onSetMessagePushResult(int result, MessagePush messagePush) {
                DebugLog.getMainLogger().debug("onSetMessagePushResult() - result：" + result);
                // Clearing the flag first lets the next toggle through; refreshSettings then
                // redraws the switches from freshly queried devices rather than from the tap.
                isSwitching = false;
                refreshSettings();
                // Zero means success; any other code is shown as an error toast.
                if (result != 0) {
                    ToastUtil.showErrorCode(result);
                }
                TimingMessageSettingActivity.this.dismissDialog();
            }
        };
    }

    @Override
    public void onSwitchButtonOnOff(SwitchButton switchButton, View contentView, boolean isOn) {
        // Taps arriving while a request is pending are only logged, so at most one push change is
        // in flight.
        if (isSwitching) {
            DebugLog.getMainLogger().error("onSwitchButtonOnOff:" + isSwitching);
        } else {
            isSwitching = true;
            // Sets the button to the inverse of isOn with animation; refreshSettings replaces the
            // shown state once the result arrives.
            switchButton.setIsOn(!isOn, true);
            showDialog();
            // The row's MessagePush comes from the view tag and is changed in place before it is
            // sent.
            MessagePush messagePush = (MessagePush) contentView.getTag();
            if (messagePush.getType() == 0) {
                StatService.trackCustomKVEvent(mAppContext,
                        getString(R.string.MTAClick_AllMessage_Settings_All), null);
                // Only 1 becomes 0; 0 or any other value becomes 1.
                if (messagePush.getIsPush() == 1) {
                    messagePush.setIsPush(0);
                } else {
                    messagePush.setIsPush(1);
                }
                messagePushController.setMessagePush(messagePush);
            } else if (messagePush.getType() == 1) {
                StatService.trackCustomKVEvent(mAppContext,
                        getString(R.string.MTAClick_AllMessage_Settings_About), null);
                if (messagePush.getIsPush() == 1) {
                    messagePush.setIsPush(0);
                } else {
                    messagePush.setIsPush(1);
                }
                messagePushController.setMessagePush(messagePush);
            }
        }

    }
}
