/*
 * Shows the QR code of one family. onCreate reads a Family from the "family_key" extra, writes a
 * tip that includes the app name, binds the image view and sets it to a bitmap that
 * QrCodeGenerator builds from that family. The FamilyDetailsContract.Callback methods have empty
 * bodies, so those callbacks change nothing on this screen.
 */
package com.zenlavex.homemate.user.family;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenlavex.anxinzhineng.R;
import com.zenlavex.homemate.bo.Family;
import com.zenlavex.homemate.common.BaseActivity;
import com.zenlavex.homemate.common.log.DebugLog;
import com.zenlavex.homemate.user.family.detailsnew.FamilyDetailsContract;
import com.zenlavex.homemate.user.family.detailsnew.QrCodeGenerator;

import java.io.Serializable;

/**
 * Details: 家庭二维码界面
 */
public class FamilyQrCodeActivity extends BaseActivity implements FamilyDetailsContract.Callback{
    /**
     * Null until bindViews runs, and never set when the extra is not a Family, so showQrCode must
     * only run after bindViews.
     */
    private ImageView qrImageView;//二维码

    /**
     * Set only from a valid extra; showQrCode encodes it into the bitmap.
     */
    private Family family;//家庭
    private QrCodeGenerator qrGenerator;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_family_qrcode);
        Serializable serializable = getIntent().getSerializableExtra("family_key");
        // Only a Family extra produces a QR code. Anything else is logged, and the screen stays
        // without an image.
        if (serializable != null && serializable instanceof Family) {
            family = (Family) serializable;
            TextView tvTip= (TextView)findViewById(R.id.tv_qrcode_tip);
            // The tip is filled in with the app name string.
            tvTip.setText(String.format(getString(R.string.family_qr_tips),getString(R.string.app_name)));
            // Must run before showQrCode, which uses qrImageView.
            bindViews();
            showQrCode();
        } else {
            DebugLog.getQrLog().info("FamilyNameModifyActivity serializable:" + serializable);
        }
    }

    private void bindViews() {
        qrImageView = (ImageView) findViewById(R.id.createFamilyQRImage);
    }

    public void showQrCode() {
        // A new generator, given this activity, is created on each call.
        qrGenerator = new QrCodeGenerator(this);
        qrImageView.setImageBitmap(qrGenerator.createQrBitmap(family));
    }

    /**
     * This and the following contract callbacks do nothing on this screen.
     */
    @Override
    public void onFamilyQuitSuccess(int result) {

    }

    @Override
    public void onFamilyQuitFailure(int result) {

    }

    @Override
    public void onIconUpdated(String iconUrl) {

    }

    @Override
    public void onIconFailed(int result) {

    }

    @Override
    public void showToast(String text) {

    }

    @Override
    public void showProgress(boolean flag) {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

}
