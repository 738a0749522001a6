/*
 * Tracks when each message serial was sent and when its reply arrived, using two static maps from
 * serial to a timestamp in milliseconds. Both maps are created by the private constructor on the
 * first getInstance call. putSendSerial and putReturnSerial stamp entries. isSendSerialPending
 * reports a serial that is in the sent map but not yet in the reply map. recycleSerials drops
 * entries older than three minutes from both maps.
 */
package com.zenlavex.homemate.ble.core.serial;

import com.zenlavex.homemate.common.log.DebugLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 消息流水号跟踪器。
 * 管理已发送的和已确认的消息流水号，用于控制命令队列流转。
 * 清理超过3分钟的过期流水号。
 * <p>
 * 单例模式，通过 {@link #getInstance()} 获取实例。
 */
public class SerialNumberTracker {

    private static final String logTag = SerialNumberTracker.class.getSimpleName();

    private static SerialNumberTracker instance;
    /**
     * 已发送的流水号集合
     */
    private static ConcurrentHashMap<Long, Long> sendSerials;
    /**
     * 已收到回复的流水号集合
     */
    private static ConcurrentHashMap<Long, Long> returnSerials;

    public static SerialNumberTracker getInstance() {
        if (instance == null) {
            createInstance();
        }
        return instance;
    }

    /**
     * 创建实例。加同步锁，避免多线程环境下创建两个实例。
     */
    private synchronized static void createInstance() {
        // The lock object is the string literal "serialLock". Literals are interned, so every
        // block here that uses it shares one monitor.
        synchronized ("serialLock") {
            if (instance == null) {
                instance = new SerialNumberTracker();
            }
        }
    }

    private SerialNumberTracker() {
        sendSerials = new ConcurrentHashMap<>();
        returnSerials = new ConcurrentHashMap<>();
    }

    /**
     * 将发送的流水号加入发送队列。
     *
     * @param newSerial 新的流水号
     */
    public void putSendSerial(long newSerial) {
        synchronized ("serialLock") {
            if (sendSerials != null) {
                // Putting a serial again overwrites its timestamp, which restarts its three-minute
                // lifetime.
                sendSerials.put(newSerial, currentTimeMs());
            }
            DebugLog.getVerbose().info("putSendSerial"
                    + " newSerial:" + newSerial);
        }
    }

    /**
     * 将收到回复的流水号加入已回复队列。
     *
     * @param serial 已回复的流水号
     */
    public void putReturnSerial(long serial) {
        synchronized ("serialLock") {
            if (returnSerials != null) {
                returnSerials.put(serial, currentTimeMs());
            }
            DebugLog.getVerbose().info("putRetrunSerial" + " serial:" + serial);
        }
    }

    /**
     * 判断流水号是否存在于发送队列中。
     *
     * @param serial 流水号
     * @return 存在返回 true，否则返回 false
     */
    public boolean containsSendSerial(long serial) {
        boolean contains = false;
        synchronized ("serialLock") {
            if (sendSerials != null) {
                contains = sendSerials.containsKey(serial);
            }
        }
        return contains;
    }

    /**
     * 判断消息是否正在等待回复（发送队列存在但回复队列不存在）。
     *
     * @param serial 流水号
     * @return 正在等待回复返回 true
     */
    public boolean isSendSerialPending(long serial) {
        synchronized ("serialLock") {
            // Example: after putSendSerial(5) this returns true for 5. After putReturnSerial(5) it
            // returns false, and it also returns false for a serial that was never sent.
            return sendSerials.containsKey(serial) && !returnSerials.containsKey(serial);
        }
    }

    /**
     * 回收过期流水号。
     * 总的消息过期时间为3分钟。在回复队列和发送队列中删除超时消息。
     */
    public void recycleSerials() {
        // Nothing here runs on a timer; entries only age out when a caller invokes this method.
        removeExpired(sendSerials);
        removeExpired(returnSerials);
    }

    /**
     * 从指定队列中移除过期的流水号。
     *
     * @param serials 待清理的流水号集合
     */
    private void removeExpired(ConcurrentHashMap<Long, Long> serials) {
        if (serials != null && !serials.isEmpty()) {
            // The time is read once, before the lock is taken, so every entry in one pass is
            // measured against the same instant.
            long now = currentTimeMs();
            List<Long> removes = new ArrayList<>();
            synchronized ("serialLock") {
                for (Map.Entry<Long, Long> entry : serials.entrySet()) {
                    // An entry whose age exceeds 180000 ms (three minutes) is removed; one stored
                    // exactly 180000 ms ago survives until a later pass. Keys are collected first
                    // and removed in a second loop, after the iteration ends.
                    if (now - entry.getValue() > 180000L) {
                        removes.add(entry.getKey());
                    }
                }
                for (Long serial : removes) {
                    DebugLog.getVerbose().info("超过三分钟，回收掉流水号:" + serial);
                    serials.remove(serial);
                }
            }
        }
    }

    /**
     * 获取当前时间（毫秒）
     */
    private long currentTimeMs() {
        return System.currentTimeMillis();
    }

}
