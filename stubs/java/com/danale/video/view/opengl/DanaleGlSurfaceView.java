// Stand-in for the Danale camera SDK (not served): only what the app calls.
package com.danale.video.view.opengl;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;

/**
 * The surface the SDK renders video frames on; no frames come here.
 */
public class DanaleGlSurfaceView extends SurfaceView {

    public DanaleGlSurfaceView(Context context) {
        super(context);
    }

    public DanaleGlSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void init() {
    }
}
