package com.zenlavex.homemate.common.appwidget.app;

import android.app.Application;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Parcel;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;
import android.widget.TextView;

import com.zenlavex.anxinzhineng.R;
import com.zenlavex.homemate.common.appwidget.WidgetSettingActivity;
import com.zenlavex.homemate.device.SignedInFamily;

import java.lang.reflect.Field;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

import console.ScreenDriver;
import standin.StandInsRule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A20: the home-screen list widgets. The device widget lists the devices chosen in the widget
 * settings and the scene widget the family's scenes; tapping a row switches the device or
 * runs the scene.
 */
@RunWith(RobolectricTestRunner.class)
public class AppWidgetTest {
    @Rule
    public StandInsRule servers = new StandInsRule();
    private final Application app = RuntimeEnvironment.getApplication();
    private final ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));

    @Test
    public void listWidgetsSwitchTheChosenDeviceAndRunAScene() throws Exception {
        int devicesId = widgets.createWidget(DeviceWidgetProvider.class, R.layout.device_widget_layout);
        int scenesId = widgets.createWidget(ScenesWidgetProvider.class, R.layout.scenes_widget_layout);
        SignedInFamily.signIn();
        ScreenDriver d = new ScreenDriver();
        // the Me tab's entry for it (id|sound) is one the app never shows
        d.start(WidgetSettingActivity.class, null);
        assertTrue(d.dump(), tapRow(d, "text1", "Socket"));

        RemoteViewsService.RemoteViewsFactory devices = Robolectric.buildService(DeviceWidgetManageService.class)
                .create().get().onGetViewFactory(new Intent());
        assertEquals(1, devices.getCount());
        assertEquals("Socket", name(devices.getViewAt(0)));
        // each refresh of the list builds its rows anew instead of adding to the last ones
        assertEquals(size(devices.getViewAt(0)), size(devices.getViewAt(0)));
        click(devicesId, R.id.gv_widget_devices, devices.getViewAt(0));
        d.settle(500);
        assertEquals("toggle", servers.await(15, j -> "dev-socket".equals(j.get("deviceId").getAsString()))
                .json.get("order").getAsString());

        RemoteViewsService.RemoteViewsFactory scenes = Robolectric.buildService(SceneWidgetManageService.class)
                .create().get().onGetViewFactory(new Intent());
        assertEquals(2, scenes.getCount());
        assertEquals("Home", name(scenes.getViewAt(0)));
        click(scenesId, R.id.gv_widget_scenes, scenes.getViewAt(0));
        d.settle(500);
        assertEquals("scene control", servers.await(15, j -> "scene-home".equals(j.get("deviceId").getAsString()))
                .json.get("order").getAsString());
    }

    private String name(RemoteViews row) {
        View v = row.apply(app, new FrameLayout(app));
        return ((TextView) v.findViewById(R.id.name)).getText().toString();
    }

    private static int size(RemoteViews row) {
        Parcel parcel = Parcel.obtain();
        row.writeToParcel(parcel, 0);
        int size = parcel.dataSize();
        parcel.recycle();
        return size;
    }

    /** Taps a row of a widget's list as the home screen does: its fill-in intent sent through the list's template. */
    private void click(int widgetId, int listId, RemoteViews row) throws Exception {
        View list = widgets.getViewFor(widgetId).findViewById(listId);
        // as a row of a collection (hidden flag), so that applying it keeps its fill-in intent
        RemoteViews.class.getMethod("addFlags", int.class).invoke(row,
                RemoteViews.class.getField("FLAG_WIDGET_IS_COLLECTION_CHILD").getInt(null));
        View item = row.apply(app, new FrameLayout(app)).findViewById(R.id.item_root_layout);
        Object response = item.getTag(Class.forName("com.android.internal.R$id").getField("fillInIntent").getInt(null));
        Field fillInField = response.getClass().getDeclaredField("mFillIntent");
        fillInField.setAccessible(true);
        Intent fillIn = (Intent) fillInField.get(response);
        ((PendingIntent) list.getTag()).send(app, 0, fillIn);
    }

    /** Taps the list row that shows this text (a row of a ListView, or a view with a click listener). */
    static boolean tapRow(ScreenDriver d, String id, String text) {
        View v;
        for (int i = 0; (v = d.find(id, i)) != null; i++) {
            if (text.contentEquals(((TextView) v).getText())) {
                while (!v.hasOnClickListeners() && !(v.getParent() instanceof AdapterView)) {
                    v = (View) v.getParent();
                }
                if (!v.hasOnClickListeners()) {
                    AdapterView<?> list = (AdapterView<?>) v.getParent();
                    int position = list.getPositionForView(v);
                    list.performItemClick(v, position, list.getItemIdAtPosition(position));
                } else {
                    v.performClick();
                }
                d.settle(300);
                return true;
            }
        }
        return false;
    }
}
