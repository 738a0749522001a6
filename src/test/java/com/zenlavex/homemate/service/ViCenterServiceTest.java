/*
 * Starts the background service against locally started servers and follows its session through
 * three phases. First it logs in, which shows as cmds 4 and 83. Then, after the main looper is
 * advanced past three minutes, it sends a heartbeat. Finally a pushed change notice makes it
 * reload a table. The test then drops the cloud connections and expects the service to connect
 * again. setUp writes the server addresses before ConnectionManager.init, and tearDown closes the
 * connections before the servers stop.
 */
package com.zenlavex.homemate.service;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.google.gson.JsonObject;
import com.zenlavex.homemate.application.ViHomeApplication;
import com.zenlavex.homemate.core.message.ConnectionManager;
import com.zenlavex.homemate.core.message.FakeCloud;
import com.zenlavex.homemate.data.AppDataHelper;
import com.zenlavex.homemate.model.login.LoginParam;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;

import standin.StandIns;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A19: the background service logs in, keeps the session with the heartbeat (cmd 32 every 3 minutes),
 * reloads a table the server announces as changed (cmd 113) and reconnects when the server drops
 * the connection.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ViHomeApplication.class)
public class ViCenterServiceTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private StandIns standIns;

    @Before
    public void setUp() throws Exception {
        // Each test gets fresh servers, whose host and ports feed the address settings below.
        standIns = StandIns.start();
        AppDataHelper.setServerAddress(context, standIns.host(), standIns.cloudPort());
        AppDataHelper.setHttpBase(context, standIns.httpBase());
        AppDataHelper.setLanAddress(context, standIns.host(), standIns.hubUdpPort(), standIns.hubTcpPort());
        // Called after the addresses are written, so whatever it reads from them is already set.
        ConnectionManager.init();
    }

    @After
    public void tearDown() {
        // Connections are closed first, while the servers are still running.
        ConnectionManager.closeAll();
        standIns.stop();
    }

    @Test
    public void keepsTheSessionReloadsAnnouncedTablesAndReconnects() throws Exception {
        Intent intent = new Intent(context, ViCenterService.class);
        intent.putExtra("login", true);
        intent.putExtra("loginConfig",
                LoginParam.getLoginServerParam("alice@home.test", StandIns.md5("homemate123"), null));
        // startCommand(0, 1) delivers the intent with no flags and start id 1. The extras ask the
        // service to log in with the MD5 of the password.
        Robolectric.buildService(ViCenterService.class, intent).create().startCommand(0, 1);
        // Login counts as done once both cmd 4 and cmd 83 have reached the server, within 60 s.
        assertTrue(FakeCloud.await(() -> !standIns.received(4).isEmpty() && !standIns.received(83).isEmpty(), 60000));

        // Clearing the log makes the next check see only requests sent after this point.
        standIns.clearReceived();
        // Advancing the main looper 181 s, one second past three minutes, runs the scheduled
        // heartbeat without waiting in real time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(181));
        assertTrue(FakeCloud.await(() -> !standIns.received(32).isEmpty(), 10000));

        JsonObject changed = new JsonObject();
        changed.addProperty("cmd", 113);
        changed.addProperty("serial", 4242);
        changed.addProperty("status", 0);
        changed.addProperty("uid", "");
        changed.addProperty("familyId", "family-home");
        changed.addProperty("tableName", "room");
        // A time 60 s ahead of now makes the announced change newer than the moment of the test.
        changed.addProperty("lastUpdateTime", System.currentTimeMillis() / 1000 + 60);
        standIns.push(changed, "family-home", "");
        // The reload shows up as a cmd 4 request naming the room table.
        assertTrue(FakeCloud.await(() -> standIns.received(4).stream()
                .anyMatch(r -> "room".equals(r.json.get("tableName").getAsString())), 20000));

        standIns.clearReceived();
        standIns.dropCloudConnections();
        // the next heartbeat finds the connection gone once the app has seen it close
        assertTrue(FakeCloud.await(() -> !ConnectionManager.isServerConnected(), 10000));
        // Reconnection is confirmed when cmd 0 and cmd 2 reach the server after the log was
        // cleared.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(181));
        assertTrue(FakeCloud.await(() -> !standIns.received(0).isEmpty() && !standIns.received(2).isEmpty(), 30000));
    }
}
