// Stand-in for the Danale cloud-video module (not served): only what the app calls.
package com.danale.cloud.activity.base;

public class BaseActivity {

    /** Told of the life of the cloud module's own screens. */
    public interface OnBaseActivityCallback {
        void onCreateCallback(android.app.Activity activity);

        void onResumeCallback(android.app.Activity activity);

        void onPauseCallback(android.app.Activity activity);

        void onStopCallback(android.app.Activity activity);

        void onDestroyCallback(android.app.Activity activity);
    }
}
