/*
 * Builds a MusicController directly for dev-music, with a callback that keeps the last reported
 * mute flag and volume. The first test calls six controls and expects six requests under number
 * 15, whose value1 actions, sorted, are 2, 4, 5, 8, 13 and 14. It then waits for the volume report
 * and the stored play mode. The second test toggles mute, waits for muted at volume 40, then feeds
 * onStatusChanged reports of volume alone and of mute alone, checking the value each report leaves
 * out. Each test releases its controller at the end.
 */
package com.zenlavex.homemate.device.music;

import com.zenlavex.homemate.bo.device.DevicePropertyStatus;
import com.zenlavex.homemate.dao.DeviceDao;
import com.zenlavex.homemate.device.SignedInFamily;
import com.zenlavex.homemate.model.device.music.Song;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import standin.StandIns;
import standin.StandInsRule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Each control of the family's music sends its own "song control" action (value1), and the device's
 * report reaches the page; a report of mute or volume alone keeps the other as last reported.
 */
@RunWith(RobolectricTestRunner.class)
public class MusicControllerTest {
    @Rule
    public StandInsRule servers = new StandInsRule();
    /**
     * One-element arrays let the anonymous callback write them; -1 means no volume report has
     * arrived yet.
     */
    private final int[] volume = {-1};
    private final boolean[] muted = {false};
    /**
     * Only onVolumeChanged records anything; the other callbacks are left empty.
     */
    private final MusicCallbacks.MusicControlCallback callback = new MusicCallbacks.MusicControlCallback() {
        @Override
        public void onVolumeChanged(boolean mute, int level) {
            muted[0] = mute;
            volume[0] = level;
        }

        @Override
        public void onPlayModeChanged(int playMode) {
        }

        @Override
        public void onAudioSourceChanged(int audioSource) {
        }

        @Override
        public void onAudioEffectChanged(int audioEffect) {
        }

        @Override
        public void onPlayStatusChanged(int playStatus) {
        }

        @Override
        public void onCommandResult(int result) {
        }

        @Override
        public void onCurrentSongChanged(Song currentSong, int currentPosition) {
        }
    };

    @Before
    public void signIn() {
        SignedInFamily.signIn();
    }

    @Test
    public void sendsTheActionOfEachControl() {
        MusicController controller = new MusicController(RuntimeEnvironment.getApplication(),
                DeviceDao.getInstance().getDeviceById("dev-music"), callback);
        controller.queryStatus();
        controller.toggleMute();
        controller.setVolume(30);
        controller.setPlayMode(3);
        controller.setAudioEffect(2);
        controller.setAudioSource(1);
        // The list is read only after all six requests have arrived.
        StandInsRule.await(() -> servers.received(15).size() == 6, "six song controls");
        List<Integer> actions = new ArrayList<>();
        for (StandIns.Received received : servers.received(15)) {
            actions.add(received.json.get("value1").getAsInt());
        }
        // Sorting drops the arrival order, so only which actions were sent is compared.
        Collections.sort(actions);
        assertEquals(Arrays.asList(2, 4, 5, 8, 13, 14), actions);
        StandInsRule.await(() -> volume[0] == 30, "the volume report");
        // setPlayMode(3) must reach the store as music_play_mode 3.
        servers.awaitStored("devicePropertyStatus", "property", "music_play_mode", "value", "3");
        controller.release();
    }

    @Test
    public void aReportOfMuteOrVolumeAloneKeepsTheOther() {
        MusicController controller = new MusicController(RuntimeEnvironment.getApplication(),
                DeviceDao.getInstance().getDeviceById("dev-music"), callback);
        controller.toggleMute();
        // Both values come from the device's report after the toggle: muted, at level 40.
        StandInsRule.await(() -> muted[0] && volume[0] == 40, "the mute report");
        // A report of volume alone must not clear the mute flag.
        controller.onStatusChanged("music0001", "dev-music", Collections.singletonList(status("volume", "50")));
        assertTrue(muted[0]);
        controller.onStatusChanged("music0001", "dev-music", Collections.singletonList(status("mute", "1")));
        // The expected level is 40, the one from the earlier mute report.
        assertEquals(40, volume[0]);
        controller.release();
    }

    /**
     * The uid matches the uid passed to onStatusChanged, so the report is for this controller's
     * device.
     */
    private static DevicePropertyStatus status(String property, String value) {
        DevicePropertyStatus status = new DevicePropertyStatus();
        status.setUid("music0001");
        status.setProperty(property);
        status.setValue(value);
        return status;
    }
}
