/*
 * Drives a WheelView of four items with synthetic touch events and reads where it settles. Drags
 * are measured in items of 50 dp turned into pixels. The selection and end-of-fling listeners
 * write into one-element arrays, which the anonymous classes can change.
 */
package com.zenlavex.homemate.view.custom.wheelview;

import android.app.Activity;
import android.app.Application;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WheelViewTest {
    private WheelView wheel;
    /**
     * 50 dp times the display density, taken as one item's height in pixels.
     */
    private float itemPx;
    private final int[] selected = {-1};
    /**
     * Counts end-of-fling callbacks; one drag is expected to give one.
     */
    private final int[] flings = {0};

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        wheel = new WheelView(activity, null);
        wheel.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1,
                Arrays.asList("10", "11", "12", "13")));
        itemPx = 50 * activity.getResources().getDisplayMetrics().density;
        wheel.setOnItemSelectedListener(new TosAdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(TosAdapterView<?> parent, View view, int position, long id) {
                selected[0] = position;
            }

            @Override
            public void onNothingSelected(TosAdapterView<?> parent) {
            }
        });
        wheel.setOnEndFlingListener(new TosGallery.OnEndFlingListener() {
            @Override
            public void onEndFling(TosGallery gallery) {
                flings[0]++;
            }
        });
    }

    /**
     * All three events share one timestamp and x of 0, moving from y 500 by dy pixels; a negative
     * dy drags upward.
     */
    private void drag(float dy) {
        long now = SystemClock.uptimeMillis();
        wheel.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 0, 500, 0));
        wheel.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 0, 500 + dy, 0));
        wheel.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 0, 500 + dy, 0));
    }

    @Test
    public void dragSettlesOnNearestItemAndReports() {
        wheel.setScrollCycle(false);
        // Dragging up 2.4 items from position 0 settles on the nearest item, 2 ("12"), which is
        // reported once along with one end of fling.
        drag(-2.4f * itemPx);
        assertEquals(2, wheel.getSelectedItemPosition());
        assertEquals("12", wheel.getSelectedItem());
        assertEquals(2, selected[0]);
        assertEquals(1, flings[0]);
        // Without the cycle the wheel stops at its ends.
        drag(10 * itemPx);
        assertEquals(0, wheel.getSelectedItemPosition());
    }

    @Test
    public void cycleWrapsAroundTheEnds() {
        wheel.setScrollCycle(true);
        // One item downward from position 0 with the cycle on wraps to the last item, 3.
        drag(itemPx);
        assertEquals(3, wheel.getSelectedItemPosition());
    }
}
