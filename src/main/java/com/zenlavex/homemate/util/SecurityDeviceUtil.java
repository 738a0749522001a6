/*
 * Chooses the Action a control screen or scene should send to a device, and tests whether ids,
 * binds, devices and actions refer to the current family or to particular commands.
 * getDefaultAction reads the device's reported status and picks a command and values by device
 * type and by whether the screen mode is a toggle mode. When there is no status, it hands over to
 * getFallbackAction's fixed per-type defaults. A device whose id equals the current family id
 * short-circuits both paths to a blank action. The last two methods turn family members into
 * display names and join the authorized ones into a comma-separated string.
 */
package com.zenlavex.homemate.util;

import android.text.TextUtils;

import com.zenlavex.homemate.bo.Acpanel;
import com.zenlavex.homemate.bo.Action;
import com.zenlavex.homemate.bo.Device;
import com.zenlavex.homemate.bo.DeviceStatus;
import com.zenlavex.homemate.bo.FamilyMember;
import com.zenlavex.homemate.bo.NotificationAuth;
import com.zenlavex.homemate.bo.SceneBind;
import com.zenlavex.homemate.common.log.DebugLog;
import com.zenlavex.homemate.core.capability.DeviceCapabilities;
import com.zenlavex.homemate.data.ModeChecker;
import com.zenlavex.homemate.model.family.FamilyManager;

import java.util.List;
import java.util.Map;

public class SecurityDeviceUtil {

    /**
     * Returns null only when device is null. Values start at -1 and take the status values when a
     * status exists. Each type branch below then rewrites the command and values, and any value a
     * branch doesn't touch keeps its status reading.
     */
    public static Action getDefaultAction(Device device, DeviceStatus deviceStatus, int screenMode) {
        int value1 = -1;
        int value2 = -1;
        int value3 = -1;
        int value4 = -1;
        String command = null;
        if (device == null) {
            return null;
        }

        // A device whose id is the current family id stands for the family itself. It gets a blank
        // action before any status is read.
        if (isCurrentFamilyId(device.getDeviceId())) {
            return createBlankAction(device.getDeviceId());
        }

        String model = device.getModel();
        if (deviceStatus != null) {
            DebugLog.getComm().debug("getDefaultAction()-deviceStatus:" + deviceStatus);
            value1 = deviceStatus.getValue1();
            value2 = deviceStatus.getValue2();
            value3 = deviceStatus.getValue3();
            value4 = deviceStatus.getValue4();
        } else {
            DebugLog.getComm().error("getDefaultAction()-deviceStatus is null.");
        }

        // 切换模式下取与当前状态相反的动作，否则沿用当前状态
        int deviceType = device.getDeviceType();
        // Types without a case leave command null. When a status exists, the action is still built
        // with that null command and the status values.
        switch (deviceType) {
            case 0:
                // Toggle mode inverts the current state; otherwise the current state is repeated.
                // Here value1 of 1 is off: status (1, 0) in toggle mode gives "move to level" with
                // value1 0 and a fallback level of 128 for value2.
                if (ModeChecker.isToggleMode(screenMode)) {
                    if (value1 == 1) {
                        command = "move to level";
                        value1 = 0;
                        value2 = value2 > 0 ? value2 : 128;
                    } else {
                        command = "off";
                        value1 = 1;
                    }
                } else {
                    // Outside toggle mode, the level in value2 is left as reported.
                    if (value1 == 1) {
                        command = "off";
                        value1 = 1;
                    } else {
                        command = "move to level";
                        value1 = 0;
                    }
                }
                break;
            case 1:
            case 2:
            case 10:
            case 29:
            case 43:
            case 64:
            case 102:
            case 104:
            case 116:
                if (ModeChecker.isToggleMode(screenMode)) {
                    if (value1 == 0) {
                        // 当前状态为开，点击时应使指令为关
                        command = "off";
                        value1 = 1;
                    } else {
                        command = "on";
                        value1 = 0;
                    }
                } else {
                    // Non-toggle mode repeats the state: value1 0 sends "on", and anything else
                    // sends "off" with value1 1.
                    if (value1 == 0) {
                        command = "on";
                        value1 = 0;
                    } else {
                        command = "off";
                        value1 = 1;
                    }
                }
                break;
            case 3:
                // In toggle mode only a reading of exactly 100 counts as open. A partial position
                // such as 40 is sent "open" to 100.
                if (ModeChecker.isToggleMode(screenMode)) {
                    if (value1 == 100) {
                        command = "close";
                        value1 = 0;
                    } else {
                        command = "open";
                        value1 = 100;
                    }
                } else {
                    // Outside toggle mode, any reading other than 100, including 40, becomes
                    // "close" at 0.
                    if (value1 == 100) {
                        command = "open";
                        value1 = 100;
                    } else {
                        command = "close";
                        value1 = 0;
                    }
                }
                break;
            case 34:
                // Host-linked devices send a fixed RF value instead of a position.
                if (DeviceCapabilities.isHostLinkedDevice(device)) {
                    command = "rf control";
                    value1 = 380000;
                    break;
                }
                // 否则与下面的类型同样处理
            case 4:
            case 35:
            case 110:
            case 111:
                if (value1 > 100 && value1 != 0xFF) {//当value1大于100的时候，APP应该认为当前位置是100
                    value1 = 100;
                }
                // Toggle mode moves to the opposite end, always with the "open" command. A reading
                // of 0 goes to 100, and any other reading, including 255, goes to 0.
                if (ModeChecker.isToggleMode(screenMode)) {
                    if (value1 == 0) {
                        command = "open";
                        value1 = 100;
                    } else {
                        command = "open";
                        value1 = 0;
                    }
                } else {
                    // Outside toggle mode the command follows the reading: 0 closes, 100 opens,
                    // and a partial position such as 60 is sent "open" at 60.
                    if (value1 == 0) {
                        command = "close";
                        value1 = 0;
                    } else if (value1 == 100) {
                        command = "open";
                        value1 = 100;
                    } else {
                        command = "open";
                        // 上报值可能是 255 ，我们应该在面板上显示0
                        if (value1 == 0xFF) {
                            value1 = 0;
                        }
                    }
                }
                break;
            case 5:
                // Only a non-host-linked device of the one listed model gets a command, and its
                // values stay as reported. Other type-5 devices keep a null command.
                if (!DeviceCapabilities.isHostLinkedDevice(device) && !BuildUtils.isEmpty(model)
                        && model.equals("81dc0561b6dc496781b6cf69971a96c8")) {
                    command = "ac control";
                }
                break;
            case 8:
            case 37:
            case 39:
            case 42:
                // The RF branch takes priority over screen mode here. Unlike types 4, 35, 110 and
                // 111, readings above 100 aren't clamped, and any nonzero reading counts as open.
                if (DeviceCapabilities.isHostLinkedDevice(device)) {
                    command = "rf control";
                    value1 = 380000;
                } else if (ModeChecker.isToggleMode(screenMode)) {
                    if (value1 == 0) {
                        command = "open";
                        value1 = 100;
                    } else {
                        value1 = 0;
                        command = deviceType == 4 ? "open" : "close";
                    }
                } else {
                    if (value1 == 0) {
                        command = "close";
                        value1 = 0;
                    } else {
                        command = "open";
                        value1 = 100;
                    }
                }
                break;
            case 19:
                // Same toggle pattern as type 0, with "color control" and a default value2 of 128.
                if (ModeChecker.isToggleMode(screenMode)) {
                    if (value1 == 1) {
                        command = "color control";
                        value1 = 0;
                        value2 = value2 > 0 ? value2 : 128;
                    } else {
                        command = "off";
                        value1 = 1;
                    }
                } else {
                    if (value1 == 1) {
                        command = "off";
                        value1 = 1;
                    } else {
                        command = "color control";
                        value1 = 0;
                    }
                }
                break;
            case 36:
                // Sensor-hub devices of this type get no command. For the others, the four values
                // go into an Acpanel, and ValueUtils.getOnoff(value1) gives the on/off state that
                // decides the command.
                if (!DeviceCapabilities.isSensorHubDevice(device)) {
                    Acpanel acpanel = new Acpanel();
                    //空调面板
                    acpanel.setValue1(value1);
                    acpanel.setValue2(value2);
                    acpanel.setValue3(value3);
                    acpanel.setValue4(value4);
                    int statType = ValueUtils.getOnoff(value1);
                    // Only in toggle mode is value1 read back from the panel after setOnoff, so
                    // the changed state reaches the action. Outside toggle mode, value1 stays as
                    // reported.
                    if (ModeChecker.isToggleMode(screenMode)) {
                        if (statType == 0) {
                            command = "on";
                            acpanel.setOnoff(1);
                        } else {
                            command = "off";
                            acpanel.setOnoff(0);
                        }
                        value1 = acpanel.getValue1();
                    } else {
                        if (statType == 0) {
                            command = "off";
                            acpanel.setOnoff(0);
                        } else {
                            command = "on";
                            acpanel.setOnoff(1);
                        }
                    }
                }
                break;
            case 38:
                // Same pattern as type 0, with defaults of 128 for value2 and 154 for value3 when
                // they are 0 or below.
                if (ModeChecker.isToggleMode(screenMode)) {
                    if (value1 == 1) {
                        command = "color temperature";
                        value1 = 0;
                        value2 = value2 > 0 ? value2 : 128;
                        value3 = value3 > 0 ? value3 : 154;
                    } else {
                        command = "off";
                        value1 = 1;
                    }
                } else {
                    if (value1 == 1) {
                        command = "off";
                        value1 = 1;
                    } else {
                        command = "color temperature";
                        value1 = 0;
                    }
                }
                break;
            case 52:
                // Non-host-linked devices of this type keep a null command.
                if (DeviceCapabilities.isHostLinkedDevice(device)) {
                    command = "rf control";
                    value1 = 381001;
                }
                break;
            case 57:
                command = "hope play";
                break;
            case 77:
                command = "rf control";
                value1 = 0;
                break;
            case 78:
                command = "rf control";
                value1 = 2;
                break;
            case 108:
                // Toggle mode flips value1 between 1 and 0, with any nonzero value becoming 0. It
                // also rebuilds value2 from the fields unpacked from the reported value2.
                if (ModeChecker.isToggleMode(screenMode)) {
                    value1 = value1 == 0 ? 1 : 0;

                    int workStatus = BitExtractor.getWorkStatus(value2);   // 工作状态
                    int burningFire = BitExtractor.getBurningFire(value2);  // 燃烧档位
                    int temperature = BitExtractor.getTemperature(value2);  // 温度
                    int exhaustLevel = BitExtractor.getExhaustLevel(value2); // 排风档位

                    // Integer division by 100, so a temperature field of 250 gives 2.
                    int highByteOut = temperature / 100;
                    int midBallFireSwitch = 1;
                    int mole_highByte = 8;
                    int mole_midByte = 0;
                    int mole_lowByte = 2;

                    int value2GasHeater = NumberConvert.packFields(highByteOut, mole_highByte, mole_midByte, mole_lowByte,
                            burningFire, 2, exhaustLevel, 2, workStatus, 1, midBallFireSwitch, 1);

                    value2 = value2GasHeater;
                }
                // The command is set in both modes; outside toggle mode, value1 and value2 pass
                // through as reported.
                command = "status control";
                break;
            case 109:
                if (value1 > 100 && value1 != 0xFF) {//当value1大于100的时候，APP应该认为当前位置是100
                    value1 = 100;
                }
                // Unlike types 4, 35, 110 and 111, toggle mode tests for 100 here. A reading of
                // 100 goes to 0, and anything else, including 255, goes to 100. Every branch of
                // this type sends "open".
                if (ModeChecker.isToggleMode(screenMode)) {
                    if (value1 == 100) {
                        command = "open";
                        value1 = 0;
                    } else {
                        command = "open";
                        value1 = 100;
                    }
                } else {
                    // Outside toggle mode the reading is repeated as an "open" target, with 255
                    // shown as 0.
                    if (value1 == 0) {
                        command = "open";
                        value1 = 0;
                    } else if (value1 == 100) {
                        command = "open";
                        value1 = 100;
                    } else {
                        command = "open";
                        // 上报值可能是 255 ，我们应该在面板上显示0
                        if (value1 == 0xFF) {
                            value1 = 0;
                        }
                    }
                }
                break;
            case 112:
                if (ModeChecker.isToggleMode(screenMode)) {
                    // Only bit 0x08 of value1 decides the state. For example, 0x0A has it set, so
                    // toggle mode sends "off" with value1 0. A clear bit sends "temperature
                    // setting" with value1 0x08 and value2 0x0f.
                    if ((value1 & 0x08) == 0x08) {
                        command = "off";
                        value1 = 0x00;
                    } else {
                        command = "temperature setting";
                        value1 = 0x08;
                        value2 = 0x0f;
                    }
                } else {
                    // Outside toggle mode, a set bit repeats "temperature setting" with the
                    // reported values.
                    if ((value1 & 0x08) == 0x08) {
                        command = "temperature setting";
                    } else {
                        command = "off";
                        value1 = 0x00;
                    }
                }
                break;
            case 115:
                command = "start alarm";
                break;
            case 120:
                command = "song control";
                value1 = 1; // volume
                value2 = 2; // song Id
                break;
        }
        // With no status, the command and values from the switch are dropped and
        // getFallbackAction's fixed defaults are used instead. Those defaults are null for types
        // that have no fallback command.
        if (deviceStatus == null) {
            DebugLog.getComm().error("getDefaultAction()-获取不到设备状态，使用默认状态" + device);
            Action action = getFallbackAction(device);
            if (action != null && "hope play".equals(action.getCommand())) {
                // A play action gets fresh pulse data from IdGenerator on every call, on both this
                // path and the status path.
                action.setPluseData(IdGenerator.generate(null));
            }
            return action;
        }
        // Action.getAction seeds the action from the status. Every field the switch computed then
        // overwrites it, and the theme id is copied from the status.
        Action action = Action.getAction(deviceStatus);
        action.setCommand(command);
        action.setValue1(value1);
        action.setValue2(value2);
        action.setValue3(value3);
        action.setValue4(value4);
        action.setThemeId(deviceStatus.getThemeId());
        if (action != null && "hope play".equals(action.getCommand())) {
            action.setPluseData(IdGenerator.generate(null));
        }
        return action;
    }

    /**
     * @param device -设备
     * @return -device为null或无默认指令时返回null
     */
    public static Action getFallbackAction(Device device) {
        if (device == null) {
            return null;
        }
        String deviceId = device.getDeviceId();
        if (isCurrentFamilyId(deviceId)) {
            return createBlankAction(deviceId);
        }

        int deviceType = device.getDeviceType();
        String model = device.getModel();
        // Defaults are 0 here, unlike -1 in getDefaultAction.
        int value1 = 0;
        int value2 = 0;
        int value3 = 0;
        int value4 = 0;
        String command = null;
        switch (deviceType) {
            case 0:
                // Full level of 255 in value2, with value1 left at 0.
                command = "move to level";
                value2 = 255;
                break;
            case 1:
            case 2:
            case 10:
            case 64:
            case 102:
            case 104:
                command = "on";
                break;
            case 34:
                // Same RF-code rule as in getDefaultAction. Other type-34 devices fall through to
                // "open" at 100.
                if (DeviceCapabilities.isHostLinkedDevice(device)) {
                    command = "rf control";
                    value1 = 380000;
                    break;
                }
                // 否则与下面的类型同样处理
            case 3:
            case 8:
            case 35:
            case 37:
            case 109:
            case 110:
            case 111:
                value1 = 100;// 0: 关; 100: 开
                command = "open";
                break;
            case 5:
                if (!BuildUtils.isEmpty(model) && model.equals("81dc0561b6dc496781b6cf69971a96c8")) {
                    command = "ac control";
                    break;
                }
                // 否则无默认指令
            default:
                // Although default sits between the cases, it is reached only by unlisted types
                // and by the fall-through of type-5 devices of any other model.
                command = null;
                break;
            case 19:
                command = "color control";
                value2 = 0xFF;
                value3 = 0xff;
                value4 = 0xFF;
                break;
            case 22:
            case 23:
            case 24:
            case 25:
            case 26:
            case 27:
            case 28:
                // Only this method gives types 22 to 28 a command; getDefaultAction leaves it
                // null.
                command = "alarm";
                break;
            case 36:
                command = "off";
                break;
            case 38:
                command = "color temperature";
                value2 = 0xFF;
                value3 = 154;
                break;
            case 57:
                command = "hope play";
                break;
            case 77:
                command = "rf control";
                break;
            case 78:
                command = "rf control";
                value1 = 2;
                break;
            case 108:
                command = "status control";
                // value2 is the fixed 0x05 rather than a value rebuilt from status fields.
                value2 = 0x05;
                break;
            case 112:
                command = "temperature setting";
                // Same values that getDefaultAction's toggle branch sends when bit 0x08 is clear.
                value1 = 8;
                value2 = 0x0f;
                break;
            case 115:
                command = "start alarm";
                break;
            case 120:
                value1 = 1;
                value2 = 2;
                command = "song control";
                break;
        }


        Action action = null;
        // A null command means this type has no default, so the method returns null.
        if (command != null) {
            if (deviceType == 57) {
                deviceId = device.getIrDeviceId(); // 使用irDeviceId
            }

            action = new Action(deviceId, command, value1, value2, value3, value4, null);
        }
        return action;
    }

    /**
     * 默认值
     *
     * @param deviceId -deviceId
     * @return -Action
     */
    private static Action createBlankAction(String deviceId) {
        // Empty command, zero values and an empty last field. It is returned whenever the device
        // id is the current family id.
        return new Action(deviceId, "", 0, 0, 0, 0, "");
    }

    /**
     * 检查SceneBind的deviceId是否为当前家庭ID
     *
     * @param sceneBind -SceneBind
     * @return -true: deviceId为当前家庭ID
     */
    public static boolean isCurrentFamilyBind(SceneBind sceneBind) {
        // A null bind gives false.
        return sceneBind == null ? false : isCurrentFamilyId(sceneBind.getDeviceId());
    }

    /**
     * The security "device" of a scene or timer is the family itself: its id is the family id.
     */
    public static boolean isSecurityDeviceId(String deviceId) {
        return isCurrentFamilyId(deviceId);
    }

    /**
     * An alarm host (a system device of type 113), whose actions are arm outside, arm at home and
     * disarm.
     */
    public static boolean isSecurityHost(Device device) {
        return device != null && device.getDeviceType() == 113;
    }

    public static boolean isCurrentFamilyDevice(Device device) {
        return device == null ? false : isCurrentFamilyId(device.getDeviceId());
    }

    public static boolean isCurrentFamilyId(String deviceId){
        // A null or empty id gives false without consulting FamilyManager. Otherwise the id must
        // equal the current family id exactly.
        return TextUtils.isEmpty(deviceId) ? false : FamilyManager.getCurrentFamilyId().equals(deviceId);
    }

    /**
     * 是否为自动化控制指令
     *
     * @param action -Action
     * @return -
     */
    public static boolean isAutomationControl(Action action) {
        // Matches the command string exactly; a null action gives false.
        return action == null ? false : "automation control".equals(action.getCommand());
    }

    public static boolean isCustomNotification(Action action) {
        return action == null ? false : "custom notification".equals(action.getCommand());
    }

    /**
     * Picks the first non-empty of the nickname in the family, phone, email and user name,
     * otherwise "". The member must be non-null. Example: no nickname, an empty phone and a set
     * email give the email.
     */
    public static String getMemberDisplayName(FamilyMember member) {
        String name = "";
        if (!BuildUtils.isEmpty(member.getNicknameInFamily())) {
            name = member.getNicknameInFamily();
        } else {
            if (!BuildUtils.isEmpty(member.getPhone())) {
                name = member.getPhone();
            } else {
                if (!BuildUtils.isEmpty(member.getEmail())) {
                    name = member.getEmail();
                } else {
                    if (!BuildUtils.isEmpty(member.getUserName())) {
                        name = member.getUserName();
                    }
                }
            }
        }
        return name;
    }

    /**
     * Joins the display names of authorized members in nameList order, separated by commas with no
     * trailing comma. Returns "" when CollectionUtil reports either input empty or no one
     * qualifies.
     */
    public static String joinAuthorizedNames(Map<String, FamilyMember> memberMap, List<NotificationAuth> nameList) {
        String familyMemberNames = "";

        if (!CollectionUtil.isEmpty(nameList) && !CollectionUtil.isEmpty(memberMap)) {
            StringBuilder namesJoined = new StringBuilder();
            for (NotificationAuth authFamily : nameList) {
                // Only isAuthorized == 1 counts. Users missing from memberMap or with an empty
                // display name are skipped, so auths A (authorized), B (not) and C (authorized,
                // not in the map) give only A's name.
                if (authFamily.getIsAuthorized() == 1) {
                    FamilyMember member = memberMap.get(authFamily.getUserId());
                    if (member == null) {
                        continue;
                    }
                    String memberName = getMemberDisplayName(member);
                    if (!TextUtils.isEmpty(memberName)) {
                        namesJoined.append(memberName);
                        namesJoined.append(",");
                    }
                }
            }
            familyMemberNames = namesJoined.toString();
            // Every appended name is followed by a comma, so the final one is removed here.
            if (familyMemberNames.endsWith(",")) {
                familyMemberNames = familyMemberNames.substring(0, familyMemberNames.length() - 1);
            }
        }

        return familyMemberNames;
    }
}
