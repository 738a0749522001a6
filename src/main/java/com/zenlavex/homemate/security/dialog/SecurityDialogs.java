/*
 * Builds the security screen's list, sends arm and disarm requests, opens a device's own screen,
 * and shows the no-device and lock-unlock password dialogs. loadSecurityItemsAsync runs on a
 * ThreadManager worker. There, loadSecurityItems gathers the home devices and reorders them with
 * resortDisplayDevices, and addSecurityAdapters puts a SecurityStatus from buildSecurityStatus
 * first and an adapter marker last. The callback then receives that list on the same worker
 * thread. Unlocking runs from showUnlockPopup through verifyPasswordUnlock to checkUnlockPassword,
 * which share a per-family attempt count and last-failure time kept in LockPrefs. textColor is
 * read once in the constructor and tints dialog buttons only when nonzero.
 */
package com.zenlavex.homemate.security.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.flyco.dialog.listener.OnBtnClickL;
import com.zenlavex.anxinzhineng.R;
import com.zenlavex.homemate.bo.CameraInfo;
import com.zenlavex.homemate.bo.Device;
import com.zenlavex.homemate.bo.DeviceStatus;
import com.zenlavex.homemate.bo.LocalSecuritySort;
import com.zenlavex.homemate.bo.MessageLast;
import com.zenlavex.homemate.bo.Security;
import com.zenlavex.homemate.common.log.DebugLog;
import com.zenlavex.homemate.common.util.ThreadManager;
import com.zenlavex.homemate.core.capability.DeviceCapabilities;
import com.zenlavex.homemate.dao.CameraInfoDao;
import com.zenlavex.homemate.dao.DeviceDao;
import com.zenlavex.homemate.dao.DeviceStatusDao;
import com.zenlavex.homemate.dao.MessageLastDao;
import com.zenlavex.homemate.dao.SecurityDao;
import com.zenlavex.homemate.device.control.CameraActivity;
import com.zenlavex.homemate.device.danale.CameraModelUtils;
import com.zenlavex.homemate.device.danale.DanaleDeviceVideoActivity;
import com.zenlavex.homemate.device.manage.add.DeviceAddListActivity;
import com.zenlavex.homemate.device.smartlock.LockRecordActivity;
import com.zenlavex.homemate.device.ys.YsCameraActivity;
import com.zenlavex.homemate.model.SecurityArmRequest;
import com.zenlavex.homemate.model.control.DeviceControl;
import com.zenlavex.homemate.model.family.FamilyManager;
import com.zenlavex.homemate.prefs.LockPrefs;
import com.zenlavex.homemate.prefs.UserPrefs;
import com.zenlavex.homemate.security.SecurityHelper;
import com.zenlavex.homemate.security.adapters.SecurityListAdapter;
import com.zenlavex.homemate.security.adapters.SecurityOnlyAdapter;
import com.zenlavex.homemate.security.adapters.SecurityStatus;
import com.zenlavex.homemate.user.password.PasswordForgotActivity;
import com.zenlavex.homemate.util.AppSettingUtil;
import com.zenlavex.homemate.util.ClickUtil;
import com.zenlavex.homemate.util.DensityUtil;
import com.zenlavex.homemate.util.DeviceDisplayUtil;
import com.zenlavex.homemate.util.LoginNotifier;
import com.zenlavex.homemate.util.Md5Utils;
import com.zenlavex.homemate.util.ResourceHelper;
import com.zenlavex.homemate.util.StringUtil;
import com.zenlavex.homemate.util.ToastUtil;
import com.zenlavex.homemate.view.custom.dialog.CustomizeDialog;
import com.zenlavex.homemate.view.popup.PasswordErrorPopup;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * @Package com.zenlavex.homemate.security.dialog
 * @Description:安防对话框的具体实现
 */
public class SecurityDialogs implements SecurityDialogApi {

    /**
     * Parsed font color from the app settings; it stays 0 when no color is configured, and every
     * dialog tests for 0 before overriding the layout's own button colors.
     */
    private int textColor;

    public SecurityDialogs() {
        String fontColor = AppSettingUtil.getFontColor();
        if (!TextUtils.isEmpty(fontColor)) {
            // Color.parseColor throws IllegalArgumentException for a string it cannot parse, so a
            // malformed setting makes construction fail rather than falling back to 0.
            textColor = Color.parseColor(fontColor);
        }
    }

    @Override
    public void loadSecurityItemsAsync(final String uid, final List<LocalSecuritySort> sorts, final SecurityArmCallback callback) {
        // Database reads and sorting run off the calling thread; onResult is invoked on this
        // worker thread too, so any view updates inside it must be posted to the main thread by
        // the receiver.
        ThreadManager.getInstance().submitTask(new Runnable() {
            @Override
            public void run() {
                // With a null callback nothing is loaded at all, since there would be no receiver
                // for the result.
                if (callback != null) {
                    List<Object> objects = new ArrayList<>();
                    boolean isReady = SecurityDialogs.this.loadSecurityItems(uid, sorts, objects);
                    // The casts hold because objects was created as an ArrayList just above;
                    // addSecurityAdapters must run before onResult so the list already has its
                    // header and trailing marker.
                    addSecurityAdapters(uid, isReady, (ArrayList<Object>) objects);
                    callback.onResult(isReady, (ArrayList<Object>) objects);
                }
            }
        });
    }


    /**
     * Picks the stored Security row that matches the requested mode and returns without a request
     * when that row already shows the armed value checked for that mode. Otherwise it calls
     * armOrDisarm, and the overridden onArmResult reports the outcome through the callback.
     */
    @Override
    public void requestArm(Context context, final String uid, final int mode, int type, final SecurityArmResultCallback callback) {
        SecurityArmRequest request = new SecurityArmRequest(context) {
            @Override
            public void onArmResult(String uid, int result, Security security, int armType, ArrayList<String> clsInfras) {
                // On result 0 the Security passed in is not used: the type 0 row is reloaded from
                // SecurityDao, falling back to the type 2 row, so onArmed gets the locally stored
                // state. Result 8 forwards mode, armType and clsInfras to onArmStatus, and any
                // other code is shown as an error toast.
                if (result == 0) {
                    Security findSecurity2 = SecurityDao.getInstance().getSecurity(uid, 0);
                    if (findSecurity2 == null) {
                        findSecurity2 = SecurityDao.getInstance().getSecurity(uid, 2);
                    }
                    if (callback != null) {
                        callback.onArmed(findSecurity2);
                    }
                } else if (result == 8) {
                    if (callback != null) {
                        callback.onArmStatus(mode, armType, clsInfras);
                    }
                } else {
                    ToastUtil.showErrorCode(result);
                }
            }
        };

        // isBeforeDelay stays 0 for every mode except 0, where it becomes 1; it is passed as the
        // fourth argument of armOrDisarm.
        int isBeforeDelay = 0;
        Security security = null;
        switch (mode) {
            case 2:
                security = SecurityDao.getInstance().getSecurity(uid, 1);
                // Mode 2 reads the type 1 row and skips the request when its isArm is 0 or 2,
                // while mode 1 reads the type 0 row and skips only on isArm 0.
                if (security != null && (security.getIsArm() == 0 || security.getIsArm() == 2)) {
                    DebugLog.getSecurityLog().info("外出安防已是在布防状态了");
                    return;
                }
                break;
            case 1:
                security = SecurityDao.getInstance().getSecurity(uid, 0);
                if (security != null && security.getIsArm() == 0) {
                    DebugLog.getSecurityLog().info("在家安防已是在布防状态了");
                    return;
                }
                break;
            case 0:
                // Mode 0 acts on the type 0 row, or the type 2 row when there is no type 0 row;
                // with neither it logs and returns.
                security = SecurityDao.getInstance().getSecurity(uid, 0);
                isBeforeDelay = 1;
                if (security == null) {
                    security = SecurityDao.getInstance().getSecurity(uid, 2);
                    if (security == null) {
                        DebugLog.getSecurityLog().info("离家布防和在家布防都没有布防，也没有倒计时60s布防");
                        return;
                    }
                }
                break;
        }
        // A mode other than 0, 1 or 2, or mode 1 or 2 with no stored row, leaves security null, so
        // nothing is sent.
        if (request != null && security != null) {
            String userName = UserPrefs.getLastLoginUserName(context);
            String securityId = security.getSecurityId();
            int afterDelay = 0;
            // afterDelay becomes 60 only when mode is nonzero and the chosen row's secType is 1.
            // For example, mode 2 with secType 1 sends 60, while mode 0 always sends 0.
            if (mode != 0 && security.getSecType() == 1) {
                afterDelay = 60;
            }
            request.armOrDisarm(uid, userName, securityId, isBeforeDelay, type, afterDelay);
        }
    }

    @Override
    public void openAddDeviceList(Context activity, Bundle bundle) {
        // isFastClick drops rapid repeated taps, so a double tap starts DeviceAddListActivity only
        // once.
        if (!ClickUtil.isFastClick()) {
            Intent intent = new Intent(activity, DeviceAddListActivity.class);
            activity.startActivity(intent);
        }
    }

    /**
     * 加载安防项目
     */
    private boolean loadSecurityItems(String uid, List<LocalSecuritySort> sorts, List<Object> items) {
        // Readiness is read before the device list, and the list is reordered in place before
        // being appended after any existing items.
        boolean isReady = SecurityHelper.isSecurityReady(uid);
        List<Device> devices = DeviceDisplayUtil.getHomeDevices(uid);
        resortDisplayDevices(uid, sorts, devices);
        items.addAll(devices);
        return isReady;
    }

    /***
     * 重新排序需要显示的设备列表
     */
    public static void resortDisplayDevices(String uid, List<LocalSecuritySort> sorts, List<Device> devices) {

        // Splits the devices into three buckets and refills the caller's list in the order:
        // locally drag-sorted devices, then devices keyed by a status or message time, then the
        // rest. The last two buckets are each ordered newest first. Each Device's updateTime is
        // overwritten with its sort key, so callers see the changed value afterwards.
        if (devices != null) {
            MessageLastDao lastMessageTimeDao = new MessageLastDao();
            List<Device> sortDevices = new ArrayList<>();
            List<Device> messageDevices = new ArrayList<Device>();
            List<Device> normalDevices = new ArrayList<Device>();
            for (Device device : devices) {
                // Null entries are dropped, because the list is cleared and rebuilt only from the
                // buckets.
                if (device == null) {
                    continue;
                }
                if (SecurityHelper.containsDevice(sorts, device)) {
                    sortDevices.add(device);//记录在本地拖动排序里的设备
                } else {
                    boolean isOnline = false;
                    // A missing status row counts as offline.
                    DeviceStatus deviceStatus = DeviceStatusDao.getInstance().getStatusByDevice(device);
                    if (deviceStatus != null) {
                        isOnline = deviceStatus.isOnline();
                    }
                    // Offline devices of any type other than 14 go to the last bucket keyed by
                    // createTime; offline type 14 devices continue to the classification below.
                    if (!isOnline && device.getDeviceType() != 14) {
                        //如果不是独立摄像头，不在线设备默认放在最后，将不在线设备updateTime恢复为与createTime相等
                        device.setUpdateTime(device.getCreateTime());
                        normalDevices.add(device);
                        continue;
                    }

                    // Devices accepted by isSpecialDevice are keyed by their status row's update
                    // time. For example, status times 500 and 300 put the 500 device first.
                    if (isSpecialDevice(device)) {//按照状态时间从大到小排序
                        device.setUpdateTime(deviceStatus.getUpdateTime());
                        messageDevices.add(device);
                    } else {//按照最新一条消息的updateTime从大到小排序
                        // Other devices are keyed by the newest MessageLast for this uid and
                        // deviceId; with no message they fall to the last bucket keyed by
                        // createTime.
                        MessageLast messageLast = lastMessageTimeDao.getLastMessage(uid, device.getDeviceId());
                        if (messageLast != null) {
                            device.setUpdateTime(messageLast.getUpdateTime());
                            messageDevices.add(device);
                        } else {
                            device.setUpdateTime(device.getCreateTime());
                            normalDevices.add(device);
                        }
                    }
                }
            }
            // Collections.sort is stable, so devices with equal keys keep the order they had in
            // the input list.
            sortByUpdateTime(messageDevices);
            sortByUpdateTime(normalDevices);
            // Clearing is safe only now, because the buckets hold every non-null device; the
            // caller's list object is reused, not replaced.
            devices.clear();
            //按照本地拖动排序的updateTime从大到小排序
            sortByLocalSort(sortDevices, sorts);
            // Drag-sorted devices always come first, regardless of how recent the message-keyed
            // devices are.
            devices.addAll(sortDevices);
            devices.addAll(messageDevices);
            devices.addAll(normalDevices);
        }
    }

    /**
     * 根据本地拖动排序的updateTime从大到小排序
     *
     * @param devices 设备列表
     * @param sorts   排序列表
     */
    private static void sortByLocalSort(List<Device> devices, final List<LocalSecuritySort> sorts) {
        // Sorting happens only when the two lists have the same size. For example, 3 drag-sorted
        // devices against 4 sort entries are left in their input order.
        if (devices != null && sorts != null) {
            if (devices.size() == sorts.size()) {
                Collections.sort(devices, new Comparator<Device>() {

                    @Override
                    public int compare(Device lhs, Device rhs) {
                        return compareBySortTime(lhs, rhs);
                    }

                    public int compareBySortTime(Device device, Device other) {
                        int result = 0;
                        LocalSecuritySort deviceSort = findSortByDevice(device, sorts);
                        LocalSecuritySort otherSort = findSortByDevice(other, sorts);
                        // A device with no matching entry compares equal to everything; otherwise
                        // the entry with the larger updateTime comes first, e.g. 900 before 400.
                        if (deviceSort != null && otherSort != null) {
                            if (deviceSort.getUpdateTime() > otherSort.getUpdateTime()) {
                                result = -1;
                            } else if (deviceSort.getUpdateTime() < otherSort.getUpdateTime()) {
                                result = 1;
                            }
                        }
                        return result;
                    }
                });
            }
        }
    }

    /**
     * Linear scan that returns the first entry whose deviceId equals the device's, or null when
     * nothing matches or either input is null.
     */
    private static LocalSecuritySort findSortByDevice(Device device, List<LocalSecuritySort> sorts) {
        if (device != null && sorts != null) {
            for (LocalSecuritySort s : sorts) {
                if (s.getDeviceId().equals(device.getDeviceId())) {
                    return s;
                }
            }
        }
        return null;
    }


    /**
     * 按时间更新排序
     */
    private static void sortByUpdateTime(List<Device> devices) {
        // Newest first. The values are compared explicitly instead of subtracted, so a large
        // difference between long times cannot overflow when narrowed to the int result.
        if (devices != null) {
            Collections.sort(devices, new Comparator<Device>() {

                @Override
                public int compare(Device lhs, Device rhs) {
                    return compareByUpdateTime(lhs, rhs);
                }

                public int compareByUpdateTime(Device device, Device other) {
                    if (device.getUpdateTime() > other.getUpdateTime()) {
                        return -1;
                    } else if (device.getUpdateTime() < other.getUpdateTime()) {
                        return 1;
                    }
                    return 0;
                }
            });
        }
    }

    /**
     * 是否是特殊设备
     *
     * @param device 设备
     * @return true是特殊设备，反之等于false
     */
    private static boolean isSpecialDevice(Device device) {
        // Because && binds tighter than ||, this is true for a capability type pair match, for
        // type 21 devices that DeviceCapabilities.isSpecialDevice rejects, or for type 107.
        return device != null && (DeviceCapabilities.getInstance().isSpecialTypePair(device.getDeviceType(), device.getSubDeviceType())
                || device.getDeviceType() == 21 && !DeviceCapabilities.isSpecialDevice(device)
                || device.getDeviceType() == 107);
    }

    /**
     * buildSecurityStatus sees the list before the header is inserted, so it judges by the device
     * count alone. After the insert, a size of 1 means no devices and gets SecurityOnlyAdapter.
     * For example, 3 devices give status, 3 devices and a SecurityListAdapter, 5 items in all.
     */
    private void addSecurityAdapters(String uid, boolean isReady, ArrayList<Object> objects) {
        try {
            SecurityStatus securityStatus = buildSecurityStatus(isReady, objects, uid);
            objects.add(0, securityStatus);
            if (objects.size() == 1) {
                objects.add(new SecurityOnlyAdapter());
            } else {
                objects.add(new SecurityListAdapter());
            }
        } catch (ArrayIndexOutOfBoundsException e) {

        }
    }

    /**
     * Returns only the status header. Because the list it passes is empty, a ready uid with both
     * rows stored takes the empty branch of buildSecurityStatus, which resets both rows to isArm 1
     * and saves them.
     */
    @Override
    public ArrayList<Object> buildSecurityItems(boolean isReady, String uid) {
        ArrayList<Object> objects = new ArrayList<>();
        SecurityStatus securityStatus = buildSecurityStatus(isReady, objects, uid);
        objects.add(0, securityStatus);
        return objects;
    }

    /**
     * Chooses an activity class name from the device type and starts it with the device and an
     * is_home_click flag. If no class is chosen, for example a type 21 device that is not special
     * when the user is not family admin, nothing opens.
     */
    private void openDeviceView(Context context, Device device) {
        DebugLog.getComm().debug("jumpControl()-device:" + device);
        String className = "";
        if (device != null && !StringUtil.isEmpty(device.getDeviceId())) {
            int deviceType = device.getDeviceType();
            if (deviceType == 14) {
                CameraInfoDao cameraInfoDao = new CameraInfoDao();
                // The camera record is looked up by the device's uid; the Danale check runs first,
                // then CameraInfo types 1 or 2 go to YsCameraActivity, and anything else,
                // including no record, goes to CameraActivity.
                CameraInfo cameraInfo = cameraInfoDao.findByUid(device.getUid());
                if (cameraInfo != null && CameraModelUtils.isDanaleCameraType(cameraInfo.getType())) {
                    className = DanaleDeviceVideoActivity.class.getName();
                } else if (cameraInfo != null && (cameraInfo.getType() == 1 || cameraInfo.getType() == 2)) {
                    className = YsCameraActivity.class.getName();
                } else {
                    className = CameraActivity.class.getName();
                }
            } else if (deviceType == 21) {
                if (DeviceCapabilities.isSpecialDevice(device)) {
                    className = LockRecordActivity.class.getName();
                } else {
                    if (FamilyManager.isCurrentFamilyAdmin()) {
                        className = DeviceDisplayUtil.getSettingActivityName(device);
                    }
                }
            } else {
                className = DeviceDisplayUtil.getSettingActivityName(device);
            }
            if (!StringUtil.isEmpty(className)) {
                Intent intent = new Intent();
                intent.setClassName(context, className);
                intent.putExtra("device", device);
                intent.putExtra("is_home_click", true);
                context.startActivity(intent);
            }
        } else {
            DebugLog.getCommAlt().error("Could not found device view by " + device);
        }
    }

    /**
     * Maps the home (type 0) and outdoor (type 1) rows to a header state. Home 0 with outdoor 1
     * gives 1, or 3 if the home row has isOccurred 1. Home 1 with outdoor 0 gives 2 with the
     * outdoor time, or 4 if outdoor has isOccurred 1. Both 1 gives 0, and home 1 with outdoor 2
     * gives 5 with the outdoor time. Any other pair gives -1. When not ready or either row is
     * missing, the state is 0.
     */
    private SecurityStatus buildSecurityStatus(boolean isReady, List<Object> objects, String uid) {
        SecurityStatus securityStatus = new SecurityStatus();
        Security homeSecurity = getHomeSecurity(uid);
        Security outdoorSecurity = getOutdoorSecurity(uid);
        if (isReady && homeSecurity != null && outdoorSecurity != null) {
            if (objects == null || objects.size() == 0) {
                // With no devices shown, both rows are forced to isArm 1 and isOccurred 0 and
                // persisted, so the stored state matches the state 0 header.
                homeSecurity.setIsArm(1);
                homeSecurity.setIsOccurred(0);
                outdoorSecurity.setIsArm(1);
                outdoorSecurity.setIsOccurred(0);
                SecurityDao.getInstance().saveSecurity(homeSecurity);
                SecurityDao.getInstance().saveSecurity(outdoorSecurity);
                securityStatus.setState(0);
            } else {
                int homeIsArm = homeSecurity.getIsArm();
                int outdoorIsArm = outdoorSecurity.getIsArm();
                int isHomeOccur = homeSecurity.getIsOccurred();
                int isOutdoorOccur = outdoorSecurity.getIsOccurred();

                if (homeIsArm == 0 && outdoorIsArm == 1) {
                    if (isHomeOccur == 1) {//在家布防发生告警
                        securityStatus.setState(3);
                    } else {//正常，在家没告警
                        securityStatus.setState(1);
                    }
                } else if (homeIsArm == 1 && outdoorIsArm == 0) {//外出布防状态
                    if (isOutdoorOccur == 1) {//外出布防发生告警
                        securityStatus.setState(4);
                    } else {//正常，外出没告警
                        securityStatus.setState(2);
                        securityStatus.setTime(outdoorSecurity.getUpdateTime());
                    }
                } else if (homeIsArm == 1 && outdoorIsArm == 1) {
                    securityStatus.setState(0);
                } else if (homeIsArm == 1 && outdoorIsArm == 2) {
                    securityStatus.setState(5);
                    securityStatus.setTime(outdoorSecurity.getUpdateTime());
                } else {
                    securityStatus.setState(-1);
                }
            }
        } else {
            securityStatus.setState(0);
        }

        return securityStatus;
    }

    private Security getHomeSecurity(String uid) {
        return SecurityDao.getInstance().getSecurity(uid, 0);
    }

    private Security getOutdoorSecurity(String uid) {
        return SecurityDao.getInstance().getSecurity(uid, 1);
    }

    @Override
    public void showNoDeviceDialog(final Context context) {
        // Admins see the two-button row and the add-device text; other members see only the single
        // know button and the member text.
        final boolean isAdmin = FamilyManager.isCurrentFamilyAdmin();
        AlertDialog builder = new AlertDialog.Builder(context).create();
        final Window window = builder.getWindow();
        builder.setCanceledOnTouchOutside(false);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_no_device_one_button, null);
        view.findViewById(R.id.twoBtnLl).setVisibility(isAdmin ? View.VISIBLE : View.GONE);
        view.findViewById(R.id.knowBtn).setVisibility(isAdmin ? View.GONE : View.VISIBLE);
        if (textColor != 0) {
            ((TextView) view.findViewById(R.id.goAddButton)).setTextColor(textColor);
            ((TextView) view.findViewById(R.id.knowBtn)).setTextColor(textColor);
        }
        TextView contentTv = (TextView) view.findViewById(R.id.contentTextView);
        contentTv.setText(FamilyManager.isCurrentFamilyAdmin() ? R.string.no_device_title : R.string.no_device_for_user_title);
        builder.setView(LayoutInflater.from(context).inflate(R.layout.dialog_no_device_one_button, null));
        builder.show();
        // The inflated view replaces the window content after show(), so the buttons must be
        // looked up only after this point, as the listeners below do.
        builder.getWindow().setContentView(view);
        builder.getWindow().setGravity(Gravity.CENTER);
        // The dialog size is fixed at 300 by 500 dp, converted to pixels for the current screen
        // density.
        builder.getWindow().setLayout(DensityUtil.dpToPx(context, 300.0F), DensityUtil.dpToPx(context, 500.0F));
        window.findViewById(R.id.nextTipButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                builder.dismiss();
            }
        });
        window.findViewById(R.id.goAddButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                builder.dismiss();
                // The dialog closes before the add-device list opens; the fast-click guard in
                // openAddDeviceList still applies here.
                openAddDeviceList(context, null);
            }
        });
        view.findViewById(R.id.knowBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                builder.dismiss();
            }
        });
    }

    /**
     * An empty entry is ignored. Otherwise the entry is MD5-hashed to match the stored hash
     * format. A count above 0 goes straight to checkUnlockPassword. A count of 0 means locked out:
     * once at least 3600 seconds have passed since the last failure, the count is reset to 5 and
     * checked; before that, an error popup shows the minutes left. A negative count matches
     * neither branch, so nothing happens.
     */
    public void verifyPasswordUnlock(Context context, String familyId, String uid, final String deviceId, TextView tipTx, String psd, UnlockResultCallback callback) {
        if (TextUtils.isEmpty(psd)) {
            return;
        }
        psd = Md5Utils.md5(psd);
        int unLockTimes = LockPrefs.getLockCount(context, familyId);
        DebugLog.getComm().debug("open() unLockTimes = " + unLockTimes);
        if (unLockTimes > 0) {
            checkUnlockPassword(context, familyId, uid, deviceId, tipTx, psd, unLockTimes, callback);
        } else if (unLockTimes == 0) {//判断时间
            long currentTime = System.currentTimeMillis() / 1000;
            long lockTime = LockPrefs.getLockTime(context, familyId);
            // Integer division truncates. For example, 659 seconds elapsed gives 659/60 = 10, so
            // 60 - 10 = 50 minutes are shown.
            int residue = (int) (60 - (currentTime - lockTime) / 60);
            if ((currentTime - lockTime) >= 3600) {
                LockPrefs.setLockCount(context, familyId, 5);
                checkUnlockPassword(context, familyId, uid, deviceId, tipTx, psd, 5, callback);
            } else {
                String pswError = context.getResources().getString(R.string.lock_password_error_tips);
                String stringLock = context.getResources().getString(R.string.lock_know);
                String string = String.format(pswError, "" + residue);
                if (callback != null) {
                    callback.onPasswordError();
                }
                new LockPasswordErrorPopup(context).showPopup(context, string, stringLock);
            }
        }
    }

    /**
     * 验证解锁密码,一定时限内验证错误5次，需等待1小时
     *
     * @param context   上下文
     * @param familyId  家庭id
     * @param uid       uid
     * @param deviceId  设备id
     * @param tipTx     错误密码提示
     * @param password  输入的密码
     * @param unLockNum 解锁机会
     */
    private void checkUnlockPassword(Context context, String familyId, final String uid, final String deviceId, TextView tipTx, String password, final int unLockNum, final UnlockResultCallback callback) {
        // Compares against the stored MD5 password of the last logged-in user. Starting from 5,
        // each wrong entry lowers the count and restarts the failure time, so the one-hour lockout
        // is measured from the last wrong attempt. The fifth wrong entry sets the count to 0 and
        // shows the lockout popup.
        String lockPassword = UserPrefs.getMd5Password(context, UserPrefs.getLastLoginUserName(context));
        if (password.equals(lockPassword)) {//解锁密码正确
            new DeviceControl(context) {
                @Override
                public void onControlDeviceResult(String accountId, String lockId, int result) {
                    if (callback != null) {
                        callback.onUnlockResult(accountId, lockId, result);
                    }
                }
            }.unlock(uid, deviceId);
            // The count is reset to 5 as soon as the unlock command is sent, before
            // onControlDeviceResult reports whether the device actually opened.
            LockPrefs.setLockCount(context, familyId, 5);
        } else {//输入密码错误
            if (unLockNum > 1) {//次数减一并记录次数
                int number = unLockNum - 1;
                LockPrefs.setLockCount(context, familyId, number);
                String pswError = context.getResources().getString(R.string.lock_password_error);
                String string = String.format(pswError, "" + number);
                // The tip text shows the remaining attempts. For example, a wrong entry with 5
                // chances left shows 4 and keeps the unlock popup open.
                tipTx.setText(string);
                LockPrefs.setLockTime(context, familyId, System.currentTimeMillis() / 1000);
            } else {//记录时间
                // Reached only when unLockNum is 1 or less. From 1 this stores 0, which
                // verifyPasswordUnlock reads as locked out, and the popup text is filled with 60.
                LockPrefs.setLockCount(context, familyId, unLockNum - 1);
                LockPrefs.setLockTime(context, familyId, System.currentTimeMillis() / 1000);
                String pswError = context.getResources().getString(R.string.lock_password_error_tips);
                String stringLock = context.getResources().getString(R.string.lock_know);
                String errorText = String.format(pswError, "60");
                if (callback != null) {
                    callback.onPasswordError();
                }
                new LockPasswordErrorPopup(context).showPopup(context, errorText, stringLock);
            }
        }
    }

    @Override
    public void openDevice(Context context, Device device) {
        openDeviceView(context, device);
    }

    /**
     * 刷新最新消息
     */
    @Override
    public void refreshLatestMessage(Context context) {
        // Asks for the latest messages of the current family through LoginNotifier; the result
        // arrives elsewhere, not as a return value.
        LoginNotifier.sendQueryLatestMessage(FamilyManager.getCurrentFamilyId());
    }

    @Override
    public void showUnlockPopup(final Context context, String familyId, final String uid, final String deviceId) {

        // context is cast to Activity below, so this must be called with an Activity, or a
        // ClassCastException is thrown.
        final View view = LayoutInflater.from(context).inflate(R.layout.dialog_unlock_popup, null);
        final AlertDialog unlockPopup = new AlertDialog.Builder(context).create();
        final Window window = unlockPopup.getWindow();
        unlockPopup.setCanceledOnTouchOutside(false);
        unlockPopup.setView(((Activity) context).getLayoutInflater().inflate(R.layout.dialog_unlock_popup, null));
        unlockPopup.show();
        unlockPopup.getWindow().setContentView(view);
        final EditText passwordEdit = (EditText) window.findViewById(R.id.etPassword);
        final TextView tipsTextView = (TextView) window.findViewById(R.id.tipsTextView);
        window.findViewById(R.id.tvForgetPassword).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                unlockPopup.dismiss();
                final CustomizeDialog customDialog = new CustomizeDialog(context);
                customDialog.setMultipleBtnText(context.getResources().getString(R.string.lock_quit_modify_password), context.getResources().getString(R.string.lock_continue_modify_password));
                // Texts and listeners are paired by position: the first (quit) button has no
                // listener, and the second (continue) button opens PasswordForgotActivity.
                customDialog.showMultipleBtnCustomDialog(ResourceHelper.getString(R.string.lock_modify_password_tips), 2, null, new OnBtnClickL() {
                    @Override
                    public void onBtnClick() {
                        customDialog.dismiss();
                        Intent intent = new Intent(context, PasswordForgotActivity.class);
                        context.startActivity(intent);
                    }
                });

            }
        });
        final Button cancelButton = (Button) window.findViewById(R.id.btnCancel);
        final Button confirmButton = (Button) window.findViewById(R.id.btnConfirm);

        if (textColor != 0) {
            cancelButton.setTextColor(textColor);
            confirmButton.setTextColor(textColor);
        }

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                unlockPopup.dismiss();
            }
        });

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup stays open after a wrong entry with attempts left. It closes when an
                // unlock result arrives or when the lockout popup takes over through
                // onPasswordError.
                verifyPasswordUnlock(context, familyId, uid, deviceId, tipsTextView, passwordEdit.getText().toString(), new UnlockResultCallback() {
                    @Override
                    public void onUnlockResult(String accountId, String lockId, int resultCode) {
                        unlockPopup.dismiss();
                        // The device is found by the lockId in the result, and an error toast
                        // appears only for a type 21 device with a nonzero result code.
                        Device device = DeviceDao.getInstance().getDeviceById(lockId);
                        int deviceType = device != null ? device.getDeviceType() : 0;
                        if (deviceType == 21 && resultCode != 0) {
                            ToastUtil.showErrorCode(resultCode);
                        }
                    }

                    @Override
                    public void onPasswordError() {
                        unlockPopup.dismiss();
                    }
                });

            }
        });
    }

    /**
     * Lockout popup used by the password checks. It keeps the context so forgetPassword can show a
     * confirm dialog and start PasswordForgotActivity, and confirm only closes it.
     */
    private static class LockPasswordErrorPopup extends PasswordErrorPopup {


        private Context context;

        public LockPasswordErrorPopup(Context context) {
            this.context = context;
        }

        @Override
        public void forgetPassword() {
            dismiss();
            final CustomizeDialog customDialog = new CustomizeDialog(context);
            customDialog.setMultipleBtnText(context.getResources().getString(R.string.lock_continue_modify_password), context.getResources().getString(R.string.lock_quit_modify_password));
            // Here the first button (continue) opens PasswordForgotActivity and the second (quit)
            // only dismisses. This is the reverse of the text order in showUnlockPopup, so the
            // texts and listeners must be changed together.
            customDialog.showMultipleBtnCustomDialog(ResourceHelper.getString(R.string.lock_modify_password_tips), 2, new OnBtnClickL() {
                        @Override
                        public void onBtnClick() {
                            customDialog.dismiss();
                            Intent intent = new Intent(context, PasswordForgotActivity.class);
                            context.startActivity(intent);
                        }
                    }
                    , new OnBtnClickL() {
                        @Override
                        public void onBtnClick() {
                            customDialog.dismiss();
                        }
                    });
        }

        @Override
        public void confirm() {
            dismiss();
        }
    }

}
