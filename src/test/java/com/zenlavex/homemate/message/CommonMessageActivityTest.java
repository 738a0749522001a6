package com.zenlavex.homemate.message;

import com.zenlavex.homemate.device.SignedInFamily;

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
 * F9: the messages (titled so) open on the "all" tab with a tab per message type; the list asks the
 * server for its first page (cmd 172) and shows the family's messages; the bar's menu opens the
 * message settings.
 */
@RunWith(RobolectricTestRunner.class)
public class CommonMessageActivityTest {
    @Rule
    public StandInsRule servers = new StandInsRule();
    private final ScreenDriver screen = new ScreenDriver();

    @Before
    public void signIn() {
        SignedInFamily.signIn();
    }

    @Test
    public void listsTheFamilysMessages() {
        screen.start(CommonMessageActivity.class, null);
        StandIns.Received page = servers.await(172, j -> "-1".equals(j.get("type").getAsString()));
        assertEquals(20, page.json.get("pageFlag").getAsInt());
        assertTrue(screen.waitFor(5000, () -> screen.screenText().contains("Ceiling light was turned on")));
        assertTrue(screen.screenText().contains("Device state"));
        assertTrue(screen.dump(), screen.screenText().contains("Messages"));

        assertTrue(screen.dump(), screen.tap("nav_right_image"));
        screen.item("title_list", 0);
        assertTrue(screen.dump(), screen.current() instanceof MessageSettingActivity);
    }
}
