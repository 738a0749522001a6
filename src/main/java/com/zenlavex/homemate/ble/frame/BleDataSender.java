/*
 * Sits between the BLE link and the command layer. Outgoing BleCommand objects are queued in a
 * CommandQueue, and UartManager is then told to process the next one. Incoming notification bytes
 * are gathered in a PacketBuffer: onReceiveData appends each chunk, then processBuffer drops bytes
 * before the 0x55 0xAA header, reads the expected length from the header area, and once that many
 * bytes are present hands one packet to a lazily created BleMessageDispatcher. Buffered bytes left
 * unfinished for more than 15 seconds are discarded when the next chunk arrives, and one shared
 * instance holds all of this state.
 */
package com.zenlavex.homemate.ble.frame;

import com.zenlavex.homemate.ble.constant.BleMode;
import com.zenlavex.homemate.ble.core.BleMessageDispatcher;
import com.zenlavex.homemate.bo.lock.BleCommand;
import com.zenlavex.homemate.common.log.DebugLog;
import com.zenlavex.homemate.uart.CommandQueue;
import com.zenlavex.homemate.uart.HexUtils;
import com.zenlavex.homemate.uart.UartManager;

public class BleDataSender {

    private static BleDataSender instance = new BleDataSender();

    private BleMode bleMode = BleMode.NORMAL;

    /**
     * 获取BleDataSender的单例对象
     */
    public static BleDataSender getInstance() {
        return instance;
    }

    /**
     * Instance field initializers run before this body, and the later receiveBuffer and uartQueue
     * declarations have none, so the objects set here are not overwritten.
     */
    private BleDataSender() {
        receiveBuffer = new PacketBuffer();
        uartQueue = new CommandQueue();
    }

    private PacketBuffer receiveBuffer;   // 接收缓冲区
    private CommandQueue uartQueue;  // 发送命令队列


    public void addCommand(BleCommand command) {
        // 入队
        uartQueue.enqueue(command);
        // 处理下一条指令
        UartManager.getInstance().processNextCommand();
    }

    public CommandQueue getUartQueue() {
        return uartQueue;
    }

    /**
     * 发送下一条命令
     */
    public void sendNextCommand() {
        DebugLog.getMainLogger().info("发送下一条命令");
        // Only logs and delegates to UartManager.reset(); the queue itself is not touched here.
        UartManager.getInstance().reset();
    }


    /**
     * 清空命令队列
     */
    public void clearCommands() {
        DebugLog.getMainLogger().info("清空所有命令");
        uartQueue.clear();
    }

    /*--------------------------------------数据接收--------------------------------------*/

    // 接收超时阈值（15秒）
    private static final long RECEIVE_TIMEOUT = 15000;
    // 上次接收数据的时间戳
    private long lastReceiveTime;

    /**
     * 是否接收超时
     *
     * @return 如果距上次接收数据已超过15秒，返回true。
     */
    private boolean isReceiveTimeout() {
        long curTime = System.currentTimeMillis();
        return curTime - lastReceiveTime > RECEIVE_TIMEOUT;
    }



    /**
     * 接收设备端发送来的数据
     *
     * @param deviceAddress 设备地址
     * @param data          接收到的数据
     */
    public boolean onReceiveData(String deviceAddress, byte[] data) throws Exception {
        DebugLog.getMainLogger().debug("receiveData" + " address:" + deviceAddress + ", byte:" + HexUtils.toHexString(data));

        // The size check means an empty buffer never counts as timed out, so the initial zero
        // lastReceiveTime has no effect on the first chunk.
        if (receiveBuffer.size() > 0 && isReceiveTimeout()) {
            // 数据包之间的接收超时，数据包是错的，应该丢弃
            DebugLog.getMainLogger().warn("与上次数据包间隔超时，丢弃：" + HexUtils.toHexString(receiveBuffer.toBytes()));
            receiveBuffer.clear();
        }

        lastReceiveTime = System.currentTimeMillis();

        // 1. 将数据追加到缓冲区
        receiveBuffer.append(data);

        // 2. 处理数据
        processBuffer(deviceAddress, receiveBuffer);
        return true;
    }


    private int getExpectedLength(byte[] payload) {
        // 读取数据总长度
        final int CMD_TYPE_START_POS = 2;
        final int CMD_TYPE_CONTENT_LENGTH = 4;
        int expectForm = BleByteReader.readValue(payload, CMD_TYPE_START_POS, CMD_TYPE_CONTENT_LENGTH);
        DebugLog.getMainLogger().info("receive data desired length:" + expectForm);
        return expectForm;
    }

    private void dispatchPacket(String deviceAddress, byte[] data) {
        if (bleCore == null) {
            bleCore = new BleMessageDispatcher();
        }

        bleCore.receiveMessage(bleMode, deviceAddress, data);
    }

    private boolean hasHeader(byte[] data) {
        return isHeadAt(data, 0);
    }


    // 判断offset处是否为包头0x55 0xAA
    private boolean isHeadAt(byte[] data, int offset) {
        boolean isHead = false;
        if (data != null && data.length > 0) {
            if (offset >= data.length - 1) {
                DebugLog.getMainLogger().error("[isHead] offset导致数组越界, offset:" + offset + ",head:" + data.length);
                return isHead;
            }
            int firstHeadByte = data[offset] & 0xFF;
            int secondHeadByte = data[offset + 1] & 0xFF;

            if (firstHeadByte == 0x55 && secondHeadByte == 0xAA) {
                isHead = true;
            }
        }

        return isHead;
    }


    private BleMessageDispatcher bleCore;

    private void processBuffer(String deviceAddress, PacketBuffer buffer) {
        if (buffer == null || buffer.size() <= 0) {
            return;
        }
        // Six bytes cover the two header bytes plus the field that getExpectedLength reads with
        // start position 2 and length 4, so the expected length cannot be read from fewer.
        if (buffer.size() < 6) {
            DebugLog.getMainLogger().info("当前数据包长度少于头数据长度，不处理");
            return;
        }

        byte[] packet = buffer.toBytes();

        // 数据开头不是包头，查找包头并丢弃包头之前的数据
        if (!hasHeader(packet)) {
            // Stops at the first header position found. If there is none, the last pass either
            // keeps a trailing 0x55, which may be the first half of a header split across chunks,
            // or empties the buffer, and the recursive call then returns on the short buffer.
            for (int pos = 0; pos < packet.length - 1; ++pos) {
                if (isHeadAt(packet, pos)) {
                    DebugLog.getMainLogger().info("丢弃数据头之前的数据：" + HexUtils.toHexString(buffer.takeBytes(pos)));
                    buffer.discard(pos);
                    break;
                }
                if (pos == packet.length - 2) {
                    if (packet[pos + 1] == 0x55) {
                        DebugLog.getMainLogger().info("此数据包中没有数据头，但是最后一位为55，最后一位之前的全部丢弃");
                        buffer.discard(packet.length - 1);
                    } else {
                        DebugLog.getMainLogger().info("此数据包中没有数据头，全部丢弃");
                        buffer.discard(packet.length);
                    }
                }
            }


            processBuffer(deviceAddress, buffer);
            return;
        }

        // 计算应该有的包长度
        int desireSize = getExpectedLength(packet);
        if (desireSize > 0 && desireSize <= buffer.size()) {
            packet = buffer.takeBytes(desireSize);
            DebugLog.getMainLogger().info("拆分出一个完整包");

            // 20个byte作为一帧，所以拆包丢弃后注意要按照长度进行丢弃
            int packCount = desireSize % 20 == 0 ? desireSize / 20 : desireSize / 20 + 1;
            buffer.discard(packCount * 20);

            dispatchPacket(deviceAddress, packet);
            // Recursion handles further complete packets already in the buffer; a non-positive
            // length, or one larger than what is buffered, leaves the bytes waiting for more data
            // or for the timeout.
            processBuffer(deviceAddress, buffer);
        } else {
            DebugLog.getMainLogger().info("期望长度：" + desireSize + ",当前接收长度：" + buffer.size() + ",继续等待");
        }
    }
}
