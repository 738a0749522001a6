package standin;

import android.content.Context;
import android.os.Looper;

import com.google.gson.JsonObject;
import com.zenlavex.homemate.core.message.ConnectionManager;
import com.zenlavex.homemate.data.AppDataHelper;

import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the server/hub/access-point/HTTP stand-ins on free local ports for one Robolectric test,
 * points the app's address settings at them, and afterwards closes the app's connections and stops them:
 *
 * <pre>
 * &#64;Rule public StandInsRule servers = new StandInsRule();
 * ...
 * StandIns.Received r = servers.await(15, j -&gt; "dev-light".equals(j.get("deviceId").getAsString()));
 * assertEquals(0, servers.store().find("deviceStatus", "deviceId", "dev-light").get("value1").getAsInt());
 * </pre>
 */
public class StandInsRule extends ExternalResource {
    private static final long DEFAULT_TIMEOUT_MS = 10000;
    private StandIns standIns;

    @Override
    protected void before() throws Throwable {
        standIns = StandIns.start();
        pointAppAt(RuntimeEnvironment.getApplication(), standIns);
    }

    /** The app's connections are process-wide: closed so the next test connects to its own stand-ins. */
    @Override
    protected void after() {
        ConnectionManager.closeAll();
        standIns.stop();
    }

    /** Points the app's cloud server, HTTP base, LAN hub and access point settings at the stand-ins. */
    public static void pointAppAt(Context context, StandIns si) {
        AppDataHelper.setServerAddress(context, si.host(), si.cloudPort());
        AppDataHelper.setHttpBase(context, si.httpBase());
        AppDataHelper.setLanAddress(context, si.host(), si.hubUdpPort(), si.hubTcpPort());
        AppDataHelper.setApAddress(context, si.host(), si.apPort());
    }

    public StandIns get() {
        return standIns;
    }

    public Store store() {
        return standIns.store();
    }

    public List<StandIns.Received> received(int cmd) {
        return standIns.received(cmd);
    }

    /**
     * Runs the main looper until a stand-in has received cmd with a body matching (null: any body),
     * and returns that request; fails after 10 s.
     */
    public StandIns.Received await(int cmd, Predicate<JsonObject> matching) {
        final StandIns.Received[] found = new StandIns.Received[1];
        await(() -> {
            for (StandIns.Received r : standIns.received(cmd)) {
                if (matching == null || matching.test(r.json)) {
                    found[0] = r;
                    return true;
                }
            }
            return false;
        }, "cmd " + cmd + " to reach a stand-in");
        return found[0];
    }

    /**
     * Runs the main looper until the stand-in's store holds a live row of table whose column equals value
     * and, when field is not null, whose field reads expected; returns that row. Fails after 10 s.
     */
    public JsonObject awaitStored(String table, String column, String value, String field, String expected) {
        final JsonObject[] row = new JsonObject[1];
        await(() -> (row[0] = store().find(table, column, value)) != null
                && (field == null || expected.equals(Json.str(row[0], field))),
                table + " " + value + (field == null ? "" : " with " + field + " " + expected) + " stored");
        return row[0];
    }

    /**
     * Runs the main looper, its clock keeping pace with real time (so the app's timers fire), until the
     * condition holds; fails after 10 s, naming what was awaited.
     */
    public static void await(BooleanSupplier condition, String what) {
        await(condition, what, DEFAULT_TIMEOUT_MS);
    }

    /** As await(condition, what), failing after timeoutMs. */
    public static void await(BooleanSupplier condition, String what, long timeoutMs) {
        long start = System.currentTimeMillis();
        long ran = 0;
        while (true) {
            long now = System.currentTimeMillis() - start;
            console.ScreenDriver.step(Math.max(1, now - ran));
            ran = now;
            if (condition.getAsBoolean()) {
                return;
            }
            if (now > timeoutMs) {
                throw new AssertionError("timed out waiting for " + what);
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
