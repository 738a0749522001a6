/*
 * Checks that a control started with DeviceControl.on reports its result once a device status
 * message (cmd 42) for the same uid and deviceId is dispatched, with no reply to the control
 * itself.
 */
package com.zenlavex.homemate.model.control;

import com.zenlavex.homemate.core.ServerMessageDispatcher;
import com.zenlavex.homemate.device.SignedInFamily;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import standin.StandInsRule;

import static org.junit.Assert.assertEquals;

/**
 * A control is done when the device reports the values asked for (cmd 42), even before (or without)
 * the control's own reply.
 */
@RunWith(RobolectricTestRunner.class)
public class BaseDeviceControlTest {
    @Rule
    public StandInsRule servers = new StandInsRule();

    @Test
    public void theDevicesReportCompletesItsPendingControl() throws Exception {
        SignedInFamily.signIn();
        final List<Integer> results = new ArrayList<>();
        // The anonymous subclass records every result passed to onControlDeviceResult, so the test
        // sees both how many callbacks came and their values.
        DeviceControl control = new DeviceControl() {
            @Override
            public void onControlDeviceResult(String uid, String deviceId, int result) {
                results.add(result);
            }
        };
        control.on("a1b2c3d4e5f6", "dev-light");
        // The status message is dispatched straight to ServerMessageDispatcher and carries the
        // same uid and deviceId the control was started with.
        new ServerMessageDispatcher(RuntimeEnvironment.getApplication()).dispatch(new JSONObject(
                "{cmd: 42, serial: 7, status: 0, uid: 'a1b2c3d4e5f6', deviceId: 'dev-light', statusType: 0,"
                        + " value1: 0, value2: 0, value3: 0, value4: 0}"), null, "alice@home.test", 0);
        // Exactly one callback with result 0 is expected, so both a missing callback and a second
        // one fail the test.
        assertEquals(Collections.singletonList(0), results);
    }
}
