/*
 * Stand-in for the Bluetooth door lock "T1" (device type 107) on the far side of the Nordic UART
 * service: plain JVM, no Android. write() takes what the app writes to the RX characteristic and
 * returns what the lock notifies on TX, in 20-byte chunks, each frame padded to a multiple of 20;
 * a null stands for a moment passing (the lock reports after it answered; a finger press takes a
 * few moments).
 *
 * Frames both ways: 55 AA | length (4, big-endian, whole frame) | serial (2) | flags | body | CRC32 of
 * all before it (4, little-endian). flags: bit 7 ackReq, bit 6 ackFlag, bit 5 encrypted with the
 * lock's key (the key's hex digits as AES key bytes; else the built-in key), low 5 bits fcmd
 * (0 JSON body, 1 raw body: cmd, serial (2), data). Replies echo the serial, carry ackFlag 1 and
 * the key choice of the request. The lock's state starts from stubs/data/lock/locks.json.
 *
 * Commands (JSON "cmd"; every reply has cmd, serial, status 0 = ok):
 *  1 key (new one when the lock has none; status 2 when asked in clear by a keyed lock) -> privateKey
 *  2 handshake: 0 when the lock has no key or the request used it, else 2
 *  3 time {time}          4 info -> zigbeeMAC, modelID, zigbeeVersion, bleVersion, hardwareVersion, mcuVerion
 *  5 Zigbee {nwkCmd}: 0 join the hub (nwkStatus 0x17 when the lock has one), 1 stop, 2 leave (0x15)
 *  6 Zigbee state -> nwkStatus, isPreset; a lock with a hub then reports 163 {status 0x13 hub on
 *    Wi-Fi / 0x14 not, uid, versionId}
 *  7 members {userId?} -> members [{userId, items}]   8 add member -> userId (1..25)
 *  9 delete member {userId} (status 1 when unknown)
 * 10 add credential {userId, item, value?}: pwd1/pwd2 kept at once; fp1-fp4: reports 161 follow
 *    (status 48 for each of three presses with cur_valid_nbr, then 0 with timestamp; 37 when the
 *    finger is enrolled already)
 * 11 delete credential {userId, item} -> timestamp     12 stop enrolling
 * 13 user sync {timestamp} -> data [{id, identify}], timestamp   14 clear key
 * 15 records {time} -> records (up to 10 after time, oldest first)
 * 16 firmware start {version, fileSize, fileCRC, type (0 bleVersion, 1 mcuVersion), pktHexSize}
 *    -> version, lastReceSize (-1 when that version is installed, else bytes held of it), fileCRC
 * 17 firmware data (raw): bytes appended; report 244 {status} (0; 1 when a whole file fails its
 *    CRC); a whole good file is installed and the lock restarts (see rebootPending)
 * 18 drop the firmware received       19 Wi-Fi scan: reports 162 {seq, ssid, rssi, enc} follow
 * 20 give the hub Wi-Fi {seq, pwd}: report 163 follows, 19 and the hub's uid when the network is
 *    open or the password has 8 or more characters, else 1
 * Acks (ackFlag 1, no ackReq) get no answer. Other commands: status 1.
 */
package standin.lock;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import homateap.zenlavex.com.securitylibrary.SecurityAes;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.CRC32;

public final class LockDevice {
    private final JsonObject state;
    private final TreeMap<Integer, List<String>> members = new TreeMap<>();
    private final List<JsonObject> requests = new CopyOnWriteArrayList<>();
    private final SecureRandom random = new SecureRandom();
    private byte[] buffer = new byte[0];
    private int reportSerial = 1000;
    private boolean keyedSession;
    private String firmwareVersion;
    private int firmwareType;
    private long firmwareSize;
    private long firmwareCrc;
    private ByteArrayOutputStream firmware = new ByteArrayOutputStream();
    private volatile boolean rebootPending;

    private LockDevice(JsonObject state) {
        this.state = state;
        for (JsonElement e : state.getAsJsonArray("members")) {
            JsonObject m = e.getAsJsonObject();
            List<String> items = new ArrayList<>();
            for (JsonElement i : m.getAsJsonArray("items")) {
                items.add(i.getAsString());
            }
            members.put(m.get("userId").getAsInt(), items);
        }
    }

    /**
     * The lock of that name in dataDir/lock/locks.json.
     */
    public static LockDevice load(File dataDir, String name) throws IOException {
        String text = new String(Files.readAllBytes(new File(dataDir, "lock/locks.json").toPath()), StandardCharsets.UTF_8);
        for (JsonElement e : JsonParser.parseString(text).getAsJsonArray()) {
            if (name.equals(e.getAsJsonObject().get("name").getAsString())) {
                return new LockDevice(e.getAsJsonObject());
            }
        }
        throw new IOException("no lock " + name);
    }

    public String name() {
        return str("name");
    }

    public String address() {
        return str("address");
    }

    public synchronized String key() {
        return str("key");
    }

    /**
     * What the lock holds under key: its versions (bleVersion ...), its clock set by the app (time).
     */
    public synchronized String value(String key) {
        return str(key);
    }

    public synchronized List<String> credentials(int userId) {
        List<String> items = members.get(userId);
        return items == null ? null : new ArrayList<>(items);
    }

    /**
     * The JSON of every request the lock received (raw frames as {cmd, serial, length}).
     */
    public List<JsonObject> requests() {
        return requests;
    }

    /**
     * True once after a new firmware was installed: the lock drops the link and restarts.
     */
    public boolean takeRebootPending() {
        boolean pending = rebootPending;
        rebootPending = false;
        return pending;
    }

    /**
     * Bytes the app wrote; returns the notifications the lock sends back.
     */
    public synchronized List<byte[]> write(byte[] chunk) {
        byte[] joined = Arrays.copyOf(buffer, buffer.length + chunk.length);
        System.arraycopy(chunk, 0, joined, buffer.length, chunk.length);
        buffer = joined;
        List<byte[]> out = new ArrayList<>();
        while (buffer.length >= 6) {
            if ((buffer[0] & 0xff) != 0x55 || (buffer[1] & 0xff) != 0xAA) {
                buffer = Arrays.copyOfRange(buffer, 1, buffer.length);
                continue;
            }
            int length = (int) number(buffer, 2, 4);
            if (length < 13 || buffer.length < length) {
                if (length < 13) {
                    buffer = Arrays.copyOfRange(buffer, 2, buffer.length);
                    continue;
                }
                break;
            }
            byte[] frame = Arrays.copyOf(buffer, length);
            buffer = Arrays.copyOfRange(buffer, length, buffer.length);
            handle(frame, out);
        }
        return out;
    }

    private void handle(byte[] frame, List<byte[]> out) {
        int length = frame.length;
        if (crc(Arrays.copyOf(frame, length - 4)) != number(littleEndian(frame, length - 4), 0, 4)) {
            return;
        }
        long serial = number(frame, 6, 2);
        int flags = frame[8] & 0xff;
        boolean ackFlag = (flags & 0x40) != 0;
        boolean encrypted = (flags & 0x20) != 0;
        boolean raw = (flags & 0x1f) == 1;
        byte[] body = Arrays.copyOfRange(frame, 9, length - 4);
        byte[] plain = decrypt(body, encrypted);
        if (plain == null) {
            JsonObject fail = new JsonObject();
            fail.addProperty("serial", serial);
            requests.add(fail);
            keyedSession = false;
            out.addAll(frame(reply(0, serial, 2), serial, false, false, false));
            return;
        }
        keyedSession = encrypted;
        JsonObject req;
        byte[] data = null;
        if (raw) {
            req = new JsonObject();
            req.addProperty("cmd", plain[0] & 0xff);
            req.addProperty("serial", serial);
            data = Arrays.copyOfRange(plain, 3, plain.length);
            req.addProperty("length", data.length);
        } else {
            req = JsonParser.parseString(new String(plain, StandardCharsets.UTF_8)).getAsJsonObject();
        }
        requests.add(req);
        if (ackFlag) {
            return;
        }
        List<JsonObject> reports = new ArrayList<>();
        JsonObject reply = answer(req, serial, encrypted, data, reports);
        if (reply != null) {
            out.addAll(frame(reply, serial, encrypted, false, false));
        }
        for (JsonObject report : reports) {
            int cmd = report.get("cmd").getAsInt();
            for (int moment = cmd == 161 ? 3 : 1; moment > 0; moment--) {
                out.add(null);
            }
            long s = reportSerial++;
            report.addProperty("serial", s);
            out.addAll(frame(report, s, keyedSession && !key().isEmpty(), true, cmd != 244));
        }
    }

    private JsonObject answer(JsonObject req, long serial, boolean encrypted, byte[] data, List<JsonObject> reports) {
        int cmd = req.get("cmd").getAsInt();
        JsonObject r = reply(cmd, serial, 0);
        boolean keyed = !key().isEmpty();
        if (keyed && !encrypted && cmd != 2) {
            r.addProperty("status", 2);
            return r;
        }
        switch (cmd) {
            case 1:
                if (!keyed) {
                    byte[] k = new byte[16];
                    random.nextBytes(k);
                    state.addProperty("key", hex(k));
                }
                r.addProperty("privateKey", key());
                break;
            case 2:
                r.addProperty("status", !keyed || encrypted ? 0 : 2);
                break;
            case 3:
                state.addProperty("time", req.get("time").getAsLong());
                break;
            case 4:
                for (String part : new String[]{"zigbeeMAC", "modelID", "zigbeeVersion", "bleVersion", "hardwareVersion"}) {
                    r.addProperty(part, str(part));
                }
                r.addProperty("mcuVerion", str("mcuVersion"));
                break;
            case 5:
                int nwkCmd = integer(req, "nwkCmd");
                if (nwkCmd == 0 && !str("hubUid").isEmpty()) {
                    state.addProperty("nwkStatus", 0x17);
                } else if (nwkCmd == 2) {
                    state.addProperty("nwkStatus", 0x15);
                }
                break;
            case 6:
                r.addProperty("nwkStatus", integer(state, "nwkStatus"));
                r.addProperty("isPreset", integer(state, "isPreset"));
                if (integer(state, "isPreset") == 1 && !str("hubUid").isEmpty()) {
                    JsonObject report = reply(163, 0, integer(state, "hubOnWifi") == 1 ? 0x13 : 0x14);
                    report.addProperty("uid", str("hubUid"));
                    report.addProperty("versionId", integer(state, "hubVersionId"));
                    reports.add(report);
                }
                break;
            case 7:
                JsonArray list = new JsonArray();
                for (Integer id : members.keySet()) {
                    if (!req.has("userId") || id == integer(req, "userId")) {
                        JsonObject m = new JsonObject();
                        m.addProperty("userId", id);
                        m.add("items", new Gson().toJsonTree(members.get(id)));
                        list.add(m);
                    }
                }
                r.add("members", list);
                break;
            case 8:
                int id = 1;
                while (members.containsKey(id) && id <= 25) {
                    id++;
                }
                if (id > 25) {
                    r.addProperty("status", 1);
                } else {
                    members.put(id, new ArrayList<String>());
                    r.addProperty("userId", id);
                }
                break;
            case 9:
                r.addProperty("status", members.remove(integer(req, "userId")) == null ? 1 : 0);
                break;
            case 10:
                addCredential(req, r, reports);
                break;
            case 11:
                List<String> items = members.get(integer(req, "userId"));
                if (items == null || !items.remove(str(req, "item"))) {
                    r.addProperty("status", 1);
                }
                r.addProperty("timestamp", now());
                break;
            case 12:
            case 14:
                if (cmd == 14) {
                    state.addProperty("key", "");
                }
                break;
            case 13:
                JsonArray users = new JsonArray();
                for (Integer userId : members.keySet()) {
                    for (String item : members.get(userId)) {
                        JsonObject u = new JsonObject();
                        u.addProperty("id", userId);
                        u.addProperty("identify", item);
                        users.add(u);
                    }
                }
                r.add("data", users);
                r.addProperty("timestamp", now());
                break;
            case 15:
                JsonArray records = new JsonArray();
                long after = req.has("time") ? req.get("time").getAsLong() : 0;
                for (JsonElement e : state.getAsJsonArray("records")) {
                    if (e.getAsJsonObject().get("time").getAsLong() > after && records.size() < 10) {
                        records.add(e);
                    }
                }
                r.add("records", records);
                break;
            case 16:
                firmwareStart(req, r);
                break;
            case 17:
                firmwareData(data, reports);
                return null;
            case 18:
                firmware = new ByteArrayOutputStream();
                firmwareVersion = null;
                break;
            case 19:
                int seq = 0;
                for (JsonElement e : state.getAsJsonArray("networks")) {
                    JsonObject n = e.getAsJsonObject();
                    JsonObject report = reply(162, 0, 0);
                    report.addProperty("seq", seq++);
                    report.addProperty("ssid", str(n, "ssid"));
                    report.addProperty("rssi", integer(n, "rssi"));
                    report.addProperty("enc", integer(n, "enc"));
                    reports.add(report);
                }
                break;
            case 20:
                JsonArray networks = state.getAsJsonArray("networks");
                int which = integer(req, "seq");
                JsonObject report = reply(163, 0, 1);
                if (which >= 0 && which < networks.size() && !str("hubUid").isEmpty()
                        && (integer(networks.get(which).getAsJsonObject(), "enc") == 1 || str(req, "pwd").length() >= 8)) {
                    report.addProperty("status", 19);
                    report.addProperty("uid", str("hubUid"));
                    state.addProperty("hubOnWifi", 1);
                    state.addProperty("hubSsid", str(networks.get(which).getAsJsonObject(), "ssid"));
                }
                reports.add(report);
                break;
            default:
                r.addProperty("status", 1);
                break;
        }
        return r;
    }

    private void addCredential(JsonObject req, JsonObject r, List<JsonObject> reports) {
        List<String> items = members.get(integer(req, "userId"));
        String item = str(req, "item");
        if (items == null || !item.matches("fp[1-4]|pwd[12]")) {
            r.addProperty("status", 1);
            return;
        }
        if (item.startsWith("pwd")) {
            if (str(req, "value").length() < 6) {
                r.addProperty("status", 1);
            } else if (!items.contains(item)) {
                items.add(item);
            }
            return;
        }
        if (items.contains(item)) {
            reports.add(reply(161, 0, 37));
            return;
        }
        for (int press = 1; press <= 3; press++) {
            JsonObject step = reply(161, 0, 48);
            step.addProperty("cur_valid_nbr", press);
            step.addProperty("cur_sum_nbr", press);
            reports.add(step);
        }
        items.add(item);
        JsonObject done = reply(161, 0, 0);
        done.addProperty("cur_valid_nbr", 4);
        done.addProperty("cur_sum_nbr", 4);
        done.addProperty("timestamp", now());
        reports.add(done);
    }

    private void firmwareStart(JsonObject req, JsonObject r) {
        String version = str(req, "version");
        int type = integer(req, "type");
        String installed = str(type == 0 ? "bleVersion" : "mcuVersion");
        r.addProperty("version", version);
        if (version.equals(installed)) {
            r.addProperty("lastReceSize", -1);
            return;
        }
        if (!version.equals(firmwareVersion) || type != firmwareType || req.get("fileCRC").getAsLong() != firmwareCrc) {
            firmware = new ByteArrayOutputStream();
        }
        firmwareVersion = version;
        firmwareType = type;
        firmwareSize = req.get("fileSize").getAsLong();
        firmwareCrc = req.get("fileCRC").getAsLong();
        byte[] held = firmware.toByteArray();
        r.addProperty("lastReceSize", held.length);
        r.addProperty("fileCRC", crc(held));
    }

    private void firmwareData(byte[] data, List<JsonObject> reports) {
        JsonObject report = reply(244, 0, firmwareVersion == null ? 1 : 0);
        if (firmwareVersion != null) {
            firmware.write(data, 0, data.length);
            if (firmware.size() >= firmwareSize) {
                if (crc(firmware.toByteArray()) == firmwareCrc) {
                    state.addProperty(firmwareType == 0 ? "bleVersion" : "mcuVersion", firmwareVersion);
                    rebootPending = true;
                } else {
                    report.addProperty("status", 1);
                }
                firmware = new ByteArrayOutputStream();
                firmwareVersion = null;
            }
        }
        reports.add(report);
    }

    /**
     * @param report a report of the lock's own (asking for an ack when ackReq) rather than a reply
     */
    private List<byte[]> frame(JsonObject json, long serial, boolean encrypted, boolean report, boolean ackReq) {
        byte[] body;
        try {
            byte[] text = json.toString().getBytes(StandardCharsets.UTF_8);
            body = encrypted ? SecurityAes.encrypt(text, hexBytes(key())) : SecurityAes.encrypt(text, "", true);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        int length = body.length + 13;
        byte[] frame = new byte[length];
        frame[0] = 0x55;
        frame[1] = (byte) 0xAA;
        put(frame, 2, 4, length);
        put(frame, 6, 2, serial);
        int cmd = json.get("cmd").getAsInt();
        frame[8] = (byte) ((report && ackReq ? 0x80 : 0) | (report ? 0 : 0x40) | (encrypted ? 0x20 : 0) | (cmd & 0x1f));
        System.arraycopy(body, 0, frame, 9, body.length);
        long crc = crc(Arrays.copyOf(frame, length - 4));
        for (int i = 0; i < 4; i++) {
            frame[length - 4 + i] = (byte) (crc >>> (8 * i));
        }
        List<byte[]> chunks = new ArrayList<>();
        for (int pos = 0; pos < length; pos += 20) {
            chunks.add(Arrays.copyOfRange(frame, pos, pos + 20));
        }
        return chunks;
    }

    private byte[] decrypt(byte[] body, boolean encrypted) {
        try {
            if (encrypted) {
                return key().isEmpty() ? null : SecurityAes.decrypt(body, hexBytes(key()));
            }
            return SecurityAes.decrypt(body, "", true);
        } catch (Exception e) {
            return null;
        }
    }

    private static JsonObject reply(int cmd, long serial, int status) {
        JsonObject r = new JsonObject();
        r.addProperty("cmd", cmd);
        r.addProperty("serial", serial);
        r.addProperty("status", status);
        return r;
    }

    private String str(String key) {
        return str(state, key);
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static int integer(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? 0 : e.getAsInt();
    }

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }

    private static long number(byte[] b, int pos, int len) {
        long v = 0;
        for (int i = 0; i < len; i++) {
            v = (v << 8) | (b[pos + i] & 0xff);
        }
        return v;
    }

    private static byte[] littleEndian(byte[] b, int pos) {
        return new byte[]{b[pos + 3], b[pos + 2], b[pos + 1], b[pos]};
    }

    private static void put(byte[] b, int pos, int len, long value) {
        for (int i = len - 1; i >= 0; i--) {
            b[pos + i] = (byte) value;
            value >>>= 8;
        }
    }

    private static long crc(byte[] b) {
        CRC32 crc = new CRC32();
        crc.update(b);
        return crc.getValue();
    }

    private static String hex(byte[] b) {
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02x", x & 0xff));
        }
        return sb.toString();
    }

    private static byte[] hexBytes(String hex) {
        byte[] b = new byte[hex.length() / 2];
        for (int i = 0; i < b.length; i++) {
            b[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return b;
    }
}
