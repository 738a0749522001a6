/*
 * Lets the user choose between a measure path and a connect path for the two model ids that
 * ApConfig2Activity routes here. The device in the entityDevice extra decides the title. Each
 * choice reuses the incoming intent, so every earlier extra, entityDevice included, carries
 * forward before this screen finishes.
 */
package com.zenlavex.homemate.device.ap;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.zenlavex.anxinzhineng.R;
import com.zenlavex.homemate.ap.EntityDevice;
import com.zenlavex.homemate.ap.SocketClient;
import com.zenlavex.homemate.common.BaseActivity;
import com.zenlavex.homemate.view.custom.NavigationBar;

/**
 * CO设备选择方式
 */
public class ApConfig3Activity extends BaseActivity {

    private NavigationBar navigationBar;
    private View measureView;
    private View connectView;

    private EntityDevice device;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ap_config3_activity);
        initViews();
    }

    private void initViews() {
        navigationBar = (NavigationBar) findViewById(R.id.navigationBar);


        measureView = findViewById(R.id.apMeasure);
        measureView.setOnClickListener(this);

        connectView = findViewById(R.id.apConnect);
        connectView.setOnClickListener(this);

        Intent parent = getIntent();
        // The entityDevice extra is required. Without it, device is null and the getModelId call
        // throws.
        device = (EntityDevice) parent.getSerializableExtra("entityDevice");
        String mModelId = device.getModelId();
        // An empty or unmatched model id keeps the layout's default title.
        if (!TextUtils.isEmpty(mModelId)) {
            if (mModelId.equals("33abb25852a6470d81143696b4ed9294")) {
                navigationBar.setCenterTitleText(getString(R.string.ap_config_add_co));
            } else if (mModelId.equals("740ea51b9b014df68850f61843f8818b")) {
                navigationBar.setCenterTitleText(getString(R.string.ap_config_add_formalin));
            }
        }
    }

    @Override
    public void onBarLeftClick(View v) {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        // Back releases the shared SocketClient instance. The two forward choices finish without
        // doing so.
        SocketClient.getInstance().destroy();
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            // The connect choice goes to Wi-Fi entry in ApConfig4Activity, and the measure choice
            // goes to ApMeasureActivity. Both finish this screen, so back from there skips it.
            case R.id.apConnect:
                Intent apConfigIntent = getIntent();
                apConfigIntent.setClass(mContext, ApConfig4Activity.class);
                startActivity(apConfigIntent);
                finish();
                break;
            case R.id.apMeasure:
                Intent apMeasureIntent = getIntent();
                apMeasureIntent.setClass(mContext, ApMeasureActivity.class);
                startActivity(apMeasureIntent);
                finish();
                break;
        }
    }

}
