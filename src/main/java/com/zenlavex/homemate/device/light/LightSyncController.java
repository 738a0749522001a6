package com.zenlavex.homemate.device.light;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

/**
 * Listens to the phone's microphone for the music-rhythm mode: each buffer of sound (16-bit PCM)
 * goes to the listener with its loudness in decibels. If the microphone cannot be had, or stops,
 * the listener is told to stop all lights.
 */
public class LightSyncController {
    private static final int SAMPLE_RATE = 8000;
    private AudioDataListener audioDataListener;
    private volatile boolean started;
    private Thread captureThread;

    public void setAudioDataListener(AudioDataListener listener) {
        audioDataListener = listener;
    }

    public boolean isStarted() {
        return started;
    }

    public synchronized void start() {
        if (started) {
            return;
        }
        started = true;
        captureThread = new Thread(new Runnable() {
            @Override
            public void run() {
                capture();
            }
        }, "light-sync");
        captureThread.start();
    }

    public synchronized void stop() {
        started = false;
        if (captureThread != null) {
            captureThread.interrupt();
            captureThread = null;
        }
    }

    private void capture() {
        int size = Math.max(AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT), 1024);
        AudioRecord record = null;
        try {
            record = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                    AudioFormat.ENCODING_PCM_16BIT, size);
            record.startRecording();
            byte[] buffer = new byte[size];
            while (started) {
                int read = record.read(buffer, 0, buffer.length);
                if (read <= 0) {
                    break;
                }
                AudioDataListener listener = audioDataListener;
                if (listener != null) {
                    listener.onAudioData(buffer, decibel(buffer, read));
                }
            }
        } catch (IllegalStateException | SecurityException e) {
            // No microphone, or no permission to use it.
        } finally {
            if (record != null) {
                record.release();
            }
        }
        boolean wasStarted;
        synchronized (this) {
            wasStarted = started && captureThread == Thread.currentThread();
            if (wasStarted) {
                started = false;
            }
        }
        AudioDataListener listener = audioDataListener;
        if (wasStarted && listener != null) {
            listener.stopAll();
        }
    }

    /**
     * Loudness of the 16-bit little-endian samples: 10 log10 of their mean square (0 to about 90).
     */
    static double decibel(byte[] buffer, int length) {
        double sum = 0;
        int samples = length / 2;
        for (int i = 0; i < samples; i++) {
            int sample = (short) ((buffer[2 * i] & 0xff) | (buffer[2 * i + 1] << 8));
            sum += (double) sample * sample;
        }
        return samples == 0 || sum == 0 ? 0 : 10 * Math.log10(sum / samples);
    }

    public interface AudioDataListener {
        void onAudioData(byte[] buffer, double decibel);

        /**
         * Capture ended: every light leaves the music-rhythm mode.
         */
        void stopAll();
    }
}
