// Stand-in for the momentum video library (Danale cloud records, not served): a plain stand-in, only
// what the app calls.
package com.momentum.video.device.engine.task.obtainCloudRecordPicture;

public class ObtainCloudRecordPictureTaskManager {

    private static final ObtainCloudRecordPictureTaskManager INSTANCE = new ObtainCloudRecordPictureTaskManager();

    public static ObtainCloudRecordPictureTaskManager getInstance() {
        return INSTANCE;
    }

    /** No thumbnail task ever runs here, so there is nothing to stop. */
    public void release() {
    }
}
