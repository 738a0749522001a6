/*
 * Stand-in servers' side of the app's "hd" frame (core/message/FrameDecoder, MessageHandler, ap/SocketClient):
 * "hd", 2-byte big-endian total length (header included), 2-byte protocol type, CRC32 of the body as
 * sent, 32-byte session id (spaces when none), then the body, sealed with SecurityAes ("pk": built-in
 * key, "dk": the session key; any other type is plain JSON).
 */
package standin;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import homateap.zenlavex.com.securitylibrary.SecurityAes;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.zip.CRC32;

final class Frame {
    static final int HEAD = 42;
    static final int MAX = 65535;

    final String type;
    final String sessionId;
    final byte[] body;

    private Frame(String type, String sessionId, byte[] body) {
        this.type = type;
        this.sessionId = sessionId;
        this.body = body;
    }

    /** The whole frame for a JSON message sealed as type with key (pk ignores the key). */
    static byte[] build(JsonObject json, String type, String sessionId, String key) throws Exception {
        byte[] plain = json.toString().getBytes(StandardCharsets.UTF_8);
        byte[] body;
        if ("pk".equals(type)) {
            body = SecurityAes.encrypt(plain, "", true);
        } else if ("dk".equals(type)) {
            body = SecurityAes.encrypt(plain, key, false);
        } else {
            body = plain;
        }
        int len = HEAD + body.length;
        if (len > MAX) {
            throw new IllegalArgumentException("frame of " + len + " bytes for cmd " + json.get("cmd"));
        }
        byte[] out = new byte[len];
        out[0] = 'h';
        out[1] = 'd';
        out[2] = (byte) (len >> 8);
        out[3] = (byte) len;
        out[4] = (byte) type.charAt(0);
        out[5] = (byte) type.charAt(1);
        long crc = crc(body);
        for (int i = 0; i < 4; i++) {
            out[6 + i] = (byte) (crc >> (24 - 8 * i));
        }
        byte[] sid = new byte[32];
        Arrays.fill(sid, (byte) ' ');
        if (sessionId != null) {
            byte[] s = sessionId.getBytes(StandardCharsets.US_ASCII);
            System.arraycopy(s, 0, sid, 0, Math.min(32, s.length));
        }
        System.arraycopy(sid, 0, out, 10, 32);
        System.arraycopy(body, 0, out, HEAD, body.length);
        return out;
    }

    /** A frame from a datagram or buffer; null when tag, length or CRC do not fit. */
    static Frame parse(byte[] data, int length) {
        if (length < HEAD || data[0] != 'h' || data[1] != 'd') {
            return null;
        }
        int len = ((data[2] & 0xff) << 8) | (data[3] & 0xff);
        if (len < HEAD || len > length) {
            return null;
        }
        long crc = 0;
        for (int i = 0; i < 4; i++) {
            crc = (crc << 8) | (data[6 + i] & 0xff);
        }
        byte[] body = Arrays.copyOfRange(data, HEAD, len);
        if (crc != crc(body)) {
            return null;
        }
        String type = new String(data, 4, 2, StandardCharsets.US_ASCII);
        String sid = new String(data, 10, 32, StandardCharsets.US_ASCII).trim();
        return new Frame(type, sid, body);
    }

    /**
     * The next frame of a stream; null at its end. Bytes that do not start a frame, and frames whose
     * CRC does not fit, are skipped (the app drops them the same way).
     */
    static Frame read(InputStream stream) throws IOException {
        DataInputStream in = new DataInputStream(stream);
        while (true) {
            byte[] head = new byte[4];
            try {
                in.readFully(head, 0, 1);
            } catch (EOFException e) {
                return null;
            }
            if (head[0] != 'h') {
                continue;
            }
            in.readFully(head, 1, 3);
            int len = ((head[2] & 0xff) << 8) | (head[3] & 0xff);
            if (head[1] != 'd' || len < HEAD) {
                continue;
            }
            byte[] all = new byte[len];
            System.arraycopy(head, 0, all, 0, 4);
            in.readFully(all, 4, len - 4);
            Frame frame = parse(all, len);
            if (frame != null) {
                return frame;
            }
        }
    }

    /** The JSON body, opened with key for dk ("" or null key for pk). */
    JsonObject open(String key) throws Exception {
        byte[] plain;
        if ("pk".equals(type)) {
            plain = SecurityAes.decrypt(body, "", true);
        } else if ("dk".equals(type)) {
            if (key == null || key.isEmpty()) {
                throw new IllegalStateException("no key for session " + sessionId);
            }
            plain = SecurityAes.decrypt(body, key, false);
        } else {
            plain = body;
        }
        return JsonParser.parseString(new String(plain, StandardCharsets.UTF_8)).getAsJsonObject();
    }

    private static long crc(byte[] body) {
        CRC32 crc = new CRC32();
        crc.update(body);
        return crc.getValue();
    }
}
