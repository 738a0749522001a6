/*
 * Lets the user set two things for the base class's detector: whether its alarm is muted and
 * whether app push messages are sent. refreshStatus reads both from local tables (the sensor event
 * by uid and the type 9 message push record for the device) and sets the switches from them.
 * Toggling a switch dims and disables it, shows the progress bar and sends a request through
 * AlarmMuteSetter or SetMessagePushRequest. The push result and matching sensor reports run
 * refreshStatus again. The alarm switch is also re-enabled by the handler when the mute result
 * arrives. The EventBus registration made in onCreate is dropped in onDestroy.
 */
package com.zenlavex.homemate.device.manage;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.zenlavex.anxinzhineng.R;
import com.zenlavex.homemate.callback.EventDataListener;
import com.zenlavex.homemate.dao.MessagePushDao;
import com.zenlavex.homemate.dao.SensorEventDao;
import com.zenlavex.homemate.bo.MessagePush;
import com.zenlavex.homemate.bo.SensorEvent;
import com.zenlavex.homemate.device.control.BaseControlActivity;
import com.zenlavex.homemate.event.BaseEvent;
import com.zenlavex.homemate.event.SensorReportEvent;
import com.zenlavex.homemate.event.ViewEvent;
import com.zenlavex.homemate.model.SetMessagePushRequest;
import com.zenlavex.homemate.model.alarm.AlarmMuteSetter;
import com.zenlavex.homemate.prefs.UserPrefs;
import com.zenlavex.homemate.util.NetworkUtil;
import com.zenlavex.homemate.util.ToastUtil;
import com.zenlavex.homemate.view.custom.NavigationBar;
import com.zenlavex.homemate.view.custom.SwitchButton;

import de.greenrobot.event.EventBus;

public class DetectorWarningSetActivity extends BaseControlActivity implements EventDataListener, SwitchButton.OnSwitchButtonOnOffListener {

    private NavigationBar navigationBar;
    private SwitchButton alarmSwitch;
    private SwitchButton appPushSwitch;
    private AlarmMuteSetter muteRequester;
    private SensorEventDao sensorEventManager;
    private SetMessagePushRequest pushProcessor;

    /**
     * Created on the thread that builds the activity, so UI work for message 1 runs there. Message
     * 1 carries the mute result in arg1: it stops the progress bar and re-enables the alarm
     * switch, and any non-zero code is shown as an error toast.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                navigationBar.cancelLoadProgressBar();
                alarmSwitch.setEnabled(true);
                alarmSwitch.setAlpha(1f);
                int result = msg.arg1;
                if (result != 0) {
                    ToastUtil.showErrorCode(result);
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dector_warning_set_activity);
        sensorEventManager = new SensorEventDao();
        // The check prevents a second registration, which EventBus does not allow for the same
        // subscriber.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        alarmSwitch = (SwitchButton) findViewById(R.id.alarmSetImageView);
        appPushSwitch = (SwitchButton) findViewById(R.id.appPushSetImageView);
        alarmSwitch.setOnSwitchButtonOnOffListener(this);
        appPushSwitch.setOnSwitchButtonOnOffListener(this);
        navigationBar = (NavigationBar) findViewById(R.id.navigationBar);
        initPushListener();
    }

    @Override
    protected void onResume() {
        super.onResume();
        refreshStatus();
    }

    @Override
    protected void onRefresh(ViewEvent event) {
        super.onRefresh(event);
        refreshStatus();
    }

    /**
     * Both switches are enabled and shown at full opacity first, so any switch left dimmed by a
     * pending request is restored. The push switch is on only when isPush is 0. The alarm switch
     * is off only when muteStatus is 0; for example, muteStatus 1 shows it on. With no stored
     * record, a switch shows on.
     */
    private void refreshStatus() {
        boolean isOn = true;
        appPushSwitch.setEnabled(true);
        appPushSwitch.setAlpha(1f);
        alarmSwitch.setEnabled(true);
        alarmSwitch.setAlpha(1f);
        MessagePushDao pushDao = new MessagePushDao();
        MessagePush messagePush = pushDao.getDeviceMessagePush(userId, familyId, device.getDeviceId(), 9);
        if (messagePush != null) {
            int isPush = messagePush.getIsPush();
            appPushSwitch.setIsOn(isPush == 0 ? isOn : false);
        } else {
            // -1 marks a switch without a stored setting
            appPushSwitch.setTag(-1);
            appPushSwitch.setIsOn(true);
        }
        SensorEvent detectorEvent = sensorEventManager.getSensorEvent(uid);
        if (detectorEvent != null) {
            int muteStaus = detectorEvent.getMuteStatus();
            alarmSwitch.setIsOn(muteStaus == 0 ? false : isOn);
        } else {
            alarmSwitch.setTag(-1);
            alarmSwitch.setIsOn(true);
        }
    }

    public void initPushListener() {
        // Any result, success or not, re-reads the tables through refreshStatus. That is what
        // re-enables the push switch and sets it to the stored value.
        pushProcessor = new SetMessagePushRequest() {
            @Override
            public void onSetMessagePushResult(int requestResult, MessagePush messagePush) {
                navigationBar.cancelLoadProgressBar();
                refreshStatus();
            }
        };
    }

    /**
     * EventBus delivers SensorReportEvent posts here on the main thread. The progress bar stops
     * for every report, but the switches are re-read only when the report's uid is this detector's
     * uid.
     */
    public void onEventMainThread(SensorReportEvent event) {
        navigationBar.cancelLoadProgressBar();
        if (event != null) {
            if (event.getSensorEvent().getUid().equals(uid)) {
                refreshStatus();
            }
        }
    }

    /**
     * The setter is created on first use and reused after that. Its results come back through
     * onResultReturn, because this activity is its listener.
     */
    private void sendMuteRequest(int mute) {
        if (muteRequester == null) {
            muteRequester = new AlarmMuteSetter(this);
            muteRequester.setEventDataListener(this);
        }
        String userName = UserPrefs.getLastLoginUserName(mAppContext);
        muteRequester.setAlarmMute(userName, uid, deviceId, mute, 0);
    }

    @Override
    public void onResultReturn(BaseEvent event) {
        // A null event or a result of 0 both yield 0, which the handler treats as success and
        // shows no toast.
        int resultCode = 0;
        if (event != null) {
            if (event.getResult() != 0) {
                resultCode = event.getResult();
            }
        }
        // Dropping a pending message 1 first means only the latest result reaches the handler.
        handler.removeMessages(1);
        Message msg = new Message();
        msg.what = 1;
        msg.arg1 = resultCode;
        handler.sendMessage(msg);
    }

    @Override
    public void onDestroy() {
        // Cancels the pending mute request, clears queued handler messages and stops push result
        // processing, so none of them touch the views after destroy.
        super.onDestroy();
        if (muteRequester != null) {
            muteRequester.cancel();
        }
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        if (pushProcessor != null) {
            pushProcessor.stopProcessResult();
        }
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onSwitchButtonOnOff(SwitchButton switchButton, View view, boolean isOn) {
        // Without a network, no request is sent and the switch is not disabled.
        if (!NetworkUtil.isNetworkConnected(mContext)) {
            ToastUtil.showToast(mContext.getString(R.string.network_canot_work));
        } else {
            if (view.getId() == R.id.alarmSetImageView) {
                SensorEvent sensorEvent = sensorEventManager.getSensorEvent(uid);
                if (sensorEvent != null) {
                    int muteStatus = sensorEvent.getMuteStatus();
                    navigationBar.showLoadProgressBar();
                    view.setEnabled(false);
                    view.setAlpha(0.5f);
                    // The request sends the opposite of the stored state: muteStatus 0 sends 1,
                    // and any other value sends 0.
                    sendMuteRequest(muteStatus == 0 ? 1 : 0);
                } else {
                    // With no stored sensor event, the request is sent only when refreshStatus
                    // tagged this switch -1, and it sends 0. The cast unboxes the tag; a tag of
                    // another type throws, the exception is caught, and nothing is sent.
                    Object object = view.getTag();
                    if (object != null) {
                        try {
                            int tag = (int) object;
                            if (tag == -1) {
                                navigationBar.showLoadProgressBar();
                                view.setEnabled(false);
                                view.setAlpha(0.5f);
                                sendMuteRequest(0);
                            }
                        } catch (Exception ignored) {
                        }
                    }
                }
            } else if (view.getId() == R.id.appPushSetImageView) {
                navigationBar.showLoadProgressBar();
                view.setAlpha(0.5f);
                view.setEnabled(false);
                MessagePushDao pushDao = new MessagePushDao();
                MessagePush messagePush = pushDao.getDeviceMessagePush(userId, familyId, device.getDeviceId(), 9);
                // A missing record is built from the device with isPush 0, the value shown as on,
                // so the flip below sends 1 the first time.
                if (messagePush == null) {
                    messagePush = new MessagePush();
                    messagePush.setUid(device.getUid());
                    messagePush.setTaskId(device.getDeviceId());
                    messagePush.setIsPush(0);
                    messagePush.setType(9);
                    messagePush.setWeek(255);
                }
                // Only a stored 1 turns into 0; every other value becomes 1.
                if (messagePush.getIsPush() == 1) {
                    messagePush.setIsPush(0);

                } else {
                    messagePush.setIsPush(1);
                }
                pushProcessor.setMessagePush(messagePush);
            }
        }
    }
}
