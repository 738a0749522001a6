/*
 * Stores a hub bound to the current family so that GatewayPasswordCache can supply the lock's key,
 * then builds frames with BleCommandFactory.encodeJson and feeds them to
 * BleDataSender.onReceiveData in 20-byte pieces. Each decoded frame reaches onEventMainThread as a
 * BleEvent on the EventBus, and the tests read the collected events only after the main looper has
 * run. The password cache is cleared before and after each test, and the bus registration lasts
 * exactly as long as the test.
 */
package com.zenlavex.homemate.ble.frame;

import android.app.Application;

import com.zenlavex.homemate.ble.core.BleFrameHeader;
import com.zenlavex.homemate.ble.core.GatewayPasswordCache;
import com.zenlavex.homemate.bo.Gateway;
import com.zenlavex.homemate.bo.UserGatewayBind;
import com.zenlavex.homemate.bo.lock.BleEvent;
import com.zenlavex.homemate.dao.DbTestSupport;
import com.zenlavex.homemate.dao.GatewayDao;
import com.zenlavex.homemate.dao.UserGatewayBindDao;
import com.zenlavex.homemate.model.family.FamilyManager;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import de.greenrobot.event.EventBus;

import static org.junit.Assert.assertEquals;

/**
 * The lock frame both ways (55 AA, length, serial, flags+cmd, AES(JSON), CRC32): a frame built for
 * sending, with the lock's key as the bound hub's password, comes back whole from 20-byte
 * notifications behind stray bytes; a frame whose CRC does not match is dropped without losing the
 * next one.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BleFrameTest {
    /**
     * JUnit creates a new instance for each test, so this list only ever holds the events of the
     * running test.
     */
    private final List<BleEvent> events = Collections.synchronizedList(new ArrayList<BleEvent>());

    @Before
    public void setUp() throws Exception {
        DbTestSupport.freshDatabase();
        FamilyManager.setCurrentFamilyId("fam");
        Gateway gateway = new Gateway();
        gateway.setGatewayId("gw-lock");
        gateway.setUid("aabbccddee01");
        gateway.setPassword("00112233445566778899aabbccddeeff");
        GatewayDao.getInstance().updateGateway(gateway);
        UserGatewayBind bind = new UserGatewayBind();
        bind.setBindId("b1");
        bind.setUid("aabbccddee01");
        bind.setFamilyId("fam");
        UserGatewayBindDao.getInstance().saveAll(Collections.singletonList(bind));
        // The cache is cleared first so that a key cached by an earlier test is never used, and it
        // is then read for the bound uid. The gateway and the bind must already be saved when that
        // read happens.
        GatewayPasswordCache.clearPassword();
        GatewayPasswordCache.getPassword("aabbccddee01");
        // Registration is undone in tearDown; without that, the bus would go on delivering events
        // to the instances of earlier tests.
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
        GatewayPasswordCache.clearPassword();
    }

    /**
     * Under the greenrobot naming rule, this method receives events on the main thread, so nothing
     * arrives until the main looper runs.
     */
    public void onEventMainThread(BleEvent event) {
        events.add(event);
    }

    /**
     * The JSON body carries the same cmd and serial as the header, so a received event can be
     * matched to the frame that produced it.
     */
    private static byte[] frame(int serial, int cmd) throws Exception {
        BleFrameHeader header = new BleFrameHeader(0, 1, cmd, cmd);
        return BleCommandFactory.encodeJson(serial, header,
                new JSONObject().put("cmd", cmd).put("serial", serial).put("status", 0).toString());
    }

    /**
     * Splits the frame the way BLE notifications deliver it. For example, a 53-byte frame arrives
     * as pieces of 20, 20 and 13 bytes, with Math.min cutting the last piece short.
     */
    private static void receive(byte[] bytes) throws Exception {
        for (int i = 0; i < bytes.length; i += 20) {
            BleDataSender.getInstance().onReceiveData("AA:BB:CC:DD:EE:01",
                    Arrays.copyOfRange(bytes, i, Math.min(bytes.length, i + 20)));
        }
    }

    @Test
    public void keyedFrameComesBackWholeFromNotifications() throws Exception {
        byte[] bytes = frame(65535, 3);
        assertEquals(0x20, bytes[8] & 0x20);
        // The length field, read from offset 2, counts the whole frame and not just its body.
        assertEquals(bytes.length, BleByteReader.readValue(bytes, 2, 4));
        // These bytes lack the 55 AA start, so the receiver has to skip them and still find the
        // frame that follows.
        byte[] stray = {0x12, 0x34};
        BleDataSender.getInstance().onReceiveData("AA:BB:CC:DD:EE:01", stray);
        receive(bytes);

        ShadowLooper.idleMainLooper();
        // Exactly one event shows that the stray bytes produced nothing of their own.
        assertEquals(1, events.size());
        assertEquals(3, events.get(0).getCmd());
        assertEquals(65535, events.get(0).getSerial());
    }

    @Test
    public void frameWithWrongCrcIsDropped() throws Exception {
        byte[] bad = frame(7, 3);
        // The last byte belongs to the CRC32, so flipping its lowest bit breaks the check without
        // touching the body.
        bad[bad.length - 1] ^= 0x01;
        receive(bad);
        // The good frame arrives straight after the bad one, so the receiver must start fresh
        // after dropping it.
        receive(frame(8, 4));

        ShadowLooper.idleMainLooper();
        assertEquals(1, events.size());
        assertEquals(8, events.get(0).getSerial());
        assertEquals(4, events.get(0).getCmd());
    }
}
