/*
 * Turns device, scene and security actions into calls to startControlDevice, inherited from
 * BaseDeviceControl. Each call names an order string plus four integer values, a delay, a boolean
 * and two trailing integer flags. Most methods take the first argument from
 * UserPrefs.getLastLoginUserName(mContext) and pass the caller's userName second; the
 * four-argument irControl and acControl pass the caller's userName and uid straight through
 * instead. Short overloads fill in zero delays or fixed values and delegate to the fuller form.
 * Results come back through the abstract onControlDeviceResult, which newInstance implements by
 * logging only.
 */
package com.zenlavex.homemate.model.control;

import android.content.Context;

import com.zenlavex.homemate.application.ViHomeApplication;
import com.zenlavex.homemate.bo.DeviceStatus;
import com.zenlavex.homemate.common.log.DebugLog;
import com.zenlavex.homemate.model.base.RequestConfig;
import com.zenlavex.homemate.prefs.UserPrefs;
import com.zenlavex.homemate.util.DeviceTypeUtil;

import org.json.JSONObject;

public abstract class DeviceControl extends BaseDeviceControl {
    private static final int DELAY_TIME = 2;

    public DeviceControl(Context context) {}

    public DeviceControl() {}

    /**
     * Builds an anonymous subclass on the application context whose result callback only logs the
     * result code.
     */
    public static DeviceControl newInstance() {
        return new DeviceControl(ViHomeApplication.getContext()) {
            @Override
            public void onControlDeviceResult(String userName, String deviceId, int result) {
                DebugLog.getControl().info("the control result is:" + result);
            }
        };
    }

    /***
     * Turn on
     *
     * @param userName
     * @param deviceId
     * @param delay
     */
    public void on(String userName, String deviceId, int delay) {
        // on sends 0 in the first value slot, while off, lock and unlock let the caller choose
        // that slot through isSetDelay.
        startControlDevice(UserPrefs.getLastLoginUserName(mContext), userName, deviceId, "on", 0, 0, 0, 0, delay, false, 1, 1);
    }

    public void on(String userName, String deviceId) {
        on(userName, deviceId, 0);
    }

    /**
     * 关灯
     *
     * @param userName
     * @param deviceId
     * @param delay
     */
    public void off(String userName, String deviceId, int isSetDelay, int delay) {
        startControlDevice(UserPrefs.getLastLoginUserName(mContext), userName, deviceId, "off", isSetDelay, 0, 0, 0, delay, false, 1, 1);
    }
    public void off(String userName, String deviceId) {
        // The short form passes isSetDelay 1 with zero delay, whereas the short form of on leaves
        // the first value at 0.
        off(userName, deviceId, 1, 0);
    }




    public void dimmingLight(String userName, String deviceId, int value, boolean isApplyForAll) {
        // keep a minimum level of 5
        if (value < 5) {
            value = 5;
        }
        // The level goes in the second value slot with 2 in the delay position. Both trailing
        // flags follow isApplyForAll: true sends 1 and 1, false sends 0 and 0.
        startControlDevice(UserPrefs.getLastLoginUserName(mContext), userName, deviceId, "move to level", 0, value, 0, 0, 2, isApplyForAll, isApplyForAll ? 1 : 0, isApplyForAll ? 1 : 0);
    }

    /*** Same as dimmingLight, but without the minimum level. */
    public void controlDimmingLight(String userName, String deviceId, int value, boolean isApplyForAll) {

        // No clamp here, so a value of 3 is sent as 3, where dimmingLight would send 5.
        startControlDevice(UserPrefs.getLastLoginUserName(mContext), userName, deviceId, "move to level", 0, value, 0, 0, 2, isApplyForAll, isApplyForAll ? 1 : 0, isApplyForAll ? 1 : 0);
    }


    public void colorTempLight(String userName, String deviceId, int value1, int value2, int value3, boolean isApplyForAll) {
        // Only value2 is raised to at least 5, so 2 becomes 5; value1 and value3 pass unchanged
        // into the first and third slots.
        if (value2 < 5) {
            value2 = 5;
        }
        startControlDevice(UserPrefs.getLastLoginUserName(mContext), userName, deviceId, "color temperature", value1, value2, value3, 0, 2, isApplyForAll, isApplyForAll ? 1 : 0, isApplyForAll ? 1 : 0);
    }

    public void rgbLight(String userName, String deviceId, int value1, int value2, int value3, boolean isApplyForAll) {
        // The first colour value is raised to at least 5. The three values then shift one slot
        // right, so the first value slot stays 0.
        if (value1 < 5) {
            value1 = 5;
        }

        startControlDevice(UserPrefs.getLastLoginUserName(mContext), userName, deviceId, "color control", 0, value1, value2, value3, 2, isApplyForAll, isApplyForAll ? 1 : 0, isApplyForAll ? 1 : 0);
    }

    /**
     * 打开门锁
     *
     * @param userName
     * @param deviceId
     */

    public void unlock(String userName, String deviceId, int isSetDelay, int delay) {
        // The short overload below passes 0 for isSetDelay, while the short overload of lock
        // passes 1.
        startControlDevice(UserPrefs.getLastLoginUserName(mContext), userName, deviceId, "unlock door", isSetDelay, 0, 0, 0, delay, false, 1, 1);
    }

    public void unlock(String userName, String deviceId) {
        unlock(userName, deviceId, 0, 0);
    }

    /**
     * 关闭门锁
     *
     * @param userName
     * @param deviceId
     */
    public void lock(String userName, String deviceId, int isSetDelay, int delay) {
        startControlDevice(UserPrefs.getLastLoginUserName(mContext), userName, deviceId, "lock door", isSetDelay, 0, 0, 0, delay, false, 1, 1);
    }

    public void lock(String userName, String deviceId) {
        lock(userName, deviceId, 1, 0);
    }


    /**
     * toggle
     *
     * @param userName
     * @param deviceId
     * @param delay
     */
    public void toggle(String userName, String deviceId, int delay) {
        // The first value is fixed at 2 whatever the caller passes.
        startControlDevice(UserPrefs.getLastLoginUserName(mContext), userName, deviceId, "toggle", 2, 0, 0, 0, delay, false, 1, 1);
    }

    public void toggle(String userName, String deviceId) {
        toggle(userName, deviceId, 0);
    }

    /*** 开 */
    public void curtainOpen(String userName, String deviceId, int value1, int delay) {
        // The first slot is fixed at 100 and the caller's value1 goes into the second slot. The
        // short overload sends 0 for both value1 and delay.
        startControlDevice(UserPrefs.getLastLoginUserName(mContext), userName, deviceId, "open", 100, value1, 0, 0, delay, false, 1, 1);
    }

    /*** 自定义IR */
    public void irControl(String userName, String deviceId, String order) {
        startControlDevice(UserPrefs.getLastLoginUserName(mContext), userName, deviceId, order, 0, 0, 0, 0, 0, false, 1, 1);
    }

    /**
     * 窗帘百分比开
     */
    public void curtainPercentOpen(String userName, String deviceId, int value1, int value2) {
        // value1 fills the first slot and value2 is passed in the delay position.
        startControlDevice(UserPrefs.getLastLoginUserName(mContext), userName, deviceId, "open", value1, 0, 0, 0, value2, false, 1, 1);
    }

    /**
     * 窗帘百分比关
     */
    public void curtainPercentClose(String userName, String deviceId, int value1, int value2) {
        // Builds the same request as curtainPercentOpen, including the order "open", so the two
        // calls differ only in the values callers pass.
        startControlDevice(UserPrefs.getLastLoginUserName(mContext), userName, deviceId, "open", value1, 0, 0, 0, value2, false, 1, 1);
    }

    /*** 开 */
    public void curtainOpen(String userName, String deviceId) {
        curtainOpen(userName, deviceId, 0, 0);
    }

    /*** 停 */
    public void curtainStop(String userName, String deviceId, int delay) {
        // Stop sends 50 in the first slot.
        startControlDevice(UserPrefs.getLastLoginUserName(mContext), userName, deviceId, "stop", 50, 0, 0, 0, delay, false, 1, 1);
    }

    public void curtainStop(String userName, String deviceId) {
        curtainStop(userName, deviceId, 0);
    }

    /*** 关 */
    public void curtainClose(String userName, String deviceId, int value, int delay) {
        // Unlike curtainOpen, the caller's value goes into the second slot and the first slot
        // stays 0.
        startControlDevice(UserPrefs.getLastLoginUserName(mContext), userName, deviceId, "close", 0, value, 0, 0, delay, false, 1, 1);
    }

    public void curtainClose(String userName, String deviceId) {
        curtainClose(userName, deviceId, 0, 0);
    }

    /*** 窗帘翻页（向下） */
    public void curtainPagedown(String userName, String deviceId) {
        startControlDevice(UserPrefs.getLastLoginUserName(mContext), userName, deviceId, "page down", 0, 0, 0, 0, 0, false, 1, 1);
    }

    /*** 窗帘翻页（向上） */
    public void curtainPageup(String userName, String deviceId) {
        startControlDevice(UserPrefs.getLastLoginUserName(mContext), userName, deviceId, "page up", 0, 0, 0, 0, 0, false, 1, 1);
    }

    /*** 最上端 */
    public void curtainUpperPosition(String userName, String deviceId) {
        startControlDevice(UserPrefs.getLastLoginUserName(mContext), userName, deviceId, "upper position", 0, 0, 0, 0, 0, false, 1, 1);
    }

    /*** 最下端 */
    public void curtainLowerPosition(String userName, String deviceId) {
        startControlDevice(UserPrefs.getLastLoginUserName(mContext), userName, deviceId, "lower position", 0, 0, 0, 0, 0, false, 1, 1);
    }

    /**
     * 限位点设置向上微调
     */
    public void setCurtainFineTuneUpper(String userName, String deviceId) {
        // Each limit-tuning method from here through curtainDeleteLimitSet sends zero values and
        // zero delay; only the order string differs.
        startControlDevice(UserPrefs.getLastLoginUserName(mContext), userName, deviceId, "fine tune upper", 0, 0, 0, 0, 0, false, 1, 1);
    }

    /**
     * 限位点设置向下微调
     */
    public void setCurtainFineTuneLower(String userName, String deviceId) {
        startControlDevice(UserPrefs.getLastLoginUserName(mContext), userName, deviceId, "fine tune lower", 0, 0, 0, 0, 0, false, 1, 1);
    }

    /**
     * 限位点设置向上粗调
     */
    public void setCurtainCoarseTuneUpper(String userName, String deviceId) {
        startControlDevice(UserPrefs.getLastLoginUserName(mContext), userName, deviceId, "coarse tune upper", 0, 0, 0, 0, 0, false, 1, 1);
    }

    /**
     * 限位点设置向下粗调
     */
    public void curtainCoarseTuneLower(String userName, String deviceId) {
        startControlDevice(UserPrefs.getLastLoginUserName(mContext), userName, deviceId, "coarse tune lower", 0, 0, 0, 0, 0, false, 1, 1);
    }

    /**
     * 限位点设置停止
     */
    public void curtainStopTuning(String userName, String deviceId) {
        startControlDevice(UserPrefs.getLastLoginUserName(mContext), userName, deviceId, "stop tuning", 0, 0, 0, 0, 0, false, 1, 1);
    }

    /**
     * 删除原有低位
     */
    public void curtainDeleteLimitSet(String userName, String deviceId) {
        startControlDevice(UserPrefs.getLastLoginUserName(mContext), userName, deviceId, "delete limit point", 0, 0, 0, 0, 0, false, 1, 1);
    }

    /**
     * 窗帘百分比指定点位
     */
    public void curtainPercentTurnTo(String userName, String deviceId) {

        // Without an order argument this sends "toggle" with zero values; the overload below lets
        // the caller supply the order.
        startControlDevice(UserPrefs.getLastLoginUserName(mContext), userName, deviceId, "toggle", 0, 0, 0, 0, 0, false, 1, 1);
    }

    /**
     * @param order 指令
     * 窗帘百分比指定点位
     */
    public void curtainPercentTurnTo(String userName, String deviceId, String order) {
        startControlDevice(UserPrefs.getLastLoginUserName(mContext), userName, deviceId, order, 0, 0, 0, 0, 0, false, 1, 1);
    }

    /**
     * 执行情景
     *
     * @param userName 情景Id
     * @param templete 情景类型
     */
    public void controlScene(String userName, int templete) {
        // Scenes pass an empty device id, the scene type in the first slot, and trailing flags 1
        // and 0.
        startControlDevice(UserPrefs.getLastLoginUserName(mContext), userName, "", "scene control", templete, 0, 0, 0, 0, false, 1, 0);
    }


    public void controlScene(String userName, int templete, String uid) {
        // Same as above, but the uid fills the device position instead of the empty string.
        startControlDevice(UserPrefs.getLastLoginUserName(mContext), userName, uid, "scene control", templete, 0, 0, 0, 0, false, 1, 0);
    }

    /**
     * 执行情景
     *
     * @param sceneId      情景Id
     * @param templete     情景类型
     * @param requestConfig config
     */
    public void controlScene(String userName, int templete, String sceneId, RequestConfig requestConfig) {
        // Puts sceneId in the device position and hands the RequestConfig to a longer
        // startControlDevice overload.
        startControlDevice(UserPrefs.getLastLoginUserName(mContext), userName, sceneId, "scene control", templete, 0, 0, 0, 0, false, 1, 0, requestConfig);
    }

    public void allArm(String userName, int delay) {
        // Whole-home arm sends an empty device id, the boolean set to true and both trailing flags
        // 0. Per-device arm sends false with 1 and 1.
        startControlDevice(UserPrefs.getLastLoginUserName(mContext), userName, "", "all alarm", 0, 0, 0, 0, delay, true, 0, 0);
    }

    public void allArm(String deviceId) {
        // The single argument is forwarded in the userName position with zero delay.
        allArm(deviceId, 0);
    }

    public void arm(String userName, String deviceId, int delay) {
        startControlDevice(UserPrefs.getLastLoginUserName(mContext), userName, deviceId, "alarm", 0, 0, 0, 0, delay, false, 1, 1);
    }

    public void arm(String userName, String deviceId) {
        arm(userName, deviceId, 0);
    }

    public void allDisarm(String userName, int delay) {
        // Mirrors allArm: empty device id, boolean true and both trailing flags 0.
        startControlDevice(UserPrefs.getLastLoginUserName(mContext), userName, "", "all disalarm", 0, 0, 0, 0, delay, true, 0, 0);
    }

    public void allDisarm(String deviceId) {
        // Forwards its one argument as userName with zero delay, like the single-argument allArm.
        allDisarm(deviceId, 0);
    }

    public void disarm(String userName, String deviceId, int delay) {
        startControlDevice(UserPrefs.getLastLoginUserName(mContext), userName, deviceId, "disalarm", 0, 0, 0, 0, delay, false, 1, 1);
    }

    public void disarm(String userName, String deviceId) {
        disarm(userName, deviceId, 0);
    }


    /**
     * Subclasses must implement this; newInstance supplies an implementation that only logs.
     */
    @Override
    public abstract void onControlDeviceResult(String serial, String userId, int delay);

    public void irControl(String userName, String uid, String deviceId, String order) {
        // Uses the caller's userName as the first argument rather than the last logged-in name,
        // with trailing flags 0 and 1.
        startControlDevice(userName, uid, deviceId, order, 0, 0, 0, 0, 0, false, 0, 1);
    }


    public void acControl(String userName, String uid, String deviceId, String order, int target, int mode, int value, int value3) {
        DebugLog.getComm().info("acControl()-uid:" + uid+",deviceId:"+deviceId+",order:"+order+",value1:"+target+",value2:"+mode+",value3:"+value+",value4:"+value3);
        // Learned orders go out with both trailing flags 0 and other orders with 1 and 1. The four
        // values pass through unchanged in either case.
        if (DeviceTypeUtil.isLearnedOrder(order)) {
            startControlDevice(userName, uid, deviceId, order, target, mode, value, value3, 0, false, 0, 0);

        } else {
            startControlDevice(userName, uid, deviceId, order, target, mode, value, value3, 0, false, 1, 1);
        }

    }

    public void alloneControl(String userName, String deviceId, int value1, int value2, String cmdCode) {
        // All four main values are 0. value1, value2 and cmdCode travel in the extra parameters of
        // a longer overload.
        startControlDevice(UserPrefs.getLastLoginUserName(mContext), userName, deviceId, "ir control", 0, 0, 0, 0, 0, false, 1, 1, value1, value2, cmdCode);
    }

    /**
     * 设备辨识
     */
    public void identify(String userName, String deviceId) {
        int value1 = 0;
        int value2 = 0;
        int value3 = 0;
        int value4 = 0;
        // Copies the stored status values of the device into the request; when no status is found,
        // all four stay 0.
        DeviceStatus deviceStatus = mDeviceStatusDao.getStatusByDeviceId(deviceId);
        if (deviceStatus != null) {
            value1 = deviceStatus.getValue1();
            value2 = deviceStatus.getValue2();
            value3 = deviceStatus.getValue3();
            value4 = deviceStatus.getValue4();
        }
        // Identify carries 100 in the delay position.
        startControlDevice(UserPrefs.getLastLoginUserName(mContext), userName, deviceId, "identify", value1, value2, value3, value4, 100, false, 1, 1);
    }

    /**
     * 消音
     *
     * @param userName
     * @param deviceId
     */
    public void mute(String userName, String deviceId) {
        startControlDevice(UserPrefs.getLastLoginUserName(mContext), userName, deviceId, "mute", 0, 0, 0, 0, 0, false, 1, 1);
    }

    /**
     * 设置地暖摄氏度
     *
     * @param userName    UserName
     * @param deviceId    设备Id
     * @param temperature 摄氏度
     */
    public void setFloorHeatTemp(String userName, String deviceId, int temperature) {
        // The first slot is fixed at 8 and the temperature is sent less 10, so 25 goes out as 15.
        startControlDevice(UserPrefs.getLastLoginUserName(mContext), userName, deviceId, "temperature setting", 8, temperature - 10, 0, 0, 0, false, 1, 1);
    }

    /**
     * 启动警报（正常模式）
     *
     * @param userName
     * @param deviceId
     */
    public void startAlarm(String userName, String deviceId) {
        startControlDevice(UserPrefs.getLastLoginUserName(mContext), userName, deviceId, "start alarm", 0, 0, 0, 0, 0, false, 1, 1);
    }

    /**
     * 关闭警报（正常模式）
     *
     * @param userName
     * @param deviceId
     */
    public void stopAlarm(String userName, String deviceId) {
        startControlDevice(UserPrefs.getLastLoginUserName(mContext), userName, deviceId, "stop alarm", 0, 0, 0, 0, 0, false, 1, 1);
    }

    /***
     * 光的单项控制
     * @param userName
     * @param deviceId
     * @param cmd
     * @param value1
     * @param value2
     * @param value3
     * @param value4
     * @param delay
     * @param controlType
     */
    public void controlRgbw(String userName, String deviceId, String cmd, int value1, int value2, int value3, int value4, int delay, int controlType) {

        // A value3 above 100 is replaced by 0 rather than capped, so 120 is sent as 0 while 100
        // passes through unchanged.
        if (value3 > 100) {
            value3 = 0;
        }
        // Both trailing flags are 1 only when controlType is 0. controlType itself is also passed
        // to a longer overload.
        startControlDevice(UserPrefs.getLastLoginUserName(mContext), userName, deviceId, cmd, value1, value2, value3, value4, delay, false, controlType == 0 ? 1 : 0, controlType == 0 ? 1 : 0, controlType);
    }

    /***
     * 温度校准
     * @param userName
     * @param deviceId
     * @param cmd
     * @param value1
     * @param value2
     * @param value3
     * @param value4
     * @param delay
     * @param controlType
     */
    public void controlTemperature(String userName, String deviceId, String cmd, int value1, int value2, int value3, int value4, int delay, int controlType) {
        // Uses the same flag rule as controlRgbw but applies no range check to the values.
        startControlDevice(UserPrefs.getLastLoginUserName(mContext), userName, deviceId, cmd, value1, value2, value3, value4, delay, false, controlType == 0 ? 1 : 0, controlType == 0 ? 1 : 0, controlType);
    }

    /***
     * 主题控制
     * @param userName
     * @param deviceId
     * @param cmd
     * @param theme
     */
    public void controlTheme(String userName, String deviceId, String cmd, JSONObject theme) {
        // The theme JSONObject goes in the extra parameters after a 0, and all four numeric values
        // are 0.
        startControlDevice(UserPrefs.getLastLoginUserName(mContext), userName, deviceId, cmd, 0, 0, 0, 0, 0, false, 1, 1, 0, theme);
    }

    /**
     * 音乐控制
     */
    public void controlLanColorfulLight(String userName, String deviceId, int value1, int value2, int value3, int value4) {
        // Goes through startControlDeviceLan rather than startControlDevice. value1 to value3
        // shift into the second to fourth slots, the first slot stays 0, value4 is passed after
        // the flags, and the last two arguments are null.
        startControlDeviceLan(UserPrefs.getLastLoginUserName(mContext), userName, deviceId, "music control", 0, value1, value2, value3, 0, false, 0, 0, value4, null, null);

    }

}
