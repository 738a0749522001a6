/*
 * Hosts a LockRecordFragment, passing the "device" extra on as its "device" argument.
 */
package com.zenlavex.homemate.device.smartlock;

import android.os.Bundle;

import com.zenlavex.anxinzhineng.R;
import com.zenlavex.homemate.device.control.BaseControlActivity;

/**
 * The records of a lock ("device").
 */
public class LockRecordActivity extends BaseControlActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lock_record);
        // After recreation the fragment manager restores the fragment itself, so adding it only on
        // a fresh start avoids a second copy.
        if (savedInstanceState == null) {
            LockRecordFragment fragment = new LockRecordFragment();
            Bundle args = new Bundle();
            args.putSerializable("device", getIntent().getSerializableExtra("device"));
            fragment.setArguments(args);
            getFragmentManager().beginTransaction().add(R.id.fragment_container, fragment).commit();
        }
    }
}
