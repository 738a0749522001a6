// Stand-in for the Danale camera SDK (not served): a plain stand-in, only what the app calls. There is
// no camera service here: a session logs in with the token it is given, its device list is the
// devices added through it (kept in the app's preferences), and every connection and player call
// reports its outcome back to the caller's handler on the main thread.
package com.danale.video.sdk.player;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.SurfaceView;

import com.danale.video.sdk.device.entity.Connection;
import com.danale.video.sdk.device.result.StartLiveVideoResult;
import com.danale.video.sdk.platform.constant.DeviceType;
import com.danale.video.view.opengl.DanaleGlSurfaceView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Plays a connection's live stream; the stand-in stream carries no frames, so pictures taken are
 * black and recordings empty.
 */
public class DanalePlayer {

    public interface OnPlayerStateChangeListener {
        void onVideoPlaying(int channel);

        void onVideoSizeChange(int channel, int width, int height);

        void onVideoTimout();
    }

    public boolean isPlay;
    private OnPlayerStateChangeListener listener;
    private StartLiveVideoResult.VideoInfo videoInfo = new StartLiveVideoResult.VideoInfo(1280, 720);

    public DanalePlayer(Context context, SurfaceView surfaceView, DanaleGlSurfaceView glSurfaceView) {
    }

    public void setOnPlayerStateChangeListener(OnPlayerStateChangeListener listener) {
        this.listener = listener;
    }

    public void preStart(boolean hardwareDecode, DeviceType deviceType) {
    }

    public void useBuffer(boolean useBuffer) {
    }

    public void setAudioDataCallback(Connection.LiveAudioReceiver receiver) {
    }

    public void setVideoInfo(StartLiveVideoResult.VideoInfo videoInfo) {
        this.videoInfo = videoInfo;
    }

    /** Called by the connection once its stream runs. */
    public void onStreamStarted(int channel) {
        isPlay = true;
        if (listener != null) {
            listener.onVideoPlaying(channel);
        }
    }

    public void stop(boolean clearScreen) {
        isPlay = false;
    }

    /** Saves the current picture as a JPEG at path. */
    public boolean screenShot(String path, boolean flip, boolean mirror) {
        Bitmap bitmap = Bitmap.createBitmap(videoInfo.width, videoInfo.height, Bitmap.Config.RGB_565);
        bitmap.eraseColor(Color.BLACK);
        File file = new File(path);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            return bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
        } catch (IOException e) {
            return false;
        }
    }

    /** Starts an (empty) recording file at path. */
    public void startRecord(String path) {
        File file = new File(path);
        file.getParentFile().mkdirs();
        try {
            file.createNewFile();
        } catch (IOException e) {
            // no file: nothing is recorded
        }
    }

    public void stopRecord() {
    }
}
