/*
 * Parses raw packets from the server and passes their JSON body to a ServerMessageDispatcher.
 * handleMessage checks the "hd" marker and the length field, then reads a 42-byte header: protocol
 * type, CRC and session id. It verifies the CRC of the body and decrypts "dk"/"pk" bodies with the
 * server key stored for that session. Only then does it build a JSONObject and dispatch it.
 * isStale is a separate static check against the time SocketTimeCache records for a session.
 */
package com.zenlavex.homemate.core.message;

import android.content.Context;

import com.zenlavex.homemate.common.log.DebugLog;
import com.zenlavex.homemate.core.AesCipher;
import com.zenlavex.homemate.core.ServerMessageDispatcher;
import com.zenlavex.homemate.exception.DecryptException;
import com.zenlavex.homemate.prefs.SessionKeyPrefs;
import com.zenlavex.homemate.prefs.SocketTimeCache;
import com.zenlavex.homemate.prefs.UserPrefs;
import com.zenlavex.homemate.util.AppUtils;
import com.zenlavex.homemate.util.StringUtil;

import java.util.Arrays;

import org.json.JSONObject;

/**
 * 处理服务端数据的解析等操作
 */
public class MessageHandler {
    /**
     * Created once per handler with the construction Context; every valid packet is forwarded to
     * it.
     */
    private ServerMessageDispatcher processor;

    public MessageHandler(Context context) {
        processor = new ServerMessageDispatcher(context);
    }

    // 会话时间在10秒内的不算过期
    public static boolean isStale(String sessionId) {
        boolean stale = true;
        if (!StringUtil.isEmpty(sessionId)) {
            long socketTime = SocketTimeCache.getTime(sessionId);
            long currentTime = System.currentTimeMillis();
            // A session counts as fresh only if its recorded time is positive, strictly in the
            // past and less than 10000 ms old. For example, socketTime 1000 and now 5000 gives
            // 4000, so it is not stale. A missing id, a zero time or a future time all stay stale.
            if (socketTime > 0 && currentTime > socketTime && currentTime - socketTime < 10000) {
                stale = false;
            }
        }
        return stale;
    }

    public void handleMessage(Context context, byte[] bytes, String ip, int port) throws
            Exception {
        // Four bytes is the minimum needed to read the two-byte marker and the length field after
        // it.
        if (bytes != null && bytes.length >= 4) {
            // Arguments are (bytes, length, offset): two characters starting at offset 0.
            String head = StringUtil.getString(bytes, 2, 0);
            if (!"hd".equals(head)) {
                DebugLog.getComm().error("head is wrong[" + head
                        + "],head:" + StringUtil.bytesToString(bytes));
            } else {
                boolean shortMsg = false;
                // Reads the declared length from offset 2. Only this value is checked against the
                // header size; the payload slice below uses the real array length instead.
                int len = StringUtil.bytesToInt(bytes, 2);
                // Below 42 there is no complete header, so nothing is dispatched. A length of 18
                // ends silently and every other short length is logged.
                if (len < 42) {
                    shortMsg = len != 18;
                    if (shortMsg) {
                        DebugLog.getComm()
                                .error("length is wrong."
                                        + "len["
                                        + len
                                        + "]");
                    }

                } else {
                    try {
                        // 报文头共42字节：类型、crc、sessionId，之后为json数据
                        String protocolType = StringUtil.getString(bytes, 2, 4);

                        String crc = StringUtil.getHexString(bytes, 6, 4);
                        // Header layout: type at offset 4 (2 bytes), CRC at offset 6 (4 bytes),
                        // session id at offset 10 (32 chars), ending at 42.
                        String sessionID = StringUtil.getString(bytes, 32, 10);
                        byte[] jsonByte = Arrays.copyOfRange(bytes,
                                42, bytes.length);
                        String receivedMessage = new String(jsonByte, "UTF-8");
                        // The CRC is computed over the body as received, so for encrypted types it
                        // covers the ciphertext, before decryption.
                        String recreatedCRC = AppUtils.getCrc32Hex(jsonByte);
                        // shortMsg is reused here as a logging switch: it is true for every type
                        // except "qa", so "qa" traffic is not logged.
                        shortMsg = !"qa".equals(protocolType);
                        if (shortMsg) {
                            DebugLog.getComm().info(
                                    "protocolType[" + protocolType + "],crc:" +
                                            crc + ",sessionId:" + sessionID + ",jsonLen:"
                                            + jsonByte.length + ",ip:" + ip
                                            + ",port:" + port
                            );
                        }
                        boolean isCRCEqual = (crc != null && crc
                                .equalsIgnoreCase(recreatedCRC));
                        if (isCRCEqual) {
                            // 是否为加密数据
                            boolean isEncry = protocolType.equals("dk") || protocolType
                                    .equals("pk");

                            // The key is looked up by the session id taken from the header. An
                            // empty key is only logged below, and decryption is still attempted.
                            String serverKey = SessionKeyPrefs.getServerKey(context, sessionID);
                            if (isEncry) {
                                if (StringUtil.isEmpty(serverKey))
                                    DebugLog.getComm().warn("key:" + serverKey
                                            +
                                            ",sessionId:" + sessionID + ",ip:" + ip);
                                // 解码
                                try {
                                    // isPkType selects the decryption mode. If decrypt throws,
                                    // jsonByte keeps the bytes it had before, so the null check
                                    // below only covers a null return.
                                    jsonByte = AesCipher.decrypt(jsonByte, serverKey, AppUtils.isPkType(protocolType));
                                } catch (DecryptException e) {
                                    e.printStackTrace();
                                    DebugLog.getComm().errorTrace(e);
                                }
                                if (jsonByte == null) {
                                    DebugLog.getComm().error("jsonBytes is null after decrypt.");
                                    return;
                                }
                                receivedMessage = new String(jsonByte, "UTF-8");
                                if (shortMsg) {
                                    DebugLog.getComm().printJson(receivedMessage,
                                            4);
                                }

                            }

                            // A body that is not a JSON object throws here and ends in the catch
                            // below, so no dispatch happens.
                            JSONObject jsonObject = new JSONObject(receivedMessage);
                            //分发、处理消息
                            processor.dispatch(jsonObject, sessionID, UserPrefs.getLastLoginUserName(context), port);
                        } else {
                            // On a CRC mismatch the packet is dropped; the mismatch is logged only
                            // for non-"qa" types.
                            if (shortMsg)
                                DebugLog.getComm().error(
                                        "messageReceived()-crc isn't equal."
                                                + "crc:" + crc
                                                + ",reCrc:" + recreatedCRC);
                        }
                    } catch (Exception e) {
                        // Any failure while handling one packet is logged and swallowed, so it
                        // does not reach the caller.
                        DebugLog.getComm().errorTrace(e);
                    }
                }

            }
        } else {
            DebugLog.getComm().warn("message is null or message's length less 4.");
        }
    }

}
