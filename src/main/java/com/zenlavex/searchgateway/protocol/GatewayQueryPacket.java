/*
 * Builds the binary query datagram that the searchers broadcast to find gateways. A JSON command
 * carrying a serial is encrypted, its CRC is computed, and a 42-byte header is put in front. The
 * header holds the marker, total length, protocol type, CRC and a 32-byte session field, which is
 * filled with spaces here.
 */
package com.zenlavex.searchgateway.protocol;

import android.content.Context;

import com.zenlavex.searchgateway.exception.HEncryptException;
import com.zenlavex.searchgateway.util.ByteUtils;
import com.zenlavex.searchgateway.util.CrcUtils;
import com.zenlavex.searchgateway.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 组装搜索网关的查询指令数据包
 * 头部: hd + length + type(2byte) + crc(4byte) + sessionId(32byte)，共42字节，后接加密的json
 * 加密时密码为null(即"")，加密方式设置为true
 */

public class GatewayQueryPacket {
    private static final String TAG = GatewayQueryPacket.class.getSimpleName();

    public static byte[] buildQueryPacket(Context context, String uid, long serial) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("cmd", 86);
            jsonObject.put("serial", serial);

            byte[] jsonBytes = jsonObject.toString().getBytes();
            jsonBytes = AesCrypto.encrypt(jsonBytes, null, true);

            // The CRC covers only the encrypted body, which matches how ResponsePacketParser
            // checks incoming packets.
            String crc = CrcUtils.getCrc(jsonBytes);
            // Total length counts header plus body; for example, a 48-byte encrypted body gives
            // 90.
            int length = jsonBytes.length + 42;
            String protocolType = "pk";//手机搜索网关的协议类型,hd后面的2个字节
            byte[] head = buildHead(length, protocolType, crc, null);
            byte[] queryBytes = new byte[length];
            System.arraycopy(head, 0, queryBytes, 0, head.length);
            System.arraycopy(jsonBytes, 0, queryBytes, head.length, jsonBytes.length);
            Logger.debug(TAG, "queryGatewayCmd()-jsonObject:" + jsonObject);
            return queryBytes;
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (HEncryptException e) {
            e.printStackTrace();
        }
        // Null is returned when JSON building or encryption fails, and GatewaySearcher checks for
        // it before sending.
        return null;
    }

    /**
     * 组装消息head
     *
     * @param datelength   数据总长度
     * @param protocolType 协议类型
     * @param crc          crc字符串
     * @param sessionId    sessionId，为null时填32个空格
     * @return 组装好的消息head，42字节
     */
    private static byte[] buildHead(int datelength, String protocolType, String crc, String sessionId) {
        byte[] head = new byte[42];

        char[] hdChar = "hd".toCharArray();
        head[0] = (byte) hdChar[0];//索引0
        head[1] = (byte) hdChar[1];//索引1

        //添加数据总长度
        ByteUtils.putInt(head, datelength, 2);//索引2

        //添加协议类型
        char[] qaChar = protocolType.toCharArray();
        head[4] = (byte) qaChar[0];//索引4
        head[5] = (byte) qaChar[1];//索引5

        //添加crc字节,从索引6开始
        byte[] crcBytes = ByteUtils.hexToBytes(crc);
        // Copies every CRC byte starting at index 6. A CRC of 8 hex digits gives 4 bytes at
        // indexes 6 to 9, which is exactly the range the 10-byte copy below keeps.
        for (int i = 6, j = 0; i < crcBytes.length + 6; i++,j++) {
            head[i] = crcBytes[j];
        }

        //sessionId为null时用32个空格
        if (sessionId == null) {
            // A null session id becomes 32 spaces, so the session field is fully written.
            sessionId = "";
            for (int i = 0; i < 32; i++) {
                sessionId = sessionId + " ";
            }
        }
        byte[] headBytes = new byte[42];
        // Only bytes 0 to 9 (marker, length, type, CRC) are taken from the scratch header. The
        // session field is written fresh at 10 to 41.
        System.arraycopy(head, 0, headBytes, 0, 10);
        if (!ByteUtils.isEmpty(sessionId)) {
            System.arraycopy(sessionId.getBytes(), 0, headBytes, 10, 32);
        }else{
            Logger.warn(TAG, "getHead()-sessionId is empty");
        }
        return headBytes;
    }

    /**
     * 序列号，取当前毫秒时间的后6位
     */
    public static long generateSerial() {
        long serial = 8;
        // Keeps the last six decimal digits of the current time: millis 1234567890123 gives
        // "890123" and serial 890123. Leading zeros drop, so "000042" gives 42. The value stays 8
        // if parsing fails.
        String tmp = "" + System.currentTimeMillis();
        int length = tmp.length();
        try {
            if (length <= 6) {
                serial = Integer.valueOf(tmp);
            } else {
                serial = Integer.valueOf(tmp.substring(length - 6));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return serial;
    }
}
