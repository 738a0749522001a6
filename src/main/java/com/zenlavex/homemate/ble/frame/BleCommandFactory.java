/*
 * Builds outgoing BLE frames. Each public builder takes a header from BleCommandCodes and fills a
 * request object, then passes both to buildFrame for a JSON payload or buildRawFrame for raw
 * bytes. Both paths end in encodeFrame, which sets the encrypt flag from the cached gateway
 * password and encrypts the payload. It then wraps the ciphertext as 55 AA, a 4-byte total length,
 * a 2-byte serial, one header byte, the ciphertext and a 4-byte CRC32. The returned BleCommand
 * holds the frame, the command code, the serial read back from the frame and the connected MAC.
 */
package com.zenlavex.homemate.ble.frame;

import com.zenlavex.homemate.ble.core.BaseBleCmd;
import com.zenlavex.homemate.ble.core.BleCommandCodes;
import com.zenlavex.homemate.ble.core.BleFrameHeader;
import com.zenlavex.homemate.ble.core.GatewayPasswordCache;
import com.zenlavex.homemate.ble.record.ReadRecordCommand;
import com.zenlavex.homemate.bo.lock.BleCommand;
import com.zenlavex.homemate.bo.lock.request.BleAddIdentifyInfo;
import com.zenlavex.homemate.bo.lock.request.BleDeviceJoin;
import com.zenlavex.homemate.bo.lock.request.BleOTAStart;
import com.zenlavex.homemate.bo.lock.request.BleQueryUserInfo;
import com.zenlavex.homemate.bo.lock.request.BleSetSsid;
import com.zenlavex.homemate.bo.lock.request.BleTimestamp;
import com.zenlavex.homemate.bo.lock.request.BleUserSync;
import com.zenlavex.homemate.common.log.DebugLog;
import com.zenlavex.homemate.common.util.json.JsonConverter;
import com.zenlavex.homemate.core.AesCipher;
import com.zenlavex.homemate.uart.HexUtils;
import com.zenlavex.homemate.uart.UartManager;
import com.zenlavex.homemate.util.StringUtil;
import com.zenlavex.homemate.util.TimeUtil;

import java.io.UnsupportedEncodingException;

/**
 * BLE命令工厂类。
 */
public class BleCommandFactory {
    /**
     * 构造基础请求命令。
     *
     * @return BaseCmd命令 [参见{@link BleCommand}]
     */
    public static BleCommand buildBaseCommand() {
        // The base builders differ only in their header; the payload is a bare BaseBleCmd whose
        // serial and cmd buildFrame fills in.
        BleFrameHeader frameHeader = BleCommandCodes.baseHeader();
        BaseBleCmd baseBleCmd = new BaseBleCmd();
        return buildFrame(baseBleCmd, frameHeader);
    }

    /**
     * 构建备用请求命令。
     *
     * @return BaseCmd命令 [参见{@link BleCommand}]
     */
    public static BleCommand buildBaseCommandAlt() {
        BleFrameHeader frameHeader = BleCommandCodes.baseHeaderAlt();
        BaseBleCmd baseBleCmd = new BaseBleCmd();
        return buildFrame(baseBleCmd, frameHeader);
    }

    /**
     * 发送时间戳。
     *
     * @return cmd Timestamp命令。[参见{@link BleCommand }]
     */
    public static BleCommand buildTimestampCommand() {
        BleFrameHeader frameHeader = BleCommandCodes.timestampHeader();
        BleTimestamp bleTimestamp = new BleTimestamp();
        // Seconds, not milliseconds.
        long currentTime = TimeUtil.currentTimeSeconds();
        bleTimestamp.setTime(currentTime);
        return buildFrame(bleTimestamp, frameHeader);
    }

    public static BleCommand buildThirdBaseCommand() {
        BleFrameHeader frameHeader = BleCommandCodes.thirdBaseHeader();
        BaseBleCmd baseBleCmd = new BaseBleCmd();
        return buildFrame(baseBleCmd, frameHeader);
    }

    /**
     * 允许入网。
     *
     * @param time 入网命令值
     * @return cmd DeviceJoin命令。[参见{@link BleCommand }]
     */
    public static BleCommand buildJoinCommand(int time) {
        BleFrameHeader frameHeader = BleCommandCodes.joinHeader();
        BleDeviceJoin bleDeviceJoin = new BleDeviceJoin();
        bleDeviceJoin.setNwkCmd(time);
        return buildFrame(bleDeviceJoin, frameHeader);
    }

    public static BleCommand buildFourthBaseCommand() {
        BleFrameHeader frameHeader = BleCommandCodes.fourthBaseHeader();
        BaseBleCmd baseBleCmd = new BaseBleCmd();
        return buildFrame(baseBleCmd, frameHeader);
    }

    /**
     * 查询用户信息。
     *
     * @param userId 用户Id
     * @return cmd QueryUserInfo命令。[参见{@link BleCommand }]
     */
    public static BleCommand buildQueryUserCommand(int userId) {
        BleFrameHeader frameHeader = BleCommandCodes.queryUserHeader();
        BleQueryUserInfo bleQueryUserInfo = new BleQueryUserInfo();
        // A negative userId leaves the field unset on the request; 0 and above are written.
        if (userId > -1) {
            bleQueryUserInfo.setUserId(userId);
        }
        return buildFrame(bleQueryUserInfo, frameHeader);
    }

    public static BleCommand buildFifthBaseCommand() {
        BleFrameHeader frameHeader = BleCommandCodes.fifthBaseHeader();
        BaseBleCmd baseBleCmd = new BaseBleCmd();
        return buildFrame(baseBleCmd, frameHeader);
    }

    /**
     * 查询用户信息。
     *
     * @param userId 用户Id
     * @return cmd QueryUserInfo命令。[参见{@link BleCommand }]
     */
    public static BleCommand buildQueryUserAltCommand(int userId) {
        BleFrameHeader frameHeader = BleCommandCodes.queryUserAltHeader();
        BleQueryUserInfo bleQueryUserInfo = new BleQueryUserInfo();
        if (userId > -1) {
            bleQueryUserInfo.setUserId(userId);
        }
        return buildFrame(bleQueryUserInfo, frameHeader);
    }

    public static BleCommand buildAddIdentifierWithValueCommand(int userId, String identify, String value) {
        BleFrameHeader frameHeader = BleCommandCodes.addIdentifierWithValueHeader();
        BleAddIdentifyInfo bleIdentifyInfo = new BleAddIdentifyInfo();
        if (userId > -1) {
            bleIdentifyInfo.setUserId(userId);
        }
        if (!StringUtil.isEmpty(identify)) {
            bleIdentifyInfo.setItem(identify);
            // The value is attached only for the items pwd1 and pwd2; for any other item, or an
            // empty identify, no value is set.
            if ("pwd1".equals(identify) || "pwd2".equals(identify)) {
                bleIdentifyInfo.setValue(value);
            }
        }
        return buildFrame(bleIdentifyInfo, frameHeader);
    }

    /**
     * 进入录入识别信息状态。
     *
     * @param userId   用户Id
     * @param identify 识别信息
     * @return cmd AddIdentify命令。[参见{@link BleCommand }]
     */
    public static BleCommand buildAddIdentifierCommand(int userId, String identify) {
        BleFrameHeader frameHeader = BleCommandCodes.addIdentifierHeader();
        BleAddIdentifyInfo bleIdentifyInfo = new BleAddIdentifyInfo();
        if (userId > -1) {
            bleIdentifyInfo.setUserId(userId);
        }
        if (!StringUtil.isEmpty(identify)) {
            bleIdentifyInfo.setItem(identify);
        }
        return buildFrame(bleIdentifyInfo, frameHeader);
    }

    /**
     * 查询用户信息。
     *
     * @param userId 用户Id
     * @return cmd QueryUserInfo命令。[参见{@link BleCommand }]
     */
    public static BleCommand buildQueryUserThirdCommand(int userId) {
        BleFrameHeader frameHeader = BleCommandCodes.queryUserThirdHeader();
        BleQueryUserInfo bleQueryUserInfo = new BleQueryUserInfo();
        if (userId > -1) {
            bleQueryUserInfo.setUserId(userId);
        }
        return buildFrame(bleQueryUserInfo, frameHeader);
    }

    /**
     * 用户同步。
     *
     * @param timestamp 上次同步时间戳(小于等于0时按0处理)
     * @return cmd UserSync命令。[参见{@link BleCommand }]
     */
    public static BleCommand buildUserSyncCommand(long timestamp) {
        // Non-positive timestamps are clamped, so -5 and 0 both send 0.
        timestamp = timestamp <= 0 ? 0 : timestamp;
        BleFrameHeader frameHeader = BleCommandCodes.userSyncHeader();
        BleUserSync bleUserSyncInfo = new BleUserSync();
        bleUserSyncInfo.setTimestamp(timestamp);
        return buildFrame(bleUserSyncInfo, frameHeader);
    }

    /**
     * 根据上报serial构建响应上报请求
     *
     * @param command 命令
     * @param serial  上报序号
     * @return cmd Serial命令。[参见{@link BleCommand }]
     */
    public static BleCommand buildSerialCommand(int command, long serial) {
        BleFrameHeader frameHeader = BleCommandCodes.serialHeader(command);
        BaseBleCmd baseBleCmd = new BaseBleCmd();
        // Presetting the serial keeps buildFrame from generating a fresh one, so the ack carries
        // the report's serial; a serial of -1 would still be replaced.
        baseBleCmd.setSerial(serial);
        return buildFrame(baseBleCmd, frameHeader);
    }

    public static BleCommand buildSixthBaseCommand() {
        BleFrameHeader frameHeader = BleCommandCodes.sixthBaseHeader();
        BaseBleCmd baseBleCmd = new BaseBleCmd();
        return buildFrame(baseBleCmd, frameHeader);
    }

    /**
     * 构建查看记录请求BLE命令。
     *
     * @param entryPosition 请求中的time字段
     * @return cmd ReadRecord命令。[参见{@link BleCommand }]
     */
    public static BleCommand buildReadRecordCommand(int entryPosition) {
        BleFrameHeader frameHeader = BleCommandCodes.readRecordHeader();
        ReadRecordCommand readRecordCommand = new ReadRecordCommand();
        readRecordCommand.setTime(entryPosition);
        return buildFrame(readRecordCommand, frameHeader);
    }

    /**
     * 构建OTA开始请求BLE命令
     */
    public static BleCommand buildOtaStartCommand(String version, long fileSize, long crc32,int packageSize, int currPosition) {
        BleFrameHeader frameHeader = BleCommandCodes.otaStartHeader();
        BleOTAStart start = new BleOTAStart();
        start.setVersion(version);
        start.setFileSize(fileSize);
        start.setFileCRC(crc32);
        // packageSize is written through setType and currPosition through setPktHexSize.
        start.setType(packageSize);
        start.setPktHexSize(currPosition);
        return buildFrame(start, frameHeader);
    }

    /**
     * 构建不含JSON消息体的帧
     *
     * @return cmd Raw命令。[参见{@link BleCommand }]
     */
    public static BleCommand buildRawCommand(byte[] payload) {
        BleFrameHeader frameHeader = BleCommandCodes.rawHeader();
        return buildRawFrame(payload, frameHeader);
    }

    public static BleCommand buildEmptyPayloadCommand() {
        BleFrameHeader frameHeader = BleCommandCodes.emptyPayloadHeader();
        // Same path as buildRawCommand with an empty payload, so the inner body holds only the cmd
        // and serial bytes.
        return buildRawFrame(new byte[0], frameHeader);
    }

    /**
     * 构建BaseCmd命令
     *
     * @return BaseBleCmd命令 [ 参见{@link BleCommand}]
     */
    public static BleCommand buildSeventhBaseCommand() {
        BleFrameHeader frameHeader = BleCommandCodes.seventhBaseHeader();
        BaseBleCmd baseBleCmd = new BaseBleCmd();
        return buildFrame(baseBleCmd, frameHeader);
    }

    /**
     * 设置SSID与密码。
     */
    public static BleCommand buildSetSsidCommand(int seq, String pwd) {
        BleFrameHeader frameHeader = BleCommandCodes.setSsidHeader();
        BleSetSsid bleSetSsid = new BleSetSsid();
        bleSetSsid.setSeq(seq);
        bleSetSsid.setPwd(pwd);
        return buildFrame(bleSetSsid, frameHeader);
    }


//**************************工具方法*****************************

    /**
     * 构建BLE帧。
     *
     * @param command     请求命令
     * @param frameHeader BLE请求帧头
     * @return BLE命令帧 [参见{@link BleCommand }]
     */
    private static <T extends BaseBleCmd> BleCommand buildFrame(T command, BleFrameHeader frameHeader) {
        // -1 marks an unassigned serial; any other preset value is kept.
        if (-1 == command.getSerial()) {
            command.setSerial(CodecUtils.generateSerial());
        }
        // Set on the request before serializing so the JSON payload carries the same code as the
        // header.
        command.setCmd(frameHeader.getCmd());
        String seJson = JsonConverter.getInstance().toJson(command);
        BleCommand bleCommand = new BleCommand();
        bleCommand.setCmd(frameHeader.getCmd());
        DebugLog.getBle().debug("cmd:" + frameHeader.getCmd() + ", payload json length:" + seJson.length());
        // encodeJson returns null when encoding or encryption fails.
        byte[] data = encodeJson(command.getSerial(), frameHeader, seJson);
        bleCommand.setFrame(data);
        // Reads back the two serial bytes written at offset 6, so the stored serial matches the
        // frame bytes rather than the request object.
        bleCommand.setSerial(BleByteReader.readValue(data, 6, 2));
        bleCommand.setDeviceAddress(UartManager.getInstance().getConnectedMac());
        return bleCommand;
    }

    /**
     * Unlike buildFrame, this always generates a new serial.
     */
    private static BleCommand buildRawFrame(byte[] payload, BleFrameHeader frameHeader) {
        int serial = CodecUtils.generateSerial();
        if(payload == null) {
            payload = new byte[]{};
        }
        BleCommand bleCommand = new BleCommand();
        bleCommand.setCmd(frameHeader.getCmd());
        final int cmdSize = 1;
        final int serialSize = 2;
        // Inner layout is 1 byte cmd, 2 bytes serial, then the payload: a 5-byte payload gives an
        // 8-byte body, and null is treated as empty.
        byte[] nojsonPayload = new byte[cmdSize + serialSize + payload.length];
        BleByteReader.writeValue(frameHeader.getCmd(), nojsonPayload, 0, cmdSize);
        BleByteReader.writeValue(serial, nojsonPayload, cmdSize, serialSize);
        System.arraycopy(payload, 0, nojsonPayload, (cmdSize + serialSize), payload.length);
        DebugLog.getBle().debug("cmd:" + frameHeader.getCmd() + ", payload json:" + HexUtils.toHexString(nojsonPayload));
        // The same serial appears both inside the body and in the outer frame at offset 6.
        byte[] data = encodeFrame(serial, frameHeader, nojsonPayload);
        bleCommand.setFrame(data);
        bleCommand.setSerial(BleByteReader.readValue(data, 6, 2));
        bleCommand.setDeviceAddress(UartManager.getInstance().getConnectedMac());
        return bleCommand;
    }


    /**
     * Mutates the header: encrypt becomes 1 when a password is cached, else 0; the log shows only
     * whether one exists.
     */
    private static void applyEncryptKey(BleFrameHeader frameHeader) {
        String currentPassword = GatewayPasswordCache.getCurrentPassword();
        DebugLog.getBle().debug("setEncryptKey:" + (StringUtil.isEmpty(currentPassword) ? "empty" : "******"));
        frameHeader.setEncrypt(!StringUtil.isEmpty(currentPassword) ? 1 : 0);
    }

    /**
     * 编码头信息字节
     */
    public static byte encodeHeader(BleFrameHeader frameHeader) {
        //根据是否有密码设置加密标志
        applyEncryptKey(frameHeader);
        // Each flag must be 0 or 1, because only fcmd is cut to 5 bits before shifting; the 0xff
        // mask keeps just the low byte.
        byte ack_req = (byte) (frameHeader.getAckReq() & 0xff);
        byte ack_flag = (byte) (frameHeader.getAckFlag() & 0xff);
        byte encrypt = (byte) (frameHeader.getEncrypt() & 0xff);
        byte fcmd = (byte) (frameHeader.getFcmd() & 0xff);

        // Bit 7 ack_req, bit 6 ack_flag, bit 5 encrypt, bits 0-4 fcmd; ackReq 1, ackFlag 0,
        // encrypt 1, fcmd 3 gives 0x80 | 0x20 | 0x03 = 0xA3.
        byte headByte = (byte) (ack_req << 7 | ack_flag << 6 | encrypt << 5 | fcmd & 0x1f);
        DebugLog.getBle().debug("message ack_req:" + frameHeader.getAckReq());
        DebugLog.getBle().debug("message ack_flag:" + frameHeader.getAckFlag());
        DebugLog.getBle().debug("message encrypt:" + frameHeader.getEncrypt());
        DebugLog.getBle().debug("message fcmd:" + frameHeader.getFcmd());
        DebugLog.getBle().debug("message cmd:" + frameHeader.getCmd());
        return headByte;
    }

    /**
     * 将json按UTF-8编码后构建数据帧，编码失败时返回null
     */
    public static byte[] encodeJson(long serial, BleFrameHeader header, String json) {
        byte[] value = null;
        try {
            // Logs the character count; the UTF-8 byte count actually framed can be larger for
            // non-ASCII text.
            DebugLog.getBle().debug("send json length:" + json.length());
            value = encodeFrame(serial, header, json.getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return value;
    }

    /**
     * 编码数据帧
     *
     * @param serial  命令序号
     * @param header  命令头
     * @param payload json数据（接口数据）
     * @return 数据帧，加密失败时返回null
     */
    public static byte[] encodeFrame(long serial, BleFrameHeader header, byte[] payload) {
        // encodeHeader has to run first, because it is what sets the encrypt flag read on the next
        // line.
        byte headByte = encodeHeader(header);
        //encrypt为0时没有密码，使用空密钥加密；否则使用当前密码加密
        boolean noPassword = (header.getEncrypt() == 0);
        byte[] jsonBytes = null;
        try {
            // The cached password is hex-decoded into key bytes only on the encrypted branch; a
            // null result or any exception makes the whole frame null.
            if (noPassword) {
                jsonBytes = AesCipher.encrypt(payload, "", true);
            } else {
                jsonBytes = AesCipher.encrypt(payload, StringUtil.hexToBytes(GatewayPasswordCache.getCurrentPassword()));
            }
            if (jsonBytes == null) {
                DebugLog.getComm().error("JsonBytes is empty after encrypt.");
                return null;
            }
        } catch (Exception e) {
            DebugLog.getComm().errorTrace(e);
            return null;
        }
        //前固定2个字节的包头(55 AA)；后固定4个字节的CRC32值
        int length = jsonBytes.length + 2 + 2 + 4 + 1 + 4; //55 AA，序号，长度，头，CRC
        byte[] packageBytes = new byte[length];
        packageBytes[0] = (byte) 0x55;
        packageBytes[1] = (byte) 0xAA;
        //转换数据长度同时写入
        BleByteReader.writeValue(length, packageBytes, 2, 4);
        //转换序号同时写入
        BleByteReader.writeValue((int) serial, packageBytes, 6, 2);
        //写入帧头
        packageBytes[8] = headByte;
        //写入内容
        System.arraycopy(jsonBytes, 0, packageBytes, 9, jsonBytes.length);

        //CRC校验：取除CRC外的全部字节
        byte[] crcBytes = new byte[length - 4];
        // The CRC covers every byte before the CRC slot; for length 45 that is the first 41 bytes.
        System.arraycopy(packageBytes, 0, crcBytes, 0, crcBytes.length);
        String crc32 = CodecUtils.crc32Hex(crcBytes);

        // crc32Hex returns its digits in byte-reversed order, so the four CRC bytes land in the
        // frame low byte first.
        byte[] crcStringToByte = StringUtil.hexToBytes(crc32);
        // A wrong length is only logged; the bytes are still copied into the last crcLength
        // positions.
        if (crcStringToByte.length != 4) {
            DebugLog.getBle().error("the crcBytes is error, you should check the app log");
        }
        int crcLength = crcStringToByte.length;
        System.arraycopy(crcStringToByte, 0, packageBytes, length - crcLength, crcLength);
        DebugLog.getBle().debug("message data length:" + length);
        DebugLog.getBle().debug("message serial:" + serial);
        DebugLog.getBle().debug("message crc:" + crc32);
        return packageBytes;
    }
}
