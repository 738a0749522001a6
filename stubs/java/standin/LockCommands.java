/*
 * What the cloud server stand-in does with the Bluetooth lock's requests (called from Commands):
 *  48 with version "107": binds a Bluetooth lock to the family. Its gateway, bind and device rows take
 *      the lock's Bluetooth address (data.blueExtAddr) as uid; the device keeps the Zigbee address
 *      (uid of the request) as extAddr and data.modelId as model. 112 when another family has it.
 * 251 records a lock kept {deviceId, tPage, pageIndex, data [{time, userId, value}]}: new ones (by
 *      time) become statusRecord rows of the device (value2 the member, value4 the value; an alarm,
 *      value4 bits 8-15 = 2 or member 0xFFFF with code 5/6/12/15/19/20, is type 1, else 0; text
 *      names the member, from the lock's doorUserBind rows); when
 *      there are new ones the family hears the lock's status (cmd 42) again, as after a report.
 * 300 the lock's key {uid, blueExtAddr, key}: becomes the password of the lock's gateway -> gateway.
 * 301 firmware versions {uid, versionList [{type, version}]}: the gateway's columns of those types -> gateway.
 * 302 bind relation {blueExtAddr} -> familyId the lock's gateway is bound to ("" when none), extAddr.
 * 303 firmware offered {uid (a gateway, or a lock's deviceId), versionTypeList?} -> firmwareList: the
 *      entries of cloud/firmware.json for the gateway's model whose newVersion differs from what it runs.
 * 304 a lock member {extAddr, authorizedId, name, userId}: a doorUserBind row of the lock -> doorUserBind.
 * 305 a member's credential {extAddr, authorizedId, field (fp1-fp4, pwd1-pwd2), value} -> doorUserBind.
 * 306 unlock rights for a temporary user {deviceId, userId (26-30), userName, phone, number, effectTime
 *      (minutes), startTime}: an authorizedUnlock row, and the user as a door user of the lock
 *      (doorUserBind of a Bluetooth lock, else doorUser) -> authorizedUnlock, doorUserBind/doorUser.
 * 307 a door user's name {doorUserId (a doorUser id or a doorUserBind bindId), name}.
 * When the stand-in hub is bound (cmd 215), the devices of its kit (hub.json "preset": extAddrs), e.g.
 * a Bluetooth lock sold with it, are on its network: their device and status rows move under its uid.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

final class LockCommands {
    private final StandIns si;
    private final Commands commands;
    private final Store store;

    LockCommands(StandIns si, Commands commands, Store store) {
        this.si = si;
        this.commands = commands;
        this.store = store;
    }

    /** Handles cmd when it is the lock's; false otherwise. */
    boolean handle(Commands.Exchange x) {
        switch (x.cmd) {
            case 48:
                if (!"107".equals(Json.str(x.req, "version"))) {
                    return false;
                }
                bind(x);
                return true;
            case 251:
                records(x);
                return true;
            case 300:
                key(x);
                return true;
            case 301:
                versions(x);
                return true;
            case 302:
                JsonObject gw = store.find("userGatewayBind", "uid", Json.str(x.req, "blueExtAddr"));
                JsonObject device = store.find("device", "blueExtAddr", Json.str(x.req, "blueExtAddr"));
                x.reply.addProperty("familyId", gw == null ? "" : Json.str(gw, "familyId"));
                x.reply.addProperty("extAddr", device == null ? "" : Json.str(device, "extAddr"));
                return true;
            case 303:
                firmware(x);
                return true;
            case 304:
            case 305:
                doorUser(x);
                return true;
            case 306:
                authUnlock(x);
                return true;
            case 307:
                rename(x);
                return true;
            default:
                return false;
        }
    }

    void presetJoin(String uid) {
        JsonElement preset = store.file("hub.json").getAsJsonObject().get("preset");
        if (!uid.equals(si.hubUid()) || preset == null) {
            return;
        }
        for (JsonElement e : preset.getAsJsonArray()) {
            JsonObject device = store.find("device", "extAddr", e.getAsString());
            if (device != null && !uid.equals(Json.str(device, "uid"))) {
                device.addProperty("uid", uid);
                store.put("device", device);
                JsonObject status = store.find("deviceStatus", "deviceId", Json.str(device, "deviceId"));
                if (status != null) {
                    status.addProperty("uid", uid);
                    store.put("deviceStatus", status);
                }
            }
        }
    }

    private void bind(Commands.Exchange x) {
        JsonObject data = x.req.has("data") && x.req.get("data").isJsonObject() ? x.req.getAsJsonObject("data")
                : new JsonObject();
        String uid = Json.str(data, "blueExtAddr");
        JsonObject bind = store.find("userGatewayBind", "uid", uid);
        if (!commands.familyIdsOf(x.s.userId).contains(x.familyId())) {
            x.status(1);
            return;
        }
        if (bind != null && !x.familyId().equals(Json.str(bind, "familyId"))) {
            x.status(112);
            return;
        }
        if (bind == null) {
            bind = store.put("userGatewayBind", Json.obj("uid", uid, "userId", x.s.userId, "familyId", x.familyId(),
                    "userType", 0));
        }
        JsonObject gateway = store.find("gateway", "uid", uid);
        if (gateway == null) {
            gateway = store.put("gateway", Json.obj("uid", uid, "model", Json.str(data, "modelId"), "password", ""));
        }
        JsonObject device = store.find("device", "uid", uid);
        if (device == null) {
            device = store.put("device", Json.obj("uid", uid, "deviceName", "Door lock", "deviceType", 107,
                    "model", Json.str(data, "modelId"), "extAddr", Json.str(x.req, "uid"), "blueExtAddr", uid,
                    "isPreset", Json.integer(data, "isPreset"), "roomId", ""));
        }
        JsonObject status = store.find("deviceStatus", "deviceId", Json.str(device, "deviceId"));
        if (status == null) {
            status = store.put("deviceStatus", Json.obj("uid", uid, "deviceId", Json.str(device, "deviceId"), "online", 1));
        }
        x.reply.addProperty("uid", uid);
        x.reply.add("gateway", gateway);
        x.reply.add("device", device);
        x.reply.add("deviceStatus", status);
        x.reply.add("userGatewayBind", bind);
        commands.announce(x, "device", uid);
    }

    private void records(Commands.Exchange x) {
        JsonObject device = store.row("device", Json.str(x.req, "deviceId"));
        if (device == null || !commands.inScope(x, "device", device)) {
            x.status(1);
            return;
        }
        String deviceId = Json.str(device, "deviceId");
        int sequence = 0;
        for (JsonObject r : store.rows("statusRecord")) {
            sequence = Math.max(sequence, Json.integer(r, "sequence"));
        }
        JsonArray data = x.req.has("data") && x.req.get("data").isJsonArray() ? x.req.getAsJsonArray("data") : new JsonArray();
        boolean added = false;
        for (JsonElement e : data) {
            JsonObject record = e.getAsJsonObject();
            boolean known = false;
            for (JsonObject r : store.rows("statusRecord")) {
                known |= deviceId.equals(Json.str(r, "deviceId")) && Json.integer(r, "time") == Json.integer(record, "time");
            }
            if (!known) {
                added = true;
                int member = Json.integer(record, "userId");
                int value = Json.integer(record, "value");
                boolean alarm = member == 0xFFFF ? java.util.Arrays.asList(5, 6, 12, 15, 19, 20).contains(value)
                        : (value >> 8 & 0xFF) == 2;
                String name = "Member " + member;
                for (JsonObject r : store.rows("doorUserBind")) {
                    if (Json.str(device, "extAddr").equals(Json.str(r, "extAddr")) && Json.integer(r, "authorizedId") == member
                            && !Json.str(r, "name").isEmpty()) {
                        name = Json.str(r, "name");
                    }
                }
                store.put("statusRecord", Json.obj("deviceId", deviceId, "uid", Json.str(device, "uid"),
                        "userId", x.s.userId, "familyId", x.familyId(), "sequence", ++sequence,
                        "text", alarm ? "Lock alarm" : name + " opened the door",
                        "readType", 0, "time", Json.integer(record, "time"), "value1", 0,
                        "value2", Json.integer(record, "userId"), "value3", 0, "value4", Json.integer(record, "value"),
                        "deviceType", 107, "type", alarm ? 1 : 0, "classifiedSequence", sequence, "isPush", 0));
            }
        }
        commands.announce(x, "statusRecord", Json.str(device, "uid"));
        JsonObject status = store.find("deviceStatus", "deviceId", deviceId);
        if (added && status != null) {
            final JsonObject report = Json.obj("cmd", 42, "serial", sequence, "status", 0, "uid", Json.str(device, "uid"),
                    "deviceId", deviceId, "statusType", 0, "value1", Json.integer(status, "value1"),
                    "value2", Json.integer(status, "value2"), "value3", Json.integer(status, "value3"),
                    "value4", Json.integer(status, "value4"), "alarmType", Json.integer(status, "alarmType"),
                    "online", Json.integer(status, "online"), "updateTimeSec", Json.longValue(status, "updateTimeSec"));
            final String familyId = x.familyId();
            x.after.add(() -> si.push(report, familyId, Json.str(report, "uid")));
        }
    }

    private void key(Commands.Exchange x) {
        String uid = Json.str(x.req, "blueExtAddr");
        JsonObject gateway = store.find("gateway", "uid", uid);
        JsonObject bind = store.find("userGatewayBind", "uid", uid);
        if (gateway == null || bind == null || !x.familyId().equals(Json.str(bind, "familyId"))) {
            x.status(1);
            return;
        }
        gateway.addProperty("password", Json.str(x.req, "key"));
        x.reply.add("gateway", store.put("gateway", gateway));
        commands.announce(x, "gateway", uid);
    }

    private void versions(Commands.Exchange x) {
        JsonObject gateway = store.find("gateway", "uid", Json.str(x.req, "uid"));
        if (gateway == null) {
            x.status(1);
            return;
        }
        JsonArray list = x.req.has("versionList") ? x.req.getAsJsonArray("versionList") : new JsonArray();
        for (JsonElement e : list) {
            JsonObject v = e.getAsJsonObject();
            gateway.addProperty(Json.str(v, "type"), Json.str(v, "version"));
        }
        x.reply.add("gateway", store.put("gateway", gateway));
        commands.announce(x, "gateway", Json.str(x.req, "uid"));
    }

    private void firmware(Commands.Exchange x) {
        JsonObject gateway = store.find("gateway", "uid", Json.str(x.req, "uid"));
        JsonObject device = store.row("device", Json.str(x.req, "uid"));
        if (gateway == null && device != null) {
            gateway = store.find("gateway", "uid", Json.str(device, "blueExtAddr"));
        }
        JsonArray offered = new JsonArray();
        if (gateway != null) {
            String types = x.req.has("versionTypeList") ? x.req.get("versionTypeList").toString() : null;
            for (JsonElement e : store.file("cloud/firmware.json").getAsJsonArray()) {
                JsonObject f = e.getAsJsonObject();
                String type = Json.str(f, "type");
                if (Json.str(f, "model").equals(Json.str(gateway, "model")) && (types == null || types.contains("\"" + type + "\""))
                        && !Json.str(f, "newVersion").equals(Json.str(gateway, type))) {
                    JsonObject info = f.deepCopy();
                    info.addProperty("uid", Json.str(gateway, "uid"));
                    offered.add(info);
                }
            }
        }
        x.reply.add("firmwareList", offered);
    }

    private void doorUser(Commands.Exchange x) {
        String extAddr = Json.str(x.req, "extAddr");
        JsonObject device = store.find("device", "extAddr", extAddr);
        JsonObject row = null;
        for (JsonObject r : store.rows("doorUserBind")) {
            if (extAddr.equals(Json.str(r, "extAddr")) && Json.integer(r, "authorizedId") == Json.integer(x.req, "authorizedId")
                    && Json.integer(r, "delFlag") == 0) {
                row = r;
            }
        }
        if (device == null || !commands.inScope(x, "device", device) || (x.cmd == 305 && row == null)) {
            x.status(1);
            return;
        }
        if (x.cmd == 304) {
            row = Json.obj("extAddr", extAddr, "uid", Json.str(device, "uid"), "authorizedId",
                    Json.integer(x.req, "authorizedId"), "userId", Json.str(x.req, "userId"), "name", Json.str(x.req, "name"));
        } else {
            row.addProperty(Json.str(x.req, "field"), Json.str(x.req, "value"));
        }
        x.reply.add("doorUserBind", store.put("doorUserBind", row));
        commands.announce(x, "doorUserBind", Json.str(device, "uid"));
    }

    private void authUnlock(Commands.Exchange x) {
        JsonObject device = store.row("device", Json.str(x.req, "deviceId"));
        if (device == null || !commands.inScope(x, "device", device)) {
            x.status(1);
            return;
        }
        int userId = Json.integer(x.req, "userId");
        String uid = Json.str(device, "uid");
        x.reply.add("authorizedUnlock", store.put("authorizedUnlock", Json.obj("uid", uid, "deviceId",
                Json.str(device, "deviceId"), "authorizedId", userId, "phone", Json.str(x.req, "phone"), "time",
                Json.integer(x.req, "effectTime"), "number", Json.integer(x.req, "number"), "startTime",
                Json.integer(x.req, "startTime"), "unlockNum", 0, "authorizer", x.s.userId, "authorizeStatus", 1)));
        if (Json.integer(device, "deviceType") == 107) {
            x.reply.add("doorUserBind", store.put("doorUserBind", Json.obj("uid", uid, "extAddr", Json.str(device, "extAddr"),
                    "authorizedId", userId, "userId", "", "name", Json.str(x.req, "userName"))));
            commands.announce(x, "doorUserBind", uid);
        } else {
            x.reply.add("doorUser", store.put("doorUser", Json.obj("uid", uid, "deviceId", Json.str(device, "deviceId"),
                    "authorizedId", userId, "type", 2, "name", Json.str(x.req, "userName"))));
            commands.announce(x, "doorUser", uid);
        }
        commands.announce(x, "authorizedUnlock", uid);
    }

    private void rename(Commands.Exchange x) {
        String id = Json.str(x.req, "doorUserId");
        String table = store.row("doorUserBind", id) != null ? "doorUserBind" : "doorUser";
        JsonObject row = store.row(table, id);
        if (row == null || !commands.inScope(x, table, row)) {
            x.status(1);
            return;
        }
        row.addProperty("name", Json.str(x.req, "name"));
        store.put(table, row);
        commands.announce(x, table, Json.str(row, "uid"));
    }
}
