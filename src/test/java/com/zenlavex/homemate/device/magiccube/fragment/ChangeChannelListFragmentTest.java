/*
 * Drives the TV remote's channel tab through the screen driver and checks the requests that the
 * rule records under number 15. Tapping the first listed channel must produce two requests, one
 * per digit, and the add button must lead to the channel info page. The second test makes a TV by
 * copying the remote from the cube's page, learns its grid key at index 1 through the learning
 * page (request 25), then checks that sending a channel carries the pulse string stored for that
 * learned key.
 */
package com.zenlavex.homemate.device.magiccube.fragment;

import com.google.gson.JsonObject;
import com.zenlavex.homemate.device.SignedInFamily;
import com.zenlavex.homemate.device.magiccube.MagicCubeActivity;
import com.zenlavex.homemate.device.magiccube.channel.ChannelInfoActivity;
import com.zenlavex.homemate.device.magiccube.irlearn.IrLearnActivity;
import com.zenlavex.homemate.device.magiccube.irlearn.RemoteLearnActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import console.ScreenDriver;
import standin.StandIns;
import standin.StandInsRule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * C8: tapping a channel on the TV's channel tab sends its number digit by digit; a TV whose keys are
 * learned sends the digits learned on its learning page. C9: a channel is added from the listed page.
 */
@RunWith(RobolectricTestRunner.class)
public class ChangeChannelListFragmentTest {
    /**
     * JUnit builds a new test instance for each test, so each test reads its own rule's requests
     * and store.
     */
    @Rule
    public StandInsRule servers = new StandInsRule();
    private final ScreenDriver screen = new ScreenDriver();

    @Before
    public void signIn() {
        SignedInFamily.signIn();
    }

    @Test
    public void sendsTheChannelNumberDigitByDigit() {
        screen.start(RemoteLearnActivity.class, SignedInFamily.deviceIntent("dev-tv"));
        // Index 1 of the top tab view opens the channel list, which fills in later, hence the wait
        // for a channel name.
        screen.item("topTimingCountdownTabView", 1);
        assertTrue(screen.waitFor(5000, () -> screen.screenText().contains("City TV")));
        screen.tap("ll_channel", 0);
        // The count must be exactly two, one request per digit of the first channel, before any of
        // them is read.
        assertTrue(screen.waitFor(5000, () -> servers.received(15).size() == 2));
        // Channel 21: "2" then "1", with the library's codes of those digit keys.
        assertTrue(servers.received(15).get(0).json.get("pluseData").getAsString().startsWith("9000,4500"));
        // The second digit's request must also name the TV it is sent to.
        assertEquals("dev-tv", servers.received(15).get(1).json.get("deviceId").getAsString());
        assertTrue(screen.tap("btnAddKey"));
        assertTrue(screen.current() instanceof ChannelInfoActivity);
    }

    @Test
    public void aLearnedTvSendsItsLearnedDigits() {
        screen.start(MagicCubeActivity.class, SignedInFamily.deviceIntent("dev-allone"));
        screen.tap("deviceAdd");
        screen.tap("ll_add_device_tv");
        screen.tap("ll_copy_remote_control");
        screen.type("userNicknameEditText", "KidsTV");
        screen.tap("saveButton");
        // The learning remote opens only once the nickname save has finished.
        assertTrue(screen.waitFor(5000, () -> screen.current() instanceof RemoteLearnActivity));
        // the grid under the pad holds the digits 0-9; "1" is learned through the blaster
        screen.tap("irKeyButton", 1);
        assertTrue(screen.current() instanceof IrLearnActivity);
        // The learn request for the key at index 1 carries fid 61, and the same fid then finds the
        // learned row in the store.
        assertEquals(61, servers.await(25, null).json.get("fid").getAsInt());
        assertTrue(screen.waitFor(5000, () -> screen.current() instanceof RemoteLearnActivity));
        // The row is read after the learning page has closed, so its pluse field holds what was
        // learned.
        JsonObject learned = servers.store().find("kkIr", "fid", "61");

        screen.tap("nav_right_text");
        screen.item("topTimingCountdownTabView", 1);
        assertTrue(screen.waitFor(5000, () -> screen.screenText().contains("News 1")));
        screen.tap("ll_channel", 0);
        // The predicate keeps only the request whose order is "ir control", so other requests
        // under the same number do not match.
        StandIns.Received sent = servers.await(15, j -> "ir control".equals(j.get("order").getAsString()));
        assertEquals(learned.get("pluse").getAsString(), sent.json.get("pluseData").getAsString());
    }
}
