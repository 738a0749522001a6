package console;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import standin.StandIns;
import standin.StandInsRule;

import static org.robolectric.Shadows.shadowOf;

/** Starts the stand-ins for the start command and points the app's address settings at them. */
final class StandInHook {
    private StandInHook() {
    }

    /** Returns the started stand-ins. */
    static StandIns startAndPointApp() throws java.io.IOException {
        StandIns si = StandIns.start();
        StandInsRule.pointAppAt(RuntimeEnvironment.getApplication(), si);
        // the family's Bluetooth lock (dev-lock), its hub not yet on Wi-Fi, and a new one to add, in range
        standin.lock.LockRadio.install("DOORLOCK-T1-WIFI", "DOORLOCK-T1-NEW");
        // the phone is on the home Wi-Fi and has its storage mounted
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        PhoneWifi.atHome();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        System.out.println("(stand-ins on 127.0.0.1, HTTP at " + si.httpBase() + ")");
        return si;
    }
}
