/*
 * Plays one recording at a time, from the cloud or from a camera's SD card, in a DanalePlayer
 * bound to a page's surface. Each play call first stops whatever is playing and stores the start
 * time before making its request. The SDK then reports back to this class as the player's state
 * listener. onVideoPlaying writes the start time into the state line, while onVideoTimout, also
 * called directly on any failure, writes the failure text.
 */
package com.zenlavex.homemate.device.danale;

import android.content.Context;
import android.view.SurfaceView;
import android.widget.TextView;

import com.danale.video.sdk.Danale;
import com.danale.video.sdk.device.entity.Connection;
import com.danale.video.sdk.device.handler.DeviceResultHandler;
import com.danale.video.sdk.device.result.DeviceResult;
import com.danale.video.sdk.http.exception.HttpException;
import com.danale.video.sdk.platform.base.PlatformResult;
import com.danale.video.sdk.platform.handler.PlatformResultHandler;
import com.danale.video.sdk.player.DanalePlayer;
import com.zenlavex.anxinzhineng.R;
import com.zenlavex.homemate.util.TimeFormatUtils;

/**
 * Plays a camera's recordings, from the cloud (those of its alarms) or from its SD card, in a page's
 * player, and tells in a line which one plays or that it cannot be played.
 */
public class RecordPlayer implements DanalePlayer.OnPlayerStateChangeListener {
    private final Context context;
    private final DanalePlayer player;
    private final TextView stateView;
    /**
     * Start time in ms of the last requested recording; shown once the player reports playing.
     */
    private long startTime;

    public RecordPlayer(Context context, SurfaceView surfaceView, TextView stateView) {
        this.context = context;
        this.stateView = stateView;
        // The player reports to this object, so onVideoPlaying and onVideoTimout fire for every
        // recording it plays.
        player = new DanalePlayer(context, surfaceView, null);
        player.setOnPlayerStateChangeListener(this);
    }

    /** The cloud recording of the camera's (deviceId) alarm raised at startTime (ms). */
    public void playCloud(String deviceId, long startTime) {
        // Stopping first ends any recording still running and clears the state line, so only one
        // recording plays.
        stop();
        this.startTime = startTime;
        // With no session the cloud can't be asked, so the failure text shows at once.
        if (Danale.getSession() == null) {
            onVideoTimout();
            return;
        }
        // Success here only means the request was accepted; the playing text waits for
        // onVideoPlaying.
        Danale.getSession().startCloudRecordVideo(0, deviceId, startTime, player, new PlatformResultHandler() {
            @Override
            public void onSuccess(PlatformResult result) {
            }

            @Override
            public void onCommandExecFailure(PlatformResult result, int errorCode) {
                onVideoTimout();
            }

            @Override
            public void onOtherFailure(PlatformResult result, HttpException e) {
                onVideoTimout();
            }
        });
    }

    /** The recording of the camera's SD card that starts at startTime (ms). */
    public void playSdCard(Connection connection, long startTime) {
        stop();
        this.startTime = startTime;
        // Same order as playCloud: without a connection the failure text shows instead of a
        // request being made.
        if (connection == null) {
            onVideoTimout();
            return;
        }
        connection.startRecordVideo(0, 1, startTime, player, new DeviceResultHandler() {
            @Override
            public void onSuccess(DeviceResult result) {
            }

            @Override
            public void onFailure(DeviceResult result, int errorCode) {
                onVideoTimout();
            }
        });
    }

    public void stop() {
        // The line is cleared too, so a stopped player shows no text.
        player.stop(true);
        stateView.setText("");
    }

    @Override
    public void onVideoPlaying(int channel) {
        // Names the recording by its start time, formatted by TimeFormatUtils.
        stateView.setText(context.getString(R.string.record_playing, TimeFormatUtils.formatDateTime(startTime)));
    }

    @Override
    public void onVideoSizeChange(int channel, int width, int height) {
    }

    @Override
    public void onVideoTimout() {
        stateView.setText(R.string.record_play_failed);
    }
}
