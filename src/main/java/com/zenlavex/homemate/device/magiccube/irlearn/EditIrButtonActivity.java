/*
 * Asks for a key name, then opens IrLearnActivity with the key and finishes. The key is either a
 * new one with the next free fid or the one passed in the intent, whose current name is shown for
 * editing. Save trims the name and refuses an empty one. It then sets the name as both fName and
 * fKey and passes the key on with the device and the learn flag.
 */
package com.zenlavex.homemate.device.magiccube.irlearn;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.zenlavex.anxinzhineng.R;
import com.zenlavex.homemate.bo.KKIr;
import com.zenlavex.homemate.dao.KKIrDao;
import com.zenlavex.homemate.device.control.BaseControlActivity;
import com.zenlavex.homemate.util.NumberUtil;
import com.zenlavex.homemate.util.ToastUtil;
import com.zenlavex.homemate.view.custom.NavigationBar;

import java.util.List;

/**
 * Names a key of a learning remote ("operation_type" 0: a new key of a custom remote, 1: the key
 * "all_one_ir_key"), then learns it under that name.
 */
public class EditIrButtonActivity extends BaseControlActivity {
    private EditText keyNameEditText;
    private KKIr irKey;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_ir_button);
        keyNameEditText = (EditText) findViewById(R.id.keyNameEditText);
        irKey = (KKIr) getIntent().getSerializableExtra("all_one_ir_key");
        // A type other than 0 with no key passed also falls back to a new key.
        if (getIntent().getIntExtra("operation_type", 0) == 0 || irKey == null) {
            irKey = newKey();
        } else {
            keyNameEditText.setText(irKey.getfName());
        }
        ((NavigationBar) findViewById(R.id.navigationBar)).setCenterTitleText(deviceName);
        findViewById(R.id.saveButton).setOnClickListener(this);
    }

    /**
     * A key of the remote with the next free key id.
     */
    private KKIr newKey() {
        // The next fid is one above the largest stored, and at least 1: stored fids 1, 4, 2 give
        // 5; no keys give 1.
        int fid = 1;
        List<KKIr> keys = KKIrDao.getInstance().getKKIrByDeviceId(deviceId);
        if (keys != null) {
            for (KKIr key : keys) {
                fid = Math.max(fid, key.getFid() + 1);
            }
        }
        KKIr kkIr = new KKIr();
        kkIr.setFid(fid);
        kkIr.setDeviceId(deviceId);
        // The rid comes from the device's IR device id through NumberUtil.toIntegerOrZero.
        kkIr.setRid(NumberUtil.toIntegerOrZero(device.getIrDeviceId()));
        return kkIr;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.saveButton) {
            String name = keyNameEditText.getText().toString().trim();
            if (TextUtils.isEmpty(name)) {
                ToastUtil.showToastResId(R.string.allone_key_name_empty);
                return;
            }
            // The one typed name serves as both the display name and the key name.
            irKey.setfName(name);
            irKey.setfKey(name);
            Intent intent = new Intent(this, IrLearnActivity.class);
            intent.putExtra("device", device);
            intent.putExtra("is_start_learn", getIntent().getBooleanExtra("is_start_learn", false));
            intent.putExtra("all_one_ir_key", irKey);
            startActivity(intent);
            // finish removes this form from the back stack, so leaving the learn page does not
            // return here.
            finish();
        }
    }
}
