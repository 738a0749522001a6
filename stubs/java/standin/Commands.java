/*
 * What the cloud server and hub stand-ins do with each request: every reply is computed from the
 * request and the Store (stubs/data). Replies carry cmd, serial (echo), status (0 = ok) and uid; data
 * changes are followed by cmd 113 (table changed) to the family's connections, device status changes by
 * cmd 42 (property report). A resent request that changed data (same user, cmd and serial) gets the same
 * replies again and changes nothing twice; reads are answered afresh. Commands the stand-in does not
 * know are answered with status 1 and logged.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

final class Commands {
    /** Rows per table page and bytes of rows per page, so a sealed page stays well under 65535 bytes. */
    static final int PAGE_ROWS = 20;
    static final int PAGE_BYTES = 24000;

    /** Orders of cmd 15 that do not change the device's stored status. */
    private static final Set<String> NO_STATE = new HashSet<>(Arrays.asList("ir control", "identify",
            "page up", "page down", "upper position", "lower position", "fine tune upper", "fine tune lower",
            "coarse tune upper", "coarse tune lower", "stop tuning", "delete limit point", "mute", "start alarm",
            "stop alarm", "rf control", "alarm", "disalarm", "stop"));

    /** How long a device in pairing mode takes to join a hub whose join mode opened (cmd 5). */
    private static final long JOIN_DELAY_MS = 2000;
    /** A player reports its properties once it has acted on a song control, a moment after the reply. */
    private static final long PLAYER_REPORT_DELAY_MS = 300;

    /** How long a hub or Wi-Fi device takes to install a firmware upgrade (cmd 76). */
    private static final long INSTALL_DELAY_MS = 1000;

    /** Requests whose whole meaning is "noted": the stand-in accepts them as they are. */
    private static final Set<Integer> NOTED = new HashSet<>(Arrays.asList(83, 197));

    /** cmd -> {table, operation}: the plain add/modify/delete/activate requests. */
    private static final Map<Integer, String[]> EDITS = new HashMap<>();

    static {
        Object[][] edits = {{7, "floor", "add"}, {9, "floor", "modify"}, {12, "floor", "delete"},
                {8, "room", "add"}, {10, "room", "modify"}, {13, "room", "delete"},
                {14, "device", "modify"}, {73, "device", "modify"}, {19, "scene", "add"}, {20, "scene", "modify"},
                {21, "scene", "delete"}, {191, "scene", "add"}, {192, "scene", "modify"}, {193, "scene", "delete"},
                {22, "sceneBind", "add"}, {23, "sceneBind", "modify"}, {24, "sceneBind", "delete"},
                {194, "sceneBind", "add"}, {195, "sceneBind", "modify"}, {196, "sceneBind", "delete"},
                {28, "remoteBind", "add"}, {29, "remoteBind", "modify"}, {30, "remoteBind", "delete"},
                {219, "remoteBind", "add"}, {220, "remoteBind", "modify"}, {221, "remoteBind", "delete"},
                {55, "timing", "add"}, {210, "timing", "add"}, {59, "timing", "modify"}, {211, "timing", "modify"},
                {57, "timing", "delete"}, {212, "timing", "delete"}, {58, "timing", "modify"},
                {213, "timing", "modify"}, {109, "countdown", "add"}, {110, "countdown", "modify"},
                {111, "countdown", "delete"}, {112, "countdown", "modify"}, {133, "timingGroup", "add"},
                {134, "timingGroup", "modify"}, {135, "timingGroup", "delete"}, {136, "timingGroup", "modify"},
                {60, "linkage", "add"}, {164, "linkage", "add"}, {61, "linkage", "modify"},
                {165, "linkage", "modify"}, {62, "linkage", "delete"}, {166, "linkage", "delete"},
                {85, "linkage", "modify"}, {167, "linkage", "modify"}, {63, "deviceIr", "add"},
                {64, "deviceIr", "modify"}, {65, "deviceIr", "delete"}, {104, "frequentlyMode", "modify"},
                {173, "family", "add"}, {174, "family", "modify"}, {175, "family", "delete"},
                {207, "familyMember", "modify"}, {202, "familyMember", "delete"}, {218, "device", "modify"}, {271, "theme", "modify"},
                {101, "clotheShorseCountdown", "device"}};
        for (Object[] e : edits) {
            EDITS.put((Integer) e[0], new String[]{(String) e[1], (String) e[2]});
        }
    }

    /**
     * Rows a request carries for tables below the edited row: cmd -> {list key, child table, how}
     * (replace: the parent's rows become the list; add/modify/delete: row by row).
     */
    private static final Map<Integer, String[][]> CHILDREN = new HashMap<>();

    static {
        String[][] linkage = {{"linkageConditionList", "linkageCondition", "replace"},
                {"linkageOutputList", "linkageOutput", "replace"}};
        CHILDREN.put(60, linkage);
        CHILDREN.put(164, linkage);
        String[][] linkageEdit = {{"addConditionList", "linkageCondition", "add"},
                {"addOutputList", "linkageOutput", "add"}, {"modifyConditionList", "linkageCondition", "modify"},
                {"modifyOutputList", "linkageOutput", "modify"}, {"deleteConditionList", "linkageCondition", "delete"},
                {"deleteOutputList", "linkageOutput", "delete"}};
        CHILDREN.put(61, linkageEdit);
        CHILDREN.put(165, linkageEdit);
        String[][] timings = {{"timingList", "timing", "replace"}};
        CHILDREN.put(133, timings);
        CHILDREN.put(134, timings);
        CHILDREN.put(131, new String[][]{{"addList", "warningMember", "add"}, {"modifyList", "warningMember", "modify"},
                {"deleteList", "warningMember", "delete"}});
    }

    /** Lists that hold child rows, not rows of the edited table. */
    private static final Set<String> CHILD_KEYS = new HashSet<>();

    static {
        for (String[][] lists : CHILDREN.values()) {
            for (String[] l : lists) {
                CHILD_KEYS.add(l[0]);
            }
        }
    }

    private final StandIns si;
    private final Store store;
    private final LockCommands lock;
    final AccountCommands account;
    private final Random random = new Random();
    /** IR blasters learning a key: deviceId -> the start request. */
    private final Map<String, JsonObject> learning = new java.util.concurrent.ConcurrentHashMap<>();
    /** uids installing a firmware upgrade (cmd 76 until the new version is in place). */
    private final Set<String> upgrading = java.util.concurrent.ConcurrentHashMap.newKeySet();
    private final java.util.concurrent.ScheduledExecutorService timer =
            java.util.concurrent.Executors.newSingleThreadScheduledExecutor(r -> {
                Thread t = new Thread(r, "standin-learn");
                t.setDaemon(true);
                return t;
            });
    /** server|user|cmd|serial of requests that changed data -> the replies sent for them. */
    private final Map<String, List<JsonObject>> answered = new LinkedHashMap<String, List<JsonObject>>() {
        @Override
        protected boolean removeEldestEntry(Map.Entry<String, List<JsonObject>> eldest) {
            return size() > 2000;
        }
    };

    Commands(StandIns si, Store store) {
        this.si = si;
        this.store = store;
        this.lock = new LockCommands(si, this, store);
        this.account = new AccountCommands(si, store);
    }

    /** One request on a connection. */
    void handle(TcpServer.Conn conn, JsonObject req) {
        Session s = conn.session;
        int cmd = Json.integer(req, "cmd");
        String once = (s.hub ? "hub|" : "cloud|") + (s.loggedIn ? s.userName : s.id) + "|" + cmd + "|"
                + Json.str(req, "serial");
        List<JsonObject> earlier;
        synchronized (answered) {
            earlier = answered.get(once);
        }
        if (earlier != null) {
            for (JsonObject m : earlier) {
                conn.send(m);
            }
            return;
        }
        Exchange x = new Exchange(s, req);
        try {
            dispatch(x);
        } catch (RuntimeException e) {
            System.err.println("standin: cmd " + cmd + " failed: " + e);
            e.printStackTrace();
            x.reply = x.envelope();
            x.status(1);
            x.more.clear();
            x.after.clear();
        }
        List<JsonObject> sent = new ArrayList<>();
        if (x.reply != null) {
            sent.add(x.reply);
        }
        sent.addAll(x.more);
        if (!x.after.isEmpty()) {
            synchronized (answered) {
                answered.put(once, sent);
            }
        }
        for (JsonObject m : sent) {
            conn.send(m);
        }
        for (Runnable r : x.after) {
            r.run();
        }
    }

    /** A request that came another way than a connection (StandIns.requestAs): its reply; what follows it is sent. */
    JsonObject answer(Session s, JsonObject req) {
        Exchange x = new Exchange(s, req);
        dispatch(x);
        for (Runnable r : x.after) {
            r.run();
        }
        return x.reply;
    }

    /** A request being answered. */
    final class Exchange {
        final Session s;
        final JsonObject req;
        final int cmd;
        JsonObject reply;
        final List<JsonObject> more = new ArrayList<>();
        final List<Runnable> after = new ArrayList<>();

        Exchange(Session s, JsonObject req) {
            this.s = s;
            this.req = req;
            this.cmd = Json.integer(req, "cmd");
            reply = envelope();
        }

        JsonObject envelope() {
            return Json.obj("cmd", cmd, "serial", req.get("serial"), "status", 0,
                    "uid", s.hub ? si.hubUid() : Json.str(req, "uid"));
        }

        String familyId() {
            String f = Json.str(req, "familyId");
            return f.isEmpty() ? s.familyId : f;
        }

        void status(int status) {
            reply.addProperty("status", status);
        }
    }

    private void dispatch(Exchange x) {
        int cmd = x.cmd;
        if (account.handle(x)) {
            return;
        }
        if (cmd != 2 && !x.s.loggedIn && cmd != 32 && !NOTED.contains(cmd)) {
            x.status(12);
            return;
        }
        if (lock.handle(x)) {
            return;
        }
        switch (cmd) {
            case 2:
                login(x);
                return;
            case 56:
                x.s.loggedIn = false;
                return;
            case 32:
                if (x.s.hub) {
                    x.reply.addProperty("uid", si.hubUid());
                } else if (store.find("gateway", "uid", Json.str(x.req, "uid")) == null) {
                    x.reply.remove("uid");
                }
                return;
            case 36:
                modifyPassword(x);
                return;
            case 201:
            case 240:
                queryFamilies(x);
                return;
            case 241:
                x.reply.add("family", family(x.familyId(), x.s.userId));
                return;
            case 179:
                x.reply.addProperty("familyId", x.familyId());
                x.reply.add("fuList", Store.array(familyRows("familyMember", x.familyId())));
                return;
            case 230:
                hubOnline(x);
                return;
            case 208: {
                // hub upgrade states of the family: 0 while a firmware upgrade (cmd 76) installs, else 1
                JsonArray states = new JsonArray();
                for (String uid : hubUidsOf(x.familyId())) {
                    states.add(Json.obj("uid", uid, "upgradeStatus", upgrading.contains(uid) ? 0 : 1));
                }
                x.reply.add("upgradeStatuses", states);
                return;
            }
            case 263:
                x.reply.addProperty("familyId", x.familyId());
                x.reply.add("gatewayList", Store.array(familyRows("userGatewayBind", x.familyId())));
                return;
            case 3:
                statistics(x);
                return;
            case 4:
                readTable(x);
                return;
            case 147:
                wifiDeviceData(x);
                return;
            case 250:
                specialData(x);
                return;
            case 253:
                syncData(x);
                return;
            case 287:
                familyData(x);
                return;
            case 171:
                x.reply.add("data", Store.array(familyRows("messageLast", x.familyId())));
                return;
            case 172:
                userMessages(x);
                return;
            case 15:
                control(x);
                return;
            case 17:
                addDevice(x);
                return;
            case 18:
                deleteDevices(x);
                return;
            case 11:
                homeName(x);
                return;
            case 117:
                arm(x);
                return;
            case 128:
                power(x);
                return;
            case 130:
                x.reply.add("statusRecordList", Store.array(statusRecords(x)));
                return;
            case 163:
                sensorAverage(x);
                return;
            case 169:
                distributionBoxAttribute(x);
                return;
            case 98:
                clotheShorseControl(x);
                return;
            case 100:
                // the whole states of the clothes horses (of the asked hub, else of the family); cmd 99 is their report
                x.reply.add("statusList", Store.array(scoped(x, "clotheShorseStatus", 0)));
                return;
            case 155:
                breakerSettings(x, "power_off", "powerOff");
                return;
            case 156:
                breakerSettings(x, "enable_protect", "enableProtect", "electric_value", "protectCurrent",
                        "eletric_time", "protectTime");
                return;
            case 185:
                deviceSettings(x);
                return;
            case 233:
                bindStatus(x);
                return;
            case 131:
                securityWarning(x);
                return;
            case 149:
                sensorSetting(x, "aramlevel", "level");
                return;
            case 152:
                sensorSetting(x, "muteStatus", "mute");
                return;
            case 151:
                clearAlarm(x);
                return;
            case 215:
                bindHub(x);
                return;
            case 5:
                joinMode(x);
                return;
            case 48:
                bindWifiDevice(x);
                return;
            case 148:
                cameraToken(x);
                return;
            case 198:
                cameraShareUsers(x);
                return;
            case 275:
                deviceVersions(x);
                return;
            case 76:
                firmwareUpgrade(x);
                return;
            case 66: {
                // the asked uid's devices (any uid's when none is asked) that no user-gateway bind holds
                String uid = Json.str(x.req, "uid");
                Set<String> unbound = new LinkedHashSet<>();
                JsonArray devices = new JsonArray();
                for (JsonObject d : store.rows("device")) {
                    String du = Json.str(d, "uid");
                    if ((uid.isEmpty() || uid.equals(du)) && store.find("userGatewayBind", "uid", du) == null
                            && unbound.add(du)) {
                        devices.add(Json.obj("uid", du, "model", Json.str(d, "model")));
                    }
                }
                x.reply.addProperty("uid", uid);
                x.reply.add("deviceList", devices);
                return;
            }
            case 72:
                unbind(x);
                return;
            case 176:
                invite(x);
                return;
            case 82:
                // the app's acknowledgement of an info push: nothing is answered
                x.reply = null;
                return;
            case 178:
                answerInvite(x);
                return;
            case 226:
                askToJoin(x);
                return;
            case 227:
                answerJoin(x);
                return;
            case 175:
                // the family's other members hear that it was deleted (info push 33); then the edit below
                for (JsonObject m : familyRows("familyMember", Json.str(x.req, "familyId"))) {
                    if (!x.s.userId.equals(Json.str(m, "userId"))) {
                        infoPush(x, Json.str(m, "userId"), 33, Json.str(m, "familyId"),
                                "The family " + familyName(Json.str(m, "familyId")) + " was deleted", new JsonObject());
                    }
                }
                break;
            case 202: {
                // the removed member hears of it (info push 34); then the edit below
                JsonObject m = store.row("familyMember", Json.str(x.req, "familyUserId"));
                if (m != null) {
                    infoPush(x, Json.str(m, "userId"), 34, Json.str(m, "familyId"),
                            "You were removed from the family " + familyName(Json.str(m, "familyId")), new JsonObject());
                }
                break;
            }
            case 203:
                leaveFamily(x);
                return;
            case 282: {
                String familyId = x.familyId();
                x.reply.addProperty("familyId", familyId);
                x.reply.addProperty("cryptKey", StandIns.md5(familyId + "|" + si.hubUid()).substring(0, 16));
                x.reply.addProperty("cryptMethod", 1);
                return;
            }
            case 242:
            case 265:
                familiesOfHubs(x);
                return;
            case 256:
                recoverFamily(x);
                return;
            case 25:
                learn(x);
                return;
            case 26:
                learning.remove(Json.str(x.req, "deviceId"));
                return;
            case 85:
            case 167:
                edit(x, "linkage", "modify");
                x.reply.addProperty("updateTime", Json.longValue(x.reply, "updateTimeSec"));
                return;
            case 238:
                voice(x);
                return;
            case 97:
                // a notification setting of the user (add or change, by pushId)
                edit(x, "messagePush", "add");
                return;
            case 277:
                phones(x);
                return;
            case 278:
                keepPhones(x);
                return;
            case 279: {
                // The geofences of the user's families that have one (family.geofence, JSON text).
                JsonArray fences = new JsonArray();
                for (String familyId : familyIdsOf(x.s.userId)) {
                    JsonObject family = store.row("family", familyId);
                    if (family != null && !Json.str(family, "geofence").isEmpty()) {
                        fences.add(Json.obj("familyId", familyId, "geofence", Json.str(family, "geofence")));
                    }
                }
                x.reply.add("dataList", fences);
                return;
            }
            case 14:
                edit(x, "device", "modify");
                if (Json.integer(x.reply, "status") == 0 && Json.integer(x.req, "deviceType") == 118) {
                    boxKeys(x, x.reply.getAsJsonObject("device"));
                }
                return;
            case 65:
                if (Json.integer(x.req, "type") == 1) {
                    deleteLearnedKey(x);
                    return;
                }
                break;
            default:
                break;
        }
        String[] edit = EDITS.get(cmd);
        if (edit != null) {
            edit(x, edit[0], edit[1]);
        } else if (!NOTED.contains(cmd)) {
            System.err.println("standin: cmd " + cmd + " is not known to the stand-in: " + x.req);
            x.status(1);
        }
    }

    // ---- account and family ----

    private void login(Exchange x) {
        String userName = Json.str(x.req, "userName");
        String password = Json.str(x.req, "password");
        if (password.isEmpty()) {
            password = Json.str(x.req, "md5Password");
        }
        JsonObject account = si.account(userName);
        if (account == null) {
            // third-party logins (cmd 123) name the account by its userId
            account = si.accountByUserId(userName);
        }
        if (account == null || !Json.str(account, "md5Password").equalsIgnoreCase(password)) {
            x.status(12);
            return;
        }
        String userId = Json.str(account, "userId");
        List<String> families = familyIdsOf(userId);
        String familyId = Json.str(x.req, "familyId");
        if (!families.contains(familyId)) {
            familyId = families.isEmpty() ? "" : families.get(0);
        }
        if (x.s.hub && !hubUidsOf(familyId).contains(si.hubUid())) {
            x.status(12);
            return;
        }
        x.s.userName = Json.str(account, "userName");
        x.s.userId = userId;
        x.s.familyId = familyId;
        x.s.loggedIn = true;
        x.reply.addProperty("userId", userId);
        x.reply.addProperty("familyId", familyId);
        if (x.s.hub) {
            JsonObject gateway = store.find("gateway", "uid", si.hubUid());
            x.reply.addProperty("versionID", Json.integer(gateway, "versionID"));
        }
    }

    private void modifyPassword(Exchange x) {
        JsonObject account = si.account(x.s.userName);
        String old = Json.str(x.req, "oldPassword");
        String neu = Json.str(x.req, "newPassword");
        if (account == null || !Json.str(account, "md5Password").equalsIgnoreCase(old) || neu.isEmpty()) {
            x.status(12);
            return;
        }
        si.setPassword(x.s.userName, neu);
    }

    /** cmd 201 (type 0: the user's families, type 1: the ones the user deleted) and 240 (admin ones). */
    private void queryFamilies(Exchange x) {
        JsonArray list = new JsonArray();
        if (x.cmd == 201 && Json.integer(x.req, "type") == 1) {
            for (JsonObject f : store.changedRows("family", 1)) {
                if (Json.integer(f, "delFlag") == 1 && x.s.userId.equals(Json.str(f, "userId"))) {
                    list.add(f);
                }
            }
        }
        for (String familyId : x.cmd == 201 && Json.integer(x.req, "type") == 1 ? new ArrayList<String>()
                : familyIdsOf(x.s.userId)) {
            JsonObject f = family(familyId, x.s.userId);
            if (x.cmd == 240 && Json.integer(f, "isAdmin") != 1 && Json.integer(f, "userType") != 0) {
                continue;
            }
            list.add(f);
        }
        x.reply.addProperty("userId", x.s.userId);
        x.reply.addProperty("type", Json.integer(x.req, "type"));
        x.reply.add("familyList", list);
    }

    /** The family row as this user sees it: member type and nickname from familyMember. */
    private JsonObject family(String familyId, String userId) {
        JsonObject f = store.row("family", familyId);
        if (f == null) {
            return new JsonObject();
        }
        for (JsonObject m : familyRows("familyMember", familyId)) {
            if (userId.equals(Json.str(m, "userId"))) {
                // each member gets the family as their own row (the app keeps families by userId)
                f.addProperty("userId", userId);
                f.addProperty("userType", Json.integer(m, "userType"));
                f.addProperty("isAdmin", Json.integer(m, "userType") == 0 ? 1 : 0);
                f.addProperty("nicknameInFamily", Json.str(m, "nicknameInFamily"));
            }
        }
        return f;
    }

    List<String> familyIdsOf(String userId) {
        List<String> ids = new ArrayList<>();
        for (JsonObject m : store.rows("familyMember")) {
            if (userId.equals(Json.str(m, "userId")) && store.row("family", Json.str(m, "familyId")) != null
                    && !ids.contains(Json.str(m, "familyId"))) {
                ids.add(Json.str(m, "familyId"));
            }
        }
        return ids;
    }

    /** Uids of the hubs bound to a family. */
    private Set<String> hubUidsOf(String familyId) {
        Set<String> uids = new HashSet<>();
        for (JsonObject b : store.rows("userGatewayBind")) {
            if (familyId.equals(Json.str(b, "familyId"))) {
                uids.add(Json.str(b, "uid"));
            }
        }
        return uids;
    }

    private void hubOnline(Exchange x) {
        JsonArray list = new JsonArray();
        for (String uid : hubUidsOf(x.familyId())) {
            list.add(Json.obj("uid", uid, "online", si.isHubOnline(uid) ? 1 : 0));
        }
        x.reply.addProperty("familyId", x.familyId());
        x.reply.add("onlineStatus", list);
    }

    /** cmd 233: who each asked hub is bound to (bindList of uid, userId, familyId, bindId). */
    private void bindStatus(Exchange x) {
        JsonArray list = new JsonArray();
        JsonElement uids = x.req.get("uidList");
        if (uids != null && uids.isJsonArray()) {
            for (JsonElement e : uids.getAsJsonArray()) {
                JsonObject bind = store.find("userGatewayBind", "uid", e.getAsString());
                if (bind != null) {
                    list.add(Json.obj("uid", e.getAsString(), "userId", Json.str(bind, "userId"),
                            "familyId", Json.str(bind, "familyId"), "bindId", Json.str(bind, "bindId")));
                }
            }
        }
        x.reply.add("bindList", list);
    }

    // ---- table reads ----

    /**
     * Whether a row belongs to what the request reads: rows of other families, of hubs outside the
     * family (or other than the asked hub) and other users' messages are left out.
     */
    boolean inScope(Exchange x, String table, JsonObject row) {
        String familyId = x.familyId();
        String rowFamily = Json.str(row, "familyId");
        if (!rowFamily.isEmpty() && !rowFamily.equals(familyId)) {
            return false;
        }
        if ("account".equals(table) || "thirdAccount".equals(table) || table.startsWith("message")) {
            String rowUser = Json.str(row, "userId");
            if (!rowUser.isEmpty() && !rowUser.equals(x.s.userId)) {
                return false;
            }
        }
        if ("family".equals(table)) {
            return familyIdsOf(x.s.userId).contains(Json.str(row, "familyId"));
        }
        if ("room".equals(table)) {
            JsonObject floor = store.row("floor", Json.str(row, "floorId"));
            return floor == null || familyId.equals(Json.str(floor, "familyId"));
        }
        JsonObject linkage = "linkageCondition".equals(table) ? store.row("linkage", Json.str(row, "linkageId")) : null;
        if (linkage != null) {
            // as its automation: an at-home condition's uid is a phone's name
            return inScope(x, "linkage", linkage);
        }
        String rowUid = Json.str(row, "uid");
        if (rowUid.isEmpty()) {
            return true;
        }
        Set<String> hubs = hubUidsOf(familyId);
        String asked = x.s.hub ? si.hubUid() : Json.str(x.req, "uid");
        if (hubs.contains(asked)) {
            return rowUid.equals(asked);
        }
        return hubs.contains(rowUid) || rowUid.equals(familyId) || rowUid.equals(x.s.userId);
    }

    private List<JsonObject> scoped(Exchange x, String table, long since) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject row : store.changedRows(table, since)) {
            if (inScope(x, table, row)) {
                // a live family row as the asking member sees it (their userId, type and nickname)
                out.add("family".equals(table) && Json.integer(row, "delFlag") == 0
                        ? family(Json.str(row, "familyId"), x.s.userId) : row);
            }
        }
        return out;
    }

    private List<JsonObject> familyRows(String table, String familyId) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject row : store.rows(table)) {
            if (familyId.equals(Json.str(row, "familyId"))) {
                out.add(row);
            }
        }
        return out;
    }

    /**
     * cmd 169 {uid, deviceId, attributeId}: one attribute of a distribution box or breaker (e.g. 4185,
     * its protection current), answered as {deviceId, attributeId, attrValue} from the "attributes"
     * (attribute id -> value) of its distributionBoxData row; status 1 when it has no such attribute.
     */
    private void distributionBoxAttribute(Exchange x) {
        String deviceId = Json.str(x.req, "deviceId");
        String attributeId = Json.str(x.req, "attributeId");
        for (JsonObject row : deviceRows("distributionBoxData", deviceId)) {
            JsonElement attributes = row.get("attributes");
            if (attributes != null && attributes.isJsonObject() && attributes.getAsJsonObject().has(attributeId)) {
                x.reply.addProperty("deviceId", deviceId);
                x.reply.addProperty("attributeId", Json.integer(x.req, "attributeId"));
                x.reply.add("attrValue", attributes.getAsJsonObject().get(attributeId));
                return;
            }
        }
        x.status(1);
    }

    private List<JsonObject> deviceRows(String table, String deviceId) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject row : store.rows(table)) {
            if (deviceId.equals(Json.str(row, "deviceId"))) {
                out.add(row);
            }
        }
        return out;
    }

    /**
     * The device's records after minSequence and before maxSequence (a bound below 0, or a maxSequence
     * of 0, is none), newest first, at most readCount of them.
     */
    private List<JsonObject> statusRecords(Exchange x) {
        long min = Json.longValue(x.req, "minSequence");
        long max = Json.longValue(x.req, "maxSequence");
        int count = Json.integer(x.req, "readCount");
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject row : deviceRows("statusRecord", Json.str(x.req, "deviceId"))) {
            long sequence = Json.longValue(row, "sequence");
            if ((min < 0 || sequence > min) && (max <= 0 || sequence < max)) {
                rows.add(row);
            }
        }
        rows.sort((a, b) -> Long.compare(Json.longValue(b, "sequence"), Json.longValue(a, "sequence")));
        return count > 0 && rows.size() > count ? rows.subList(0, count) : rows;
    }

    /** Rows cut into pages of at most PAGE_ROWS rows and PAGE_BYTES bytes. */
    static List<List<JsonObject>> pages(List<JsonObject> rows) {
        List<List<JsonObject>> pages = new ArrayList<>();
        List<JsonObject> page = new ArrayList<>();
        int bytes = 0;
        for (JsonObject row : rows) {
            int size = row.toString().length();
            if (!page.isEmpty() && (page.size() >= PAGE_ROWS || bytes + size > PAGE_BYTES)) {
                pages.add(page);
                page = new ArrayList<>();
                bytes = 0;
            }
            page.add(row);
            bytes += size;
        }
        if (!page.isEmpty()) {
            pages.add(page);
        }
        return pages;
    }

    /** The tables the app keeps (those of its database). */
    private List<String> syncedTables() {
        List<String> out = new ArrayList<>();
        for (String table : store.tableNames()) {
            if (si.hasTable(table)) {
                out.add(table);
            }
        }
        return out;
    }

    private void statistics(Exchange x) {
        long since = Json.longValue(x.req, "lastUpdateTime");
        for (String table : syncedTables()) {
            List<JsonObject> rows = scoped(x, table, since);
            if (!rows.isEmpty()) {
                int pageNum = pages(rows).size();
                x.reply.add(table, Json.obj("allNum", rows.size(), "allPageNum", pageNum));
            }
        }
    }

    /**
     * cmd 4: page 0 is answered with every page (1..tPage) under the same serial, page n with page n.
     * An empty tableName reads every table: the pages of all tables in a row, each reply naming its table.
     */
    private void readTable(Exchange x) {
        String asked = Json.str(x.req, "tableName");
        long since = Json.longValue(x.req, "lastUpdateTime");
        List<String> tables = new ArrayList<>();
        List<List<JsonObject>> pages = new ArrayList<>();
        for (String table : asked.isEmpty() ? syncedTables() : java.util.Collections.singletonList(asked)) {
            for (List<JsonObject> page : pages(scoped(x, table, since))) {
                tables.add(table);
                pages.add(page);
            }
        }
        int index = Json.integer(x.req, "pageIndex");
        JsonObject head = x.reply;
        head.addProperty("tPage", pages.size());
        x.reply = null;
        for (int i = 1; i <= pages.size(); i++) {
            if (index == 0 || index == i) {
                JsonObject m = head.deepCopy();
                m.addProperty("tableName", tables.get(i - 1));
                m.addProperty("pageIndex", i);
                m.add("allList", Store.array(pages.get(i - 1)));
                x.more.add(m);
            }
        }
        if (x.more.isEmpty()) {
            JsonObject m = head.deepCopy();
            m.addProperty("tableName", asked);
            m.addProperty("pageIndex", index);
            m.add("allList", new JsonArray());
            x.more.add(m);
        }
    }

    /** cmd 287: one page (pageIndex from 1, readCount rows) of a family table. */
    private void familyData(Exchange x) {
        String table = Json.str(x.req, "tableName");
        List<JsonObject> rows = scoped(x, table, 0);
        int size = Math.max(1, Json.integer(x.req, "readCount"));
        int from = Math.max(0, Json.integer(x.req, "pageIndex") - 1) * size;
        x.reply.addProperty("familyId", x.familyId());
        x.reply.addProperty("tableName", table);
        x.reply.addProperty("pageIndex", Json.integer(x.req, "pageIndex"));
        x.reply.addProperty("totalSize", rows.size());
        x.reply.add("data", Store.array(rows.subList(Math.min(from, rows.size()), Math.min(from + size, rows.size()))));
    }

    /**
     * cmd 172: the family's messages, newest first. The table is tableName, else the one named in
     * startTime or type (the message lists send "messageCommon" in startTime and the type number in
     * type: a number other than -1 keeps that message type). startId above 0 keeps the older ones
     * (sequence below it), pageIndex above 0 the newer ones; at most pageFlag rows (when above 0).
     */
    private void userMessages(Exchange x) {
        String table = Json.str(x.req, "tableName");
        if (table.isEmpty()) {
            table = Json.str(x.req, "startTime").startsWith("message") ? Json.str(x.req, "startTime") : Json.str(x.req, "type");
        }
        if (!table.startsWith("message")) {
            x.status(1);
            return;
        }
        String type = Json.str(x.req, "type");
        int olderThan = Json.integer(x.req, "startId");
        int newerThan = Json.integer(x.req, "pageIndex");
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject row : scoped(x, table, 0)) {
            int sequence = Json.integer(row, "sequence");
            if ((!type.matches("\\d+") || type.equals(Json.str(row, "type")))
                    && (olderThan <= 0 || sequence < olderThan) && (newerThan <= 0 || sequence > newerThan)) {
                rows.add(row);
            }
        }
        rows.sort((a, b) -> Long.compare(Json.longValue(b, "sequence"), Json.longValue(a, "sequence")));
        int pageSize = Json.integer(x.req, "pageFlag");
        x.reply.addProperty("tableName", table);
        x.reply.addProperty("pageIndex", Json.integer(x.req, "pageIndex"));
        x.reply.add("data", Store.array(pageSize > 0 && rows.size() > pageSize ? rows.subList(0, pageSize) : rows));
    }

    /** cmd 147: the family's Wi-Fi devices (uids other than the hub's), changed since lastUpdateTime. */
    private void wifiDeviceData(Exchange x) {
        long since = Json.longValue(x.req, "lastUpdateTime");
        Set<String> wifi = new HashSet<>();
        for (String uid : hubUidsOf(x.familyId())) {
            if (!uid.equals(si.hubUid())) {
                wifi.add(uid);
            }
        }
        JsonArray names = new JsonArray();
        for (String table : new String[]{"device", "deviceStatus"}) {
            JsonArray rows = new JsonArray();
            for (JsonObject row : store.changedRows(table, since)) {
                if (wifi.contains(Json.str(row, "uid"))) {
                    rows.add(row);
                }
            }
            names.add(table);
            x.reply.add(table, rows);
        }
        x.reply.addProperty("userId", x.s.userId);
        x.reply.addProperty("tPage", 1);
        x.reply.addProperty("pageIndex", 1);
        x.reply.add("tableNameList", names);
    }

    /** cmd 250: the family's rows of each table in tableNameList. */
    private void specialData(Exchange x) {
        JsonArray names = new JsonArray();
        JsonElement asked = x.req.get("tableNameList");
        if (asked != null && asked.isJsonArray()) {
            for (JsonElement e : asked.getAsJsonArray()) {
                names.add(e.getAsString());
                x.reply.add(e.getAsString(), Store.array(scoped(x, e.getAsString(), 0)));
            }
        }
        x.reply.add("tableNameList", names);
    }

    /** cmd 253: rows of the table named by dataType written as the app sends them. */
    private void syncData(Exchange x) {
        String table = Json.str(x.req, "dataType");
        JsonElement data = x.req.get("data");
        if (data == null || !data.isJsonArray()) {
            x.status(1);
            return;
        }
        Set<String> columns = si.columns(table);
        for (JsonElement e : data.getAsJsonArray()) {
            JsonObject row = only(e.getAsJsonObject(), columns, e.getAsJsonObject());
            if (Json.str(row, "uid").isEmpty()) {
                row.addProperty("uid", Json.str(x.req, "uid"));
            }
            store.put(table, row);
        }
        announce(x, table, Json.str(x.req, "uid"));
    }

    // ---- device control ----

    private void control(Exchange x) {
        String order = Json.str(x.req, "order");
        if (order.isEmpty()) {
            order = Json.str(x.req, "command");
        }
        String id = Json.str(x.req, "deviceId");
        if ("scene control".equals(order)) {
            JsonObject scene = store.row("scene", id);
            if (scene == null) {
                scene = store.find("scene", "sceneId", id);
            }
            if (scene == null) {
                x.status(1);
                return;
            }
            for (JsonObject bind : store.rows("sceneBind")) {
                if (Json.str(scene, "sceneNo").equals(Json.str(bind, "sceneNo"))) {
                    applyAndReport(x, store.row("device", Json.str(bind, "deviceId")), Json.str(bind, "command"), bind);
                }
            }
            return;
        }
        if ("all alarm".equals(order) || "all disalarm".equals(order)) {
            for (JsonObject sec : familyRows("security", x.familyId())) {
                sec.addProperty("isArm", "all alarm".equals(order) ? 1 : 0);
                store.put("security", sec);
            }
            announce(x, "security", "");
            return;
        }
        JsonObject device = store.row("device", id);
        if (device == null || !inScope(x, "device", device)) {
            x.status(1);
            return;
        }
        x.reply.addProperty("uid", Json.str(device, "uid"));
        x.reply.addProperty("deviceId", id);
        if ("song control".equals(order)) {
            songControl(x, device);
            return;
        }
        applyAndReport(x, device, order, x.req);
    }

    /**
     * "song control" to a music player (value1 the action, see MusicControlRequest): its
     * devicePropertyStatus rows change as the action says and are all reported (cmd 286).
     */
    private void songControl(Exchange x, JsonObject device) {
        String deviceId = Json.str(device, "deviceId");
        String uid = Json.str(device, "uid");
        Map<String, String> p = new HashMap<>();
        for (JsonObject row : deviceRows("devicePropertyStatus", deviceId)) {
            p.put(Json.str(row, "property"), Json.str(row, "value"));
        }
        int value2 = Json.integer(x.req, "value2");
        List<JsonObject> songs = new ArrayList<>();
        for (JsonObject song : familyRows("song", x.familyId())) {
            if (uid.equals(Json.str(song, "uid"))) {
                songs.add(song);
            }
        }
        switch (Json.integer(x.req, "value1")) {
            case 0:
            case 3:
                p.put("music_play_status", "0");
                break;
            case 1:
                String custom = Json.str(x.req, "custom");
                if (!custom.isEmpty()) {
                    p.put("music_current_song", currentSong(com.google.gson.JsonParser.parseString(custom).getAsJsonObject(), 0));
                }
                p.put("music_play_status", "1");
                break;
            case 2:
                p.put("music_play_mode", String.valueOf(value2));
                break;
            case 4:
                p.put("mute", "0".equals(p.get("mute")) ? "1" : "0");
                break;
            case 5:
                p.put("volume", String.valueOf(value2));
                break;
            case 6:
            case 7:
                if (!songs.isEmpty()) {
                    int index = 0;
                    String current = p.getOrDefault("music_current_song", "");
                    for (int i = 0; i < songs.size(); i++) {
                        if (current.contains("\"" + Json.str(songs.get(i), "songId") + "\"")) {
                            index = i;
                        }
                    }
                    index = (index + (Json.integer(x.req, "value1") == 7 ? 1 : songs.size() - 1)) % songs.size();
                    p.put("music_current_song", currentSong(songs.get(index), 0));
                    p.put("music_play_status", "1");
                }
                break;
            case 11:
                String current = p.get("music_current_song");
                if (current != null) {
                    JsonObject value = com.google.gson.JsonParser.parseString(current).getAsJsonObject();
                    p.put("music_current_song", currentSong(value.getAsJsonObject("song"), value2));
                }
                break;
            case 13:
                p.put("music_audio_effect", String.valueOf(value2));
                break;
            case 14:
                p.put("music_audio_source", String.valueOf(value2));
                break;
            default:
                break;
        }
        JsonArray statusList = new JsonArray();
        for (Map.Entry<String, String> e : p.entrySet()) {
            JsonObject row = null;
            for (JsonObject r : deviceRows("devicePropertyStatus", deviceId)) {
                if (e.getKey().equals(Json.str(r, "property"))) {
                    row = r;
                }
            }
            if (row == null) {
                row = Json.obj("deviceId", deviceId, "uid", uid, "property", e.getKey());
            }
            row.addProperty("value", e.getValue());
            statusList.add(store.put("devicePropertyStatus", row));
        }
        final JsonObject report = Json.obj("cmd", 286, "serial", random.nextInt(Integer.MAX_VALUE), "status", 0,
                "uid", uid, "deviceId", deviceId);
        report.add("statusList", statusList);
        final String familyId = x.familyId();
        x.after.add(() -> timer.schedule(() -> si.push(report, familyId, uid), PLAYER_REPORT_DELAY_MS,
                java.util.concurrent.TimeUnit.MILLISECONDS));
    }

    /** The "music_current_song" value: the song and the position (seconds) in it. */
    private static String currentSong(JsonObject song, int position) {
        JsonObject value = new JsonObject();
        value.add("song", song);
        value.addProperty("position", position);
        return value.toString();
    }

    /**
     * cmd 17: a device added under the hub (or Wi-Fi device) uid, e.g. a remote of an IR blaster:
     * the blaster's model, room and app device id are copied to it. A remote gets a kkDevice row with
     * its remote id (irDeviceId, or a new one for a remote whose keys are learned, company "-1").
     */
    private void addDevice(Exchange x) {
        String uid = Json.str(x.req, "uid");
        JsonObject host = null;
        for (JsonObject d : store.rows("device")) {
            if (uid.equals(Json.str(d, "uid")) && (Json.integer(d, "deviceType") == 30 || Json.integer(d, "deviceType") == 67)) {
                host = d;
            }
        }
        String irDeviceId = Json.str(x.req, "irDeviceId");
        if (host != null && irDeviceId.isEmpty()) {
            irDeviceId = String.valueOf(10000 + store.rows("kkDevice").size() + random.nextInt(10000));
        }
        JsonObject device = Json.obj("deviceName", Json.str(x.req, "deviceName"), "deviceType", Json.integer(x.req, "deviceType"),
                "roomId", Json.str(x.req, "roomId"), "uid", uid, "extAddr", Json.str(x.req, "extAddr"),
                "company", Json.str(x.req, "company"), "irDeviceId", irDeviceId, "endpoint", 1, "profileID", 260,
                "model", host == null ? "" : Json.str(host, "model"),
                "appDeviceId", host == null ? 0 : Json.integer(host, "appDeviceId"), "subDeviceType", 0, "version", "1",
                "sequence", store.rows("device").size(), "blueExtAddr", "", "isPreset", 0, "zoneId", 0);
        JsonObject stored = store.put("device", device);
        if (host != null) {
            store.put("kkDevice", Json.obj("rid", Integer.parseInt(irDeviceId), "freq", 38000,
                    "deviceId", Json.str(stored, "deviceId"), "type", Json.integer(x.req, "deviceType"), "exts", "", "uid", uid));
            announce(x, "kkDevice", uid);
        }
        x.reply.addProperty("uid", uid);
        x.reply.add("device", stored);
        announce(x, "device", uid);
    }

    /**
     * A device made a custom control box (cmd 14, type 118) gets its open, stop and close keys
     * (deviceIr rows) once, for the user to name; they are announced like the device.
     */
    private void boxKeys(Exchange x, JsonObject device) {
        String deviceId = Json.str(device, "deviceId");
        if (!deviceRows("deviceIr", deviceId).isEmpty()) {
            return;
        }
        for (String command : new String[]{"open", "stop", "close"}) {
            store.put("deviceIr", Json.obj("deviceId", deviceId, "uid", Json.str(device, "uid"), "command", command,
                    "keyName", Character.toUpperCase(command.charAt(0)) + command.substring(1),
                    "sequence", store.rows("deviceIr").size()));
        }
        announce(x, "deviceIr", Json.str(device, "uid"));
    }

    /** cmd 65 type 1: a key learned on an IR blaster (kkIr row) is deleted. */
    private void deleteLearnedKey(Exchange x) {
        JsonObject deleted = store.delete("kkIr", Json.str(x.req, "kkIrId"));
        if (deleted == null) {
            x.status(1);
            return;
        }
        x.reply.addProperty("kkIrId", Json.str(deleted, "kkIrId"));
        x.reply.addProperty("type", 1);
        announce(x, "kkIr", Json.str(deleted, "uid"));
    }

    /**
     * cmd 238: answers the words (text) from the family's devices. A device named in the text and
     * "on"/"open" or "off"/"close" in it is switched (with a property report) and named in
     * deviceList; a device without an order, or an order without a device, is asked about
     * (askType 1); anything else is not understood. The answer to read is dialoge.text.
     */
    private void voice(Exchange x) {
        String text = Json.str(x.req, "text").toLowerCase();
        String order = null;
        if (text.matches(".*\\b(on|open)\\b.*") || text.contains("打开")) {
            order = "on";
        } else if (text.matches(".*\\b(off|close)\\b.*") || text.contains("关闭")) {
            order = "off";
        }
        JsonObject device = null;
        for (JsonObject row : store.rows("device")) {
            String name = Json.str(row, "deviceName").toLowerCase();
            if (!name.isEmpty() && text.contains(name) && inScope(x, "device", row)
                    && (device == null || name.length() > Json.str(device, "deviceName").length())) {
                device = row;
            }
        }
        String answer;
        JsonArray devices = new JsonArray();
        int askType = 0;
        if (device != null) {
            devices.add(Json.str(device, "deviceId"));
            String name = Json.str(device, "deviceName");
            if (order != null) {
                applyAndReport(x, device, order, x.req);
                answer = name + ("on".equals(order) ? " is on" : " is off");
            } else {
                askType = 1;
                answer = "What should " + name + " do?";
            }
        } else if (order != null) {
            askType = 1;
            answer = "Which device?";
        } else {
            answer = "Sorry, I did not understand \"" + Json.str(x.req, "text") + "\"";
        }
        x.reply.add("dialoge", Json.obj("text", answer));
        x.reply.addProperty("askType", askType);
        x.reply.add("deviceList", devices);
    }

    /** Changes the device's stored status as the order says and queues the property report. */
    private void applyAndReport(Exchange x, JsonObject device, String order, JsonObject values) {
        if (device == null || NO_STATE.contains(order)) {
            return;
        }
        String deviceId = Json.str(device, "deviceId");
        JsonObject status = store.find("deviceStatus", "deviceId", deviceId);
        if (status == null) {
            status = Json.obj("deviceId", deviceId, "uid", Json.str(device, "uid"), "online", 1);
        }
        int[] v = new int[5];
        for (int i = 1; i <= 4; i++) {
            v[i] = Json.integer(status, "value" + i);
        }
        if ("on".equals(order)) {
            v[1] = 0;
        } else if ("off".equals(order)) {
            v[1] = 1;
        } else if ("toggle".equals(order)) {
            v[1] = v[1] == 0 ? 1 : 0;
        } else {
            for (int i = 1; i <= 4; i++) {
                v[i] = Json.integer(values, "value" + i);
            }
        }
        for (int i = 1; i <= 4; i++) {
            status.addProperty("value" + i, v[i]);
        }
        status.addProperty("online", 1);
        JsonObject stored = store.put("deviceStatus", status);
        final JsonObject report = Json.obj("cmd", 42, "serial", random.nextInt(Integer.MAX_VALUE), "status", 0,
                "uid", Json.str(device, "uid"), "deviceId", deviceId, "statusType", 0,
                "value1", v[1], "value2", v[2], "value3", v[3], "value4", v[4],
                "alarmType", Json.integer(stored, "alarmType"), "online", 1,
                "updateTimeSec", Json.longValue(stored, "updateTimeSec"));
        final String familyId = x.familyId();
        x.after.add(() -> si.push(report, familyId, Json.str(report, "uid")));
    }

    private void deleteDevices(Exchange x) {
        JsonArray deleted = new JsonArray();
        List<String> ids = new ArrayList<>();
        JsonElement list = x.req.get("deviceIdList");
        if (list != null && list.isJsonArray()) {
            for (JsonElement e : list.getAsJsonArray()) {
                ids.add(e.isJsonObject() ? Json.str(e.getAsJsonObject(), "deviceId") : e.getAsString());
            }
        } else {
            ids.add(Json.str(x.req, "deviceId"));
        }
        for (String id : ids) {
            JsonObject device = store.row("device", id);
            if (device != null && inScope(x, "device", device)) {
                deleted.add(store.delete("device", id));
                JsonObject status = store.find("deviceStatus", "deviceId", id);
                if (status != null) {
                    store.delete("deviceStatus", Json.str(status, "statusId"));
                }
                x.reply.addProperty("uid", Json.str(device, "uid"));
            }
        }
        if (deleted.size() == 0) {
            x.status(1);
            return;
        }
        x.reply.add("devices", deleted);
        announce(x, "device", Json.str(x.reply, "uid"));
    }

    private void homeName(Exchange x) {
        JsonObject gateway = store.find("gateway", "uid", Json.str(x.req, "uid"));
        if (gateway == null) {
            x.status(1);
            return;
        }
        if (x.req.has("homeName")) {
            gateway.addProperty("homeName", Json.str(x.req, "homeName"));
        }
        if (x.req.has("countryCode")) {
            gateway.addProperty("countryCode", Json.str(x.req, "countryCode"));
            gateway.addProperty("country", Json.str(x.req, "region"));
        }
        store.put("gateway", gateway);
        announce(x, "gateway", Json.str(x.req, "uid"));
    }

    private void arm(Exchange x) {
        JsonArray offline = new JsonArray();
        int hubs = 0;
        for (String uid : hubUidsOf(x.familyId())) {
            hubs++;
            if (!si.isHubOnline(uid)) {
                offline.add(uid);
            }
        }
        String securityId = Json.str(x.req, "securityId");
        JsonObject sec = securityId.isEmpty() ? null : store.row("security", securityId);
        if (sec != null) {
            // the named mode takes isArm (0 armed, 1 disarmed); the family's other modes are
            // disarmed, so arming one disarms the other and disarming disarms them all
            for (JsonObject row : familyRows("security", Json.str(sec, "familyId"))) {
                row.addProperty("isArm", securityId.equals(Json.str(row, "securityId")) ? Json.integer(x.req, "isArm") : 1);
                row.addProperty("isOccurred", 0);
                store.put("security", row);
            }
            announce(x, "security", "");
        }
        x.reply.addProperty("familyId", x.familyId());
        x.reply.add("offLineList", offline);
        x.reply.addProperty("hubCount", hubs);
    }

    /**
     * cmd 278 {userId, data[{familyId, identifier, value, geofence}]}: the signed-in user's phones
     * are kept (userTerminal rows, one per user and identifier) with their last report.
     */
    private void keepPhones(Exchange x) {
        JsonElement data = x.req.get("data");
        for (JsonElement e : data != null && data.isJsonArray() ? data.getAsJsonArray() : new JsonArray()) {
            JsonObject phone = e.getAsJsonObject().deepCopy();
            phone.addProperty("userId", x.s.userId);
            for (JsonObject kept : store.rows("userTerminal")) {
                if (x.s.userId.equals(Json.str(kept, "userId"))
                        && Json.str(phone, "identifier").equals(Json.str(kept, "identifier"))) {
                    phone.add("userTerminalId", kept.get("userTerminalId"));
                }
            }
            store.put("userTerminal", phone);
        }
        x.reply.addProperty("userId", x.s.userId);
    }

    /**
     * cmd 277 {userId, familyId}: the phones kept for that user (cmd 278) under data, each its
     * identifier, phoneName (else the identifier) and update time; an empty list if none.
     */
    private void phones(Exchange x) {
        String userId = Json.str(x.req, "userId");
        JsonArray phones = new JsonArray();
        for (JsonObject kept : store.rows("userTerminal")) {
            if (userId.equals(Json.str(kept, "userId"))) {
                String name = Json.str(kept, "phoneName");
                phones.add(Json.obj("identifier", Json.str(kept, "identifier"),
                        "phoneName", name.isEmpty() ? Json.str(kept, "identifier") : name,
                        "updateTime", Json.str(kept, "updateTime"), "updateTimeSec", Json.longValue(kept, "updateTimeSec")));
            }
        }
        x.reply.addProperty("userId", userId);
        x.reply.addProperty("familyId", x.familyId());
        x.reply.add("data", phones);
    }

    private void power(Exchange x) {
        List<JsonObject> rows = deviceRows("distributionBoxData", Json.str(x.req, "deviceId"));
        JsonObject row = rows.isEmpty() ? new JsonObject() : rows.get(0);
        x.reply.addProperty("deviceId", Json.str(x.req, "deviceId"));
        x.reply.addProperty("voltage", Json.integer(row, "mainsVoltage"));
        x.reply.addProperty("current", Json.integer(row, "mainsCurrent"));
        x.reply.addProperty("power", Json.integer(row, "power"));
        x.reply.addProperty("powerFactor", Json.integer(row, "powerFactor"));
    }

    private void sensorAverage(Exchange x) {
        int dataType = Json.integer(x.req, "dataType");
        JsonArray data = new JsonArray();
        for (JsonObject row : deviceRows("sensorAverageData", Json.str(x.req, "deviceId"))) {
            if (Json.integer(row, "dataType") == dataType) {
                data.add(row);
            }
        }
        x.reply.addProperty("familyId", x.familyId());
        x.reply.addProperty("dataType", dataType);
        x.reply.add("data", data);
    }

    /**
     * cmd 185: writes the setting paramId of the device when given, and each of deviceSettings
     * [{paramId, paramType, paramValue}] (the batch form), answers the device's settings.
     */
    private void deviceSettings(Exchange x) {
        String deviceId = Json.str(x.req, "deviceId");
        List<JsonObject> settings = new ArrayList<>();
        settings.add(x.req);
        if (x.req.has("deviceSettings") && x.req.get("deviceSettings").isJsonArray()) {
            for (JsonElement e : x.req.getAsJsonArray("deviceSettings")) {
                settings.add(e.getAsJsonObject());
            }
        }
        boolean written = false;
        for (JsonObject setting : settings) {
            String paramId = Json.str(setting, "paramId");
            if (!paramId.isEmpty()) {
                store.put("deviceSetting", Json.obj("deviceSettingId", deviceId + "_" + paramId, "deviceId", deviceId,
                        "uid", Json.str(x.req, "uid"), "paramId", paramId, "paramType", Json.integer(setting, "paramType"),
                        "paramValue", Json.str(setting, "paramValue")));
                written = true;
            }
        }
        if (written) {
            announce(x, "deviceSetting", Json.str(x.req, "uid"));
        }
        x.reply.addProperty("deviceId", deviceId);
        x.reply.add("deviceSettings", Store.array(deviceRows("deviceSetting", deviceId)));
    }

    /**
     * cmd 98: the clothes horse moves (order up: position 100, down: 0, stop: 50) or switches a
     * function (order lighting / sterilizing / heatDrying / windDrying, value1 1 on, 0 off), then
     * reports its whole state (cmd 99).
     */
    private void clotheShorseControl(Exchange x) {
        String deviceId = Json.str(x.req, "deviceId");
        JsonObject device = store.row("device", deviceId);
        if (device == null || !inScope(x, "device", device)) {
            x.status(1);
            return;
        }
        JsonObject status = store.row("clotheShorseStatus", deviceId);
        if (status == null) {
            status = Json.obj("deviceId", deviceId, "uid", Json.str(device, "uid"), "online", 1);
        }
        String order = Json.str(x.req, "order");
        if ("up".equals(order) || "down".equals(order) || "stop".equals(order)) {
            status.addProperty("motorState", order);
            status.addProperty("motorPosition", "up".equals(order) ? 100 : "down".equals(order) ? 0 : 50);
        } else if (Arrays.asList("lighting", "sterilizing", "heatDrying", "windDrying").contains(order)) {
            status.addProperty(order + "State", Json.integer(x.req, "value1") == 1 ? "on" : "off");
        } else {
            x.status(1);
            return;
        }
        final JsonObject report = store.put("clotheShorseStatus", status).deepCopy();
        report.addProperty("cmd", 99);
        report.addProperty("serial", random.nextInt(Integer.MAX_VALUE));
        report.addProperty("status", 0);
        x.reply.addProperty("uid", Json.str(device, "uid"));
        final String familyId = x.familyId();
        x.after.add(() -> si.push(report, familyId, Json.str(report, "uid")));
    }

    /**
     * cmd 155/156: a breaker's settings (paramId, request key pairs), stored as its deviceSetting
     * rows; the table is then announced.
     */
    private void breakerSettings(Exchange x, String... params) {
        String deviceId = Json.str(x.req, "deviceId");
        JsonObject device = store.row("device", deviceId);
        if (device == null || !inScope(x, "device", device)) {
            x.status(1);
            return;
        }
        for (int i = 0; i + 1 < params.length; i += 2) {
            store.put("deviceSetting", Json.obj("deviceSettingId", deviceId + "_" + params[i], "deviceId", deviceId,
                    "uid", Json.str(device, "uid"), "paramId", params[i], "paramType", 0,
                    "paramValue", String.valueOf(Json.integer(x.req, params[i + 1]))));
        }
        x.reply.addProperty("uid", Json.str(device, "uid"));
        x.reply.addProperty("deviceId", deviceId);
        announce(x, "deviceSetting", Json.str(device, "uid"));
    }

    /** cmd 131: who is warned how for a security mode (warning members as add/modify/delete lists). */
    private void securityWarning(Exchange x) {
        String securityId = Json.str(x.req, "securityId");
        if (store.row("security", securityId) == null) {
            x.status(1);
            return;
        }
        JsonObject row = null;
        for (JsonObject w : store.rows("securityWarning")) {
            if (securityId.equals(Json.str(w, "securityId")) && x.s.userId.equals(Json.str(w, "userId"))) {
                row = w;
            }
        }
        if (row == null) {
            row = Json.obj("securityId", securityId, "userId", x.s.userId, "familyId", x.familyId(), "uid", "");
        }
        row.addProperty("warning_type", Json.integer(x.req, "warningType"));
        JsonArray parents = new JsonArray();
        parents.add(store.put("securityWarning", row));
        children(x, "securityWarning", parents);
        x.reply.add("securityWarning", parents.get(0));
        announce(x, "securityWarning", "");
        announce(x, "warningMember", "");
    }

    /** cmd 149/152: a detector's alarm level or mute, kept in its sensorEvent row. */
    private void sensorSetting(Exchange x, String column, String key) {
        String deviceId = Json.str(x.req, "deviceId");
        JsonObject device = store.row("device", deviceId);
        if (device == null || !inScope(x, "device", device)) {
            x.status(1);
            return;
        }
        JsonObject row = store.find("sensorEvent", "deviceId", deviceId);
        if (row == null) {
            row = Json.obj("deviceId", deviceId, "uid", Json.str(device, "uid"));
        }
        row.addProperty(column, Json.integer(x.req, key));
        store.put("sensorEvent", row);
        x.reply.addProperty("deviceId", deviceId);
        announce(x, "sensorEvent", Json.str(device, "uid"));
    }

    /** cmd 151: the detector's alarm is cleared (alarmType 0), then reported. */
    private void clearAlarm(Exchange x) {
        JsonObject device = store.row("device", Json.str(x.req, "deviceId"));
        if (device == null || !inScope(x, "device", device)) {
            x.status(1);
            return;
        }
        JsonObject status = store.find("deviceStatus", "deviceId", Json.str(device, "deviceId"));
        if (status != null) {
            status.addProperty("alarmType", 0);
            store.put("deviceStatus", status);
        }
        x.reply.addProperty("deviceId", Json.str(device, "deviceId"));
        applyAndReport(x, device, "", statusValues(device));
    }

    private JsonObject statusValues(JsonObject device) {
        JsonObject status = store.find("deviceStatus", "deviceId", Json.str(device, "deviceId"));
        return status == null ? new JsonObject() : status;
    }

    /**
     * cmd 25: the IR blaster starts learning; a second later it has "caught" the key (a code made from
     * the device and key) unless cmd 26 stopped it: the deviceIr row is written and reported (cmd 43).
     */
    private void learn(Exchange x) {
        final String deviceId = Json.str(x.req, "deviceId");
        JsonObject device = store.row("device", deviceId);
        if (device == null || !inScope(x, "device", device)) {
            x.status(1);
            return;
        }
        final JsonObject start = x.req.deepCopy();
        final String uid = Json.str(device, "uid");
        final String familyId = x.familyId();
        learning.put(deviceId, start);
        timer.schedule(() -> {
            if (!learning.remove(deviceId, start)) {
                return;
            }
            String key = Json.str(start, "keyId").isEmpty() ? Json.str(start, "keyName") : Json.str(start, "keyId");
            String pulse = HttpStandIn.pulse(Math.abs(deviceId.hashCode()) & 0xffff, Math.abs(key.hashCode()) & 0xff, 0);
            if (start.has("fid")) {
                learnedOnBlaster(start, device, pulse, familyId);
                return;
            }
            JsonObject row = Json.obj("deviceId", deviceId, "uid", uid, "command", key,
                    "keyName", Json.str(start, "keyName"), "deviceAddress", "", "length", pulse.length(), "ir", pulse,
                    "sequence", store.rows("deviceIr").size());
            JsonObject stored = store.put("deviceIr", row);
            JsonObject report = stored.deepCopy();
            report.addProperty("cmd", 43);
            report.addProperty("serial", Json.longValue(start, "serial"));
            report.addProperty("status", 0);
            si.push(report, familyId, uid);
            si.push(Json.obj("cmd", 113, "serial", random.nextInt(Integer.MAX_VALUE), "status", 0, "uid", uid,
                    "familyId", familyId, "tableName", "deviceIr", "lastUpdateTime", store.lastUpdateSec("deviceIr")),
                    familyId, uid);
        }, 1, java.util.concurrent.TimeUnit.SECONDS);
    }

    /**
     * A key learned by an IR blaster for one of its remotes (the start request carries the key's fid):
     * the remote's kkIr row for that fid gets the code and is reported as an allone report (cmd 116).
     */
    private void learnedOnBlaster(JsonObject start, JsonObject device, String pulse, String familyId) {
        String deviceId = Json.str(device, "deviceId");
        String uid = Json.str(device, "uid");
        int fid = Json.integer(start, "fid");
        JsonObject row = null;
        for (JsonObject r : deviceRows("kkIr", deviceId)) {
            if (Json.integer(r, "fid") == fid) {
                row = r;
            }
        }
        if (row == null) {
            row = Json.obj("deviceId", deviceId, "uid", uid, "fid", fid,
                    "rid", Integer.parseInt("0" + Json.str(device, "irDeviceId").replaceAll("[^0-9]", "")));
        }
        row.addProperty("fKey", Json.str(start, "fKey"));
        row.addProperty("fName", Json.str(start, "keyName"));
        row.addProperty("freq", 38000);
        row.addProperty("pluse", pulse);
        row.addProperty("bindDeviceId", deviceId);
        JsonObject stored = store.put("kkIr", row);
        si.push(Json.obj("cmd", 116, "serial", random.nextInt(Integer.MAX_VALUE), "status", 0, "uid", uid,
                "kkIr", stored.toString()), familyId, uid);
        si.push(Json.obj("cmd", 113, "serial", random.nextInt(Integer.MAX_VALUE), "status", 0, "uid", uid,
                "familyId", familyId, "tableName", "kkIr", "lastUpdateTime", store.lastUpdateSec("kkIr")), familyId, uid);
    }

    // ---- binding hubs and Wi-Fi devices ----

    /**
     * cmd 215: binds a hub to the family. A hub bound to another family is refused (status 68 for one
     * of the user's own families, 112 for someone else's).
     */
    private void bindHub(Exchange x) {
        String uid = Json.str(x.req, "uid");
        String familyId = x.familyId();
        JsonObject bind = store.find("userGatewayBind", "uid", uid);
        if (!familyIdsOf(x.s.userId).contains(familyId)) {
            x.status(1);
            return;
        }
        if (bind != null && !familyId.equals(Json.str(bind, "familyId"))) {
            x.status(familyIdsOf(x.s.userId).contains(Json.str(bind, "familyId")) ? 68 : 112);
            return;
        }
        JsonObject gateway = store.find("gateway", "uid", uid);
        if (gateway == null) {
            if (!uid.equals(si.hubUid())) {
                x.status(1);
                return;
            }
            JsonObject hub = store.file("hub.json").getAsJsonObject();
            gateway = store.put("gateway", Json.obj("uid", uid, "model", Json.str(hub, "model"), "homeName", "",
                    "versionID", 30));
        }
        if (bind == null) {
            bind = store.put("userGatewayBind", Json.obj("uid", uid, "userId", x.s.userId, "familyId", familyId,
                    "userType", 0));
        }
        x.reply.addProperty("uid", uid);
        x.reply.add("gateway", gateway);
        x.reply.add("userGatewayBind", bind);
        JsonObject hubDevice = null;
        for (JsonObject d : store.rows("device")) {
            if (uid.equals(Json.str(d, "uid")) && (Json.integer(d, "deviceType") == 44 || Json.integer(d, "deviceType") == 45)) {
                hubDevice = d;
            }
        }
        if (hubDevice != null) {
            x.reply.add("device", hubDevice);
        }
        x.reply.add("linkageOutput", new JsonArray());
        lock.presetJoin(uid);
        announce(x, "userGatewayBind", uid);
        announce(x, "device", uid);
    }

    /**
     * cmd 5 {uid, type open|close}: the Zigbee join mode of one of the user's hubs. When it opens, the
     * devices in pairing mode near the hub (hub.json "pairing") that it does not have yet (by extAddr)
     * join: each gets device and status rows and is reported by cmd 37 {uid, device, deviceStatus}
     * JOIN_DELAY_MS later (a device takes a moment to join).
     */
    private void joinMode(Exchange x) {
        String uid = Json.str(x.req, "uid");
        JsonObject bind = store.find("userGatewayBind", "uid", uid);
        if (bind == null || !familyIdsOf(x.s.userId).contains(Json.str(bind, "familyId"))) {
            x.status(1);
            return;
        }
        JsonElement pairing = store.file("hub.json").getAsJsonObject().get("pairing");
        if (!"open".equals(Json.str(x.req, "type")) || !uid.equals(si.hubUid()) || pairing == null) {
            return;
        }
        final String familyId = Json.str(bind, "familyId");
        for (JsonElement e : pairing.getAsJsonArray()) {
            JsonObject fields = e.getAsJsonObject().deepCopy();
            if (store.find("device", "extAddr", Json.str(fields, "extAddr")) != null) {
                continue;
            }
            fields.addProperty("uid", uid);
            fields.addProperty("roomId", "");
            fields.addProperty("sequence", store.rows("device").size());
            JsonObject device = store.put("device", fields);
            JsonObject status = store.put("deviceStatus", Json.obj("uid", uid, "deviceId", Json.str(device, "deviceId"),
                    "value1", 0, "value2", 0, "value3", 0, "value4", 0, "online", 1, "alarmType", 0));
            final JsonObject report = Json.obj("cmd", 37, "serial", random.nextInt(Integer.MAX_VALUE), "status", 0,
                    "uid", uid, "device", Store.array(Arrays.asList(device)), "deviceStatus", Store.array(Arrays.asList(status)));
            x.after.add(() -> timer.schedule(() -> si.push(report, familyId, uid), JOIN_DELAY_MS,
                    java.util.concurrent.TimeUnit.MILLISECONDS));
        }
    }

    /**
     * cmd 48: binds a Wi-Fi device (uid = its MAC) to the user's family: makes its gateway, device,
     * status and bind rows (deviceType, name and data.model from the request; what the request lacks is
     * the product's, see product). Version
     * "14" (DeviceBindRequest.bindCamera) binds a camera (uid = its camera id): deviceType 14, model
     * data.modelId, no firmware version, and a cameraInfo row of its kind (data.type), sent as "camera".
     * A device not on the cloud (the access-point device before it joined a network) is refused (1).
     */
    private void bindWifiDevice(Exchange x) {
        String uid = Json.str(x.req, "uid");
        boolean camera = "14".equals(Json.str(x.req, "version"));
        String version = camera ? "" : Json.str(x.req, "version");
        JsonObject bind = store.find("userGatewayBind", "uid", uid);
        if (!familyIdsOf(x.s.userId).contains(x.familyId())) {
            x.status(1);
            return;
        }
        if (bind != null && !x.familyId().equals(Json.str(bind, "familyId"))) {
            x.status(112);
            return;
        }
        if (si.isOffCloud(uid)) {
            x.status(1);
            return;
        }
        JsonObject data = x.req.has("data") && x.req.get("data").isJsonObject() ? x.req.getAsJsonObject("data")
                : new JsonObject();
        if (bind == null) {
            bind = store.put("userGatewayBind", Json.obj("uid", uid, "userId", x.s.userId, "familyId", x.familyId(),
                    "userType", 0));
        }
        JsonObject device = store.find("device", "uid", uid);
        if (device == null) {
            String name = Json.str(data, "deviceName");
            String model = Json.str(data, camera ? "modelId" : "model");
            JsonObject product = product(uid);
            JsonObject typed = Json.str(x.req, "deviceType").isEmpty() ? product : x.req;
            device = store.put("device", Json.obj("uid", uid,
                    "deviceName", name.isEmpty() ? Json.str(product, "productName") : name,
                    "deviceType", camera ? 14 : Json.integer(typed, "deviceType"),
                    "model", model.isEmpty() ? Json.str(product, "model") : model,
                    "extAddr", Json.str(x.req, "extAddr"), "version", version, "roomId", ""));
        }
        JsonObject status = store.find("deviceStatus", "deviceId", Json.str(device, "deviceId"));
        if (status == null) {
            status = store.put("deviceStatus", Json.obj("uid", uid, "deviceId", Json.str(device, "deviceId"), "online", 1));
        }
        JsonObject gateway = store.find("gateway", "uid", uid);
        if (gateway == null) {
            gateway = store.put("gateway", Json.obj("uid", uid, "model", Json.str(device, "model"),
                    "softwareVersion", version));
        }
        x.reply.addProperty("uid", uid);
        x.reply.add("gateway", gateway);
        x.reply.add("device", device);
        x.reply.add("deviceStatus", status);
        x.reply.add("userGatewayBind", bind);
        x.reply.add("timingList", new JsonArray());
        x.reply.add("timingGroupList", new JsonArray());
        x.reply.add("frequentlyMode", new JsonArray());
        x.reply.addProperty("model", Json.str(device, "model"));
        if (camera) {
            JsonObject info = store.find("cameraInfo", "uid", uid);
            if (info == null) {
                info = store.put("cameraInfo", Json.obj("uid", uid, "deviceId", Json.str(device, "deviceId"), "url", "",
                        "port", 0, "type", Json.integer(data, "type"), "cameraUid", uid, "user", Json.str(data, "user"),
                        "password", Json.str(data, "password")));
            }
            x.reply.add("camera", info);
            announce(x, "cameraInfo", uid);
        }
        announce(x, "device", uid);
    }

    /**
     * The product (cloud/products.json: model, productName, deviceType) of the model the access-point device
     * (ap/device.json) reports once it is on the cloud, for that device's uid; else null.
     */
    private JsonObject product(String uid) {
        JsonObject info = store.file("ap/device.json").getAsJsonObject().getAsJsonObject("info");
        if (!uid.equalsIgnoreCase(Json.str(info, "mac"))) {
            return null;
        }
        for (JsonElement p : store.file("cloud/products.json").getAsJsonArray()) {
            if (Json.str(p.getAsJsonObject(), "model").equals(Json.str(info, "modelId"))) {
                return p.getAsJsonObject();
            }
        }
        return null;
    }

    /**
     * cmd 72: the user's hub or Wi-Fi device leaves the family with its devices. A uid bound nowhere
     * is already unbound (status 0, nothing changes); one bound in another user's family is refused.
     */
    private void unbind(Exchange x) {
        String uid = Json.str(x.req, "uid");
        JsonObject bind = store.find("userGatewayBind", "uid", uid);
        if (bind == null) {
            x.reply.addProperty("uid", uid);
            return;
        }
        if (!familyIdsOf(x.s.userId).contains(Json.str(bind, "familyId"))) {
            x.status(1);
            return;
        }
        store.delete("userGatewayBind", Json.str(bind, "bindId"));
        for (JsonObject d : store.rows("device")) {
            if (uid.equals(Json.str(d, "uid"))) {
                store.delete("device", Json.str(d, "deviceId"));
            }
        }
        x.reply.addProperty("uid", uid);
        announce(x, "userGatewayBind", uid);
        announce(x, "device", uid);
    }

    // ---- family members ----

    /** cmd 176: invites an existing account into the family (a familyInvite row it can answer). */
    private void invite(Exchange x) {
        JsonObject invitee = si.account(Json.str(x.req, "userName"));
        String familyId = x.familyId();
        if (invitee == null) {
            x.status(1);
            return;
        }
        String userId = Json.str(invitee, "userId");
        if (familyIdsOf(userId).contains(familyId)) {
            x.status(1);
            return;
        }
        JsonObject invite = store.put("familyInvite", Json.obj("familyId", familyId, "sendUserId", x.s.userId,
                "receiveUserId", userId, "status", 0, "uid", ""));
        infoPush(x, userId, 31, familyId, x.s.userName + " invites you to join " + familyName(familyId),
                Json.obj("familyInviteId", Json.str(invite, "familyInviteId"), "userId", x.s.userId, "familyId", familyId));
        JsonObject account = store.row("account", userId);
        x.reply.addProperty("userName", Json.str(x.req, "userName"));
        x.reply.addProperty("nickname", account == null ? "" : Json.str(account, "userName"));
    }

    /**
     * cmd 178 (inviteId, response 1 accept / 2 refuse): the invited user answers a familyInvite; on
     * accept the user becomes a member; the inviter hears the answer (info push 32).
     */
    private void answerInvite(Exchange x) {
        JsonObject invite = store.row("familyInvite", Json.str(x.req, "inviteId"));
        if (invite == null || !x.s.userId.equals(Json.str(invite, "receiveUserId")) || Json.integer(invite, "status") != 0) {
            x.status(1);
            return;
        }
        int response = Json.integer(x.req, "response");
        String familyId = Json.str(invite, "familyId");
        store.put("familyInvite", Json.obj("familyInviteId", Json.str(invite, "familyInviteId"), "status", response));
        if (response == 1) {
            addMember(familyId, x.s.userId, x.s.userName);
        }
        infoPush(x, Json.str(invite, "sendUserId"), 32, familyId, x.s.userName + (response == 1 ? " joined " : " declined ")
                        + familyName(familyId), Json.obj("familyInviteId", Json.str(invite, "familyInviteId"), "familyId", familyId,
                        "familyName", familyName(familyId), "result", response));
    }

    /** cmd 226 (userId, familyId): asks to join a family (a familyJoin row); its admins hear of it (info push 35). */
    private void askToJoin(Exchange x) {
        String familyId = Json.str(x.req, "familyId");
        if (store.row("family", familyId) == null || familyIdsOf(x.s.userId).contains(familyId)) {
            x.status(1);
            return;
        }
        JsonObject join = store.put("familyJoin", Json.obj("familyId", familyId, "userId", x.s.userId, "status", 0));
        for (JsonObject m : familyRows("familyMember", familyId)) {
            if (Json.integer(m, "userType") == 0) {
                infoPush(x, Json.str(m, "userId"), 35, familyId, x.s.userName + " asks to join " + familyName(familyId),
                        Json.obj("familyJoinId", Json.str(join, "familyJoinId"), "userId", x.s.userId, "familyId", familyId));
            }
        }
    }

    /**
     * cmd 227 (inviteId = familyJoinId, isAdmit 1 admit / 2 refuse): an admin of the family answers a
     * join request; the asking user hears the answer (info push 36).
     */
    private void answerJoin(Exchange x) {
        JsonObject join = store.row("familyJoin", Json.str(x.req, "inviteId"));
        String familyId = join == null ? "" : Json.str(join, "familyId");
        JsonObject admin = null;
        for (JsonObject m : familyRows("familyMember", familyId)) {
            if (x.s.userId.equals(Json.str(m, "userId")) && Json.integer(m, "userType") == 0) {
                admin = m;
            }
        }
        if (admin == null || Json.integer(join, "status") != 0) {
            x.status(1);
            return;
        }
        int admit = Json.integer(x.req, "isAdmit");
        String userId = Json.str(join, "userId");
        store.put("familyJoin", Json.obj("familyJoinId", Json.str(join, "familyJoinId"), "status", admit));
        if (admit == 1) {
            JsonObject account = store.row("account", userId);
            addMember(familyId, userId, account == null ? "" : Json.str(account, "userName"));
        }
        infoPush(x, userId, 36, familyId, (admit == 1 ? "You joined " : "Your request was declined by ") + familyName(familyId),
                Json.obj("familyJoinId", Json.str(join, "familyJoinId"), "familyId", familyId,
                        "familyName", familyName(familyId), "result", admit));
    }

    private void addMember(String familyId, String userId, String nickname) {
        store.put("familyMember", Json.obj("familyId", familyId, "userId", userId, "userType", 1,
                "nicknameInFamily", nickname, "uid", ""));
    }

    private String familyName(String familyId) {
        JsonObject family = store.row("family", familyId);
        return family == null ? "" : Json.str(family, "familyName");
    }

    /** An info push (cmd 82) to a user's cloud sessions, sent after the reply. */
    void infoPush(Exchange x, String userId, int infoType, String familyId, String text, JsonObject data) {
        final JsonObject msg = Json.obj("cmd", 82, "serial", random.nextInt(Integer.MAX_VALUE), "status", 0,
                "userId", userId, "messageId", Store.newId(), "infoType", infoType, "familyId", familyId, "text", text);
        msg.add("data", data);
        x.after.add(() -> si.pushToUser(msg, userId));
    }

    /** cmd 203: the user leaves a family. */
    private void leaveFamily(Exchange x) {
        String familyId = Json.str(x.req, "familyId");
        for (JsonObject m : familyRows("familyMember", familyId)) {
            if (x.s.userId.equals(Json.str(m, "userId"))) {
                store.delete("familyMember", Json.str(m, "familyUserId"));
                x.reply.addProperty("familyId", familyId);
                announce(x, "familyMember", "");
                return;
            }
        }
        x.status(1);
    }

    /** cmd 256: a family the user deleted comes back, with the user as its admin member. */
    private void recoverFamily(Exchange x) {
        String familyId = Json.str(x.req, "familyId");
        for (JsonObject f : store.changedRows("family", 1)) {
            if (familyId.equals(Json.str(f, "familyId")) && Json.integer(f, "delFlag") == 1
                    && x.s.userId.equals(Json.str(f, "userId"))) {
                x.reply.add("family", store.put("family", Json.obj("familyId", familyId)));
                store.put("familyMember", Json.obj("familyId", familyId, "userId", x.s.userId, "userType", 0,
                        "nicknameInFamily", x.s.userName, "uid", ""));
                announce(x, "family", "");
                return;
            }
        }
        x.status(1);
    }

    /** cmd 242 (uidList) / 265 (uid): the families the hubs belong to. */
    private void familiesOfHubs(Exchange x) {
        List<String> uids = new ArrayList<>();
        JsonElement list = x.req.get("uidList");
        if (list != null && list.isJsonArray()) {
            for (JsonElement e : list.getAsJsonArray()) {
                uids.add(e.getAsString());
            }
        } else {
            uids.add(Json.str(x.req, "uid"));
        }
        JsonArray out = new JsonArray();
        for (String uid : uids) {
            JsonObject bind = store.find("userGatewayBind", "uid", uid);
            if (bind != null) {
                out.add(Json.obj("uid", uid, "family", family(Json.str(bind, "familyId"), x.s.userId)));
            }
        }
        if (x.cmd == 265) {
            if (out.size() == 0) {
                x.status(1);
            } else {
                x.reply.add("data", out.get(0));
            }
        } else {
            x.reply.add("familyList", out);
        }
    }

    // ---- plain edits ----

    /**
     * add/modify/delete of one table: the request's values for the table's columns (from stubs/data
     * schema.json) are written; lists of rows in the request (scene binds, linkage conditions...) are
     * written row by row. The reply carries the written row(s) (top level, under the table name and in
     * successList; a delete lists the ids), failList and exitList; then cmd 113 names the table.
     */
    private void edit(Exchange x, String table, String op) {
        Set<String> columns = si.columns(table);
        String idColumn = Store.idColumn(table);
        List<JsonObject> items = rowsOf(x.req, table, columns, idColumn);
        JsonArray done = new JsonArray();
        JsonArray failed = new JsonArray();
        for (JsonObject item : items) {
            if ("device".equals(op)) {
                JsonObject row = store.find(table, "deviceId", Json.str(item, "deviceId"));
                if (row != null) {
                    item.add(idColumn, row.get(idColumn));
                }
            }
            if ("theme".equals(table) && !item.has(idColumn)) {
                // cmd 271 names the theme by its light's uid and nameType
                for (JsonObject row : store.rows(table)) {
                    if (Json.str(row, "uid").equals(Json.str(item, "uid"))
                            && Json.integer(row, "nameType") == Json.integer(item, "nameType")) {
                        item.add(idColumn, row.get(idColumn));
                        break;
                    }
                }
            }
            String id = Json.str(item, idColumn);
            JsonObject old = id.isEmpty() ? null : store.row(table, id);
            if (old != null && !inScope(x, table, old)) {
                failed.add(item);
                continue;
            }
            if ("delete".equals(op)) {
                if (old == null) {
                    failed.add(item);
                } else {
                    done.add(store.delete(table, id));
                }
                continue;
            }
            if ("modify".equals(op) && old == null) {
                failed.add(item);
                continue;
            }
            if (old == null) {
                defaults(x, table, columns, item);
            }
            JsonElement itemId = item.remove("itemId");
            JsonObject saved = store.put(table, item);
            if (itemId != null) {
                saved.add("itemId", itemId);
            }
            done.add(saved);
        }
        if (!"delete".equals(op)) {
            children(x, table, done);
        }
        if (done.size() == 0) {
            x.status(1);
            return;
        }
        JsonObject first = done.get(0).getAsJsonObject();
        for (Map.Entry<String, JsonElement> e : first.entrySet()) {
            if (!x.reply.has(e.getKey()) || "uid".equals(e.getKey())) {
                x.reply.add(e.getKey(), e.getValue());
            }
        }
        x.reply.add(table, first);
        if ("delete".equals(op)) {
            JsonArray ids = new JsonArray();
            for (JsonElement e : done) {
                ids.add(Json.str(e.getAsJsonObject(), idColumn));
            }
            x.reply.add("successList", ids);
        } else {
            x.reply.add("successList", done);
        }
        x.reply.add("failList", failed);
        x.reply.add("exitList", new JsonArray());
        announce(x, table, Json.str(first, "uid"));
        String[][] lists = CHILDREN.get(x.cmd);
        if (lists != null) {
            Set<String> announced = new HashSet<>();
            for (String[] l : lists) {
                if (x.req.has(l[0]) && announced.add(l[1])) {
                    announce(x, l[1], Json.str(first, "uid"));
                }
            }
        }
    }

    /**
     * The rows a request carries for a table: an object named like the table (e.g. "timing"), else each
     * object of a list of rows (e.g. "sceneBindList"), else the request itself.
     */
    private static List<JsonObject> rowsOf(JsonObject req, String table, Set<String> columns, String idColumn) {
        List<JsonObject> items = new ArrayList<>();
        if (req.has(table) && req.get(table).isJsonObject()) {
            items.add(only(req.getAsJsonObject(table), columns, req));
            return items;
        }
        for (Map.Entry<String, JsonElement> e : req.entrySet()) {
            if (e.getValue().isJsonArray() && !CHILD_KEYS.contains(e.getKey())) {
                for (JsonElement el : e.getValue().getAsJsonArray()) {
                    if (el.isJsonObject() && (el.getAsJsonObject().has(idColumn) || hasColumn(el.getAsJsonObject(), columns))) {
                        items.add(only(el.getAsJsonObject(), columns, req));
                    }
                }
            }
        }
        if (items.isEmpty()) {
            items.add(only(req, columns, req));
        }
        return items;
    }

    private static boolean hasColumn(JsonObject o, Set<String> columns) {
        for (String k : o.keySet()) {
            if (columns.contains(k) && !"uid".equals(k) && !"userName".equals(k)) {
                return true;
            }
        }
        return false;
    }

    /** The values of o for the table's columns; the request's own values fill the ones o lacks. */
    private static JsonObject only(JsonObject o, Set<String> columns, JsonObject req) {
        JsonObject row = new JsonObject();
        for (String c : columns) {
            if (o.has(c) && !o.get(c).isJsonNull()) {
                row.add(c, o.get(c));
            } else if (o != req && req.has(c) && req.get(c).isJsonPrimitive()) {
                row.add(c, req.get(c));
            }
        }
        if (columns.contains("command") && !row.has("command") && o.has("order")) {
            row.add("command", o.get("order"));
        }
        if (o.has("itemId")) {
            row.add("itemId", o.get("itemId"));
        }
        row.remove("delFlag");
        row.remove("createTime");
        row.remove("updateTime");
        return row;
    }

    /** What a new row takes from its session when the request leaves it out. */
    private void defaults(Exchange x, String table, Set<String> columns, JsonObject row) {
        if ("family".equals(table) && Json.str(row, "familyId").isEmpty()) {
            // a new family (cmd 173) gets its own id, not the session's family
            row.addProperty("familyId", Store.newId());
            row.addProperty("creator", x.s.userId);
        }
        if (columns.contains("familyId") && Json.str(row, "familyId").isEmpty()) {
            row.addProperty("familyId", x.familyId());
        }
        if (columns.contains("userId") && Json.str(row, "userId").isEmpty()) {
            row.addProperty("userId", x.s.userId);
        }
        if (Json.str(row, "uid").isEmpty()) {
            JsonObject device = store.row("device", Json.str(row, "deviceId"));
            row.addProperty("uid", device != null ? Json.str(device, "uid") : x.s.hub ? si.hubUid() : "");
        }
        row.addProperty("userName", x.s.userName);
        JsonObject floor = store.row("floor", Json.str(row, "floorId"));
        if ("room".equals(table) && floor != null) {
            row.addProperty("familyId", Json.str(floor, "familyId"));
        }
        if ("family".equals(table)) {
            store.put("familyMember", Json.obj("familyId", Json.str(row, "familyId"), "userId", x.s.userId,
                    "userType", 0, "nicknameInFamily", x.s.userName));
        }
    }

    /** The child rows of the request (CHILDREN) written under the one edited parent row. */
    private void children(Exchange x, String parentTable, JsonArray parents) {
        String[][] lists = CHILDREN.get(x.cmd);
        if (lists == null || parents.size() != 1) {
            return;
        }
        JsonObject parent = parents.get(0).getAsJsonObject();
        String parentKey = Store.idColumn(parentTable);
        for (String[] l : lists) {
            JsonElement list = x.req.get(l[0]);
            if (list == null || !list.isJsonArray()) {
                continue;
            }
            String childTable = l[1];
            String childKey = Store.idColumn(childTable);
            if ("replace".equals(l[2])) {
                for (JsonObject old : store.rows(childTable)) {
                    if (Json.str(parent, parentKey).equals(Json.str(old, parentKey))) {
                        store.delete(childTable, Json.str(old, childKey));
                    }
                }
            }
            JsonArray written = new JsonArray();
            Set<String> columns = si.columns(childTable);
            for (JsonElement el : list.getAsJsonArray()) {
                JsonObject item = el.isJsonObject() ? el.getAsJsonObject() : Json.obj(childKey, el.getAsString());
                if ("delete".equals(l[2])) {
                    JsonObject gone = store.delete(childTable, Json.str(item, childKey));
                    if (gone != null) {
                        written.add(gone);
                    }
                    continue;
                }
                JsonObject row = only(item, columns, item);
                if (!"modify".equals(l[2])) {
                    row.remove(childKey);
                } else if (store.row(childTable, Json.str(row, childKey)) == null) {
                    continue;
                }
                row.add(parentKey, parent.get(parentKey));
                // the request's own uid (an at-home condition's phone name), else the parent's
                String uid = Json.str(item, "uid");
                row.addProperty("uid", uid.isEmpty() ? Json.str(parent, "uid") : uid);
                written.add(store.put(childTable, row));
            }
            x.reply.add(l[0], written);
            x.reply.add(l[0] + "Fail", new JsonArray());
        }
    }

    /** Queues cmd 113 for a changed table to the family's connections. */
    // ---- cameras and firmware ----

    /**
     * cmd 148: the camera account's token of the family (familyId): danaUserName, danaUID, accessToken
     * and tokenSecret, all derived from the family and the user.
     */
    private void cameraToken(Exchange x) {
        String familyId = x.familyId();
        x.reply.addProperty("danaUserName", x.s.userName);
        x.reply.addProperty("danaUID", x.s.userId);
        x.reply.addProperty("accessToken", StandIns.md5("camera-token|" + familyId));
        x.reply.addProperty("tokenSecret", StandIns.md5("camera-secret|" + familyId + "|" + x.s.userId));
        com.danale.video.sdk.platform.entity.Session.issue(Json.str(x.reply, "accessToken"), Json.str(x.reply, "tokenSecret"));
    }

    /** cmd 198: the users a camera (uid) is shared with: the other members of the family. */
    private void cameraShareUsers(Exchange x) {
        JsonArray users = new JsonArray();
        for (JsonObject m : familyRows("familyMember", x.familyId())) {
            if (!x.s.userId.equals(Json.str(m, "userId"))) {
                users.add(Json.obj("userId", Json.str(m, "userId"), "nickname", Json.str(m, "nicknameInFamily")));
            }
        }
        x.reply.add("userList", users);
    }

    /**
     * cmd 275 {familyId, uid, deviceVersionArray[{targetType, target, firmwareTypeArray}]}: for each
     * target (targetType 1: a hub or Wi-Fi device uid; 0: a device's extAddr) the firmware of
     * data/cloud/device-firmware.json for its model and an asked type whose version differs from the
     * target's (the gateway's softwareVersion or systemVersion, the device's version).
     */
    private void deviceVersions(Exchange x) {
        JsonArray out = new JsonArray();
        JsonElement asked = x.req.get("deviceVersionArray");
        for (JsonElement e : asked != null && asked.isJsonArray() ? asked.getAsJsonArray() : new JsonArray()) {
            JsonObject v = e.getAsJsonObject();
            String target = Json.str(v, "target");
            int targetType = Json.integer(v, "targetType");
            JsonObject gateway = targetType == 1 ? store.find("gateway", "uid", target) : null;
            JsonObject device = targetType == 1 ? store.find("device", "uid", target) : store.find("device", "extAddr", target);
            String model = gateway != null ? Json.str(gateway, "model") : device != null ? Json.str(device, "model") : "";
            for (JsonElement f : si.store().file("cloud/device-firmware.json").getAsJsonArray()) {
                JsonObject fw = f.getAsJsonObject();
                int type = Json.integer(fw, "type");
                if (!model.equals(Json.str(fw, "model")) || !v.has("firmwareTypeArray")
                        || !v.getAsJsonArray("firmwareTypeArray").contains(new com.google.gson.JsonPrimitive(type))) {
                    continue;
                }
                String current = gateway == null ? Json.str(device, "version")
                        : Json.str(gateway, type == 2 || type == 6 ? "systemVersion" : "softwareVersion");
                if (!current.equals(Json.str(fw, "newVersion"))) {
                    JsonObject info = fw.deepCopy();
                    info.remove("model");
                    info.addProperty("target", target);
                    info.addProperty("targetType", targetType);
                    info.addProperty("uid", gateway != null || device == null ? target : Json.str(device, "uid"));
                    out.add(info);
                }
            }
        }
        x.reply.add("deviceNewVersionArray", out);
    }

    /**
     * cmd 76 {uid, type, url}: the hub or Wi-Fi device (uid) installs the firmware of url. Status 1
     * when no firmware of data/cloud/device-firmware.json has that url; otherwise the reply is 0, then the
     * device reports 76 with status 1 and err_reason "upgrade ready" (downloaded), takes the new
     * version (gateway softwareVersion/systemVersion, or the device's version) and the table change
     * is announced.
     */
    private void firmwareUpgrade(Exchange x) {
        String uid = Json.str(x.req, "uid");
        JsonObject firmware = null;
        for (JsonElement f : si.store().file("cloud/device-firmware.json").getAsJsonArray()) {
            if (Json.str(f.getAsJsonObject(), "downloadUrl").equals(Json.str(x.req, "url"))) {
                firmware = f.getAsJsonObject();
            }
        }
        if (firmware == null || uid.isEmpty()) {
            x.status(1);
            return;
        }
        int type = Json.integer(firmware, "type");
        String newVersion = Json.str(firmware, "newVersion");
        upgrading.add(uid);
        final JsonObject ready = Json.obj("cmd", 76, "serial", random.nextInt(Integer.MAX_VALUE), "status", 1,
                "uid", uid, "err_reason", "upgrade ready");
        final String familyId = x.familyId();
        x.after.add(0, () -> si.push(ready, familyId, uid));
        // the target installs the firmware a moment later; its new version ends the upgrade
        x.after.add(() -> timer.schedule(() -> {
            Exchange installed = new Exchange(x.s, x.req);
            JsonObject gateway = store.find("gateway", "uid", uid);
            if (gateway != null) {
                gateway.addProperty(type == 2 || type == 6 ? "systemVersion" : "softwareVersion", newVersion);
                store.put("gateway", gateway);
                announce(installed, "gateway", uid);
            } else {
                JsonObject device = store.find("device", "uid", uid);
                if (device != null) {
                    device.addProperty("version", newVersion);
                    store.put("device", device);
                    announce(installed, "device", uid);
                }
            }
            upgrading.remove(uid);
            for (Runnable r : installed.after) {
                r.run();
            }
        }, INSTALL_DELAY_MS, java.util.concurrent.TimeUnit.MILLISECONDS));
    }

    void announce(Exchange x, String table, String uid) {
        final JsonObject msg = Json.obj("cmd", 113, "serial", random.nextInt(Integer.MAX_VALUE), "status", 0,
                "uid", uid, "familyId", x.familyId(), "tableName", table, "lastUpdateTime", store.lastUpdateSec(table));
        final String familyId = x.familyId();
        x.after.add(() -> si.push(msg, familyId, uid));
    }
}
