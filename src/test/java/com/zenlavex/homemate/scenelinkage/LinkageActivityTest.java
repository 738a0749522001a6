/*
 * One test drives the automation list. It taps the switch of the door-and-light automation, checks
 * the cmd 167 request and waits for the store to show it paused. It then reopens the automation in
 * the editor and taps its condition. The other test checks LinkageOutput equality with no screen:
 * an output with no id must be found in a HashSet holding a saved output with the same device and
 * command.
 */
package com.zenlavex.homemate.scenelinkage;

import com.zenlavex.homemate.bo.LinkageOutput;
import com.zenlavex.homemate.device.SignedInFamily;
import com.zenlavex.homemate.smartscene.manager.IntelligentSceneManagerActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.HashSet;

import console.ScreenDriver;
import standin.StandIns;
import standin.StandInsRule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * F4: the automations are listed; the switch pauses one on the server (cmd 167); one reopens in the
 * editor with its condition and action.
 */
@RunWith(RobolectricTestRunner.class)
public class LinkageActivityTest {
    @Rule
    public StandInsRule servers = new StandInsRule();
    private final ScreenDriver screen = new ScreenDriver();

    @Before
    public void signIn() {
        SignedInFamily.signIn();
    }

    @Test
    public void switchPausesAnAutomation() {
        screen.start(LinkageActivity.class, null);
        assertTrue(screen.waitFor(5000, () -> screen.screenText().contains("Door opens, light on")));
        // The first onOffButton on screen is tapped, and the assertions below expect it to belong
        // to lk-door-light.
        screen.tap("onOffButton");

        StandIns.Received activate = servers.await(167, null);
        assertEquals("lk-door-light", activate.json.get("linkageId").getAsString());
        assertEquals(1, activate.json.get("isPause").getAsInt());
        // The store is polled until the pause has been applied there, not just received.
        StandInsRule.await(() -> servers.store().row("linkage", "lk-door-light").get("isPause").getAsInt() == 1,
                "the automation to be paused");

        // reopened: the action reads with its action word; the door's condition has no value to edit
        screen.tap("item_drag_linkage");
        assertTrue(screen.dump(), screen.current() instanceof IntelligentSceneManagerActivity);
        assertTrue(screen.dump(), screen.screenText().contains("Ceiling light On"));
        // The editor must still be the current screen after the condition row is tapped.
        screen.item("lv_condition", 0);
        assertTrue(screen.dump(), screen.current() instanceof IntelligentSceneManagerActivity);
    }

    @Test
    public void anOutputWithoutIdIsFoundAmongSavedOnes() {
        LinkageOutput saved = new LinkageOutput();
        saved.setDeviceId("dev-light");
        saved.setCommand("on");
        saved.setLinkageOutputId("out-1");
        LinkageOutput unsaved = new LinkageOutput();
        unsaved.setDeviceId("dev-light");
        unsaved.setCommand("on");
        // HashSet.contains uses hashCode and then equals, so both must ignore linkageOutputId for
        // the unsaved output to be found.
        assertTrue(new HashSet<>(Collections.singleton(saved)).contains(unsaved));
    }
}
