package com.zenlavex.homemate.model.login;

import android.content.Context;

import com.google.gson.JsonObject;
import com.zenlavex.homemate.application.ViHomeApplication;
import com.zenlavex.homemate.core.message.ConnectionManager;
import com.zenlavex.homemate.core.message.FakeCloud;
import com.zenlavex.homemate.dao.DeviceDao;
import com.zenlavex.homemate.dao.RoomDao;
import com.zenlavex.homemate.data.AppDataHelper;
import com.zenlavex.homemate.model.family.FamilyManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import standin.StandIns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * A2: logging in with account and password gets the session key, logs in, finds the family and
 * loads its data, so its rooms and devices are in the database when the login reports success.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ViHomeApplication.class)
public class LoginManagerTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private StandIns standIns;

    @Before
    public void setUp() throws Exception {
        standIns = StandIns.start();
        // The cloud, HTTP and LAN addresses are all set before ConnectionManager.init is called.
        AppDataHelper.setServerAddress(context, standIns.host(), standIns.cloudPort());
        AppDataHelper.setHttpBase(context, standIns.httpBase());
        AppDataHelper.setLanAddress(context, standIns.host(), standIns.hubUdpPort(), standIns.hubTcpPort());
        ConnectionManager.init();
    }

    @After
    public void tearDown() {
        // Connections are closed before the servers they point at are stopped.
        ConnectionManager.closeAll();
        standIns.stop();
    }

    @Test
    public void loginWithPasswordLoadsTheFamilysRoomsAndDevices() throws Exception {
        // -1 marks that the listener has not reported yet, and a one-element array lets the lambda
        // write to it.
        final int[] result = {-1};
        LoginManager loginManager = LoginManager.getInstance(context);
        loginManager.addLoginListener(r -> result[0] = r);

        // The password is passed as the md5 that StandIns.md5 computes.
        loginManager.login(LoginParam.getLoginServerParam("alice@home.test", StandIns.md5("homemate123"), null));

        // Polls for up to 60000 ms for the listener to report, and the report must be 0.
        assertTrue(FakeCloud.await(() -> result[0] != -1, 60000));
        assertEquals(0, result[0]);
        assertEquals("family-home", FamilyManager.getCurrentFamilyId());
        int rooms = 0;
        // Every stored room of family-home must be found in RoomDao. The count checked below keeps
        // the loop from passing with no rooms at all.
        for (JsonObject room : standIns.store().rows("room")) {
            if ("family-home".equals(room.get("familyId").getAsString())) {
                assertNotNull(RoomDao.getInstance().getRoom(room.get("roomId").getAsString()));
                rooms++;
            }
        }
        assertTrue(rooms > 0);
        assertEquals(1, standIns.received(2).size());
        assertTrue(!DeviceDao.getInstance().queryDevicesForFamily("family-home").isEmpty());
    }
}
