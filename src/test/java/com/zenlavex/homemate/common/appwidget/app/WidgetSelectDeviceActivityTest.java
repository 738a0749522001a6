/*
 * Creates a single-device widget and opens its configure screen with that widget's id. Picking
 * "Ceiling light" must finish the screen with RESULT_OK and put the device's name into the
 * widget's view. Tapping the widget must then send a toggle for that device. The helper tapRow is
 * borrowed from AppWidgetTest.
 */
package com.zenlavex.homemate.common.appwidget.app;

import android.app.Activity;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.zenlavex.anxinzhineng.R;
import com.zenlavex.homemate.device.SignedInFamily;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

import console.ScreenDriver;
import standin.StandInsRule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A20: a single-device widget shows the device picked on its configure screen and switches it when
 * tapped.
 */
@RunWith(RobolectricTestRunner.class)
public class WidgetSelectDeviceActivityTest {
    @Rule
    public StandInsRule servers = new StandInsRule();
    private final Application app = RuntimeEnvironment.getApplication();
    private final ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));

    @Test
    public void singleDeviceWidgetShowsTheChosenDeviceAndSwitchesIt() {
        SignedInFamily.signIn();
        // The widget has to exist before the configure screen opens, because the screen is given
        // its id.
        int widgetId = widgets.createWidget(SingleDeviceWidgetProvider.class, R.layout.single_device_widget_layout);

        ScreenDriver d = new ScreenDriver();
        // EXTRA_APPWIDGET_ID is how Android tells a configure screen which widget it is setting
        // up.
        Activity configure = d.start(WidgetSelectDeviceActivity.class,
                new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId));
        assertTrue(d.dump(), AppWidgetTest.tapRow(d, "tvDeviceName", "Ceiling light"));
        // A widget host keeps a newly configured widget only when its configure screen returns
        // RESULT_OK.
        assertEquals(Activity.RESULT_OK, shadowOf(configure).getResultCode());
        // The view is taken after the choice, so it reflects the update made for the picked
        // device.
        View widget = widgets.getViewFor(widgetId);
        assertEquals("Ceiling light", ((TextView) widget.findViewById(R.id.name)).getText().toString());

        widget.findViewById(R.id.item_root_layout).performClick();
        // The settle gives the widget's click time to run before the request is awaited.
        d.settle(500);
        // Waits for a control request (cmd 15) for dev-light and checks that its order is a
        // toggle.
        assertEquals("toggle", servers.await(15, j -> "dev-light".equals(j.get("deviceId").getAsString()))
                .json.get("order").getAsString());
    }
}
