package com.zenlavex.homemate.device.ys;

import com.zenlavex.homemate.device.control.CameraActivity;

/**
 * A camera of the YS cloud service (camera info type 1 or 2): its address and state. The service's
 * video player is not part of the app's SDK stand-in, so no picture is shown.
 */
public class YsCameraActivity extends CameraActivity {
}
