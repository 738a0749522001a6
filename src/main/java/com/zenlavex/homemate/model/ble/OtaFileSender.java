/*
 * Uploads a byte array in chunks. Each step sends at most packetSize bytes from offset through a
 * fresh FirmwareUploadRequest, and onComplete advances offset and sends the next chunk, so only
 * one upload is in flight at a time. The listener gets onProgress after each chunk, onSuccess(0)
 * once offset reaches the end, and onFailure with the status and bytes done on the first non-zero
 * status, which ends the chain. Call setData and setOffset before start; release clears the
 * listener and stops the current request.
 */
package com.zenlavex.homemate.model.ble;

import com.zenlavex.homemate.ble.FirmwareUploadRequest;

import java.util.Arrays;

/**
 * Sends a firmware file to the lock from an offset on, one packet after another; each packet waits
 * for the lock's firmware report before the next goes.
 */
public class OtaFileSender implements FirmwareUploadRequest.FirmwareListener {
    private static final int DEFAULT_PACKET_SIZE = 1024;

    private byte[] data;
    private final int packetSize;
    private int offset;
    private int packetLength;
    private ProgressListener listener;
    private FirmwareUploadRequest request;

    /**
     * @param packetSize bytes per packet, the default when 0 or less
     */
    public OtaFileSender(byte[] data, int packetSize) {
        this.data = data;
        this.packetSize = packetSize > 0 ? packetSize : DEFAULT_PACKET_SIZE;
    }

    public void setListener(ProgressListener listener) {
        this.listener = listener;
    }

    public void setData(byte[] data) {
        this.data = data;
    }

    /**
     * @param offset bytes the lock already holds
     */
    public void setOffset(int offset) {
        this.offset = offset;
    }

    public void start() {
        sendPacket();
    }

    public void release() {
        listener = null;
        if (request != null) {
            request.stopRequest();
            request = null;
        }
    }

    private void sendPacket() {
        // This also covers empty data and an offset at or past the end: onSuccess is reported
        // without any upload, so the percent division is never reached with zero length.
        if (offset >= data.length) {
            if (listener != null) {
                listener.onSuccess(0);
            }
            return;
        }
        // With 2500 bytes, packetSize 1024 and offset 0, the chunks are 1024, 1024 and 452 bytes;
        // packetLength keeps the current size so onComplete can advance by it.
        packetLength = Math.min(packetSize, data.length - offset);
        request = new FirmwareUploadRequest();
        request.setFirmwareListener(this);
        request.startUpload(Arrays.copyOfRange(data, offset, offset + packetLength));
    }

    @Override
    public void onProgress(String address, long progress, long total) {
    }

    @Override
    public void onComplete(int status, byte[] packet) {
        // After release the listener is null, so a late completion neither advances offset nor
        // sends another chunk.
        if (listener == null) {
            return;
        }
        if (status == 0) {
            offset += packetLength;
            // The percent uses integer division: after the first 1024 of 2500 bytes it is
            // 1024*100/2500 = 40, and after the last chunk it is 100.
            listener.onProgress(offset, data.length, offset * 100 / data.length);
            sendPacket();
        } else {
            listener.onFailure(status, offset, offset * 100 / data.length);
        }
    }

    public interface ProgressListener {
        void onProgress(long current, long total, int type);

        void onSuccess(int otaType);

        void onFailure(int type, long success, int percent);
    }
}
