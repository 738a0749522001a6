/*
 * Builds a real BaseActivity under Robolectric and wraps it in a handler whose callback records
 * the error code it receives. The test then calls the handler with one LocationResultEvent
 * directly, without any event bus, and expects an event whose last constructor argument is 5 to
 * reach onLocationError as 1.
 */
package com.zenlavex.homemate.common.location;

import com.zenlavex.homemate.common.BaseActivity;
import com.zenlavex.homemate.event.LocationResultEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

/**
 * A failed fix, while the location upload is due, reaches the screen's callback as error 1.
 */
@RunWith(RobolectricTestRunner.class)
public class LocationResultHandlerTest {

    @Test
    public void reportsAFailedFixToTheCallback() {
        BaseActivity activity = Robolectric.buildActivity(BaseActivity.class).setup().get();
        // Starts at -1, so the assertion fails if onLocationError is never called; the one-element
        // array lets the anonymous callback write to it.
        final int[] error = {-1};
        LocationResultHandler handler = new LocationResultHandler(activity, "main",
                new LocationListeners.LocationCallback() {
                    @Override
                    public void onLocationUnavailable() {
                    }

                    @Override
                    public void onLocationError(int result) {
                        error[0] = result;
                    }
                });
        handler.onEventMainThread(new LocationResultEvent(null, null, null, 0, 0, 5));
        assertEquals(1, error[0]);
    }
}
