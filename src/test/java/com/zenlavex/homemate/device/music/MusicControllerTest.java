package com.zenlavex.homemate.device.music;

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

/**
 * Each control of the family's music sends its own "song control" action (value1), and the device's
 * report reaches the page.
 */
@RunWith(RobolectricTestRunner.class)
public class MusicControllerTest {
    @Rule
    public StandInsRule servers = new StandInsRule();
    private final int[] volume = {-1};

    @Before
    public void signIn() {
        SignedInFamily.signIn();
    }

    @Test
    public void sendsTheActionOfEachControl() {
        MusicController controller = new MusicController(RuntimeEnvironment.getApplication(),
                DeviceDao.getInstance().getDeviceById("dev-music"), new MusicCallbacks.MusicControlCallback() {
            @Override
            public void onVolumeChanged(boolean mute, int level) {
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
        });
        controller.queryStatus();
        controller.toggleMute();
        controller.setVolume(30);
        controller.setPlayMode(3);
        controller.setAudioEffect(2);
        controller.setAudioSource(1);
        StandInsRule.await(() -> servers.received(15).size() == 6, "six song controls");
        List<Integer> actions = new ArrayList<>();
        for (StandIns.Received received : servers.received(15)) {
            actions.add(received.json.get("value1").getAsInt());
        }
        Collections.sort(actions);
        assertEquals(Arrays.asList(2, 4, 5, 8, 13, 14), actions);
        StandInsRule.await(() -> volume[0] == 30, "the volume report");
        servers.awaitStored("devicePropertyStatus", "property", "music_play_mode", "value", "3");
        controller.release();
    }
}
