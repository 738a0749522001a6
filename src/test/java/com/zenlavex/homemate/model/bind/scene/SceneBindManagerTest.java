/*
 * Exercises SceneBindManager's edit cycle with no server. replaceSceneBinds loads a list, the test
 * edits the list from getSceneBinds and calls addSceneBind, and restoreSceneBinds with the saved
 * list yields the add, modify and delete lists. Two tests pass the edited list to
 * checkSceneBindCommands, and one of them then feeds recordAddResult a reply to see which adds
 * stay pending. The last test saves three devices sharing uid hub1 to a fresh database and checks
 * DeviceCapabilities.isSameDevice on binds of those devices.
 */
package com.zenlavex.homemate.model.bind.scene;

import com.zenlavex.homemate.bo.Device;
import com.zenlavex.homemate.bo.SceneBind;
import com.zenlavex.homemate.core.capability.DeviceCapabilities;
import com.zenlavex.homemate.dao.DbTestSupport;
import com.zenlavex.homemate.dao.DeviceDao;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The scene editor's diff (F2): what the edited list and the saved list differ in becomes the adds,
 * modifies and deletes that are sent, and the replies take them off the pending lists; binds are
 * grouped by their own device, not by its hub.
 */
@RunWith(RobolectricTestRunner.class)
public class SceneBindManagerTest {

    /**
     * Builds a bind in scene-home. The tests give new binds an empty id, and the reply below hands
     * one back under a server id.
     */
    private static SceneBind bind(String id, String deviceId, String command, int itemId) {
        SceneBind bind = new SceneBind();
        bind.setSceneBindId(id);
        bind.setSceneNo("scene-home");
        bind.setDeviceId(deviceId);
        bind.setCommand(command);
        bind.setItemId(itemId);
        return bind;
    }

    /**
     * Each call makes new SceneBind objects. The list given to replaceSceneBinds and the one given
     * to restoreSceneBinds therefore share no objects, and edits to one leave the other untouched.
     */
    private static List<SceneBind> saved() {
        return Arrays.asList(bind("sb-1", "dev-light", "on", 0), bind("sb-2", "dev-curtain", "open", 0),
                bind("sb-3", "dev-socket", "on", 0));
    }

    @Test
    public void editedListBecomesAddsModifiesAndDeletes() {
        SceneBindManager editor = new SceneBindManager();
        // Arrays.asList is fixed-size, so it is wrapped in an ArrayList, because the test then
        // removes an element from the list getSceneBinds returns.
        editor.replaceSceneBinds(new ArrayList<>(saved()));
        List<SceneBind> edited = editor.getSceneBinds();
        // Removing sb-3, changing sb-2's command to close and adding a lamp give one case each of
        // delete, modify and add.
        edited.remove(2);
        edited.get(1).setCommand("close");
        editor.addSceneBind(bind("", "dev-lamp", "on", 1));

        // Compared with a fresh saved list, the edits give adds [dev-lamp], modifies [dev-curtain
        // with close] and deletes [sb-3]. The unchanged sb-1 appears in none of the three lists.
        editor.restoreSceneBinds(saved());

        assertEquals(Collections.singletonList("dev-lamp"), deviceIds(editor.getAddSceneBinds()));
        assertEquals(Collections.singletonList("dev-curtain"), deviceIds(editor.getModifySceneBinds()));
        assertEquals("close", editor.getModifySceneBinds().get(0).getCommand());
        assertEquals(Collections.singletonList("sb-3"), bindIds(editor.getDeleteSceneBinds()));
    }

    @Test
    public void repliesClearPendingBindsAndMarkFailures() {
        SceneBindManager editor = new SceneBindManager();
        editor.replaceSceneBinds(new ArrayList<SceneBind>());
        editor.addSceneBind(bind("", "dev-light", "on", 1));
        editor.addSceneBind(bind("", "dev-lamp", "on", 2));
        editor.restoreSceneBinds(new ArrayList<SceneBind>());
        List<SceneBind> pending = new ArrayList<>();
        // With two new binds whose commands are both set, the check is expected to return 1.
        assertEquals(1, editor.checkSceneBindCommands(editor.getSceneBinds(), pending));

        // The server answers with the first bind saved under its new id, the second failed.
        com.zenlavex.homemate.bo.BindFail fail = new com.zenlavex.homemate.bo.BindFail();
        // Result 8 is expected to come back as the failed bind's status.
        fail.setResult(8);
        fail.setSceneBind(bind("", "dev-lamp", "on", 2));
        // The saved list returns dev-light under its new id sb-9, and the fail list names
        // dev-lamp.
        editor.recordAddResult(0, new ArrayList<>(Collections.singletonList(bind("sb-9", "dev-light", "on", 1))),
                Collections.singletonList(fail));

        // Afterwards only the failed dev-lamp is still pending as an add, with status 8. The count
        // of scene binds is 1, and hasAddSceneBinds(false) still reports a pending add.
        assertEquals(Collections.singletonList("dev-lamp"), deviceIds(editor.getAddSceneBinds()));
        assertEquals(8, editor.getAddSceneBinds().get(0).getStatus());
        assertEquals(1, editor.getSceneBindCount());
        assertTrue(editor.hasAddSceneBinds(false));
    }

    @Test
    public void anEmptyCommandIsRejected() {
        SceneBindManager editor = new SceneBindManager();
        editor.replaceSceneBinds(new ArrayList<SceneBind>());
        editor.addSceneBind(bind("", "dev-light", "", 1));
        editor.restoreSceneBinds(new ArrayList<SceneBind>());
        // The check is expected to return 330 for a bind whose command is the empty string.
        assertEquals(330, editor.checkSceneBindCommands(editor.getSceneBinds(), new ArrayList<SceneBind>()));
    }

    @Test
    public void bindsOfTwoDevicesOnOneHubAreNotOneDevice() throws Exception {
        // Starts from an empty database, so only the three devices saved below exist.
        DbTestSupport.freshDatabase();
        // All three devices share uid hub1. Only dev-hub gets type 67, and the other two get type
        // 1.
        for (String deviceId : new String[]{"dev-hub", "dev-light", "dev-lamp"}) {
            Device device = new Device();
            device.setDeviceId(deviceId);
            device.setUid("hub1");
            device.setDeviceType("dev-hub".equals(deviceId) ? 67 : 1);
            DeviceDao.getInstance().saveDevice(device);
        }
        // Two devices under one uid still count as different devices, while the same deviceId with
        // different commands counts as one.
        assertFalse(DeviceCapabilities.isSameDevice(bind("", "dev-light", "on", 1), bind("", "dev-lamp", "on", 2)));
        assertTrue(DeviceCapabilities.isSameDevice(bind("", "dev-light", "on", 1), bind("", "dev-light", "off", 2)));
    }

    private static List<String> deviceIds(List<SceneBind> binds) {
        List<String> ids = new ArrayList<>();
        for (SceneBind bind : binds) {
            ids.add(bind.getDeviceId());
        }
        return ids;
    }

    private static List<String> bindIds(List<SceneBind> binds) {
        List<String> ids = new ArrayList<>();
        for (SceneBind bind : binds) {
            ids.add(bind.getSceneBindId());
        }
        return ids;
    }
}
