/*
 * Maps preset scene indexes to icon and name resources, loads the current family's scenes, turns
 * scene authorities into scenes, and builds one SceneBind per device for a scene action.
 * buildSceneBinds picks each device's action by device kind and type. It starts from a default
 * action and, for bridge devices, fills in power-key IR data through fillIrAction. Every bind
 * leaves sceneBindId and sceneNo blank and gets a fresh item id.
 */
package com.zenlavex.homemate.util;

import android.content.Context;

import com.seldeno.app.data.IrData;
import com.zenlavex.anxinzhineng.R;
import com.zenlavex.homemate.bo.Action;
import com.zenlavex.homemate.bo.Device;
import com.zenlavex.homemate.bo.Scene;
import com.zenlavex.homemate.bo.SceneBind;
import com.zenlavex.homemate.bo.authority.SceneAuthority;
import com.zenlavex.homemate.common.ViHomeProApp;
import com.zenlavex.homemate.core.capability.DeviceCapabilities;
import com.zenlavex.homemate.dao.DeviceDao;
import com.zenlavex.homemate.dao.DeviceStatusDao;
import com.zenlavex.homemate.dao.FamilySceneDao;
import com.zenlavex.homemate.data.ControlData;
import com.zenlavex.homemate.data.IrCodeBuilder;
import com.zenlavex.homemate.device.home.RoomScenePresenter;
import com.zenlavex.homemate.model.family.FamilyManager;
import com.zenlavex.homemate.prefs.AllOneStore;
import com.zenlavex.homemate.prefs.SceneSortPrefs;
import com.zenlavex.homemate.prefs.UserPrefs;

import java.util.ArrayList;
import java.util.List;

public class SceneUtils {

    /**
     * 获取场景图标资源
     */
    public static int getSceneIconRes(int sceneIndex) {
        int sceneNameResId;
        // Indexes 1 to 8 have their own icons. Anything else, including 9 and 0, falls back to
        // scene_other.
        switch (sceneIndex) {
            case 1:
                sceneNameResId = R.drawable.scene_all_on;
                break;
            case 2:
                sceneNameResId = R.drawable.scene_all_off;
                break;
            case 3:
                sceneNameResId = R.drawable.scene_at_home;
                break;
            case 4:
                sceneNameResId = R.drawable.scene_leave;
                break;
            case 5:
                sceneNameResId = R.drawable.scene_movie;
                break;
            case 6:
                sceneNameResId = R.drawable.scene_rest;
                break;
            case 7:
                sceneNameResId = R.drawable.scene_dinner;
                break;
            case 8:
                sceneNameResId = R.drawable.scene_customer;
                break;
            default:
                sceneNameResId = R.drawable.scene_other;
        }
        return sceneNameResId;
    }

    /**
     * 获取场景名称资源
     */
    public static int getSceneNameRes(int sceneIndex) {
        int sceneNameResId;
        // Unlike the icon map, index 9 has its own name (scene_other), and anything outside 1 to 9
        // gets app_name. So index 10 shows the other icon with the app name.
        switch (sceneIndex) {
            case 1:
                sceneNameResId = R.string.scene_all_on;
                break;
            case 2:
                sceneNameResId = R.string.scene_all_off;
                break;
            case 3:
                sceneNameResId = R.string.scene_at_home;
                break;
            case 4:
                sceneNameResId = R.string.scene_leave;
                break;
            case 5:
                sceneNameResId = R.string.scene_movie;
                break;
            case 6:
                sceneNameResId = R.string.scene_rest;
                break;
            case 7:
                sceneNameResId = R.string.scene_dinner;
                break;
            case 8:
                sceneNameResId = R.string.scene_customer;
                break;
            case 9:
                sceneNameResId = R.string.scene_other;
                break;
            default:
                sceneNameResId = R.string.app_name;
                break;
        }
        return sceneNameResId;
    }

    public static List<Scene> getHomeScenes() {
        String familyId = FamilyManager.getCurrentFamilyId();

        FamilySceneDao familySceneDao = new FamilySceneDao();
        DeviceDao deviceDao = DeviceDao.getInstance();
        List<Scene> scenes = new ArrayList<>();
        // With no current family id, the empty list is returned without touching the DAOs.
        if (!BuildUtils.isEmpty(familyId)) {
            // Whether scenes can be shown depends on the family's devices, and this flag goes into
            // the DAO query. The sort preference is applied both in the query and again in
            // sortScenes.
            boolean canShowScene = RoomScenePresenter.canShowScene(deviceDao, familyId);
            scenes = familySceneDao.listByFamily(familyId, canShowScene, SceneSortPrefs.isSceneSorted());
            scenes = familySceneDao.sortScenes(scenes, SceneSortPrefs.isSceneSorted());
        }
        return scenes;
    }

    public static ArrayList<Scene> toSceneList(List<SceneAuthority> sceneAuthorityList) {
        ArrayList<Scene> sceneList = new ArrayList<>();
        if (!CollectionUtil.isEmpty(sceneAuthorityList)) {
            // Makes one DAO lookup per authority by sceneNo, in input order, and adds whatever
            // getScene returns without checking it. Null or empty input gives an empty list.
            for (SceneAuthority authority : sceneAuthorityList) {
                FamilySceneDao familySceneDao = new FamilySceneDao();
                Scene scene = familySceneDao.getScene(authority.sceneNo);
                sceneList.add(scene);
            }
        }
        return sceneList;
    }

    /**
     * 用设备的红外码填充电源控制动作
     */
    public static void fillIrAction(Context context, Device device, Action action) {
        // Leaves the action untouched when it is null or when no IR data is stored for the device.
        // The device must be non-null.
        if (action != null) {
            IrData irData = AllOneStore.getIrData(device.getDeviceId());
            if (irData != null) {
                IrCodeBuilder irCodeBuilder = IrDataConverter.convert(irData, device.getDeviceType());
                // Uses the stored frequency and the pulse of the IR key at index 1 in the
                // converted key list.
                ControlData controlData = new ControlData(irData.fre,
                        irCodeBuilder.getIrKeys().get(1).pulse);
                action.setValue2(1);
                action.setName(context.getString(R.string.allone_electric_source));
                action.setActionName(context.getString(R.string.allone_electric_source));
                // The IR device id must parse as a decimal int, or NumberFormatException escapes.
                action.setValue1(Integer.parseInt(device.getIrDeviceId()));
                action.setFreq(controlData.getFreq());
                action.setPluseNum(controlData.getPluseNum());
                action.setPluseData(controlData.getPluseData());
                action.setCommand("ir control");
            }
        }
    }

    /**
     * 构建SceneBind数据
     */
    public static List<SceneBind> buildSceneBinds(List<Device> deviceList, String command, int value, int delayTime) {
        // uid here is the last logged-in user name, and it is written as each bind's userName.
        Context context = ViHomeProApp.getGlobalContext();
        String uid = UserPrefs.getLastLoginUserName(context);
        List<SceneBind> sceneBindList = new ArrayList<>();
        DeviceStatusDao deviceStatusDao = DeviceStatusDao.getInstance();
        // A null or empty device list gives an empty list. Otherwise there is one bind per device,
        // in list order.
        if (deviceList != null && !deviceList.isEmpty()) {
            for (Device device : deviceList) {
                SceneBind sceneBind = new SceneBind();
                String deviceId = device.getDeviceId();
                // Gets a default action from the device and its stored status. The branches below
                // override parts of it depending on device kind and type.
                Action action = SecurityDeviceUtil.getDefaultAction(device, deviceStatusDao.getStatusByDeviceId(deviceId), 2);
                if (action != null) {
                    // Bridge devices other than type 5 get one of two treatments: outlets get an
                    // RF on/off code, and all other devices get IR power-key data.
                    if (DeviceCapabilities.isBridgeDevice(device) && device.getDeviceType() != 5) {
                        if (DeviceCapabilities.isOutletDevice(device)) {
                            action.setCommand("rf control");

                            action.setValue2(0);
                            action.setValue3(0);
                            action.setValue4(0);

                            // Only the exact command "close" selects 380001. Any other value,
                            // including null, selects 380000 with the open label.
                            if ("close".equals(command)) {
                                action.setValue1(380001);
                                action.setKeyName(context.getString(R.string.action_close));
                            } else {
                                action.setValue1(380000);
                                action.setKeyName(context.getString(R.string.action_open));
                            }
                        } else {
                            fillIrAction(context, device, action);
                        }
                    } else {
                        // Non-bridge devices, and bridge devices of type 5, land here.
                        if (device.getDeviceType() == 34) {
                            action.setCommand("open");
                            action.setValue3(0);
                            action.setValue4(0);
                            // Type 34 always uses the command "open" and carries the direction in
                            // value2: 1 for "open", 2 for anything else. command must be non-null
                            // here.
                            if (command.equals("open")) {
                                action.setValue2(1);
                                action.setKeyName(context.getResources().getString(R.string.action_open));
                            } else {
                                action.setValue2(2);
                                action.setKeyName(context.getResources().getString(R.string.action_close));
                            }
                        } else if (device.getDeviceType() == 0) {
                            // For type 0, only "on" changes the default, setting move to level
                            // with value1 0. Other commands keep the default.
                            if (command.equals("on")) {
                                action.setCommand("move to level");
                                action.setValue1(0);
                            }
                        } else if (!BuildUtils.isEmpty(command)
                                && !DeviceCapabilities.isBridgeDevice(device)
                                && device.getDeviceType() != 5) {
                            action.setCommand(command);
                        }
                        // A value of -1 means keep value1. Any other value overrides value1 in all
                        // three branches above, including the 0 set for type 0.
                        if (value != -1) {
                            action.setValue1(value);
                        }
                    }
                } else {
                    // When there is no default action: bridge devices of type 6 or 7 get IR
                    // power-key data, and IR control devices get only the device id. Type 6 also
                    // gets the power key name and command 310110. All other devices keep an empty
                    // action.
                    action = new Action();
                    if (DeviceCapabilities.isBridgeDevice(device)
                            && (6 == device.getDeviceType()
                            || 7 == device.getDeviceType())) {
                        action.setDeviceId(device.getDeviceId());
                        fillIrAction(context, device, action);
                    } else if (DeviceTypeUtil.isIrControlDevice(device)) {
                        action.setDeviceId(device.getDeviceId());
                        if (6 == device.getDeviceType()) {
                            action.setKeyName(context.getString(R.string.allone_electric_source));
                            action.setCommand("310110");
                        }
                    }

                }
                Action.setData(sceneBind, action);
                sceneBind.setUid(device.getUid());
                sceneBind.setUserName(uid);
                // sceneBindId and sceneNo are left blank, and itemId is a new id for every bind.
                sceneBind.setSceneBindId("");
                sceneBind.setItemId(IdGenerator.newId());
                // Devices flagged by usesIrDeviceId are bound by their IR device id; all others
                // are bound by deviceId.
                if (DeviceCapabilities.getInstance().usesIrDeviceId(device)) {
                    sceneBind.setDeviceId(device.getIrDeviceId());
                } else {
                    sceneBind.setDeviceId(device.getDeviceId());
                }
                sceneBind.setDelayTime(delayTime);
                sceneBind.setDelFlag(0);
                sceneBind.setSceneNo("");
                sceneBindList.add(sceneBind);
            }
        }
        return sceneBindList;
    }
}
