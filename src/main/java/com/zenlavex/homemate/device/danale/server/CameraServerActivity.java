/*
 * Lists the family's cameras together with their cloud recording state. onCreate reads the cameras
 * from the local device table, asks about the cloud state of all their uids in one query, and
 * fills the rows when the answer comes. If the query fails, the names are still listed, without
 * any state.
 */
package com.zenlavex.homemate.device.danale.server;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.danale.video.sdk.cloud.storage.constant.CloudState;
import com.danale.video.sdk.cloud.storage.entity.CloudStateInfo;
import com.zenlavex.anxinzhineng.R;
import com.zenlavex.homemate.bo.Device;
import com.zenlavex.homemate.common.BaseActivity;
import com.zenlavex.homemate.dao.DeviceDao;
import com.zenlavex.homemate.device.danale.secondstage.CloudStateCallback;
import com.zenlavex.homemate.device.danale.secondstage.SecondStageListener;

import java.util.ArrayList;
import java.util.List;

/**
 * The cloud video service: the family's cameras, each with whether cloud recording is opened for
 * it, as the camera service answers.
 */
public class CameraServerActivity extends BaseActivity {
    /**
     * Passed with the family id to the device table query that produces the camera list.
     */
    private static final int CAMERA_TYPE = 14;

    /**
     * Backs the adapter directly; rows are added to this list and the adapter is then told to
     * redraw.
     */
    private final List<String> rows = new ArrayList<>();
    private ArrayAdapter<String> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera_server);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows);
        ((ListView) findViewById(R.id.lv_cameras)).setAdapter(adapter);
        final List<Device> cameras = DeviceDao.getInstance().queryDevicesByIds(familyId, CAMERA_TYPE);
        List<String> uids = new ArrayList<>();
        for (Device camera : cameras) {
            uids.add(camera.getUid());
        }
        new SecondStageListener(this).queryCloudState(uids, new CloudStateCallback() {
            @Override
            public void onCloudStateLoaded(List<CloudStateInfo> cloudStateInfoList) {
                for (Device camera : cameras) {
                    // A camera counts as opened only if some reply entry has its uid and the
                    // OPENED state; with no matching entry it shows as not opened.
                    boolean opened = false;
                    for (CloudStateInfo info : cloudStateInfoList) {
                        // Using |= keeps a true once it is found, so later entries that don't
                        // match cannot reset it.
                        opened |= camera.getUid().equals(info.getDeviceId()) && info.getCloudState() == CloudState.OPENED;
                    }
                    // Example: a camera named Door with an opened entry shows "Door: " followed by
                    // the opened text.
                    rows.add(camera.getDeviceName() + ": " + getString(opened ? R.string.cloud_record_opened
                            : R.string.cloud_record_not_opened));
                }
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onCloudStateFailed(String error) {
                for (Device camera : cameras) {
                    rows.add(camera.getDeviceName());
                }
                adapter.notifyDataSetChanged();
            }
        });
    }
}
