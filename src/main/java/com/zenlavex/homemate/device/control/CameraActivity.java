package com.zenlavex.homemate.device.control;

import android.os.Bundle;
import android.widget.TextView;

import com.zenlavex.anxinzhineng.R;
import com.zenlavex.homemate.bo.CameraInfo;
import com.zenlavex.homemate.bo.DeviceStatus;
import com.zenlavex.homemate.dao.CameraInfoDao;

/**
 * A camera's page (cameras of no video service the app has an SDK for): its address and whether
 * it is online. No picture: the app has no player for these cameras.
 */
public class CameraActivity extends DeviceStatusActivity {
    private TextView statusView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera);
        statusView = (TextView) findViewById(R.id.tv_status);
        CameraInfo cameraInfo = device == null ? null : new CameraInfoDao().findByUid(uid);
        ((TextView) findViewById(R.id.tv_camera_uid)).setText(cameraInfo == null ? uid : cameraInfo.getCameraUid());
        ((TextView) findViewById(R.id.tv_camera_address)).setText(cameraInfo == null ? ""
                : cameraInfo.getUrl() + ":" + cameraInfo.getPort());
    }

    @Override
    protected void showStatus(DeviceStatus status) {
        statusView.setText(status == null || status.isOnline() ? R.string.online : R.string.offline);
    }
}
