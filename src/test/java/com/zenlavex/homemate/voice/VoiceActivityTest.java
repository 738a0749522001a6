package com.zenlavex.homemate.voice;

import android.os.Bundle;
import android.speech.SpeechRecognizer;
import android.speech.tts.TextToSpeech;
import android.widget.TextView;

import com.zenlavex.homemate.bo.AppNaviTab;
import com.zenlavex.homemate.common.main.MainActivity;
import com.zenlavex.homemate.dao.AppNaviTabDao;
import com.zenlavex.homemate.data.AppConfig;
import com.zenlavex.homemate.device.SignedInFamily;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSpeechRecognizer;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.util.ArrayList;
import java.util.Collections;

import console.ScreenDriver;
import standin.StandIns;
import standin.StandInsRule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * F11: on a Chinese phone whose tab config names a voice tab, Main shows the voice button; what the
 * recogniser hears is sent to the server (cmd 238), which switches the named device;
 * the answer is read aloud and the device is listed; its row's switch controls it (cmd 15).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh-rCN")
public class VoiceActivityTest {
    @Rule
    public StandInsRule servers = new StandInsRule();
    private final ScreenDriver screen = new ScreenDriver();

    @Before
    public void signIn() {
        SignedInFamily.signIn();
    }

    @Test
    public void turnsOnTheLampItHears() {
        // The voice tab in the middle of five tabs gives way to the separate voice button.
        AppNaviTabDao tabs = new AppNaviTabDao();
        for (AppNaviTab tab : tabs.getAppNaviTabs(AppConfig.AppConfig, 1)) {
            if (tab.getSequence() >= 3) {
                tab.setSequence(tab.getSequence() + 1);
                tabs.saveBo(tab);
            }
        }
        AppNaviTab voiceTab = new AppNaviTab();
        voiceTab.setNaviTabId("tab_voice");
        voiceTab.setFactoryId(AppConfig.AppConfig);
        voiceTab.setSequence(3);
        voiceTab.setViewId("id|voice_default");
        tabs.saveBo(voiceTab);
        screen.start(MainActivity.class, null);
        // The one-time voice guide opens over Main first; closed, it leaves the button.
        assertTrue(screen.waitFor(5000, () -> screen.current() instanceof VoiceTipsActivity));
        screen.tap("btn_voice_tips_close");
        screen.tap("iv_home_voice_tab");
        assertTrue(screen.dump(), screen.current() instanceof VoiceActivity);
        ShadowSpeechRecognizer recognizer = shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer());
        Bundle heard = new Bundle();
        heard.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION,
                new ArrayList<>(Collections.singletonList("turn on the bedside lamp")));
        recognizer.triggerOnPartialResults(heard);
        recognizer.triggerOnResults(heard);

        StandIns.Received voice = servers.await(238, null);
        assertEquals("turn on the bedside lamp", voice.json.get("text").getAsString());
        StandInsRule.await(() -> servers.store().find("deviceStatus", "deviceId", "dev-lamp").get("value1").getAsInt() == 0,
                "the lamp to be on");
        assertTrue(screen.waitFor(5000, () -> "Bedside lamp is on".equals(
                ShadowTextToSpeech.getLastTextToSpeechInstance() == null ? null
                        : shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getLastSpokenText())));
        assertTrue(screen.screenText().contains("turn on the bedside lamp"));
        // The lamp the answer names gets a row of its own.
        assertTrue(screen.waitFor(5000, () -> screen.find("nameTextView", 0) != null));
        assertEquals("Bedside lamp", ((TextView) screen.find("nameTextView", 0)).getText().toString());

        screen.settle(1000); // a tap right after the last one is dropped
        int sent = servers.received(15).size();
        assertTrue(screen.dump(), screen.tap("switchButton"));
        StandInsRule.await(() -> servers.received(15).size() > sent, "the lamp's switch to be sent");
        assertEquals("dev-lamp", servers.received(15).get(sent).json.get("deviceId").getAsString());
    }
}
