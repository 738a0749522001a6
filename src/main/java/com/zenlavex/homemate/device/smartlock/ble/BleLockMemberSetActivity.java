/*
 * Shows one lock member's fingerprint and password slots and starts enrolment for an empty
 * fingerprint slot. onCreate works out which member to show from the launch extras and wires the
 * views. onResume reloads that member from DoorUserBindDao by the lock's extended address, then
 * builds four fingerprint entries and two password entries for the two adapters. A tap on a
 * fingerprint row goes to addFinger, which reads the member cached by the last onResume.
 */
package com.zenlavex.homemate.device.smartlock.ble;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.zenlavex.anxinzhineng.R;
import com.zenlavex.homemate.ble.frame.DoorUserBindUtils;
import com.zenlavex.homemate.bo.DoorUserBind;
import com.zenlavex.homemate.dao.DoorUserBindDao;
import com.zenlavex.homemate.util.ActivityJumper;

import java.util.ArrayList;
import java.util.List;

/**
 * One member of a Bluetooth lock ("device", "authorizedId", or "ble_door_user"): its fingerprints
 * (the last one the emergency finger) and passwords. An empty fingerprint slot leads to enrolling
 * one there.
 */
public class BleLockMemberSetActivity extends BleBaseActivity {
    /**
     * Comes from the "authorizedId" extra; without that extra, from the passed door user, or 0
     * when neither is given.
     */
    private int authorizedId;
    private RecyclerView fingerList;
    private RecyclerView passwordList;
    private FingerPasswordAdapter fingerAdapter;
    private FingerPasswordAdapter passwordAdapter;
    private DoorUserBind doorUser;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ble_lock_member_set);
        DoorUserBind passed = (DoorUserBind) getIntent().getSerializableExtra("ble_door_user");
        authorizedId = getIntent().getIntExtra("authorizedId", passed == null ? 0 : passed.getAuthorizedId());
        fingerList = (RecyclerView) findViewById(R.id.rv_finger);
        passwordList = (RecyclerView) findViewById(R.id.rv_password);
        fingerList.setLayoutManager(new LinearLayoutManager(this));
        passwordList.setLayoutManager(new LinearLayoutManager(this));
        // Each fingerprint row gets its click listener as it is attached; password rows get none
        // here.
        fingerList.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(final View view) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The position is read at click time, so it follows the row's current
                        // place; it is -1 (RecyclerView.NO_POSITION) for a row being removed,
                        // which addFinger rejects.
                        addFinger(fingerList.getChildAdapterPosition(view));
                    }
                });
            }

            @Override
            public void onChildViewDetachedFromWindow(View view) {
            }
        });
        findViewById(R.id.btnFinish).setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Without a device nothing is loaded, and the lists stay without adapters.
        if (device == null) {
            return;
        }
        // Reloaded on every resume, so a fingerprint enrolled on the next screen shows up when the
        // user comes back.
        doorUser = DoorUserBindDao.getInstance().getDoorUserBind(device.getExtAddr(), authorizedId);
        ((TextView) findViewById(R.id.tv_member_name)).setText(doorUser == null ? "" : doorUser.getName());
        List<String> fingers = new ArrayList<>();
        for (int pos = 0; pos < 4; pos++) {
            fingers.add(DoorUserBindUtils.getFingerprint(doorUser, pos));
        }
        List<String> passwords = new ArrayList<>();
        for (int pos = 0; pos < 2; pos++) {
            passwords.add(DoorUserBindUtils.getPassword(doorUser, pos));
        }
        // Adapters are built once; later resumes only replace their items.
        if (fingerAdapter == null) {
            fingerAdapter = new FingerPasswordAdapter(this, true, fingers);
            passwordAdapter = new FingerPasswordAdapter(this, false, passwords);
            fingerList.setAdapter(fingerAdapter);
            passwordList.setAdapter(passwordAdapter);
        } else {
            fingerAdapter.setItems(fingers);
            passwordAdapter.setItems(passwords);
        }
    }

    private void addFinger(int position) {
        // A negative position, a missing member or a slot that already holds a fingerprint ends
        // here.
        if (position < 0 || doorUser == null || !TextUtils.isEmpty(DoorUserBindUtils.getFingerprint(doorUser, position))) {
            return;
        }
        // Counts the filled slots among the four. With slots 0 and 2 filled, tapping slot 1 sends
        // "ble_finger_pos" 1 and "ble_finger_valid_nbr" 2.
        int enrolled = 0;
        for (int pos = 0; pos < 4; pos++) {
            if (!TextUtils.isEmpty(DoorUserBindUtils.getFingerprint(doorUser, pos))) {
                enrolled++;
            }
        }
        Intent intent = new Intent();
        intent.putExtra("device", device);
        intent.putExtra("authorizedId", authorizedId);
        intent.putExtra("ble_finger_pos", position);
        intent.putExtra("ble_finger_valid_nbr", enrolled);
        ActivityJumper.jump(this, AddFingerTipsActivity.class, intent);
    }

    @Override
    public void onClick(View v) {
        // The base handler runs first; this screen only adds closing on the finish button.
        super.onClick(v);
        if (v.getId() == R.id.btnFinish) {
            finish();
        }
    }
}
