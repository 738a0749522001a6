/*
 * Drives adding a player as a chain of callbacks. The button checks the typed code and starts a
 * music-cloud sign-in, loginSuccess parses the code and binds the player, and the bound id goes to
 * addDevice, whose success closes the screen with the new device. A progress dialog stays up from
 * the tap until a branch ends, and each failure path dismisses it before its toast.
 */
package com.zenlavex.homemate.device.HopeMusic;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.zenlavex.anxinzhineng.R;
import com.zenlavex.homemate.api.ClotheShorseControl;
import com.zenlavex.homemate.callback.ResultListener;
import com.zenlavex.homemate.common.BaseActivity;
import com.zenlavex.homemate.event.BaseEvent;
import com.zenlavex.homemate.util.HopeMusicUtil;
import com.zenlavex.homemate.util.ToastUtil;

/**
 * Adds a background-music player: the user gives the player's code (what its QR code holds); the
 * player is bound to the user's music-cloud account, then added to the family as a device of type
 * 57 whose IR device id is the player's id in the cloud.
 */
public class AddMusicActivity extends BaseActivity implements HopeMusicHelper.LoginHopeServerListener {
    private EditText codeEditText;
    /**
     * Set in loginSuccess and read again in addDevice, which runs later from the bind callback;
     * index 1 is sent as the bind request and index 0 is passed on to addDevice.
     */
    private String[] binding;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_music);
        codeEditText = (EditText) findViewById(R.id.musicCodeEditText);
        findViewById(R.id.bindButton).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.bindButton) {
            String code = codeEditText.getText().toString().trim();
            if (TextUtils.isEmpty(code)) {
                ToastUtil.showToastResId(R.string.add_music_code_empty);
                return;
            }
            showDialog();
            // The listener is set before signing in so the login result comes back to this screen;
            // onDestroy clears it again.
            HopeMusicHelper.getInstance().setLoginHopeServerListener(this);
            HopeMusicHelper.getInstance().loginHopeServer();
        }
    }

    @Override
    public void loginSuccess() {
        // The code is read from the field again here, so the text parsed is whatever the field
        // holds when sign-in succeeds.
        binding = HopeMusicUtil.parseDeviceBinding(codeEditText.getText().toString().trim());
        // A code that parses without a bind request is reported like an empty code, and the dialog
        // is closed first.
        if (binding[1] == null) {
            dismissDialog();
            ToastUtil.showToastResId(R.string.add_music_code_empty);
            return;
        }
        HopeMusicHelper.getInstance().bindDevice(binding[1], new HopeMusicHelper.BindDeviceListener() {
            @Override
            public void onBound(long deviceId) {
                addDevice(deviceId);
            }

            @Override
            public void error(String error) {
                dismissDialog();
                ToastUtil.showToastResId(R.string.device_add_fail);
            }
        });
    }

    private void addDevice(long hopeDeviceId) {
        // The current time in seconds is passed as one of the add-device arguments: 1234567 ms
        // becomes "1234".
        ClotheShorseControl.addDevice(userName, binding[0], 57, getString(R.string.background_music), "",
                String.valueOf(System.currentTimeMillis() / 1000), "", "", String.valueOf(hopeDeviceId), false,
                new ResultListener.AddDeviceCallback() {
                    @Override
                    public void onResult(BaseEvent event, Object object) {
                        dismissDialog();
                        if (event.getResult() == 0) {
                            ToastUtil.showToastResId(R.string.add_success);
                            // The added device comes back to the caller in the result under
                            // "device", cast to Serializable.
                            setResult(RESULT_OK, new Intent().putExtra("device", (java.io.Serializable) object));
                            finish();
                        } else {
                            ToastUtil.showErrorCode(event.getResult());
                        }
                    }
                });
    }

    @Override
    public void loginFail(String result) {
        dismissDialog();
        ToastUtil.showToastResId(R.string.network_canot_work);
    }

    @Override
    public void netError() {
        dismissDialog();
        ToastUtil.showToastResId(R.string.net_not_connect);
    }

    @Override
    protected void onDestroy() {
        // The helper is a shared singleton, so the listener is dropped here to stop it calling
        // back into a destroyed screen.
        HopeMusicHelper.getInstance().setLoginHopeServerListener(null);
        super.onDestroy();
    }
}
