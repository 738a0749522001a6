package console;

/** Starts the stand-ins for the start command and points the app's address settings at them. */
final class StandInHook {
    private StandInHook() {
    }

    static void startStandIns() {
        // filled in when the stand-ins land
    }

    static void pointAppAtStandIns() {
    }
}
