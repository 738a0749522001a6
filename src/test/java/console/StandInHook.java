package console;

import org.robolectric.RuntimeEnvironment;

import standin.StandIns;
import standin.StandInsRule;

/** Starts the stand-ins for the start command and points the app's address settings at them. */
final class StandInHook {
    private StandInHook() {
    }

    static void startAndPointApp() throws java.io.IOException {
        StandIns si = StandIns.start();
        StandInsRule.pointAppAt(RuntimeEnvironment.getApplication(), si);
        System.out.println("(stand-ins on 127.0.0.1, HTTP at " + si.httpBase() + ")");
    }
}
