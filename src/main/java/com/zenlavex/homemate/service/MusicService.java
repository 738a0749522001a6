/*
 * Drives music-synchronised colour light strips. LightSyncController captures audio, and each
 * buffer becomes a brightness value sent over the LAN to every device whose entry in the static
 * musicStatusMap is true. onStartCommand marks the passed device active and starts capture. Bound
 * clients register a MusicCallback keyed by device id to receive brightness, reset, stop and
 * LAN-activity notifications, mostly through a Handler on the main looper using message codes 1 to
 * 3. A property report with value1 equal to 1 from a type-116 device marks that device inactive
 * and switches it off. Once every entry is inactive, audio capture stops.
 */
package com.zenlavex.homemate.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.zenlavex.homemate.callback.PropertyReportListener;
import com.zenlavex.homemate.common.log.DebugLog;
import com.zenlavex.homemate.core.NetChangeHelper;
import com.zenlavex.homemate.core.capability.DeviceCapabilities;
import com.zenlavex.homemate.bo.Device;
import com.zenlavex.homemate.bo.DeviceStatus;
import com.zenlavex.homemate.bo.PayloadData;
import com.zenlavex.homemate.dao.DeviceDao;
import com.zenlavex.homemate.device.light.ByteSpectrumAnalyzer;
import com.zenlavex.homemate.device.light.LightSyncController;
import com.zenlavex.homemate.model.PropertyReportManager;
import com.zenlavex.homemate.model.control.DeviceControl;
import com.zenlavex.homemate.model.device.DeviceSearcher;
import com.zenlavex.homemate.util.NetUtils;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class MusicService extends Service implements PropertyReportListener, NetChangeHelper.NetChangeListener, LightSyncController.AudioDataListener {
    private final double upperThreshold = 90d;//有效声音上限
    private final double minDecibel = 35;//有效声音最小值
    private final int maxBrightness = 120;//最大亮度值
    private final int minBrightness = 60;//有效声音最小值对应的最小亮度值；
    private final int midBrightness = 50;
    private final int maxStep = 40;//单次最大调节亮度步长
    private final int minStep = 10;//单次最小调节亮度步长
    private Device device;
    private int lastBrightness;//记录上次的亮度值
    public static boolean sensorRunning = false;
    /**
     * Static, so code outside this instance can set it. onAudioData checks it for each device
     * before sending any command.
     */
    public static boolean colorfulLightPaused = false;//为true时灯不再发包
    // {deviceId : musicStatus} 这里记录的是设备是否正在频闪状态
    public static ConcurrentHashMap<String,Boolean> musicStatusMap = new ConcurrentHashMap<>();
    private int colorMode;//颜色模式


    private final int modeOne = 1;
    private final int modeTwo = 2;
    private final int modeThree = 3;
    /**
     * A DeviceControl whose result callback does nothing. It is used only to send light-strip and
     * RGBW commands.
     */
    private DeviceControl lanControlCallback;
    private LightSyncController lightController;// 声音采集;

    public MusicService() {

    }

    private LocalBinder binder = new LocalBinder();

    public class LocalBinder extends Binder {
        public MusicService getService() {
            return MusicService.this;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        DebugLog.getComm().debug("");
        // The controller, control object and handler are created before the network and property
        // listeners are registered, because those callbacks use all three.
        initLightController();
        initLanControlCallback();
        initHandler();
        NetChangeHelper.getInstance((Context) this).addListener(this);
        PropertyReportManager.getInstance((Context) this).registerNewPropertyReportListener(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        DebugLog.getComm().debug("intent:" + intent);
        // Each start command replaces the device field and marks that device active. Earlier
        // devices stay in musicStatusMap with their existing status.
        device = (Device) intent.getSerializableExtra("device");
        if (device != null){
            musicStatusMap.put(device.getDeviceId(), true);
        }
        DebugLog.getDeviceLog().debug("mDevice："+device);
        if (device == null) {
            return Service.START_NOT_STICKY;
        }
        startLightSync();
        return Service.START_REDELIVER_INTENT;
    }


    /**
     * Key：回调Map的key；MusicCallback callback 回调
     */
    private ConcurrentHashMap<String,MusicCallback> callbacks = new ConcurrentHashMap<>();

    /**
     * Created in onCreate without a Looper, so it runs on the main thread. Message 1 calls
     * onActiveChanged(false), message 2 calls onReset, and message 3 calls onReset then onStop,
     * each on the callback carried in msg.obj.
     */
    private Handler handler;

    private void initHandler() {
        handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                if (msg.what == 1){
                    MusicCallback callback = (MusicCallback) msg.obj;
                    if (callback != null) {
                        // 不在同一个局域网
                        callback.onActiveChanged(false);
                    }
                } else if (msg.what == 2) {
                    MusicCallback callback = (MusicCallback) msg.obj;
                    if (callback != null) {
                        callback.onReset();
                    }
                } else if (msg.what == 3) {
                    MusicCallback callback = (MusicCallback) msg.obj;
                    if (callback != null) {
                        callback.onReset();
                        callback.onStop();
                    }
                }
                return false;
            }
        });
    }


    @Override
    public void onNetChanged() {
        int netType = NetUtils.getNetworkState(this);
        String netTypeName = NetUtils.getNetTypeName(netType);
        DebugLog.getComm().debug("Current net status is " + netTypeName);

        // For network types 0 and 2, one message 1 per callback is queued 5 seconds out. Both
        // branches first remove pending message 1, so a change to another network type within
        // those 5 seconds cancels the inactive reports.
        if ( netType == 0 || netType == 2) {
            if (handler != null && handler.hasMessages(1)) {
                handler.removeMessages(1);
            }
            for (Map.Entry<String, MusicCallback> entry : callbacks.entrySet()) {
                System.out.println("Key: " + entry.getKey() + " Value: " + entry.getValue());
                MusicCallback callback = entry.getValue();
                Message msg = Message.obtain();
                msg.what = 1;
                msg.obj = callback;
                handler.sendMessageDelayed(msg,5000);
            }
        } else {
            if (handler != null && handler.hasMessages(1)) {
                handler.removeMessages(1);
            }
            startLanScan();
        }
    }

    private DeviceSearcher lanScanner;
    /**
     * The scanner is created once. Its callback is replaced on each scan, so only the latest
     * closure runs.
     */
    private void startLanScan() {
        if (lanScanner == null) {
            lanScanner = new DeviceSearcher(this);
        }
        lanScanner.setCallback(new DeviceSearcher.SearchCallback() {
            @Override
            public void onSearchResult(List<Device> lanDeviceList) {
                for (Map.Entry<String, MusicCallback> entry : callbacks.entrySet()) {
                    System.out.println("Key: " + entry.getKey() + " Value: " + entry.getValue());
                    MusicCallback callback = entry.getValue();
                    String deviceId = entry.getKey();
                    // Each callback key is looked up as a device id. A callback whose key matches
                    // no stored device gets no notification from the scan.
                    Device device = DeviceDao.getInstance().getDeviceById(deviceId);
                    if (device != null){
                        if (lanDeviceList.contains(device)) {
                            DebugLog.getDeviceLog().debug("在同一个局域网不处理");
                            callback.onActiveChanged(true);
                        } else {
                            // 不在同一个局域网
                            callback.onActiveChanged(false);
                            DebugLog.getDeviceLog().debug("不在同一个局域网");
                        }
                    }
                }
            }

            @Override
            public void onSearchFailed(int result) {
                for (Map.Entry<String, MusicCallback> entry : callbacks.entrySet()) {
                    System.out.println("Key: " + entry.getKey() + " Value: " + entry.getValue());
                    MusicCallback callback = entry.getValue();
                    // A failed scan marks every registered callback inactive.
                    callback.onActiveChanged(false);
                }
            }
        });
        lanScanner.startSearch();
    }

    // 声音采集
    private void initLightController() {
        lightController = new LightSyncController();
        lightController.setAudioDataListener(this);
    }

    public interface MusicCallback {
        //音乐律动处于激活或非激活状态
        public void onActiveChanged(boolean isActive);
        //设备当前环境音量亮度
        public void onBrightnessChanged(int environmentVolume, int brightness);

        // 每个设备状态都回到初始状态
        public void onReset();

        // 音乐停止
        public void onStop();
    }
    /**
     * 添加回调
     * @param callback
     */
    public void addCallback(MusicCallback callback,String key) {
        DebugLog.getDeviceLog().debug("callback:" + callback);
        // A second registration under the same key replaces the first. Keys should be device ids,
        // because removeCallback, onAudioData and the LAN scan all look callbacks up by device id.
        callbacks.put(key,callback);
    }
    /**
     * 移除设备的回调
     * @param device
     */
    public void removeCallback(Device device) {
        // Before removal, the callback receives onBrightnessChanged(0, 0) so it can clear the
        // values it shows.
        MusicCallback mCallback = callbacks.get(device.getDeviceId());
        if (mCallback != null) {
            mCallback.onBrightnessChanged(0,0);
        }
        callbacks.remove(device.getDeviceId());
    }

    /**
     * 遍历musicStatusMap，如果所有设备都为停止，则停止服务
     */
    public void stopIfIdle(){
        // An empty map leaves isAllStop true, so the service also stops when no device was ever
        // registered.
        boolean isAllStop = true;
        for (Map.Entry<String, Boolean> entry : musicStatusMap.entrySet()) {
            DebugLog.getDeviceLog().debug("Key: " + entry.getKey() + " Value: " + entry.getValue());
            boolean isStop  =  !entry.getValue();
            isAllStop &= isStop;
        }
        if (isAllStop){
            stopSelf();
        }
    }

    // 停止音频采集
    private void stopLightSync() {
        if (lightController != null) {
            lightController.stop();
        }

    }

    private void initLanControlCallback() {
        lanControlCallback = new DeviceControl() {

            @Override
            public void onControlDeviceResult(String uid, String deviceId, int result) {
            }
        };
    }


    // 开始音频采集;
    public void startLightSync() {
        // Capture starts only once. After releaseLightController the field is null, and this
        // method does nothing for the rest of the instance's life.
        if (lightController != null && !lightController.isStarted()) {
            lightController.setAudioDataListener(this);
            lightController.start();
        }
    }

    @Override
    public void onAudioData(byte[] buffer, double decibel) {
        // On every audio buffer, each inactive device that has a callback gets another reset
        // message (code 2).
        for (Map.Entry<String, Boolean> mapEntry : musicStatusMap.entrySet()){
            DebugLog.getDeviceLog().debug("callbacks.size: "+callbacks.size());
            boolean musicStatus = mapEntry.getValue();
            MusicCallback callback = (callbacks.get(mapEntry.getKey()));
            if (!musicStatus  && handler != null && callback != null) {
                Message msg = Message.obtain();
                msg.what = 2;
                msg.obj = callback;
                handler.sendMessage(msg);
            }
        }

        // A spectrum peak below 6 maps to peak × 3, so 4 gives 12. Otherwise the formula is (peak
        // − 6) × (calcBrightness − 18) / 3 + 18. At 62.5 dB calcBrightness is 90, so a peak of 9
        // gives 3 × 72 / 3 + 18 = 90.
        double spectrumAmplitude = ByteSpectrumAnalyzer.computeSpectrumPeak(buffer, 0.0);
        double rightChannelBright = 0d;//计算出音乐信号对应亮度
        if (spectrumAmplitude < 6) {
            rightChannelBright = spectrumAmplitude * 3;
        } else {
            rightChannelBright = ((spectrumAmplitude - 6) * (calcBrightness(decibel) - 18) / 3 + 18);
        }
        // Silence would give exactly 0, so it is raised to a floor of 10.
        if (rightChannelBright == 0) {
            rightChannelBright = 10;
        }

        int amend = 0;//值域（0，1）
        int brightness = 0;
        int yet = 10;
        // amend becomes 1 only when calcBrightness exceeds 60 and the value is either below 10 or
        // above calcBrightness minus calcBrightness/20 (integer division). With calcBrightness 90
        // the threshold is 86, so 90 sets amend to 1.
        if (rightChannelBright > calcBrightness(decibel)-calcBrightness(decibel)/20 || rightChannelBright < yet) {
            if (calcBrightness(decibel) > 60) {
                amend = 1;
            }
        }

        // Each step is limited to 40 from the previous value; a jump from 20 to 90 becomes 60.
        // lastBrightness is shared by all devices, so the smoothing is global rather than per
        // device.
        if (Math.abs(rightChannelBright - lastBrightness) > maxStep) {//平滑处理
            if (rightChannelBright > lastBrightness) {
                rightChannelBright = lastBrightness + maxStep;
            } else {
                rightChannelBright = lastBrightness - maxStep;
            }
        }
        lastBrightness = (int)rightChannelBright;
        brightness = (int)rightChannelBright;//微调亮度

        for (Map.Entry<String, MusicCallback> entry : callbacks.entrySet()) {// callback 回调.
            String key = entry.getKey();
            MusicCallback callback = entry.getValue();
            if (!musicStatusMap.containsKey(key)){
                continue;
            }
            boolean musicStatus = musicStatusMap.get(key);
            if (musicStatus){
                // Callbacks receive the low-resolution spectrum peak and the decibel-based
                // brightness, not the smoothed value. Only devices that are active and have a
                // status entry are notified.
                callback.onBrightnessChanged((int) ByteSpectrumAnalyzer.computeSpectrumPeakLowRes(buffer),calcBrightness(decibel));
            }
        }

        boolean isAllStop = true;
        for (Map.Entry<String, Boolean> mapEntry : musicStatusMap.entrySet()){
            boolean musicStatus = mapEntry.getValue();
            isAllStop &= !musicStatus;
            String key = mapEntry.getKey();
            Device mDevice = DeviceDao.getInstance().getDeviceById(key);
            DebugLog.getDeviceLog().debug("isMusicStatus:" + musicStatus);
            // 如果亮度大于60且未暂停发包，则发送控制命令
            if (calcBrightness(decibel)>60 && !colorfulLightPaused && mDevice != null && musicStatus) {
                DebugLog.getDeviceLog().debug("发送控制灯带指令 deviceId = " + mDevice.getDeviceId());
                if (brightness > 120) {
                    brightness = 120;
                }
                lanControlCallback.controlLanColorfulLight(mDevice.getUid(),mDevice.getDeviceId(), brightness, amend, colorMode, modeOne);
            }
        }

        // When every entry is inactive, or the map is empty, audio capture stops but the service
        // keeps running.
        if (isAllStop){
            DebugLog.getDeviceLog().debug("所有设备音乐律动都关闭,则停止声音采集");
            stopLightSync();
        }
    }

    @Override
    public void stopAll() {
        for (Map.Entry<String, MusicCallback> entry : callbacks.entrySet()) {
            DebugLog.getDeviceLog().debug("Key: " + entry.getKey() + " Value: " + entry.getValue());
            MusicCallback callback = entry.getValue();
            Message msg = Message.obtain();
            msg.what = 3;
            msg.obj = callback;
            if (handler != null){
                handler.sendMessage(msg);
            }
        }
        stopSelf();
    }


    /**
     *计算亮度值
     */
    private int calcBrightness(double decibel) {
        // Maps decibels linearly from the range 35–90 onto 60–120. Readings below 35 are clamped,
        // but readings above 90 are not. For example, 62.5 dB gives 90, 90 dB gives 120 and 100 dB
        // gives 130. onAudioData caps only the brightness it sends.
        if (decibel < minDecibel) {
            decibel = minDecibel;
        }
        return (int) (((decibel - minDecibel) / (upperThreshold - minDecibel)) * (maxBrightness - minBrightness) + minBrightness);
    }


    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        DebugLog.getDeviceLog().info("Service is invoke onUnbind");
        return super.onUnbind(intent);
    }

    @Override
    public void onNewPropertyReport(Device device, DeviceStatus deviceStatus, PayloadData payloadData) {
        DebugLog.getDeviceLog().debug("deviceStatus:" + deviceStatus);
        // The device parameter shadows the field. A type-116 device reporting value1 equal to 1 is
        // marked inactive and sent an RGBW "off" command carrying its reported value2 to value4.
        if (deviceStatus != null && deviceStatus.getValue1() == 1){
            if (device != null) {
                if (DeviceCapabilities.getInstance().isType116Device(device)) {
                    musicStatusMap.put(device.getDeviceId(),false);
                    DebugLog.getDeviceLog().error("发送关闭灯带指令");
                    lanControlCallback.controlRgbw(device.getUid(), device.getDeviceId(), "off",
                            1, deviceStatus.getValue2(), deviceStatus.getValue3(), deviceStatus.getValue4(), 0, 1);
                }
            }
        }
    }
    /**
     * Also called from onDestroy. It nulls the controller so later startLightSync calls on this
     * instance do nothing.
     */
    public void releaseLightController() {
        // 停止声音采集,如果存在;
        if (lightController != null) {
            lightController.stop();
            lightController = null;
            DebugLog.getDeviceLog().debugCaller();
        }
    }

    @Override
    public void onDestroy() {
        // Listeners are unregistered so NetChangeHelper and PropertyReportManager stop calling
        // into a destroyed service.
        super.onDestroy();
        releaseLightController();
        DebugLog.getComm().debug("服务停止");
        NetChangeHelper.getInstance((Context) this).removeListener(this);
        PropertyReportManager.getInstance((Context) this).unregisterNewPropertyReportListener(this);
    }

}
