/*
 * Shows the diagnosis detail screen: initValue picks a fragment from the "diagnosis" code in the
 * "diagnosis_bundle" extra and hands it that whole bundle. onCreate then places the fragment in
 * the main container.
 */
package com.zenlavex.homemate.device.manage;

import android.app.Fragment;
import android.os.Bundle;

import com.zenlavex.anxinzhineng.R;
import com.zenlavex.homemate.common.BaseActivity;

public class DeviceDiagnosisInfoActivity extends BaseActivity {
    private int diagnosisCode;
    private Fragment contentFragment;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_diagnsis_info);
        initValue();
        if (contentFragment != null) {
            getFragmentManager().beginTransaction().replace(R.id.main_container, contentFragment).commit();
            getFragmentManager().beginTransaction().show(contentFragment).commit();
        }
    }

    private void initValue() {
        Bundle bundle = getIntent().getBundleExtra("diagnosis_bundle");
        // The launching intent must carry "diagnosis_bundle". Code 1 picks Wi-Fi, 2 to 5 picks the
        // distribution box, 6 picks Zigbee and 7 picks the hub. Any other code, including the -1
        // default for a missing key, leaves the container empty.
        diagnosisCode = bundle.getInt("diagnosis", -1);
        switch (diagnosisCode) {
            case 1:
                contentFragment = new WifiDiagnosisFragment();
                break;
            case 2:
            case 3:
            case 4:
            case 5:
                contentFragment = new DistriboxDiagnosisFragment();
                break;
            case 6:
                contentFragment = new ZigbeeDiagnosisFragment();
                break;
            case 7:
                contentFragment = new HubDiagnosisFragment();
                break;
            default:
                break;
        }
        if (contentFragment != null) {
            contentFragment.setArguments(bundle);
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
    }
}
