/*
 * Lists a family's members with the current user first, and adds a chosen member to the lock over
 * Bluetooth. On each resume it shows the members cached in FamilyMemberDao, then queries the
 * server, whose answer replaces that family's cache and refreshes the list. A member click passes
 * network, server-connection and firmware-upgrade checks, then fires a 500 ms debounced message.
 * That message either sends BleAddUserRequest at once or first connects through the base class.
 * Success opens BleLockMemberSetActivity with the authorizedId; the temporary-user row opens
 * BleLockMemberNameActivity instead.
 */
package com.zenlavex.homemate.device.smartlock.ble;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zenlavex.anxinzhineng.R;
import com.zenlavex.homemate.bo.FamilyMember;
import com.zenlavex.homemate.common.log.DebugLog;
import com.zenlavex.homemate.common.main.MainActivity;
import com.zenlavex.homemate.core.reconnect.ReconnectManager;
import com.zenlavex.homemate.dao.DeviceDao;
import com.zenlavex.homemate.dao.FamilyMemberDao;
import com.zenlavex.homemate.device.smartlock.helper.BleConnectHelper;
import com.zenlavex.homemate.device.smartlock.ble.firmware.SmartLockOtaManager;
import com.zenlavex.homemate.event.BaseEvent;
import com.zenlavex.homemate.event.family.QueryFamilyUsersEvent;
import com.zenlavex.homemate.skin.theme.ThemeManager;
import com.zenlavex.homemate.model.ble.BleAddUserRequest;
import com.zenlavex.homemate.model.ble.FailType;
import com.zenlavex.homemate.model.family.QueryFamilyUsersModel;
import com.zenlavex.homemate.prefs.UserPrefs;
import com.zenlavex.homemate.uart.UartManager;
import com.zenlavex.homemate.util.ActivityJumper;
import com.zenlavex.homemate.util.ActivityStack;
import com.zenlavex.homemate.util.AppSettingUtil;
import com.zenlavex.homemate.util.CollectionUtil;
import com.zenlavex.homemate.util.NetworkUtil;
import com.zenlavex.homemate.util.StringUtil;
import com.zenlavex.homemate.util.ToastUtil;
import com.zenlavex.homemate.view.custom.NavigationBar;

import java.util.Iterator;
import java.util.List;

/**
 * 添加成员页面
 */
public class BleAddMemberActivity extends BaseBleConnectActivity {

    @BindView(R.id.listView)
    ListView listView;
    @BindView(R.id.ll_add_temp_user)
    LinearLayout ll_add_temp_user;
    @BindView(R.id.tv_add_temp_user)
    TextView tv_add_temp_user;
    FamilyMemberAdapter memberAdapter;
    List<FamilyMember> memberList;
    BleAddUserRequest bleAddUserRequest;
    FamilyMember selectedMember;
    /**
     * Set when a request is sent and by onBleReady. It is cleared on success, on failure and in
     * onConnectFailed; while set, member clicks are ignored.
     */
    private boolean requesting = false;  //请求发送时，未有返回
    QueryFamilyUsersModel familyUsersQuery;
    private int targetType;//目标类型

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ble_add_member);
        ButterKnife.bind(this);
        navigationBar = (NavigationBar) findViewById(R.id.navigationBar);
        ll_add_temp_user.setOnClickListener(this);
        // The icon is tinted only when a topic colour is set. Color.parseColor throws
        // IllegalArgumentException on a string it cannot parse.
        String color = AppSettingUtil.getTopicColor();
        if (!StringUtil.isEmpty(color)) {
            Drawable drawableLeft = ThemeManager.getInstance().getTintedDrawable(getApplicationContext(), Color.parseColor
                    (color), R.drawable
                    .icon_add_ble_user);
            drawableLeft.setBounds(0, 0, drawableLeft.getMinimumWidth(), drawableLeft
                    .getMinimumHeight());
            tv_add_temp_user.setCompoundDrawables(drawableLeft, null, null, null);
        }
        // Defaults to 0 when the extra is absent, and is forwarded unchanged to whichever page
        // opens next.
        targetType = getIntent().getIntExtra("type_to", 0);
    }

    /**
     * 创建家庭成员查询，查询成功后保存并刷新列表
     */
    public void initFamilyUsersQuery() {
        familyUsersQuery = new QueryFamilyUsersModel() {

            @Override
            public void onQueryResult(BaseEvent baseEvent) {
                if (baseEvent != null && baseEvent.isSuccess()) {
                    QueryFamilyUsersEvent event = (QueryFamilyUsersEvent) baseEvent;
                    List<FamilyMember> familyMembers = event.getFamilyUsersList();
                    // Deleting before inserting replaces the family's cached list as a whole, so
                    // members gone from the server vanish locally. A null or failed event leaves
                    // the cache untouched.
                    FamilyMemberDao.getInstance().deleteByFamilyId(familyId);
                    FamilyMemberDao.getInstance().insertAll(familyMembers);
                    refreshMemberList();
                }
            }
        };
    }

    public void queryFamilyUsers(String familyId) {
        if (familyUsersQuery == null) {
            initFamilyUsersQuery();
        }
        // The query object is created on first use and then reused for every resume.
        familyUsersQuery.queryUsers(userId, familyId);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The base onResume may have set device to null and finished the page; the UI work is
        // skipped in that case.
        if (device == null) {
            finish();
        } else {
            navigationBar.setCenterTitleText(getString(R.string.title_add_lock_member));
            refreshMemberList();
            queryFamilyUsers(familyId);
        }
    }


    /**
     * Reads the list from the database each time. The adapter is created once and afterwards only
     * given the new list.
     */
    private void refreshMemberList() {
        memberList = FamilyMemberDao.getInstance().findByFamilyId(familyId);
        markCurrentUserFirst(memberList);
        if (memberAdapter == null) {
            memberAdapter = new FamilyMemberAdapter(memberList);
            memberAdapter.setItemClickListener(this);
            listView.setAdapter(memberAdapter);
        } else {
            memberAdapter.setMembers(memberList);
        }
    }

    /**
     * Moves the first member whose userId equals the logged-in user's id to index 0, keeping the
     * others in order; for example [A, B(me), C] becomes [B, A, C]. A null or empty list, or one
     * with no match, is left as is.
     */
    private void markCurrentUserFirst(List<FamilyMember> memberList) {
        if (!CollectionUtil.isEmpty(memberList)) {
            String userId = UserPrefs.getCurrentUserId(getApplicationContext());
            Iterator<FamilyMember> iterator = memberList.iterator();
            FamilyMember currentUserMember = null;
            while (iterator.hasNext()) {
                FamilyMember member = iterator.next();
                String tempId = member.getUserId();
                if (!StringUtil.isEmpty(tempId) && tempId.equals(userId)) {
                    DebugLog.getInstance().info("当前用户:" + member);
                    // Removing through the iterator and then breaking avoids
                    // ConcurrentModificationException before the member is re-added at the front.
                    iterator.remove();
                    currentUserMember = member;
                    break;
                }
            }
            if (currentUserMember != null) {
                memberList.add(0, currentUserMember);
            }
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.img_add_family_user:
                // Blocks a second add while one is still waiting for its response.
                if (requesting) {
                    DebugLog.getInstance().debug("正在发送请求");
                    return;
                }
                //网络状态
                if (!NetworkUtil.isNetworkConnected(mContext)) {
                    ToastUtil.showToast(mContext.getString(R.string.net_not_connect));
                    return;
                }
                //服务器连接状态
                if (!ReconnectManager.getInstance().canConnectLocal()) {
                    ToastUtil.showToast(mContext.getString(R.string.network_canot_work));
                    return;
                }
                if (SmartLockOtaManager.getInstance().queryUpgrading()) {
                    ToastUtil.showToast(getString(R.string.rom_upgrading_try_later));
                    return;
                }
                // The tapped member is carried in the view tag under ble_add_exist_user and read
                // later by the delayed message.
                selectedMember = (FamilyMember) v.getTag(R.id.ble_add_exist_user);
                // Dropping any pending message first means rapid taps within 500 ms produce one
                // send, for the member tapped last.
                handler.removeMessages(1);
                handler.sendEmptyMessageDelayed(1, 500);
                break;
            case R.id.ll_add_temp_user:
                Intent intent = new Intent();
                intent.putExtra("device", device);
                intent.putExtra("type_to", targetType);
                ActivityJumper.jump(this, BleLockMemberNameActivity.class, intent);
                break;
        }
    }

    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    // Checks the link for this device's BLE address. If connected it sends at
                    // once; otherwise it connects through the base class and sends from
                    // onConnected.
                    boolean connected = UartManager.getInstance().isConnected(device.getBlueExtAddr());
                    if (connected) {
                        showLoadProgress();
                        sendAddUserRequest(selectedMember);
                    } else {
                        connectWithCallback(device.getBlueExtAddr(), new BleConnectHelper.ConnectCallback() {
                            @Override
                            public void onConnected() {
                                sendAddUserRequest(selectedMember);
                            }
                        });
                    }
                    break;
            }
        }
    };

    @Override
    protected void onBleReady() {
        super.onBleReady();
        showLoadProgress();
        requesting = true;
    }

    @Override
    protected void onConnectFailed() {
        // Clears the flag so the user can try again after the failure dialog.
        super.onConnectFailed();
        requesting = false;
    }

    private void sendAddUserRequest(final FamilyMember member) {
        //发送请求
        bleAddUserRequest = new BleAddUserRequest();
        // A new request object and callback are made for every send.
        bleAddUserRequest.setCallback(new BleAddUserRequest.BleAddUserCallback() {
            @Override
            public void onSuccess(int authorizedId) {
                requesting = false;
                hideLoadProgress();
                Intent intent = new Intent();
                intent.putExtra("authorizedId", authorizedId);//authrId传递给下一个页面
                intent.putExtra("device", device);
                intent.putExtra("type_to", targetType);
                ActivityJumper.jump(BleAddMemberActivity.this, BleLockMemberSetActivity.class, intent);
                BleAddMemberActivity.this.finish();
            }

            @Override
            public void onFail(FailType type, int result) {
                DebugLog.getInstance().debug("bleAddUserRequestX error result:" + result);
                hideLoadProgress();
                requesting = false;
                ToastUtil.showFailType(type,result);
                // Result 26 also removes the device from the local database and returns to
                // MainActivity, closing this page.
                if (result == 26) {
                    //设备异常，从数据库中删除
                    if (device != null) {
                        DeviceDao.getInstance().deleteDevice(device.getDeviceId());
                    }
                    ActivityStack.getInstance().finishActivitiesExcept(new String[]{MainActivity.class.getName()});
                    BleAddMemberActivity.this.finish();
                }
            }
        });
        // Set before addUser so that taps during the send are ignored.
        requesting = true;
        // The member name comes from LockLabelHelper, and the third argument is passed empty.
        bleAddUserRequest.addUser(LockLabelHelper.getMemberName(member),
                device.getExtAddr(), "", member.getUserId());
    }
}
