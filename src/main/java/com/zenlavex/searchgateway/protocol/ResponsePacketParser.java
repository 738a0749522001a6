/*
 * Turns a received datagram into a JSONObject. It checks the 42-byte header, verifies the CRC of
 * the body and decrypts the body. Every rejection path returns null, whether from a failed check
 * or an exception caught inside, so callers only need a null test.
 */
package com.zenlavex.searchgateway.protocol;

import com.zenlavex.searchgateway.util.ByteUtils;
import com.zenlavex.searchgateway.util.CrcUtils;
import com.zenlavex.searchgateway.util.Logger;

import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 解析网关或者网关模块的返回数据包
 * <p>
 * 解包:
 * 除去42字节的头部信息，其余数据是加密的数据
 * 解密时密码为null(即"")，解密方式为true
 */
public class ResponsePacketParser {
    private static final String TAG = ResponsePacketParser.class.getSimpleName();

    /**
     * 解析流程 -> 接收到消息 -> 校验包头、长度 -> 分离包头和byte[]消息 -> 校验crc -> 消息解密 -> byte[]转成JSONObject
     *
     * @param message 消息
     * @return 解析出的JSONObject，失败时为null
     */
    public static JSONObject parse(byte[] message, String hostIp, int hostPort) {
        // Only 4 bytes are required at this point, enough for the marker and the length. Shorter
        // packets are logged and dropped.
        if (message != null && message.length >= 4) {
            String head = ByteUtils.bytesToString(message, 2, 0);
            if (!"hd".equals(head)) {
                Logger.error(TAG, "progressMessage()-head is wrong[" + head + "],head:" + ByteUtils.toHexString(message));
                return null;
            }

            int len = ByteUtils.getInt(message, 2);
            // Lengths below a full header are dropped. A length of 18 is dropped without an error
            // log, and any other short value is logged.
            if (len < 42) {
                if (len != 18) {
                    Logger.error(TAG, "progressMessage()-length is wrong.len[" + len + "]");
                }
                return null;
            }
            JSONObject jsonObject = null;
            try {
                // Header fields are read as follows: type at 4 to 5, CRC at 6 to 9 as hex, and
                // session id at 10 to 41.
                String protocolType = ByteUtils.bytesToString(message, 2, 4);
                String crc = ByteUtils.rangeToHexString(message, 6, 4);
                String sessionId = ByteUtils.bytesToString(message, 32, 10);
                //跳过42字节的头部信息，取加密的数据
                byte[] jsonBytes = Arrays.copyOfRange(message, 42, message.length);
                String calcCrc = CrcUtils.getCrc(jsonBytes);

                // Packets of type "qa" skip all receive logging, including the CRC mismatch error.
                boolean log = !"qa".equals(protocolType);
                if (log) {
                    Logger.debug("Receive", "protocolType[" + protocolType + "],crc:" + crc + ",sessionId:"
                            + sessionId + ",jsonLen:" + jsonBytes.length + ",ip:" + hostIp + ",port:" + hostPort
                            + ",\nBefore decrypt json[" + ByteUtils.toHexString(jsonBytes) + "]");
                }

                // The comparison ignores case, so "ABCD1234" and "abcd1234" match.
                if (crc == null || !crc.equalsIgnoreCase(calcCrc)) {
                    if (log) {
                        Logger.error(TAG, "messageReceived()-crc isn't equal.crc:" + crc
                                + ",reCrc:" + calcCrc);
                    }
                    return null;
                }
                // A decryption failure throws HDecryptException and ends in the generic catch.
                jsonBytes = AesCrypto.decrypt(jsonBytes, null, true);
                if (jsonBytes == null) {
                    Logger.error(TAG, "progressMessage()-jsonBytes is null after decrypt.");
                    return null;
                }
                String json = new String(jsonBytes);
                if (log) {
                    Logger.info("Receive", "After decrypt json[" + json + "]");
                }
                // A body that is not valid JSON leaves jsonObject null, and null is what gets
                // returned.
                jsonObject = new JSONObject(json);

            } catch (JSONException e) {
                e.printStackTrace();
            }catch (Exception e){
                e.printStackTrace();
            }
            return jsonObject;
        } else {
            Logger.warn(TAG, "progressMessage()-message is null or message's length less 4.");
        }
        return null;
    }

}
