/*
 * Drives one colour-capable light from a page view. bind stores the device, an optional preset
 * Action, the page position and colorfulMode, then works out the value1–value4 set to show;
 * resumeControl works out the same set and also sends it. Gesture methods send commands through a
 * DeviceControl created in bind, whose result callback hides the host's progress indicator and
 * throttles error toasts. Property reports reach onNewPropertyReport and are replayed as handler
 * message 1, which re-reads the stored status and refreshes the view. bind must run before any
 * command method, and the activity must be a ColorfulLightActionActivity when colorfulMode is set,
 * otherwise a SingleLightActivity.
 */
package com.zenlavex.homemate.device.light.colorfullight;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.zenlavex.homemate.callback.PropertyReportListener;
import com.zenlavex.homemate.common.log.DebugLog;
import com.zenlavex.homemate.dao.DeviceStatusDao;
import com.zenlavex.homemate.dao.ThemeDao;
import com.zenlavex.homemate.bo.Action;
import com.zenlavex.homemate.bo.Device;
import com.zenlavex.homemate.bo.DeviceStatus;
import com.zenlavex.homemate.bo.PayloadData;
import com.zenlavex.homemate.bo.Theme;
import com.zenlavex.homemate.device.light.SingleLightActivity;
import com.zenlavex.homemate.device.light.action.ColorfulLightActionActivity;
import com.zenlavex.homemate.model.BaseRequest;
import com.zenlavex.homemate.model.control.DeviceControl;
import com.zenlavex.homemate.prefs.DeviceSpfCache;
import com.zenlavex.homemate.service.MusicService;
import com.zenlavex.homemate.util.StringUtil;
import com.zenlavex.homemate.util.ToastUtil;

import java.util.List;

import org.json.JSONObject;

/**
 * 彩灯控制类，控制结果回调给View，并通过所在Activity显示加载进度。
 */
public class ColorfulLightDeviceController implements PropertyReportListener {

    private final int colorMode = 1;
    private final int temperatureMode = 2;
    /**
     * Delay applied to report-driven refreshes while needRefresh is false, so a report arriving
     * right after a gesture redraws the view 2000 ms later instead of at once.
     */
    private final int delayMillis = 2 * 1000;
    private final int refreshDelayMillis = 2 * 1000;
    /**
     * View that receives computed states and result codes; set to null by release, after which
     * dispatchStatus and the result callback skip the view.
     */
    private ColorfulLightView.LightPageView callback;
    private Context appContext;
    private Activity activity;
    /**
     * Created once in initControlListener, called from bind; every send method dereferences it, so
     * calling them before bind throws.
     */
    private DeviceControl control;
    private DeviceStatusDao statusManager;
    private Device device;
    private Action action;
    private DeviceStatus deviceStatus;
    /**
     * Holds the last DeviceStatus built by loadStatus; replaced on every call.
     */
    private DeviceStatus currentStatus;
    private Handler handler;
    /**
     * Page selector used by dispatchStatus: 0 is the colour page, 1 the colour-temperature page,
     * and any other value takes the alarmType-only branch.
     */
    private int position;
    /**
     * True means the next property report refreshes the view immediately; gesture methods clear it
     * and only setColorValues, setTemperatureValues with needResume and applySingleLightState set
     * it again.
     */
    private boolean needRefresh = true;
    /**
     * Decides both where dispatchStatus takes its values from and which activity type the send
     * methods cast to.
     */
    private boolean colorfulMode = false;
    private boolean isPending = false;

    public ColorfulLightDeviceController(ColorfulLightView.LightPageView callback, Activity activity) {
        this.callback = callback;
        this.appContext = activity.getApplicationContext();
        this.activity = activity;
        statusManager = DeviceStatusDao.getInstance();
        initHandler();
    }

    /**
     * The Handler is built on the constructing thread's Looper, so property reports from other
     * threads are handled there.
     */
    private void initHandler() {
        handler = new Handler(new Handler.Callback() {

            @Override
            public boolean handleMessage(Message msg) {
                // Message 1 is a property-report refresh: the values go only to the view (needCmd
                // false) and fromNet is true.
                if (msg.what == 1) {
                    dispatchStatus(false, true);
                } else if (msg.what == 2 && msg.arg1 != 0) {
                    ToastUtil.showErrorCode(msg.arg1);
                }
                return false;
            }
        });
    }

    /**
     * @param needCmd 是否需要发送命令
     * @param fromNet 是否由状态上报触发
     */
    private void dispatchStatus(boolean needCmd, boolean fromNet) {
        // Always re-reads from the DAO, so the status stored by onNewPropertyReport or bind is
        // replaced here.
        deviceStatus = statusManager.getStatusByDevice(device);
        // A non-zero value3 clears alarmType on the fetched object, so the later alarmType == 0
        // checks only fail when value3 is 0. Example: value3 50, alarmType 3 gives 50 on the
        // colour page; value3 0, alarmType 3 falls back to history.
        if (deviceStatus != null && deviceStatus.getValue3() != 0)
            deviceStatus.setAlarmType(0);

        DebugLog.getLogger().debug("deviceStatus:" + deviceStatus);
        if (deviceStatus != null && device != null) {
            // All values start at 0, so the final branch leaves value1, value3 and value4 at 0 and
            // only fills alarmType and sometimes value2.
            int value1 = 0, value2 = 0, value3 = 0, value4 = 0, alarmType = 0;
            if (position == 0) {
                // With colorfulMode, sources are tried in order: saved colour history, then a
                // preset action whose command is "color control", then the live status. value1 is
                // forced to 0 and value2 comes from the per-device cache except in the live-status
                // case.
                if (colorfulMode) {
                    // Entries 2 and 3 of the history array are used as value3 and value4.
                    int[] statusValues = ColorfulThemeHelper.loadColorHistory(appContext, device.getDeviceId());
                    if (statusValues != null && statusValues.length > 0) {
                        value1 = 0;
                        value2 = DeviceSpfCache.getValue2(appContext, device.getDeviceId());
                        DebugLog.getLogger().debug("1111111111mPosition:" + position + " value2:" + value2);
                        value3 = statusValues[2];
                        value4 = statusValues[3];
                    } else if (action != null && !StringUtil.isEmpty(action.getCommand()) && action.getCommand().equals("color control")) {
                        value1 = 0;
                        value2 = DeviceSpfCache.getValue2(appContext, device.getDeviceId());
                        DebugLog.getLogger().debug("222222222222mPosition:" + position + " value2:" + value2);
                        value3 = action.getValue3();
                        value4 = action.getValue4();
                    } else {
                        // Live status is only used for value3/value4 when it describes colour
                        // mode; otherwise the history from loadTemperatureHistory, or 0/0, fills
                        // them.
                        value1 = 0;
                        // value3不超过100表示彩色模式的状态
                        if (deviceStatus.getValue3() <= 100 && deviceStatus.getAlarmType() == 0) {
                            value3 = deviceStatus.getValue3();
                            value4 = deviceStatus.getValue4();
                        } else {
                            int[] historyValues = ColorfulThemeHelper.loadTemperatureHistory(appContext, device.getDeviceId());
                            if (historyValues != null && historyValues.length > 0) {
                                value3 = historyValues[2];
                                value4 = historyValues[3];
                            } else {
                                value3 = 0;
                                value4 = 0;
                            }
                        }
                        // The live brightness is written back to DeviceSpfCache so the two
                        // history-based branches above read it on later calls.
                        value2 = deviceStatus.getValue2();
                        DeviceSpfCache.setValue2(appContext, device.getDeviceId(), value2);
                        DebugLog.getLogger().debug("33333333333mPosition:" + position + " value2:" + value2);
                    }
                } else {
                    // A report (fromNet) skips the alarmType test and uses the reported
                    // value3/value4 unless value3 exceeds 100; a local call also requires
                    // alarmType 0. Example: a report with value3 4000 is replaced by the
                    // loadTemperatureHistory values or 0/0.
                    if (fromNet) {
                        value3 = deviceStatus.getValue3();
                        value4 = deviceStatus.getValue4();
                        if (value3 > 100) {
                            int[] statusValues = ColorfulThemeHelper.loadTemperatureHistory(appContext, device.getDeviceId());
                            if (statusValues != null && statusValues.length > 0) {
                                value3 = statusValues[2];
                                value4 = statusValues[3];
                            } else {
                                value3 = 0;
                                value4 = 0;
                            }
                        }
                    } else {
                        if (deviceStatus.getValue3() <= 100 && deviceStatus.getAlarmType() == 0) {
                            value3 = deviceStatus.getValue3();
                            value4 = deviceStatus.getValue4();
                        } else {
                            int[] statusValues = ColorfulThemeHelper.loadTemperatureHistory(appContext, device.getDeviceId());
                            if (statusValues != null && statusValues.length > 0) {
                                value3 = statusValues[2];
                                value4 = statusValues[3];
                            } else {
                                value3 = 0;
                                value4 = 0;
                            }
                        }
                    }
                    // Outside colorfulMode, on/off and brightness always follow the live status,
                    // whichever source gave value3/value4.
                    value1 = deviceStatus.getValue1();
                    value2 = deviceStatus.getValue2();
                    DebugLog.getLogger().debug("444444444444mPosition:" + position + " value2:" + value2);
                }
                // Only resumeControl passes needCmd true, so only it resends the computed colour
                // state to the light.
                if (needCmd) {
                    sendColorControl(device.getUid(), device.getDeviceId(), "color control", value1, value2, value3, value4, 0, 0);
                }
                if (callback != null) {
                    DebugLog.getLogger().debug("Position:" + position + " value1:" + value1 + " value2:" + value2 + " value3:" + value3 + " value4:" + value4);
                    // alarmType is always sent to the view as 0 on this page.
                    callback.updateLightState(value1, value2, value3, value4, 0, fromNet);
                }
            } else if (position == 1) {
                if (colorfulMode) {
                    int[] statusValues = ColorfulThemeHelper.loadModeHistory(appContext, device.getDeviceId());
                    if (statusValues != null && statusValues.length > 0) {
                        value1 = 0;
                        value2 = DeviceSpfCache.getValue2(appContext, device.getDeviceId());
                        DebugLog.getLogger().debug("55555555555555mPosition:" + position + " value2:" + value2);
                        value3 = statusValues[2];
                        value4 = statusValues[3];
                    } else if (action != null && !StringUtil.isEmpty(action.getCommand()) && action.getCommand().equals("color temperature")) {
                        value1 = 0;
                        value2 = DeviceSpfCache.getValue2(appContext, device.getDeviceId());
                        DebugLog.getLogger().debug("66666666666mPosition:" + position + " value2:" + value2);
                        value3 = action.getValue3();
                        value4 = action.getValue4();
                    } else {
                        value1 = 0;
                        // value3超过100表示色温模式的状态
                        if (deviceStatus.getValue3() > 100 && deviceStatus.getAlarmType() == 0) {
                            value3 = deviceStatus.getValue3();
                            value4 = deviceStatus.getValue4();
                        } else {
                            // When live status is not in temperature mode, loadSpeedHistory
                            // supplies value3/value4; with no history, value3 defaults to 7000 and
                            // value4 to 0.
                            int[] historyValues = ColorfulThemeHelper.loadSpeedHistory(appContext, device.getDeviceId());
                            if (historyValues != null && historyValues.length > 0) {
                                value3 = historyValues[2];
                                value4 = historyValues[3];
                            } else {
                                value3 = 7000;
                                value4 = 0;
                            }
                        }
                        value2 = deviceStatus.getValue2();
                        DeviceSpfCache.setValue2(appContext, device.getDeviceId(), value2);
                        DebugLog.getLogger().debug("7777777777777777mPosition:" + position + " value2:" + value2);
                    }
                } else {
                    if (fromNet) {
                        value3 = deviceStatus.getValue3();
                        value4 = deviceStatus.getValue4();
                        // A report whose value3 is 100 or less is colour state, so it is replaced
                        // by the loadSpeedHistory values or 7000/0.
                        if (value3 <= 100) {
                            int[] statusValues = ColorfulThemeHelper.loadSpeedHistory(appContext, device.getDeviceId());
                            if (statusValues != null && statusValues.length > 0) {
                                value3 = statusValues[2];
                                value4 = statusValues[3];
                            } else {
                                value3 = 7000;
                                value4 = 0;
                            }
                        }
                    } else {
                        if (deviceStatus.getValue3() > 100 && deviceStatus.getAlarmType() == 0) {
                            value3 = deviceStatus.getValue3();
                            value4 = deviceStatus.getValue4();
                        } else {
                            int[] statusValues = ColorfulThemeHelper.loadSpeedHistory(appContext, device.getDeviceId());
                            if (statusValues != null && statusValues.length > 0) {
                                value3 = statusValues[2];
                                value4 = statusValues[3];
                            } else {
                                value3 = 7000;
                                value4 = 0;
                            }
                        }
                    }
                    value1 = deviceStatus.getValue1();
                    value2 = deviceStatus.getValue2();
                    DebugLog.getLogger().debug("8888888888888888888mPosition:" + position + " value2:" + value2);
                }
                if (needCmd) {
                    sendTemperatureControl(device.getUid(), device.getDeviceId(), "color temperature", value1, value2, value3, value4, 0, 0);
                }
                if (callback != null) {
                    callback.updateLightState(value1, value2, value3, value4, 0, fromNet);
                }
            } else {
                // A bound action supplies only alarmType, leaving value2 at 0; without one,
                // alarmType and brightness come from the live status.
                if (action != null) {
                    alarmType = action.getAlarmType();
                } else {
                    alarmType = deviceStatus.getAlarmType();
                    value2 = deviceStatus.getValue2();
                }
                if (callback != null) {
                    callback.updateLightState(value1, value2, value3, value4, alarmType, fromNet);
                }
            }
        }
    }

    public void resumeControl() {
        // Sets the shared MusicService flag before resending, so the flag changes before any
        // command goes out; restoreLastStatus clears it again.
        MusicService.colorfulLightPaused = true;
        dispatchStatus(true, false);
    }

    /**
     * 加载上一次保存的状态，value2是亮度值
     *
     * @return 上一次的状态，没有记录时为空状态
     */
    public DeviceStatus loadStatus() {
        // Always a fresh object: with a null device, or history that is missing or not exactly
        // five entries, the caller gets a DeviceStatus with no fields set here.
        currentStatus = new DeviceStatus();
        if (device != null) {
            int[] statusValues = ColorfulThemeHelper.loadStatusHistory(appContext, device.getDeviceId());
            // The five entries map in order to value1, value2, value3, value4 and alarmType.
            if (statusValues != null && statusValues.length == 5) {
                currentStatus.setValue1(statusValues[0]);
                currentStatus.setValue2(statusValues[1]);
                currentStatus.setValue3(statusValues[2]);
                currentStatus.setValue4(statusValues[3]);
                currentStatus.setAlarmType(statusValues[4]);
            }
        } else {
            DebugLog.getLogger().error("Device is null");
        }
        return currentStatus;
    }

    /**
     * Fields are set before initControlListener and dispatchStatus because both read them; this
     * call only updates the view, with fromNet false.
     */
    public void bind(Device device, Action action, int position, boolean colorfulMode) {
        this.device = device;
        this.action = action;
        this.colorfulMode = colorfulMode;
        this.position = position;
        initControlListener();
        deviceStatus = statusManager.getStatusByDevice(device);
        dispatchStatus(false, false);
    }

    /**
     * 彩灯-亮度调节
     *
     * @param value2 亮度值
     */
    public void moveToLevel(int value2, int isRespons) {
        // The fetched status is not used by this method; the brightness command sends 0 for
        // value1, value3 and value4.
        deviceStatus = statusManager.getStatusByDevice(device);
        sendColorControl(device.getUid(), device.getDeviceId(), "move to level",
                0, value2,
                0,
                0, 0, isRespons);
        // Dropping pending refreshes and clearing needRefresh means reports arriving after this
        // gesture redraw the view only after delayMillis.
        handler.removeMessages(1);
        needRefresh = false;
        if (colorfulMode) {
            // In colorfulMode the cached brightness is what dispatchStatus reads for its history
            // and action branches, so it is kept in step with the gesture.
            DeviceSpfCache.setValue2(appContext, device.getDeviceId(), value2);
        }
    }

    /**
     * 占空比关系控制
     *
     * @param dutyCycle 占空比
     */
    public void setDutyCycle(String cmd, int dutyCycle, int isRespons) {
        DebugLog.getLogger().debug("控制占空比" + deviceStatus + " dutyCycle:" + dutyCycle + " propertyResponse:" + isRespons);
        deviceStatus = statusManager.getStatusByDevice(device);
        // Only value3 changes: brightness and value4 are copied from the stored status.
        sendColorControl(device.getUid(), device.getDeviceId(), cmd,
                0, deviceStatus.getValue2(),
                dutyCycle,
                deviceStatus.getValue4(), 0, isRespons);
        handler.removeMessages(1);
        needRefresh = false;
    }

    /**
     * 彩灯-色调调节
     *
     * @param hue 色调值
     */
    public void setHue(String cmd, int hue, int isRespons) {
        DebugLog.getLogger().debug("deviceStatus:" + deviceStatus + " hue:" + hue + " propertyResponse:" + isRespons);
        deviceStatus = statusManager.getStatusByDevice(device);
        // A value3 above 100 is colour-temperature state, so it is reset to 0 on the DAO's object
        // before sending the hue as value4. Example: stored value3 4000 goes out as 0.
        if (deviceStatus.getValue3() > 100) {
            deviceStatus.setValue3(0);
        }
        sendColorControl(device.getUid(), device.getDeviceId(), cmd,
                0, deviceStatus.getValue2(),
                deviceStatus.getValue3(),
                hue,
                0, isRespons);
        handler.removeMessages(1);
        needRefresh = false;
    }

    /**
     * 彩灯-色值调节
     */
    public void setColorValues(String cmd, int blue, int green, int isRespons) {
        deviceStatus = statusManager.getStatusByDevice(device);
        // green is sent as value3 and blue as value4, with brightness taken from the stored
        // status.
        sendColorControl(device.getUid(), device.getDeviceId(), cmd,
                0, deviceStatus.getValue2(),
                green, blue, 0, isRespons);
        // Unlike the other gestures, pending refreshes are kept and the next report redraws at
        // once.
        needRefresh = true;
    }

    /**
     * 彩灯-色温调节
     */
    public void setTemperatureValues(String cmd, int value2, int value3, int value4, int isRespons, boolean needResume) {
        deviceStatus = statusManager.getStatusByDevice(device);
        sendTemperatureControl(device.getUid(), device.getDeviceId(), cmd,
                0, value2,
                value3, value4, 0, isRespons);
        // Without needResume this behaves like a drag (refreshes delayed); with it, the next
        // report refreshes immediately.
        if (!needResume) {
            handler.removeMessages(1);
            needRefresh = false;
        } else {
            needRefresh = true;
        }
    }

    /**
     * 发送彩色控制命令并显示加载进度
     */
    private void sendColorControl(String uid, String uuid, String cmd, int value1, int value2, int value3, int value4, int alarmType, int isRespons) {
        // After sending, the host's progress indicator is shown; in single-light mode every
        // command also marks music rhythm as interrupted for this device.
        control.controlRgbw(uid, uuid, cmd, value1, value2, value3, value4, alarmType, isRespons);
        if (colorfulMode) {
            ((ColorfulLightActionActivity) activity).postLoadProgress();
        } else {
            ((SingleLightActivity) activity).showLoadProgress();
            markMusicPaused();
        }
    }

    /**
     * 发送色温控制命令并显示加载进度
     */
    private void sendTemperatureControl(String uid, String uuid, String cmd, int value1, int value2, int value3, int value4, int alarmType, int isRespons) {
        control.controlTemperature(uid, uuid, cmd, value1, value2, value3, value4, alarmType, isRespons);
        if (colorfulMode) {
            ((ColorfulLightActionActivity) activity).postLoadProgress();
        } else {
            ((SingleLightActivity) activity).showLoadProgress();
            markMusicPaused();
        }
    }

    /**
     * 单灯模式下按当前状态发送开关命令
     */
    public void applySingleLightState() {
        // Only acts for a SingleLightActivity host; in colorfulMode nothing is sent.
        if (!colorfulMode) {
            deviceStatus = statusManager.getStatusByDevice(device);
            int value1 = deviceStatus.getValue1();
            // A light that is on (value1 0) is switched off, any other switched on, together with
            // the current stored values.
            control.controlRgbw(device.getUid(), device.getDeviceId(), value1 == 0 ? "off" : "on",
                    value1, deviceStatus.getValue2(), deviceStatus.getValue3(), deviceStatus.getValue4(), 0, 0);
            // Set so the report confirming the switch refreshes the view without the 2000 ms
            // delay.
            needRefresh = true;

            ((SingleLightActivity) activity).showLoadProgress();
            markMusicPaused();
        }
    }

    public List<Theme> getThemes() {
        return ThemeDao.getInstance().getThemesByDevice(device.getDeviceId());
    }

    @Override
    public void onNewPropertyReport(Device device, DeviceStatus newestStatus, PayloadData payloadData) {
        // Stored for logging only; the refresh triggered below re-reads the status from the DAO.
        deviceStatus = newestStatus;
        DebugLog.getLogger().debug("mPosition:" + position + "deviceStatus:" + deviceStatus + " needRefresh:" + needRefresh);
        // Each report posts its own message, so several reports while needRefresh is false queue
        // several delayed refreshes.
        if (needRefresh) {
            handler.sendEmptyMessage(1);
        } else {
            handler.sendEmptyMessageDelayed(1, delayMillis);
        }
    }

    private void refreshActivity() {
        if (colorfulMode) {
            ((ColorfulLightActionActivity) activity).cancelLoadProgress();
        } else {
            ((SingleLightActivity) activity).hideLoadProgress();
        }
    }

    private void initControlListener() {
        if (control == null) {
            // Every control result, success or failure, updates the view and hides the progress
            // indicator shown by the send methods.
            control = new DeviceControl() {
                @Override
                public void onControlDeviceResult(String uid, String deviceId, int result) {
                    if (callback != null) {
                        // The raw result code is passed to the view.
                        callback.setBrightness(result);
                    }
                    refreshActivity();
                    // Each error posts a what=2 message 2000 ms out and a pending one is removed
                    // first; the first error is shown at once and its message only marks the
                    // window, so a burst of errors leaves one delayed toast carrying the last code.
                    if (result != 0 && handler != null) {
                        Message msg = Message.obtain();
                        msg.what = 2;
                        // 2秒内的重复错误只提示一次
                        if (!handler.hasMessages(2)) {
                            ToastUtil.showErrorCode(result);
                        } else {
                            handler.removeMessages(2);
                            msg.arg1 = result;
                        }
                        handler.sendMessageDelayed(msg, 2000);
                    }
                }
            };
        }
    }

    public void setTheme(JSONObject infraredAirOptInfo) {
        control.controlTheme(device.getUid(), device.getDeviceId(), "theme control", infraredAirOptInfo);
        if (colorfulMode) {
            ((ColorfulLightActionActivity) activity).postLoadProgress();
        } else {
            ((SingleLightActivity) activity).showLoadProgress();
            markMusicPaused();
        }
    }

    /**
     * 标记该设备的音乐律动已中断
     */
    public void markMusicPaused() {
        if (device != null) {
            DebugLog.getLogger().debug("存储中断音乐律动");
            // Keyed by device id in the shared static map, so the flag survives this controller.
            MusicService.musicStatusMap.put(device.getDeviceId(), false);
        }
    }

    /**
     * 恢复到上次保存的状态
     */
    public void restoreLastStatus() {
        // Clears the flag that resumeControl set.
        MusicService.colorfulLightPaused = false;
        DeviceStatus lastStatus = loadStatus();
        // A saved non-zero alarmType stops here without sending anything.
        if (lastStatus.getAlarmType() != 0) {
            return;
        }
        // A saved value1 of 1 means the light was off, so the off state is resent with the saved
        // values.
        if (lastStatus.getValue1() == 1) {
            sendColorControl(device.getUid(), device.getDeviceId(), "off", 1, lastStatus.getValue2(), lastStatus.getValue3(), lastStatus.getValue4(), 0, 0);
        } else {
            // The command name follows the saved mode: value3 above 100 gives "color temperature",
            // otherwise "color control"; both go through sendTemperatureControl.
            if (lastStatus.getValue3() > 100) {
                sendTemperatureControl(device.getUid(), device.getDeviceId(), "color temperature",
                        0, lastStatus.getValue2(), lastStatus.getValue3(), lastStatus.getValue4(), 0, 0);
            } else {
                sendTemperatureControl(device.getUid(), device.getDeviceId(), "color control",
                        0, lastStatus.getValue2(), lastStatus.getValue3(), lastStatus.getValue4(), 0, 0);
            }
        }
    }

    public void release() {
        // Stops requests tied to this control; pending handler messages can still run
        // dispatchStatus, but with callback null they reach no view.
        BaseRequest.stopRequests(control);
        callback = null;
    }
}
