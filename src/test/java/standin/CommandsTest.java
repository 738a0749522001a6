package standin;

import android.content.Context;

import com.zenlavex.homemate.application.ViHomeApplication;
import com.zenlavex.homemate.core.message.ConnectionManager;
import com.zenlavex.homemate.dao.DeviceDao;
import com.zenlavex.homemate.model.login.LoginManager;
import com.zenlavex.homemate.model.login.LoginParam;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

/**
 * The cloud stand-in's table reads as the app's data load uses them: a table bigger than one frame
 * comes in pages (1..tPage, each under 65535 bytes) and arrives whole.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ViHomeApplication.class)
public class CommandsTest {
    @Rule
    public StandInsRule servers = new StandInsRule();
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        ConnectionManager.init();
    }

    @Test
    public void aFamilyWithMoreDevicesThanOneFrameHoldsIsLoadedWhole() {
        // Each name is padded to 200 characters, so the 300 rows carry at least 60000 bytes of
        // names alone; with their other columns the table exceeds 65535 bytes and must come in
        // pages.
        StringBuilder longName = new StringBuilder("Extra lamp ");
        while (longName.length() < 200) {
            longName.append('x');
        }
        for (int i = 0; i < 300; i++) {
            servers.store().put("device", Json.obj("deviceId", "dev-extra-" + i, "deviceName", longName + "" + i,
                    "deviceType", 1, "roomId", "room-bedroom", "uid", servers.get().hubUid(), "endpoint", 1));
        }
        // -1 means no result yet; a one-element array lets the listener lambda write it.
        final int[] result = {-1};
        LoginManager.getInstance(context).addLoginListener(r -> result[0] = r);

        LoginManager.getInstance(context).login(
                LoginParam.getLoginServerParam("alice@home.test", StandIns.md5("homemate123"), null));

        // Allows 60 s, six times the rule's default 10 s.
        StandInsRule.await(() -> result[0] != -1, "the login and data load", 60000);
        // Zero is the result this test takes as a successful login and load.
        assertEquals(0, result[0]);
        for (int i = 0; i < 300; i++) {
            assertNotNull("dev-extra-" + i, DeviceDao.getInstance().getDeviceById("dev-extra-" + i));
        }
    }
}
