/*
 * Lists a lock's members by name, with two sources picked by DeviceCapabilities.isType107Device.
 * For those devices the list comes from DoorUserBindDao by the device's ext address. A tap on a
 * member opens BleLockMemberSetActivity for that member, and the add button opens
 * BleAddMemberActivity. For any other device the names come from the "doorUserData" extra, and the
 * list is read-only with the add button hidden.
 */
package com.zenlavex.homemate.device.smartlock;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.zenlavex.anxinzhineng.R;
import com.zenlavex.homemate.bo.Device;
import com.zenlavex.homemate.bo.DoorUserBind;
import com.zenlavex.homemate.bo.DoorUserData;
import com.zenlavex.homemate.common.BaseActivity;
import com.zenlavex.homemate.core.capability.DeviceCapabilities;
import com.zenlavex.homemate.dao.DoorUserBindDao;
import com.zenlavex.homemate.device.smartlock.ble.BleAddMemberActivity;
import com.zenlavex.homemate.device.smartlock.ble.BleLockMemberSetActivity;
import com.zenlavex.homemate.util.ActivityJumper;

import java.util.ArrayList;
import java.util.List;

/**
 * The members of a lock ("device"): for a Bluetooth lock its door users, which open their
 * credentials and can be added to; for other locks the "doorUserData" list passed in.
 */
public class LockMemberListActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    private Device device;
    /**
     * Stays empty when isType107Device is false; otherwise its order matches the names shown,
     * which onItemClick relies on.
     */
    private List<DoorUserBind> members = new ArrayList<>();
    private ListView listView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lock_member_list);
        device = (Device) getIntent().getSerializableExtra("device");
        listView = (ListView) findViewById(R.id.lv_members);
        View addButton = findViewById(R.id.btn_add_member);
        // Item clicks are wired only in this branch, so onItemClick never sees the empty members
        // list of other devices.
        if (DeviceCapabilities.isType107Device(device)) {
            listView.setOnItemClickListener(this);
            addButton.setOnClickListener(this);
        } else {
            addButton.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        List<String> names = new ArrayList<>();
        if (DeviceCapabilities.isType107Device(device)) {
            members = DoorUserBindDao.getInstance().getDoorUserBinds(device.getExtAddr());
            for (DoorUserBind member : members) {
                names.add(member.getName());
            }
        } else {
            // A missing extra leaves the list empty.
            List<DoorUserData> doorUsers = (List<DoorUserData>) getIntent().getSerializableExtra("doorUserData");
            if (doorUsers != null) {
                for (DoorUserData doorUser : doorUsers) {
                    names.add(doorUser.getName());
                }
            }
        }
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent();
        intent.putExtra("device", device);
        // Position indexes members directly; this holds because the adapter's names were built
        // from members in the same order.
        intent.putExtra("authorizedId", members.get(position).getAuthorizedId());
        ActivityJumper.jump(this, BleLockMemberSetActivity.class, intent);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.btn_add_member) {
            ActivityJumper.jump(this, BleAddMemberActivity.class, device);
        }
    }
}
