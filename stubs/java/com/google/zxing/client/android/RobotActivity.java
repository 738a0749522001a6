// Stand-in for the zxing-based robot scanner screen (com.google.zxing.client.android, not served):
// the same plain screen as the CaptureActivity stand-in.
package com.google.zxing.client.android;

public class RobotActivity extends CaptureActivity {
}
