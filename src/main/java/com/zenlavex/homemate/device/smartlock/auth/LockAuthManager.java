/*
 * Builds a temporary unlock authorization for one lock device, lets the screen adjust it, sends it
 * to the lock and reports the outcome to an AuthLockView. initTempAuth must run first: it creates
 * the shared lockAuth object that the setters, prepareAuth and getLockAuth read or change, and
 * they would hit a null field without it. prepareAuth then fills in name, phone and, for the
 * autonomous lock type, a generated password. authUnlock sends the result through AuthUnlockModel
 * for BLE or autonomous locks, or through ClotheShorseControl for any other lock. On success,
 * handleAuthResult caches the name and phone per device and may push the name to the server before
 * reporting code 0.
 */
package com.zenlavex.homemate.device.smartlock.auth;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.zenlavex.anxinzhineng.R;
import com.zenlavex.homemate.api.ClotheShorseControl;
import com.zenlavex.homemate.callback.ResultListener;
import com.zenlavex.homemate.callback.ResultListener.DataResultListener;
import com.zenlavex.homemate.ble.frame.DoorUserBindUtils;
import com.zenlavex.homemate.bo.AuthUnlockData;
import com.zenlavex.homemate.bo.BaseBo;
import com.zenlavex.homemate.bo.Device;
import com.zenlavex.homemate.bo.DoorUserBind;
import com.zenlavex.homemate.bo.DoorUserData;
import com.zenlavex.homemate.bo.lock.AutonomouslyLockAuthUnLock;
import com.zenlavex.homemate.bo.lock.BleLockAuthUnLock;
import com.zenlavex.homemate.common.BaseActivity;
import com.zenlavex.homemate.common.log.DebugLog;
import com.zenlavex.homemate.device.smartlock.auth.contract.AuthLockView;
import com.zenlavex.homemate.core.capability.DeviceCapabilities;
import com.zenlavex.homemate.dao.AuthDataManager;
import com.zenlavex.homemate.dao.DeviceDao;
import com.zenlavex.homemate.event.BaseEvent;
import com.zenlavex.homemate.model.lock.auth.AuthUnlockModel;
import com.zenlavex.homemate.prefs.LockPrefs;
import com.zenlavex.homemate.prefs.UserPrefs;
import com.zenlavex.homemate.util.PhoneInfo;
import com.zenlavex.homemate.util.StringUtil;
import com.zenlavex.homemate.util.TimeUtil;
import com.zenlavex.homemate.util.ToastUtil;
import com.zenlavex.homemate.view.popup.ContactPopup;

import homateap.zenlavex.com.securitylibrary.SecurityAes;

import java.util.HashMap;
import java.util.Map;

/**
 * 授权开锁管理器
 */
public class LockAuthManager {
    private BaseActivity baseActivity;
    private Device device;
    /**
     * Maps a user name to that user's phone for the current device, loaded from LockPrefs; an
     * empty string stands for a name saved without a phone.
     */
    private Map<String, String> userPhoneMap = new HashMap<>();
    private String tempUserName;
    private AuthUnlockModel authProcessor;
    /**
     * Working authorization shared by the setters, prepareAuth and the success path; authUnlock
     * replaces it with the object it is given.
     */
    private BleLockAuthUnLock lockAuth;
    private AuthLockView authLockView;
    private final boolean isBlLock;
    private final boolean isBleLock;
    private final boolean isAutonomousLock;
    private final boolean isChinaRegion;
    /**
     * Keeps the last non-empty phone picked from contacts, so picking a contact without a phone
     * leaves the previous number in place.
     */
    private String contactPhone;//联系人手机号
    private boolean authFlag;

    public LockAuthManager(BaseActivity baseActivity, Device device, AuthLockView authLockView) {
        this.baseActivity = baseActivity;
        this.device = device;
        this.authLockView = authLockView;
        // The lock-type flags are computed once here from the constructor's device; setDevice does
        // not recompute them.
        isBlLock = DeviceCapabilities.isSwitchPanelDevice(device);
        isBleLock = DeviceCapabilities.isType107Device(device);
        isAutonomousLock = DeviceCapabilities.isModel77d7Device(device);
        isChinaRegion = PhoneInfo.isChinese();
        DebugLog.getComm().debug(device + "\n  isBLLock=" + isBlLock + ",isBleLock:" + isBleLock + ",isCN:" + isChinaRegion);
    }

    public void initTempAuth() {
        // The autonomous subtype is created so that prepareAuth can later attach a generated
        // password to it.
        if (isAutonomousLock()) {
            lockAuth = new AutonomouslyLockAuthUnLock();
        } else {
            lockAuth = new BleLockAuthUnLock();
        }

        lockAuth.setDeviceId(device.getDeviceId());
        lockAuth.setNumber(1);// default 1
        // Default validity is 24 * 60 = 1440, and type 2 marks a duration-based grant rather than
        // one with a fixed end time.
        lockAuth.setEffectTime(24 * 60);// default 24
        // The default user name is the temporary-lock label plus the current time to the minute,
        // so each new grant gets a distinct name.
        lockAuth.setUserName(baseActivity.getResources().getString(R.string.lock_type_tmp) + " " + TimeUtil.formatDateMinute(System.currentTimeMillis()));
        lockAuth.setUid(device.getUid());
        lockAuth.setType(2);

        tempUserName = lockAuth.getUserName();
        authLockView.showLockInfo(lockAuth);
        //得到锁所有联系人
        if (device != null) {
            // Recent users come from the per-device phone map that handleAuthResult writes after
            // each successful grant.
            userPhoneMap = LockPrefs.getInstance().getSmartLockPhoneMap(this.device.getDeviceId());
        }
        authLockView.showRecentUsers(userPhoneMap);
    }

    public void setDevice(Device device) {
        this.device = device;
    }

    /**
     * 开始授权
     */
    public void authUnlock(BleLockAuthUnLock lockAuth, boolean authFlag) {
        this.authFlag = authFlag;

        // A free temporary user slot on the lock is needed; -1 means none is left, and the view
        // gets code 500 without anything being sent.
        int userId = DoorUserBindUtils.findAvailableTempUserId(device.getDeviceId());
        if (userId == -1) {
            authLockView.onAuthResult(500, null, null);
            return;
        }

        lockAuth.setUserId(userId);
        lockAuth.setStartTime(TimeUtil.currentTimeSeconds());

        DebugLog.getCommAlt().debug("Start lock auth.authUnLock:" + lockAuth);
        this.lockAuth = lockAuth;
        // For a fixed end time (type 3), the end time is kept in seconds and is scaled to
        // milliseconds before comparing; a time at or before the current minute is rejected with
        // code 10506.
        if (lockAuth.getType() == 3 && isTimeExpired(lockAuth.getEndTime() * 1000L)) {
            DebugLog.getCommAlt().warn("选择的时间小于等于当前时间");
            authLockView.onAuthResult(10506, null, null);
            return;
        }

        if (isBleLock() || isAutonomousLock()) {
            // The model and its listener are created once and reused on later calls, so a repeated
            // authorization keeps the same listener.
            if (authProcessor == null) {
                authProcessor = new AuthUnlockModel();
                authProcessor.setOnAuthUnlockListener(new AuthUnlockModel.OnAuthUnlockListener() {
                    @Override
                    public void onAuthUnlock(int resultCode, AuthUnlockData authUnlockData, BaseBo bo) {
                        // Only result 0 goes through handleAuthResult; every other code is passed
                        // to the view together with whatever data came back.
                        if (resultCode == 0) {
                            handleAuthResult(authUnlockData, bo);
                        } else {
                            authLockView.onAuthResult(resultCode, authUnlockData, bo);
                        }
                    }
                });
            }
            authProcessor.authUnlock(lockAuth);
        } else {
            ClotheShorseControl.authUnlock(lockAuth, new DataResultListener() {

                @Override
                public void onDataReturn(BaseEvent event, Object[] results) {
                    DebugLog.getComm().debug("result=" + event.getResult());
                    // On success the results array holds the unlock data at index 0 and the door
                    // user record at index 1.
                    if (event.getResult() == 0 && results != null) {
                        DoorUserData doorUserData = (DoorUserData) results[1];
                        AuthUnlockData authUnlockData = (AuthUnlockData) results[0];
                        handleAuthResult(authUnlockData, doorUserData);
                    } else if (event.getResult() == 367) {
                        authLockView.onAuthResult(event.getResult(), null, null);
                    } else if (event.getResult() == 29) {
                        authLockView.onAuthResult(event.getResult(), null, null);
                    } else {
                        authLockView.onAuthResult(event.getResult(), null, null);
                    }
                }
            });
        }

    }

    /**
     * Stops result handling only for the BLE/autonomous path; the ClotheShorseControl request is
     * not touched.
     */
    public void stopAuth() {
        if (authProcessor != null) {
            authProcessor.stopProcessResult();
        }
    }

    /**
     * Finds the member id and display name in the returned record, then caches the name and phone
     * and finally reports code 0 to the view. A non-empty name on the current lockAuth wins and is
     * also written into the record; otherwise the record's own name is used.
     */
    private void handleAuthResult(AuthUnlockData authUnlockData, BaseBo bo) {
        Intent intent = new Intent();
        intent.putExtra("authUnlockData", authUnlockData);
        intent.putExtra("device", device);
        String name = null;
        String memberId = null;
        if (bo instanceof DoorUserData) {
            intent.putExtra("doorUserData", bo);
            DoorUserData doorUserData = (DoorUserData) bo;
            memberId = doorUserData.getDoorUserId();
            if (lockAuth != null) {
                name = lockAuth.getUserName();
                if (!TextUtils.isEmpty(name)) {
                    doorUserData.setName(name);
                } else {
                    name = doorUserData.getName();
                }
            } else {
                name = doorUserData.getName();
            }

            DebugLog.getCommAlt().debug("name:" + name + ",doorUserData:" + doorUserData);
        } else {
            // Any record that is not DoorUserData is treated as a DoorUserBind, whose bind id
            // serves as the member id.
            intent.putExtra("ble_door_user", bo);
            DoorUserBind doorUserBind = (DoorUserBind) bo;
            memberId = doorUserBind.getBindId();
            if (lockAuth != null) {
                name = lockAuth.getUserName();
                if (!TextUtils.isEmpty(name)) {
                    doorUserBind.setName(name);
                } else {
                    name = doorUserBind.getName();
                }
            } else {
                name = doorUserBind.getName();
            }

            DebugLog.getCommAlt().debug("doorUserBind:" + doorUserBind);
        }
        DebugLog.getCommAlt().debug("authUnlockData:" + authUnlockData);


        // 姓名存在时, 将姓名与手机号存入缓存.
        if (authUnlockData != null && !TextUtils.isEmpty(name)) {
            Map<String, String> phoneMap = LockPrefs.getInstance().getSmartLockPhoneMap(device.getDeviceId());
            // The name is removed and then put again, so an existing entry for the same name is
            // replaced with the latest phone, or with "" when none was given.
            phoneMap = LockPrefs.getInstance().removeSmartLockPhone(phoneMap, name);
            if (TextUtils.isEmpty(authUnlockData.getPhone())) {
                phoneMap.put(name, "");
            } else {
                phoneMap.put(name, authUnlockData.getPhone());
            }
            LockPrefs.getInstance().saveSmartLockPhoneMap(device.getDeviceId(), phoneMap);
        }

        // For locks other than type 107 that have a name, the name is first sent with
        // setDoorUserName, and the view receives code 0 once that call returns, whatever its
        // result. In every other case success is reported at once.
        if (!DeviceCapabilities.isType107Device(device) && lockAuth != null && !TextUtils.isEmpty(name)) {
            final String finalReturnMemberId = memberId;
            final String finalName = name;
            ClotheShorseControl.setDoorUserName(UserPrefs.getLastLoginUserName(baseActivity), device.getUid(),
                    finalReturnMemberId, finalName, new ResultListener() {

                        @Override
                        public void onResultReturn(BaseEvent event) {
                            authLockView.onAuthResult(0, authUnlockData, bo);
                        }
                    });
        } else {
            authLockView.onAuthResult(0, authUnlockData, bo);
        }
    }

    // 判断该设备的授权码是否有效
    public boolean isAuthAvailable() {
        boolean isAvailable = false;
        if (device != null) {
            // A BLE or autonomous lock counts as available without checking stored auth data; any
            // other lock depends on whether its stored auth data has expired.
            if (isBleLock() || isAutonomousLock()) {
                isAvailable = true;
            } else {
                // Expiry of the stored authorization decides availability for these locks; a null
                // device always yields false.
                AuthUnlockData authUnlockData = AuthDataManager.getInstance().getAuthUnlockData(device.getDeviceId());
                if (AuthDataManager.getInstance().isExpired(authUnlockData)) {
                    return isAvailable;
                } else {
                    isAvailable = true;
                }
            }
        }
        return isAvailable;
    }

    public boolean isBleLock() {
        return isBleLock;
    }

    public boolean isAutonomousLock() {
        return isAutonomousLock;
    }

    public boolean isChinaRegion() {
        return isChinaRegion;
    }

    /**
     * 设置有效时长
     */
    public void setEffectMinutes(int effectMinutes) {
        // Also sets the end time to now and switches to type 2, so authUnlock's fixed-end-time
        // check does not apply.
        lockAuth.setEffectTime(effectMinutes * 60);
        lockAuth.setEndTime(TimeUtil.currentTimeSeconds());
        lockAuth.setType(2);
    }

    /**
     * 设置有效时间至
     */
    public void setValidUntil(long effectTimeMillis) {
        // Takes an absolute time in epoch milliseconds; effectTime is the minutes from now to it.
        // Type 3 makes authUnlock check the end time against the current time.
        lockAuth.setEffectTime((int) ((effectTimeMillis - System.currentTimeMillis()) / (1000 * 60)));
        // Seconds since the epoch, truncated to int; authUnlock multiplies it by 1000 again for
        // its expiry check.
        lockAuth.setEndTime((int) (effectTimeMillis / 1000));
        lockAuth.setType(3);
    }

    /**
     * 判断时间是否已过期
     */
    public boolean isTimeExpired(long effectTimeMillis) {
        //将时间转为分钟(手机当前时间)
        long nowTime = System.currentTimeMillis() / (1000 * 60);
        //时间转为分钟，小于等于手机时间就是已过期
        return effectTimeMillis / (1000 * 60) <= nowTime;
    }

    /**
     * 判断时间是否超过30天
     */
    public boolean isOverThirtyDays(long effectTimeMillis) {
        // The limit is 1440 * 30 = 43200 minutes; a time 31 days ahead gives 44640 minutes and
        // returns true, while exactly 30 days returns false.
        return (effectTimeMillis - System.currentTimeMillis()) / (1000L * 60L) > (1440L * 30L);
    }

    /**
     * 设置最大可通行次数
     */
    public void setAuthNumber(int number) {
        lockAuth.setNumber(number);
    }

    /**
     * 选择联系人
     */
    public void pickContact(Intent data) {
        Uri contactsUri = data.getData();
        Cursor cursor;
        try {
            // Only the first row of the picked contact is used; it is handed to the popup, which
            // lets the user choose a phone number.
            cursor = baseActivity.managedQuery(contactsUri, null, null, null, null);
            if (cursor.moveToFirst()) {
                showContactPopup(cursor);
            }
            // The cursor comes from managedQuery, so it is closed here only below
            // ICE_CREAM_SANDWICH and otherwise left to the activity that manages it.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                cursor.close();
            }
        } catch (Exception e) {
            DebugLog.getError().errorTrace(e);
        }
    }

    /**
     * 显示联系人对话框
     */
    private void showContactPopup(Cursor cursor) {
        try {
            new ContactPopup(baseActivity, baseActivity.getResources().getString(
                    R.string.select_phone_title), cursor, new ContactPopup.OnResultListener() {
                @Override
                public void onResultContact(HashMap<String, String> contactMap) {
                    String phone = contactMap.get("contactPhone");
                    String contactName = contactMap.get("contactName");
                    if (!StringUtil.isEmpty(phone)) {
                        contactPhone = phone;
                    }
                    authLockView.onPhoneRecordSelected(contactPhone, contactName);
                }
            });
        } catch (Exception e) {
            // Any failure while building the popup is reported to the user as a missing contacts
            // permission.
            ToastUtil.showToastResId(R.string.security_warning_contact_no_permission);
        }
    }

    public BleLockAuthUnLock prepareAuth(String name, String phone) {
        lockAuth.setUserName(name);

        // A value that does not pass the phone-number check is stored as an empty phone rather
        // than being rejected.
        if (StringUtil.isPhoneNumber(phone)) {
            lockAuth.setPhone(phone);
        } else {
            lockAuth.setPhone("");
        }

        if (device != null) {
            // The device is reloaded from DeviceDao so the uid sent with the grant matches the
            // stored record, and the old object is kept if no record is found.
            Device checkDevice = DeviceDao.getInstance().getDeviceById(device.getDeviceId());
            if (checkDevice != null) {
                device = checkDevice;
                lockAuth.setUid(device.getUid());
            }
        }
        if (isAutonomousLock() && lockAuth != null&&lockAuth instanceof AutonomouslyLockAuthUnLock) {
            ((AutonomouslyLockAuthUnLock) lockAuth).setPwdGenerateType(1);
            String[] keys = SecurityAes.generatePassword(device.getExtAddr().toUpperCase().getBytes());
            if (keys != null && keys.length == 2) {
                ((AutonomouslyLockAuthUnLock) lockAuth).setUnencryptedPassword(keys[0]);
                ((AutonomouslyLockAuthUnLock) lockAuth).setPassword(keys[1]);
            } else {
                // If generation does not return exactly two keys, the grant keeps going without a
                // password and only a log entry is written.
                DebugLog.getSecurity().info("临时密码生成异常");
            }
        }
        return lockAuth;
    }

    public BleLockAuthUnLock getLockAuth(){
        return lockAuth;
    }

}
