/*
 * Camera-type picker that reads a device id from "danale_camera_deviceid_key" and, when a type row
 * is tapped, opens DanaleScanResultActivity. The started activity gets the same id plus a
 * "danale_qrcode_scan_key" value naming the chosen type. The cradle and SC30 choices also send
 * "from_orvr_all" under "danale_from_key", and the first choice does not.
 */
package com.zenlavex.homemate.device.danale;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.zenlavex.anxinzhineng.R;
import com.zenlavex.homemate.common.BaseActivity;
import com.zenlavex.homemate.device.danale.secondstage.DanaleScanResultActivity;

/**
 *摄像头类型选择
 */
public class DanaleCameraTypeActivity extends BaseActivity{
    private TextView xiaoouSelectView;
    private TextView cradleSelectView;
    private TextView cradleSc30SelectView;
    private Drawable xiaoouIcon;
    private Drawable yuntaiIcon;
    private Drawable sc30Icon;
    private String cameraDeviceId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera_select);
        // The id may be null when the extra is absent; it is forwarded unchanged to the next
        // screen.
        cameraDeviceId=getIntent().getStringExtra("danale_camera_deviceid_key");
        xiaoouSelectView = (TextView) findViewById(R.id.xiaoou_select_tv);
        cradleSelectView = (TextView) findViewById(R.id.cracle_selct_tv);
        cradleSc30SelectView = (TextView) findViewById(R.id.cracle_sc30_selct_tv);
        // The activity itself handles the clicks through the onClick it overrides from
        // BaseActivity.
        xiaoouSelectView.setOnClickListener(this);
        cradleSelectView.setOnClickListener(this);
        cradleSc30SelectView.setOnClickListener(this);
        xiaoouIcon = getResources().getDrawable(R.drawable.icon_xiaoou);
        yuntaiIcon= getResources().getDrawable(R.drawable.icon_yuntai);
        sc30Icon = getResources().getDrawable(R.drawable.icon_sc30pt1);
        xiaoouIcon.setBounds(0, 0,xiaoouIcon.getMinimumWidth(), xiaoouIcon.getMinimumHeight());
        yuntaiIcon.setBounds(0, 0,yuntaiIcon.getMinimumWidth(), yuntaiIcon.getMinimumHeight());
        sc30Icon.setBounds(0, 0,sc30Icon.getMinimumWidth(), sc30Icon.getMinimumHeight());
    }

    @Override
    public void onClick(View v) {
        if(v.getId()==R.id.xiaoou_select_tv){
            Intent intent = new Intent(this, DanaleScanResultActivity.class);
            intent.putExtra("danale_qrcode_scan_key","danale_qrcode_scan_value");
            intent.putExtra("danale_camera_deviceid_key",cameraDeviceId);
            startActivity(intent);
        }else if((v.getId()==R.id.cracle_selct_tv)){
            Intent intent = new Intent(this, DanaleScanResultActivity.class);
            intent.putExtra("danale_qrcode_scan_key","danale_qrcode_scan_cradle_value");  //大类别值
            intent.putExtra("danale_from_key","from_orvr_all");
            intent.putExtra("danale_camera_deviceid_key",cameraDeviceId);
            startActivity(intent);
        }else{
            Intent intent = new Intent(this, DanaleScanResultActivity.class);
            intent.putExtra("danale_qrcode_scan_key","danale_qrcode_scan_sc30pt_value");
            intent.putExtra("danale_from_key","from_orvr_all");
            intent.putExtra("danale_camera_deviceid_key",cameraDeviceId);
            startActivity(intent);
        }
    }
}
