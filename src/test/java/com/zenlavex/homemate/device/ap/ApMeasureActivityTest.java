/*
 * Tests measuring by a CO sensor over its access point, together with the socket client beneath
 * it. The first test walks the shared access-point path to the choice page, then checks the
 * measure request, the gauge value and the countdown text. The next two tests point the app's
 * access-point address at a local ServerSocket acting as the sensor and drive SocketClient
 * directly. The last test starts the measure page with an empty intent. setUp puts the phone on
 * the home network, and tearDown ends the process-wide socket and set-up state.
 */
package com.zenlavex.homemate.device.ap;

import android.content.Intent;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.zenlavex.homemate.ap.EntityMeasureData;
import com.zenlavex.homemate.ap.MeasureTask;
import com.zenlavex.homemate.ap.SocketClient;
import com.zenlavex.homemate.data.AppDataHelper;
import com.zenlavex.homemate.view.custom.ArmCircleProressBar;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import java.util.Arrays;

import console.ScreenDriver;
import standin.StandInsRule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * D4: a CO sensor reached over its access point measures on the spot: cmd 160 starts it for the
 * sensor's MAC, its readings (cmd 143) show on the gauge and the time left (cmd 158) counts down.
 */
@RunWith(RobolectricTestRunner.class)
public class ApMeasureActivityTest {
    @Rule
    public StandInsRule servers = new StandInsRule();
    private final ScreenDriver screen = new ScreenDriver();

    @Before
    public void setUp() {
        // The phone joins the home Wi-Fi, and both networks become visible in scans, before any
        // test runs.
        DeviceAccessPoint.atHome();
    }

    @After
    public void tearDown() {
        // SocketClient and ApConfigManager are per-process singletons; without this, their state
        // would carry into the next test.
        DeviceAccessPoint.reset();
    }

    @Test
    public void sensorMeasuresOverItsAccessPoint() {
        DeviceAccessPoint.reachChoicePage(screen, servers);
        screen.tap("apMeasure");
        assertTrue(screen.waitFor(5000, () -> screen.current() instanceof ApMeasureActivity));

        // Only a start request (cmdType 0) passes the filter, so any other cmd 160 message is
        // skipped.
        JsonObject measure = servers.await(160, j -> j.get("cmdType").getAsInt() == 0).json;
        assertEquals(DeviceAccessPoint.DEVICE_MAC, measure.get("uid").getAsString());
        ArmCircleProressBar bar = (ArmCircleProressBar) screen.find("armCircleBar", 0);
        assertTrue(screen.waitFor(5000, () -> bar.getLevel_value() > 0));
        // The gauge must show one of 11, 12 or 13. Which one it shows depends on how many readings
        // arrived before this check.
        assertTrue(Arrays.asList(11f, 12f, 13f).contains(bar.getLevel_value()));
        // Lets about three seconds pass so that the time-left replies can update the text before
        // it is read.
        screen.settle(3000);
        assertTrue(((TextView) screen.find("remainTimeTextView", 0)).getText().toString().startsWith("Measuring"));
    }

    @Test
    public void deviceClosingTheConnectionDisconnects() throws Exception {
        // Port 0 picks a free port, and a backlog of 1 is enough for the single client.
        try (ServerSocket device = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            // connect is given port 8295, yet the test then accepts on this socket's own port, so
            // the client is expected to use the address saved here.
            AppDataHelper.setApAddress(RuntimeEnvironment.getApplication(), "127.0.0.1", device.getLocalPort());
            // The one-element array lets the listener write a result that the test thread then
            // polls.
            boolean[] disconnected = {false};
            SocketClient.getInstance().addListener(new SocketClient.SocketListener() {
                public void onConnectError() { }
                public void onSendError() { }
                public void onMessageReceived(String messageBuffer) { }
                public void onDisconnected() { disconnected[0] = true; }
                public void onReadError() { }
            });
            assertTrue(SocketClient.getInstance().connect("127.0.0.1", 8295));
            // Accepting and closing the connection at once gives the client end-of-stream, and
            // onDisconnected must then fire within 3000 ms.
            device.accept().close();
            assertTrue(screen.waitFor(3000, () -> disconnected[0]));
        }
    }

    @Test
    public void aMalformedReadingDoesNotHoldUpTheNextReply() throws Exception {
        try (ServerSocket device = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            AppDataHelper.setApAddress(RuntimeEnvironment.getApplication(), "127.0.0.1", device.getLocalPort());
            int[] status = {-1};
            // A MeasureTask is added as the client's listener. Only onStatus records anything, so
            // the test can see when a status reply has been parsed.
            SocketClient.getInstance().addListener(new MeasureTask() {
                public void onConnectError() { }
                public void onSendError() { }
                public void onReadError() { }
                protected void onStatus(int s) { status[0] = s; }
                protected void onMeasureData(EntityMeasureData data) { }
                protected void onRemainTime(int remainTime) { }
            });
            assertTrue(SocketClient.getInstance().connect("127.0.0.1", 8295));
            try (Socket sensor = device.accept()) {
                // A cmd 143 reading whose coConcentration is text instead of a number is framed
                // with buildCommand and sent first.
                sensor.getOutputStream().write(SocketClient.buildCommand("{\"cmd\":143,\"coConcentration\":\"high\"}", "pk"));
                screen.settle(500);
                // The status reply follows. status[0] reaching 0 shows that the bad reading did
                // not block the parsing of the next message.
                sensor.getOutputStream().write(SocketClient.buildCommand("{\"cmd\":160,\"status\":0}", "pk"));
                assertTrue(screen.waitFor(3000, () -> status[0] == 0));
            }
        }
    }

    @Test
    public void withoutItsSensorTheScreenCloses() {
        // The intent carries no sensor extras. The page must finish itself during start, so the
        // first launched activity is already destroyed.
        screen.start(ApMeasureActivity.class, new Intent());
        assertTrue(screen.launched().get(0).isDestroyed());
    }
}
