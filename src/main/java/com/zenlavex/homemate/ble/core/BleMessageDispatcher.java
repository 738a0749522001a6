/*
 * Checks, decrypts and routes one uplink BLE frame. receiveMessage checks the minimum length and
 * the trailing CRC-32, splits the flag byte at offset 8, and hands the frame to decodePayload.
 * decodePayload decrypts the bytes between the header and the CRC with a key chosen by the
 * encryptKey bit, where the gateway password comes from GatewayPasswordCache. It then parses the
 * JSON and posts a BlePropertyEvent or a BleEvent on the default EventBus. For non-property
 * commands it first checks SerialNumberTracker and may have BleDataSender send its next queued
 * command.
 */
package com.zenlavex.homemate.ble.core;

import com.zenlavex.homemate.ble.core.serial.SerialNumberTracker;
import com.zenlavex.homemate.ble.frame.BleByteReader;
import com.zenlavex.homemate.ble.constant.BleMode;
import com.zenlavex.homemate.ble.frame.BleCommandUtils;
import com.zenlavex.homemate.ble.frame.BleDataSender;
import com.zenlavex.homemate.ble.frame.CodecUtils;
import com.zenlavex.homemate.bo.lock.BleEvent;
import com.zenlavex.homemate.bo.lock.BlePropertyEvent;
import com.zenlavex.homemate.common.log.DebugLog;
import com.zenlavex.homemate.core.AesCipher;
import com.zenlavex.homemate.exception.DecryptException;
import com.zenlavex.homemate.uart.HexUtils;
import com.zenlavex.homemate.util.StringUtil;

import de.greenrobot.event.EventBus;

import java.util.Arrays;

import org.json.JSONObject;

/**
 * BLE 消息分发器。
 * 校验 CRC、解密、解析 JSON 后按 cmd 分发为 {@link BleEvent} 或 {@link BlePropertyEvent}。
 */
public class BleMessageDispatcher {

    /**
     * 接收并分发一条 BLE 上行消息。
     *
     * @param bleMode     当前 BLE 工作模式
     * @param macAddress   设备 MAC
     * @param payloadBytes BLE 指令帧字节
     */
    public void receiveMessage(BleMode bleMode, String macAddress, byte[] payloadBytes) {
        // 13 bytes is the smallest frame this layout allows: 9 header bytes (serial at offsets 6
        // and 7, flags at offset 8) plus a 4-byte CRC. Null or shorter input is logged and
        // dropped.
        if (payloadBytes == null || payloadBytes.length < 13) {
            DebugLog.getComm().warn("message is null or message's length less 4.");
            return;
        }

        DebugLog.getVerbose().info("整包数据为: " + HexUtils.toHexString(payloadBytes));
        try {
            // 校验 CRC
            String crcFromPackage = StringUtil.bytesToHex(payloadBytes, payloadBytes.length - 4, 4);
            // The CRC covers every byte before the last four. The packet's own CRC is read as hex
            // from those last four bytes and compared case-insensitively, so a mismatch or a null
            // hex read drops the frame before any decryption.
            String crcCalculated = CodecUtils.crc32Hex(
                    Arrays.copyOfRange(payloadBytes, 0, payloadBytes.length - 4));
            if (crcFromPackage == null || !crcFromPackage.equalsIgnoreCase(crcCalculated)) {
                DebugLog.getComm().error("messageReceived()-crc isn't equal."
                        + "crc:" + crcFromPackage + ",reCrc:" + crcCalculated);
                return;
            }

            // 解析协议头部标志位
            int ackRequire = (payloadBytes[8] & 0x80) >> 7;
            // Byte 8 packs the flags from the top bit down: bit 7 ackRequire, bit 6 ackFlag, bit 5
            // encryptKey, and the low five bits cmd. For example, 0xA3 gives ackRequire 1, ackFlag
            // 0, encryptKey 1 and cmd 3. This cmd is only logged; dispatch uses the cmd inside the
            // JSON.
            int ackFlag = (payloadBytes[8] & 0x40) >> 6;
            int encryptKey = (payloadBytes[8] & 0x20) >> 5;
            int cmd = (payloadBytes[8] & 0x1f);
            DebugLog.getVerbose().debug("receive data ackRequire:" + ackRequire);
            DebugLog.getVerbose().debug("receive data ackFlag:" + ackFlag);
            DebugLog.getVerbose().debug("receive data encryptKey:" + encryptKey);
            DebugLog.getVerbose().debug("receive data fcmd:" + cmd);

            // 解密并分发
            decodePayload(macAddress, ackFlag, ackRequire, encryptKey, payloadBytes);
        } catch (Exception e) {
            // An exception raised during length, CRC or flag handling is printed here, and the
            // frame is dropped without any event.
            e.printStackTrace();
        }
    }

    /**
     * 解密 JSON 载荷并按 cmd 分发为对应事件。
     */
    private void decodePayload(String macAddress, int ackFlag, int ackRequire,
                               int encryptKey, byte[] payloadBytes) {
        try {
            byte[] jsonBytes = null;
            try {
                // 截取加密 JSON：payloadBytes[9, length-4)
                jsonBytes = Arrays.copyOfRange(payloadBytes, 9, payloadBytes.length - 4);
                // An encryptKey of 0 uses the three-argument decrypt with an empty key string. An
                // encryptKey of 1 uses the gateway password, which is held as a hex string and
                // converted to bytes first.
                if (encryptKey == 0) {
                    // 使用空密钥解密
                    jsonBytes = AesCipher.decrypt(jsonBytes, "", true);
                } else {
                    // 使用网关密码解密
                    jsonBytes = AesCipher.decrypt(jsonBytes,
                            StringUtil.hexToBytes(GatewayPasswordCache.getCurrentPassword()));
                }
            } catch (DecryptException e) {
                DebugLog.getVerbose().errorTrace(e);
                // 解密失败，继续对 null 处理
            }

            // Covers a decrypt call that returns null; nothing is parsed or posted in that case.
            if (jsonBytes == null) {
                DebugLog.getComm().error("jsonBytes is null after decrypt.");
                return;
            }

            DebugLog.getVerbose().info("jsonBytes:" + HexUtils.toHexString(jsonBytes));

            String jsonStr = new String(jsonBytes, "UTF-8");
            DebugLog.getVerbose().info("receive data payload json:" + jsonStr);
            // Parsing throws on text that is not a JSON object, and the outer catch then drops the
            // frame. Re-serializing with toString gives the normalized string that is logged and
            // carried by the posted event.
            JSONObject jsonObject = new JSONObject(jsonStr);
            jsonStr = jsonObject.toString();
            DebugLog.getVerbose().info("receive data payload json after process:" + jsonStr);

            // 解析字段
            long serialFromHeader = BleByteReader.readValue(payloadBytes, 6, 2);
            // optInt and optLong return 0 when a key is missing, so an absent cmd, serial or
            // status reads as 0.
            int cmd = jsonObject.optInt("cmd");
            long serial = jsonObject.optLong("serial");
            // A mismatch between the 2-byte header serial and the JSON serial is only logged. Both
            // event types carry the header serial.
            if (serialFromHeader != serial) {
                DebugLog.getVerbose().error("the serial no is not equal:"
                        + " serial:" + serialFromHeader + ",serialNo:" + serial);
            }
            int status = jsonObject.optInt("status");

            // 分发事件
            if (BleCommandUtils.isPropertyCommand(cmd)) {
                // Property reports become a BlePropertyEvent that includes ackRequire but not the
                // MAC; every other cmd becomes a BleEvent that includes the MAC.
                postBlePropertyEvent(cmd, status, serialFromHeader, ackFlag, ackRequire, jsonStr);
            } else {
                // 非属性事件：流水号不在等待回复中时续发下一条
                if (!SerialNumberTracker.getInstance().isSendSerialPending(serialFromHeader)) {
                    // Runs before the BleEvent is posted. If the header serial is not in the
                    // sent-but-unanswered state, the sender moves on to its next command; if the
                    // serial is still pending, the queue is left alone.
                    BleDataSender.getInstance().sendNextCommand();
                }
                postBleEvent(macAddress, cmd, status, serialFromHeader, ackFlag, jsonStr);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 发布门锁指令响应事件（EventBus）。
     */
    private void postBleEvent(String mac, int cmd, int status, long serial,
                              int ackFlag, String json) {
        BleEvent event = new BleEvent(serial, json);
        event.setMac(mac);
        event.setCmd(cmd);
        event.setStatus(status);
        event.setAckFlag(ackFlag);
        EventBus.getDefault().post(event);
    }

    /**
     * 发布门锁属性上报事件（EventBus）。
     */
    private void postBlePropertyEvent(int cmd, int status, long serial,
                                      int ackFlag, int ackRequire, String json) {
        BlePropertyEvent event = new BlePropertyEvent(serial, json);
        event.setCmd(cmd);
        event.setStatus(status);
        event.setAckFlag(ackFlag);
        event.setAckRequire(ackRequire);
        EventBus.getDefault().post(event);
    }
}
