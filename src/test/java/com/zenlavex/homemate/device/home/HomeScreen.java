package com.zenlavex.homemate.device.home;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.zenlavex.homemate.common.main.MainActivity;
import com.zenlavex.homemate.device.SignedInFamily;
import com.zenlavex.homemate.device.setting.BaseDeviceSettingActivity;
import com.zenlavex.homemate.roomfloor.select.SelectRoomActivity;

import console.ScreenDriver;

import static org.junit.Assert.assertTrue;

/**
 * The home and device tests open the home tab as a signed-in user does: sign in, start the main screen, wait
 * for the first room's tiles. The screen is tall (see the tests' qualifiers), so every tile is laid out.
 */
public final class HomeScreen {
    public static final String TALL = "w400dp-h2400dp";

    private HomeScreen() {
    }

    public static void open(ScreenDriver screen) {
        SignedInFamily.signIn();
        show(screen);
    }

    /**
     * Starts the main screen for the user already signed in.
     */
    public static void show(ScreenDriver screen) {
        screen.start(MainActivity.class, null);
        assertTrue(screen.waitFor(10000, () -> tile(screen, "Socket") != null));
    }

    /**
     * The admin's long press on the tile of the device named name opens its settings page.
     */
    public static void openSettings(ScreenDriver screen, String name) {
        assertTrue(screen.waitFor(5000, () -> tile(screen, name) != null));
        tile(screen, name).performLongClick();
        assertTrue(screen.waitFor(5000, () -> screen.current() instanceof BaseDeviceSettingActivity));
    }

    /**
     * Picks the n-th room of the title's room list.
     */
    public static void showRoom(ScreenDriver screen, int n) {
        // the title's arrow shows once the family's rooms are there
        assertTrue(screen.waitFor(10000, () -> screen.find("roomArrow", 0) != null));
        assertTrue(screen.tap("selectRoomLayout"));
        assertTrue(screen.waitFor(10000, () -> screen.current() instanceof SelectRoomActivity
                && ((RecyclerView) screen.find("rooms_rv", 0)).getChildCount() > n));
        screen.settle(1000);
        assertTrue(screen.item("rooms_rv", n));
        assertTrue(screen.waitFor(5000, () -> !(screen.current() instanceof SelectRoomActivity)));
    }

    /**
     * The shown tile of the device named name, or null.
     */
    public static View tile(ScreenDriver screen, String name) {
        for (int i = 0; ; i++) {
            View item = screen.find("home_device_item", i);
            if (item == null) {
                return null;
            }
            if (name.equals(text(item, "nameTextView"))) {
                return item;
            }
        }
    }

    public static String text(View item, String idName) {
        int id = item.getResources().getIdentifier(idName, "id", item.getContext().getPackageName());
        return ((TextView) item.findViewById(id)).getText().toString();
    }
}
