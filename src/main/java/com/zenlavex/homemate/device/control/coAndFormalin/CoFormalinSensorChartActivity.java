/*
 * Shows a CO or formaldehyde sensor's readings over the last day by adding a Chart24DataFragment.
 * The fragment receives the device and a data type mapped from "style". The activity shows the
 * device name as its title and a progress bar while the fragment reports that it is loading.
 */
package com.zenlavex.homemate.device.control.coAndFormalin;

import android.os.Bundle;

import com.zenlavex.anxinzhineng.R;
import com.zenlavex.homemate.bo.Device;
import com.zenlavex.homemate.common.BaseActivity;
import com.zenlavex.homemate.device.control.Chart24DataFragment;
import com.zenlavex.homemate.view.custom.NavigationBar;

/**
 * The last day's readings of a CO ("style" 1) or formaldehyde (2) sensor ("device"), by period,
 * as Chart24DataFragment shows them.
 */
public class CoFormalinSensorChartActivity extends BaseActivity implements Chart24DataFragment.LoadingListener {
    /**
     * The data types passed to Chart24DataFragment. Style 1 maps to DATA_TYPE_CO and every other
     * style to DATA_TYPE_HCHO.
     */
    private static final int DATA_TYPE_CO = 0;
    private static final int DATA_TYPE_HCHO = 1;
    private NavigationBar navigationBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_co_formalin_sensor_chart);
        Device device = (Device) getIntent().getSerializableExtra("device");
        // A missing "style" extra defaults to 1, so the chart shows CO readings.
        int style = getIntent().getIntExtra("style", 1);
        navigationBar = (NavigationBar) findViewById(R.id.navigationBar);
        // A missing device leaves the title as the layout sets it. The fragment still receives
        // null as its device.
        if (device != null) {
            navigationBar.setCenterTitleText(device.getDeviceName());
        }
        // The fragment is added only on a fresh start. After a recreation the fragment manager
        // already holds it, and adding it again would stack two charts.
        if (savedInstanceState == null) {
            Chart24DataFragment fragment = new Chart24DataFragment();
            Bundle args = new Bundle();
            args.putSerializable("device", device);
            args.putInt("dataType", style == 1 ? DATA_TYPE_CO : DATA_TYPE_HCHO);
            fragment.setArguments(args);
            fragment.setLoadingListener(this);
            getFragmentManager().beginTransaction().add(R.id.fl_chart, fragment).commit();
        }
    }

    @Override
    public void onLoading(boolean isLoading) {
        // Called by the fragment: true shows the navigation bar's progress bar, false removes it.
        if (isLoading) {
            navigationBar.showLoadProgressBar();
        } else {
            navigationBar.cancelLoadProgressBar();
        }
    }
}
