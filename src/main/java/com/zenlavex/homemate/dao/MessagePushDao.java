package com.zenlavex.homemate.dao;

import com.zenlavex.homemate.bo.Device;
import com.zenlavex.homemate.bo.MessagePush;

import java.util.List;

/**
 * Push settings (messagePush table). type: 0 all timers / 1 one device's timers, 2 all sensors /
 * 3 one sensor, 11 energy reminder, 18/22 alarm sound/vibration, 23 lock, 27 distribution box...;
 * taskId names the device of the per-device types.
 */
public class MessagePushDao extends BaseDao {

    public MessagePushDao() {
        tableName = "messagePush";
        boClass = MessagePush.class;
    }

    /**
     * The user's setting of a type in the family.
     */
    public MessagePush getMessagePush(String userId, String familyId, int type) {
        return querySingle("userId=? and familyId=? and type=?", new String[]{userId, familyId, String.valueOf(type)});
    }

    public List<MessagePush> getMessagePushList(String userId, String familyId, int type) {
        return queryList("userId=? and familyId=? and type=?", new String[]{userId, familyId, String.valueOf(type)});
    }

    public MessagePush getDeviceMessagePush(String userId, String familyId, String deviceId, int type) {
        return querySingle("userId=? and familyId=? and taskId=? and type=?",
                new String[]{userId, familyId, deviceId, String.valueOf(type)});
    }

    /**
     * The family's setting of a type, whoever set it.
     */
    public MessagePush queryByFamilyAndType(String familyId, int type) {
        return querySingle("familyId=? and type=?", new String[]{familyId, String.valueOf(type)});
    }

    public MessagePush queryMessagePushByDevice(String familyId, String taskId, int type) {
        return querySingle("familyId=? and taskId=? and type=?", new String[]{familyId, taskId, String.valueOf(type)});
    }

    public MessagePush queryMessagePush(String familyId, Device device, int type) {
        return device == null ? null : queryMessagePushByDevice(familyId, device.getDeviceId(), type);
    }

    public void updateMessagePush(MessagePush messagePush) {
        saveBo(messagePush);
    }

    public void updateMessagePushList(List<MessagePush> messagePushes, String... unused) {
        saveAll(messagePushes);
    }

    public void deleteMessagePush(String userId, String taskId) {
        delete("userId=? and taskId=?", new String[]{userId, taskId});
    }
}
