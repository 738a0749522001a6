/*
 * Base for BLE requests that wait for a report the device sends on its own, and that produce a
 * timeout report if none arrives in time. startListening arms a main-thread timer and registers
 * the subclass's callback with PropertyReportManager. stopListening cancels the timer and
 * unregisters; stopRequest and the timer both call it. On timeout the callback gets an empty
 * report of its own subtype carrying the timeout status and getCmd().
 */
package com.zenlavex.homemate.ble;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.zenlavex.homemate.ble.listener.AddFingerReportListener;
import com.zenlavex.homemate.ble.listener.PropertyCallback;
import com.zenlavex.homemate.ble.listener.ScanSsidReportListener;
import com.zenlavex.homemate.ble.listener.SetSsidReportListener;
import com.zenlavex.homemate.bo.lock.response.AddFingerReport;
import com.zenlavex.homemate.bo.lock.response.PropertyReport;
import com.zenlavex.homemate.bo.lock.response.ScanSsidReport;
import com.zenlavex.homemate.bo.lock.response.SetSsidReport;
import com.zenlavex.homemate.common.log.DebugLog;

/**
 * 蓝牙命令回调：等待属性上报，超时后回调超时结果。
 */
public abstract class TimedBleCallback<T> extends BleRequest<T> {
    private Handler timeoutHandler;
    /**
     * Default 10000 ms; only positive values from setTimeoutMillis replace it, e.g. 5000 makes the
     * timer fire after 5 s while 0 or -1 is logged and ignored.
     */
    private int timeoutMillis = 10 * 1000;//执行命令超时时间

    /**
     * 设置执行命令超时时间(单位：毫秒，默认为10秒)。
     *
     * @param timeoutMillis 执行命令超时时间(单位：毫秒)
     */
    public void setTimeoutMillis(int timeoutMillis) {
        if (timeoutMillis <= 0) {
            DebugLog.getBle().warn("the ssidDeleyTime must greater than 0");
        } else {
            this.timeoutMillis = timeoutMillis;
        }
    }

    /**
     * 获取执行命令超时时间(单位：毫秒)。
     *
     * @return 执行命令超时时间(单位：毫秒)
     */
    public int getTimeoutMillis() {
        return timeoutMillis;
    }


    private void initHandler() {
        if (timeoutHandler == null) {
            // Bound to the main looper, so the timeout runs on the same thread as
            // PropertyReportManager's main-thread dispatch.
            timeoutHandler = new Handler(Looper.getMainLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    switch (msg.what) {
                        case 1:
                            // Unregisters before notifying, so a report arriving after the timeout
                            // no longer reaches the callback; the report subtype is then picked
                            // from the listener's interface.
                            stopListening();
                            if(ensureHandler()!=null) {
                                PropertyCallback handler = ensureHandler();
                                PropertyReport propertyReport;
                                if (handler instanceof SetSsidReportListener) {
                                    propertyReport = new SetSsidReport();
                                } else if (handler instanceof AddFingerReportListener) {
                                    propertyReport = new AddFingerReport();
                                } else if (handler instanceof ScanSsidReportListener) {
                                    propertyReport = new ScanSsidReport();
                                } else {
                                    propertyReport = new PropertyReport();
                                }
                                // 超时状态码
                                propertyReport.setStatus(322);
                                propertyReport.setCmd(getCmd());
                                ensureHandler().onReport(propertyReport);
                            }
                            break;
                        default:
                            break;
                    }
                }
            };
        }
    }

    /**
     * Both registration and unregistration call this, so it must return the same or an equal
     * listener each time or stopListening cannot remove it.
     */
    protected abstract PropertyCallback ensureHandler();

    /**
     * 获取上报命令。
     *
     * @return 上报命令
     */
    protected abstract int getCmd();

    @Override
    public void stopRequest() {
        super.stopRequest();
        stopListening();
    }


    protected void startListening() {
        initHandler();
        // Clears any earlier timer and registration, so calling startListening again restarts the
        // wait instead of stacking timeouts or duplicate listeners.
        stopListening();
        timeoutHandler.removeMessages(1);
        timeoutHandler.sendEmptyMessageDelayed(1, timeoutMillis);
        PropertyReportManager.getInstance().registerPropertyReportListener(ensureHandler());

    }

    protected void stopListening() {
        if (timeoutHandler != null) {
            timeoutHandler.removeMessages(1);
        }
        PropertyReportManager.getInstance().unregisterPropertyReportListener(ensureHandler());
    }

}
