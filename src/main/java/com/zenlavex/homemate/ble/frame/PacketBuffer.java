package com.zenlavex.homemate.ble.frame;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;

/**
 * Bytes received from the lock that are not yet a whole packet.
 */
public class PacketBuffer {
    private byte[] data = new byte[0];

    public void append(byte[] bytes) {
        if (bytes != null) {
            ByteArrayOutputStream out = new ByteArrayOutputStream(data.length + bytes.length);
            out.write(data, 0, data.length);
            out.write(bytes, 0, bytes.length);
            data = out.toByteArray();
        }
    }

    public int size() {
        return data.length;
    }

    public byte[] toBytes() {
        return data.clone();
    }

    /**
     * @return the first count bytes (all when fewer), left in the buffer
     */
    public byte[] takeBytes(int count) {
        return Arrays.copyOf(data, Math.min(count, data.length));
    }

    /**
     * Drops the first count bytes (all when fewer).
     */
    public void discard(int count) {
        data = Arrays.copyOfRange(data, Math.min(count, data.length), data.length);
    }

    public void clear() {
        data = new byte[0];
    }
}
