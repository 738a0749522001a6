package com.zenlavex.homemate.device.clotheshorse;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.zenlavex.homemate.device.SignedInFamily;
import com.zenlavex.homemate.device.setting.BaseDeviceSettingActivity;
import com.zenlavex.homemate.view.custom.PickerView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import console.ScreenDriver;
import standin.StandInsRule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * B16: a clothes-horse duration picked in its settings goes to the server alone (cmd 101) and the
 * row shows the new duration.
 */
@RunWith(RobolectricTestRunner.class)
public class ClotheShorseSetFragmentTest {
    @Rule
    public StandInsRule servers = new StandInsRule();
    private final ScreenDriver screen = new ScreenDriver();

    @Test
    public void aPickedDurationIsSetOnTheDevice() {
        SignedInFamily.signIn();
        screen.start(BaseDeviceSettingActivity.class, SignedInFamily.deviceIntent("dev-hanger"));
        String before = screen.screenText();

        assertTrue(screen.tap("itemSterilizingTime"));
        View popup = screen.windows().get(screen.windows().size() - 1);
        List<View> wheels = views(popup, PickerView.class);
        ((PickerView) wheels.get(1)).setSelected(40);
        for (View button : views(popup, Button.class)) {
            if ("Confirm".contentEquals(((Button) button).getText())) {
                button.performClick();
            }
        }
        screen.settle(300);

        assertEquals(40, servers.await(101, j -> true).json.get("sterilizingTime").getAsInt());
        assertFalse(servers.await(101, j -> true).json.has("lightingTime"));
        servers.awaitStored("clotheShorseCountdown", "deviceId", "dev-hanger", "sterilizingTime", "40");
        assertTrue(screen.waitFor(5000, () -> !before.equals(screen.screenText())));
    }

    private static List<View> views(View root, Class<?> type) {
        List<View> found = new ArrayList<>();
        if (type.isInstance(root)) {
            found.add(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                found.addAll(views(((ViewGroup) root).getChildAt(i), type));
            }
        }
        return found;
    }
}
