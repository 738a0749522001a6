/*
 * Records when each request serial was sent and when each response serial arrived, using two
 * wall-clock maps, so isSendPending can tell that a sent request has no reply yet. Every access
 * runs inside a block synchronized on the interned "serialLock" literal, so all methods share one
 * monitor.
 */
package com.zenlavex.homemate.core.serial;

import com.zenlavex.homemate.common.log.DebugLog;

import java.util.concurrent.ConcurrentHashMap;

public class SerialTracker {
    private final static String TAG = SerialTracker.class.getSimpleName();
    /**
     * Static maps that are created in the private constructor, which runs once through
     * initInstance.
     */
    private static ConcurrentHashMap<Long, Long> sendSerialToTimes;   //存放已发送请求的请求时间
    private static ConcurrentHashMap<Long, Long> receiveSerialToTimes;
    private static SerialTracker instance;


    /**
     * Lazily creates the singleton. The null check is repeated under the lock in initInstance, so
     * concurrent first calls still build only one instance.
     */
    public static SerialTracker getInstance() {
        if (instance == null) {
            initInstance();
        }
        return instance;
    }

    private static synchronized void initInstance() {
        // String literals are interned, so this block and every other "serialLock" block in the
        // class lock the same object.
        synchronized ("serialLock") {
            if (instance == null) {
                instance = new SerialTracker();
            }
        }
    }

    private SerialTracker() {
        sendSerialToTimes = new ConcurrentHashMap<>();
        receiveSerialToTimes = new ConcurrentHashMap<>();
    }

    public void putSendSerial(long serial){
        synchronized ("serialLock") {
            if (sendSerialToTimes != null) {
                sendSerialToTimes.put(serial, currentTime());
            }
            DebugLog.getComm().debug("putSendSerial()-sSendSerialToTimes:" + sendSerialToTimes);
        }
    }

    public void putReceiveSerial(long serial) {
        synchronized ("serialLock") {
            if (receiveSerialToTimes != null) {
                receiveSerialToTimes.put(serial, currentTime());
            }
        }
    }

    public boolean containsSendSerial(long serial) {
        synchronized ("serialLock") {
            boolean result = false;
            if (sendSerialToTimes != null) {
                result = sendSerialToTimes.containsKey(serial);
            }
            return result;
        }
    }

    /**
     * 根据serial检测是否有对应的请求包需要对应的响应包且未回复.
     */
    public boolean isSendPending(long serial) {
        synchronized ("serialLock") {
            return (sendSerialToTimes.containsKey(serial)
                    && !receiveSerialToTimes.containsKey(serial)
            );
        }
    }

    /**
     * Wall-clock milliseconds are stored as values. Entries are only ever added, and nothing in
     * this class removes them.
     */
    private long currentTime() {
        return System.currentTimeMillis();
    }
}
