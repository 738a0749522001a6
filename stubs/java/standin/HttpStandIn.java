/*
 * The HTTP services the app calls, on 127.0.0.1 (the app's URLs keep their paths; AppDataHelper
 * .setHttpBase points their scheme://host at this server). Each path is answered from the request and
 * the files under stubs/data/http:
 *  /getHost                 {errorCode, ip}: where the cloud server stand-in is
 *  /getAppUpgradeInfo       the newer app version of upgrade.json, or status 506 when there is none
 *  /getAdvInfo              the start-page ad of adv.json for a known userId and the asked imageSize
 *  /uploadAdvClick          an ad click (userId, advId, viewId, clickTime) of a known user
 *  /getAccountIcon, /modifyAccountIcon, /modifyFamilyIcon, /setCustomImage   icons (cloud session needed)
 *  /getTips                 tips.json for the language when newer than the asked tipsVersion
 *  /getAppSetting           the configuration rows of appsetting.json newer than lastUpdateTime, for the
 *                           asked source (factoryId)
 *  /getDeviceOnlineStatus   whether a uid is online
 *  /getOauthToken, /channel the TV channel service (channels.json) with tokens it hands out:
 *                           channels by province/city or name, public numbers, custom channels
 *  /service?m=...           the IR code library (ir.json): getBrands, getAllRemoteIds, getMKeys,
 *                           getAcIrByCmd, getAcStatus, getAcDefaultStatus, saveAcStatus, getCountry,
 *                           getCity, getIPTV
 *  /file/NAME               files of http/files and uploaded images
 *  /log                     the usage-log web page
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

final class HttpStandIn {
    private final StandIns si;
    private final HttpServer server;
    /** Uploaded files by name. */
    private final Map<String, byte[]> uploads = new ConcurrentHashMap<>();
    /** Icons by user name / family id (names of uploaded files). */
    private final Map<String, String> icons = new ConcurrentHashMap<>();
    /** Channel-service tokens handed out, by token -> session id. */
    private final Map<String, String> tokens = new ConcurrentHashMap<>();
    /** Air-conditioner states saved by the IR library, by device (or session) id. */
    private final Map<String, String> acStates = new ConcurrentHashMap<>();
    /** Custom channels added through the channel service. */
    private final JsonArray customChannels = new JsonArray();

    HttpStandIn(StandIns si, int port) throws IOException {
        this.si = si;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        server.createContext("/", this::handle);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "standin-http");
            t.setDaemon(true);
            return t;
        }));
        server.start();
        synchronized (customChannels) {
            for (JsonElement e : data("channels.json").getAsJsonArray("customChannels")) {
                customChannels.add(e);
            }
        }
    }

    int port() {
        return server.getAddress().getPort();
    }

    void stop() {
        server.stop(0);
    }

    private JsonObject data(String name) {
        return si.store().file("http/" + name).getAsJsonObject();
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            Map<String, String> p = new HashMap<>();
            Map<String, byte[]> files = new HashMap<>();
            parseQuery(ex.getRequestURI().getRawQuery(), p);
            readBody(ex, p, files);
            JsonObject rec = new JsonObject();
            rec.addProperty("path", path);
            for (Map.Entry<String, String> e : p.entrySet()) {
                rec.addProperty(e.getKey(), e.getValue());
            }
            si.record("http", rec);
            if (path.startsWith("/file/")) {
                file(ex, path.substring(6));
                return;
            }
            String name = path.substring(path.lastIndexOf('/') + 1);
            String base = "http://" + ex.getRequestHeaders().getFirst("Host");
            if ("log".equals(name)) {
                send(ex, 200, "text/html", ("<html><body><h1>Usage log</h1><p>token " + esc(p.get("token"))
                        + "</p></body></html>").getBytes(StandardCharsets.UTF_8));
                return;
            }
            JsonObject answer = answer(name, p, files, base);
            if (answer == null) {
                send(ex, 404, "text/plain", ("no stand-in for " + path).getBytes(StandardCharsets.UTF_8));
            } else {
                send(ex, 200, "application/json", answer.toString().getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private JsonObject answer(String name, Map<String, String> p, Map<String, byte[]> files, String base) {
        switch (name) {
            case "getHost":
                return Json.obj("errorCode", 0, "ip", si.host(), "port", si.cloudPort());
            case "getAppUpgradeInfo":
                return upgrade(p, base);
            case "getAdvInfo":
                return adv(p, base);
            case "uploadAdvClick":
                return Json.obj("errorCode", knownUserId(str(p, "userId")) && !str(p, "advId").isEmpty() ? 0 : 1,
                        "errorMessage", "");
            case "getAccountIcon": {
                if (!si.isCloudSession(str(p, "sessionId")) || si.account(str(p, "userName")) == null) {
                    return Json.obj("errorCode", 1, "file", "", "errorMessage", "invalid session or user");
                }
                String icon = icons.get(str(p, "userName").toLowerCase());
                return Json.obj("errorCode", 0, "file", icon == null ? "" : base + "/file/" + icon, "errorMessage", "");
            }
            case "modifyAccountIcon":
            case "modifyFamilyIcon":
            case "setCustomImage":
                return upload(name, p, files, base);
            case "getTips":
                return tips(p);
            case "getAppSetting":
                return appSetting(p, base);
            case "getDeviceOnlineStatus": {
                String uid = str(p, "uid");
                boolean known = si.store().find("gateway", "uid", uid) != null || si.store().find("device", "uid", uid) != null;
                return Json.obj("errorCode", known ? 0 : 1, "online", si.isHubOnline(uid) ? 1 : 0);
            }
            case "getOauthToken": {
                String session = str(p, "sessionId");
                if (!si.isCloudSession(session)) {
                    return Json.obj("status", 26, "message", "invalid session");
                }
                String token = Store.newId();
                // Each handed-out token stays valid here for as long as this server runs, because
                // nothing ever removes it from tokens. The reply still reports an expires_in of
                // 7200, which under OAuth 2.0 means the token lapses two hours after it is issued.
                tokens.put(token, session);
                return Json.obj("status", 0, "data", Json.obj("access_token", token, "expires_in", 7200));
            }
            case "channel":
                return channel(p);
            case "service":
                return ir(p);
            default:
                return null;
        }
    }

    // ---- app update, ad, tips, icons ----

    private JsonObject upgrade(Map<String, String> p, String base) {
        JsonObject u = data("upgrade.json");
        int asked = num(p, "versionCode");
        if (!str(p, "packageName").equals(Json.str(u, "packageName")) || asked >= Json.integer(u, "version")) {
            return Json.obj("status", 506, "message", "no newer version");
        }
        JsonObject info = u.deepCopy();
        info.addProperty("url", base + "/file/" + Json.str(u, "file"));
        info.addProperty("content", byLanguage(u.getAsJsonObject("content"), str(p, "language")));
        info.addProperty("status", 1);
        info.remove("file");
        info.remove("packageName");
        return Json.obj("status", 0, "data", info);
    }

    private JsonObject adv(Map<String, String> p, String base) {
        if (!knownUserId(str(p, "userId"))) {
            return Json.obj("errorCode", 1);
        }
        JsonObject a = data("adv.json");
        int size = num(p, "imageSize");
        String image = "";
        int best = Integer.MAX_VALUE;
        for (Map.Entry<String, JsonElement> e : a.getAsJsonObject("images").entrySet()) {
            int d = Math.abs(Integer.parseInt(e.getKey()) - size);
            if (d < best) {
                best = d;
                image = e.getValue().getAsString();
            }
        }
        JsonObject out = a.deepCopy();
        out.remove("images");
        out.addProperty("errorCode", 0);
        out.addProperty("image", base + "/file/" + image);
        return out;
    }

    private JsonObject tips(Map<String, String> p) {
        JsonObject t = data("tips.json");
        int version = Json.integer(t, "tipsVersion");
        if (num(p, "tipsVersion") >= version) {
            return Json.obj("errorCode", 1, "message", "tips are up to date");
        }
        JsonObject lists = t.getAsJsonObject("tipsList");
        String lang = str(p, "language");
        JsonElement list = lists.has(lang) ? lists.get(lang) : lists.get("en");
        return Json.obj("errorCode", 0, "tipsVersion", version, "tipsList", list);
    }

    private JsonObject appSetting(Map<String, String> p, String base) {
        JsonObject a = data("appsetting.json");
        JsonObject reply = Json.obj("errorCode", 0, "versionCode", Json.str(a, "versionCode"));
        // the rows of the asked source; a source with none of its own gets those of the factory "default"
        String source = str(p, "source");
        String factory = "default";
        for (Map.Entry<String, JsonElement> table : a.getAsJsonObject("tables").entrySet()) {
            for (JsonElement e : table.getValue().getAsJsonArray()) {
                if (source.equals(Json.str(e.getAsJsonObject(), "factoryId"))) {
                    factory = source;
                }
            }
        }
        for (Map.Entry<String, JsonElement> table : a.getAsJsonObject("tables").entrySet()) {
            JsonArray rows = new JsonArray();
            for (JsonElement e : table.getValue().getAsJsonArray()) {
                JsonObject row = e.getAsJsonObject().deepCopy();
                boolean ofFactory = !row.has("factoryId") || factory.equals(Json.str(row, "factoryId"));
                if (ofFactory && Json.str(row, "updateTime").compareTo(str(p, "lastUpdateTime")) > 0) {
                    if (row.has("factoryId")) {
                        row.addProperty("factoryId", source);
                    }
                    if (row.has("viewId")) {
                        row.addProperty("viewId", Json.str(row, "viewId").replace("{base}", base));
                    }
                    rows.add(row);
                }
            }
            reply.add(table.getKey(), rows);
        }
        return reply;
    }

    private JsonObject upload(String name, Map<String, String> p, Map<String, byte[]> files, String base) {
        byte[] data = files.get("data");
        if (!si.isCloudSession(str(p, "sessionId")) || data == null) {
            return Json.obj("errorCode", 1, "file", "", "errorMessage", "invalid session or no data");
        }
        String file = Store.newId() + ".png";
        uploads.put(file, data);
        String url = base + "/file/" + file;
        if ("modifyAccountIcon".equals(name)) {
            icons.put(str(p, "userName").toLowerCase(), file);
            return Json.obj("errorCode", 0, "file", url, "errorMessage", "");
        }
        if ("modifyFamilyIcon".equals(name)) {
            JsonObject family = si.store().row("family", str(p, "familyId"));
            if (family == null) {
                return Json.obj("errorCode", 1, "pic", "", "errorMessage", "no such family");
            }
            family.addProperty("pic", url);
            si.store().put("family", family);
            return Json.obj("errorCode", 0, "pic", url, "errorMessage", "");
        }
        JsonObject info = Json.obj("imageURL", url, "customId", str(p, "customId"), "tableType", num(p, "tableType"));
        return Json.obj("errorCode", 0, "imageInfo", info.toString(), "errorMessage", "");
    }

    private boolean knownUserId(String userId) {
        return !userId.isEmpty() && si.store().row("account", userId) != null;
    }

    // ---- TV channels ----

    private JsonObject channel(Map<String, String> p) {
        if (!tokens.containsKey(str(p, "token"))) {
            return Json.obj("status", 401, "message", "invalid token");
        }
        JsonObject c = data("channels.json");
        String m = str(p, "m");
        JsonArray out = new JsonArray();
        switch (m) {
            case "queryChannelByProvinceCity":
                for (JsonElement e : c.getAsJsonArray("channels")) {
                    JsonObject ch = e.getAsJsonObject();
                    boolean national = Json.str(ch, "province").isEmpty();
                    if (national || Json.str(ch, "province").equals(str(p, "province"))
                            && (Json.str(ch, "city").isEmpty() || Json.str(ch, "city").equals(str(p, "city")))) {
                        out.add(ch);
                    }
                }
                return Json.obj("status", 0, "data", out);
            case "queryChannelNumberPublic":
                for (JsonElement e : c.getAsJsonArray("publicNumbers")) {
                    JsonObject ch = e.getAsJsonObject().deepCopy();
                    ch.addProperty("deviceId", str(p, "deviceId"));
                    out.add(ch);
                }
                return Json.obj("status", 0, "data", out);
            case "queryCustomChannel":
                synchronized (customChannels) {
                    for (JsonElement e : customChannels) {
                        if (Json.str(e.getAsJsonObject(), "deviceId").equals(str(p, "deviceId"))) {
                            out.add(e);
                        }
                    }
                }
                return Json.obj("status", 0, "data", out);
            case "addCustomChannel": {
                JsonObject ch = Json.obj("customChannelId", Store.newId(), "deviceId", str(p, "deviceId"),
                        "channel", num(p, "channel"), "channelName", str(p, "channelName"));
                synchronized (customChannels) {
                    customChannels.add(ch);
                }
                return Json.obj("status", 0, "data", ch);
            }
            case "queryChannel":
                for (JsonElement e : c.getAsJsonArray("channels")) {
                    if (Json.str(e.getAsJsonObject(), "channelName").contains(str(p, "channelName"))) {
                        out.add(e);
                    }
                }
                return Json.obj("status", 0, "data", out);
            case "updateCustomChannel":
                synchronized (customChannels) {
                    for (JsonElement e : customChannels) {
                        JsonObject ch = e.getAsJsonObject();
                        if (Json.str(ch, "customChannelId").equals(str(p, "customChannelId"))) {
                            ch.addProperty("channel", num(p, "channel"));
                            ch.addProperty("channelName", str(p, "channelName"));
                            return Json.obj("status", 0, "data", ch);
                        }
                    }
                }
                return Json.obj("status", 1, "message", "no such custom channel");
            case "deleteCustomChannel":
                synchronized (customChannels) {
                    for (int i = 0; i < customChannels.size(); i++) {
                        JsonObject ch = customChannels.get(i).getAsJsonObject();
                        if (Json.str(ch, "customChannelId").equals(str(p, "customChannelId"))) {
                            customChannels.remove(i);
                            return Json.obj("status", 0, "data", ch);
                        }
                    }
                }
                return Json.obj("status", 1, "message", "no such custom channel");
            default:
                return Json.obj("status", 1, "message", "unknown method " + m);
        }
    }

    // ---- IR code library ----

    private JsonObject ir(Map<String, String> p) {
        JsonObject lib = data("ir.json");
        String m = str(p, "m");
        switch (m) {
            case "getBrands": {
                JsonArray out = new JsonArray();
                for (JsonElement e : lib.getAsJsonArray("brands")) {
                    JsonObject b = e.getAsJsonObject();
                    if (Json.integer(b, "deviceType") == num(p, "deviceType") && inCountry(b, str(p, "countryCode"))) {
                        out.add(b);
                    }
                }
                return ok(out);
            }
            case "getAllRemoteIds": {
                JsonArray rids = new JsonArray();
                for (JsonElement e : lib.getAsJsonArray("remotes")) {
                    JsonObject r = e.getAsJsonObject();
                    if (Json.integer(r, "type") == num(p, "deviceType") && Json.integer(r, "brandId") == num(p, "brandId")
                            && Json.integer(r, "spId") == num(p, "spId")) {
                        rids.add(Json.integer(r, "rid"));
                    }
                }
                return ok(Json.obj("rids", rids));
            }
            case "getMKeys": {
                JsonArray out = new JsonArray();
                for (String rid : str(p, "rids").split(",")) {
                    JsonObject r = remote(lib, rid.trim());
                    if (r != null) {
                        out.add(r);
                    }
                }
                return ok(out);
            }
            case "getAcIrByCmd": {
                JsonObject r = remote(lib, str(p, "rid"));
                if (r == null) {
                    return Json.obj("status", 1, "message", "no remote " + str(p, "rid"));
                }
                String saved = acStates.get(str(p, "deviceId"));
                JsonObject s = saved != null ? JsonParser.parseString(saved).getAsJsonObject() : defaultAcState(r);
                applyAcKey(r.getAsJsonObject("exts"), s, str(p, "cmd"), str(p, "value"));
                if (num(p, "save") == 1 && !str(p, "deviceId").isEmpty()) {
                    acStates.put(str(p, "deviceId"), s.toString());
                }
                return ok(Json.obj("rid", Json.integer(r, "rid"), "frequency", Json.integer(r, "fre"), "pulse",
                        pulse(Json.integer(r, "rid"), Json.integer(s, "power"), Json.integer(s, "mode"),
                                Json.integer(s, "temp"), Json.integer(s, "speed"), Json.integer(s, "udDirect"))));
            }
            case "getAcStatus": {
                String state = acStates.get(str(p, "deviceId"));
                return state != null ? ok(state) : defaultAc(lib, str(p, "rid"));
            }
            case "getAcDefaultStatus":
                return defaultAc(lib, str(p, "rid"));
            case "saveAcStatus":
                if (str(p, "deviceId").isEmpty() || str(p, "acState").isEmpty()) {
                    return Json.obj("status", 1, "message", "deviceId and acState needed");
                }
                acStates.put(str(p, "deviceId"), str(p, "acState"));
                return ok(str(p, "deviceId"));
            case "getCountry": {
                JsonArray out = new JsonArray();
                for (JsonElement e : lib.getAsJsonArray("countries")) {
                    JsonObject c = e.getAsJsonObject();
                    out.add(Json.obj("countryCode", Json.str(c, "countryCode"), "initial", Json.str(c, "initial"),
                            "countryName", byLanguage(c.getAsJsonObject("countryName"), str(p, "lanCode"))));
                }
                return ok(out);
            }
            case "getCity":
                for (JsonElement e : lib.getAsJsonArray("cities")) {
                    JsonObject c = e.getAsJsonObject();
                    if (Json.str(c, "province").equals(str(p, "province")) && Json.str(c, "city").equals(str(p, "city"))) {
                        return ok(Json.obj("cityId", Json.integer(c, "cityId")));
                    }
                }
                return Json.obj("status", 0);
            case "getIPTV": {
                JsonArray stbs = new JsonArray();
                for (JsonElement e : lib.getAsJsonArray("stbs")) {
                    if (Json.integer(e.getAsJsonObject(), "spId") == num(p, "spId")) {
                        stbs.add(e);
                    }
                }
                return ok(stbs);
            }
            default:
                return Json.obj("status", 1, "message", "unknown method " + m);
        }
    }

    private static boolean inCountry(JsonObject brand, String country) {
        JsonElement list = brand.get("countryCodes");
        if (country.isEmpty() || list == null) {
            return true;
        }
        for (JsonElement c : list.getAsJsonArray()) {
            if (country.equalsIgnoreCase(c.getAsString())) {
                return true;
            }
        }
        return false;
    }

    private static JsonObject remote(JsonObject lib, String rid) {
        for (JsonElement e : lib.getAsJsonArray("remotes")) {
            if (Json.str(e.getAsJsonObject(), "rid").equals(rid)) {
                return e.getAsJsonObject().deepCopy();
            }
        }
        return null;
    }

    private JsonObject defaultAc(JsonObject lib, String rid) {
        JsonObject r = remote(lib, rid);
        if (r == null) {
            return Json.obj("status", 1, "message", "no remote " + rid);
        }
        return ok(defaultAcState(r).toString());
    }

    private static JsonObject defaultAcState(JsonObject r) {
        return r.has("defaultState") ? r.getAsJsonObject("defaultState")
                : Json.obj("power", 1, "mode", 0, "temp", 26, "speed", 0, "udDirect", 0);
    }

    /**
     * Applies an air-conditioner key to its state within what the remote's exts offer each mode
     * ({"temp":[min,max],"speed":[...],"ud":"full|swing|fix"}; no exts: every mode 16-30, speeds 0-3,
     * full). Any key but power switches it on; "mode" takes the named mode or the next one; a mode
     * without "temp" keeps the temperature; swing starts/stops swinging, udWindMode steps the three
     * fixed positions.
     */
    private static void applyAcKey(JsonObject exts, JsonObject s, String cmd, String value) {
        TreeMap<Integer, JsonObject> modes = new TreeMap<>();
        for (Map.Entry<String, JsonElement> e : (exts == null ? new JsonObject() : exts).entrySet()) {
            modes.put(Integer.parseInt(e.getKey()), JsonParser.parseString(e.getValue().getAsString()).getAsJsonObject());
        }
        for (int m = 0; modes.isEmpty() && m <= 4; m++) {
            modes.put(m, Json.obj("temp", JsonParser.parseString("[16,30]"), "speed", JsonParser.parseString("[0,1,2,3]"), "ud", "full"));
        }
        int power = "power".equals(cmd) ? 1 - Json.integer(s, "power") : 0;
        int mode = modes.containsKey(Json.integer(s, "mode")) ? Json.integer(s, "mode") : modes.firstKey();
        if ("mode".equals(cmd)) {
            int named = Arrays.asList("cold", "heat", "auto", "airsupply", "dehumidification").indexOf(value);
            Integer next = value.isEmpty() ? modes.higherKey(mode) : Integer.valueOf(named);
            mode = next == null ? modes.firstKey() : modes.containsKey(next) ? next : mode;
        }
        JsonObject m = modes.get(mode);
        int temp = Json.integer(s, "temp") + ("temperatureUp".equals(cmd) ? 1 : "temperatureDown".equals(cmd) ? -1 : 0);
        if (m.has("temp")) {
            JsonArray t = m.getAsJsonArray("temp");
            s.addProperty("temp", Math.max(t.get(0).getAsInt(), Math.min(t.get(1).getAsInt(), temp)));
        }
        JsonArray speeds = m.has("speed") ? m.getAsJsonArray("speed") : new JsonArray();
        int speed = speeds.size() - 1;
        while (speed >= 0 && speeds.get(speed).getAsInt() != Json.integer(s, "speed")) {
            speed--;
        }
        if (speeds.size() > 0 && (speed < 0 || "windSpeed".equals(cmd))) {
            s.add("speed", speeds.get(speed < 0 ? 0 : (speed + 1) % speeds.size()));
        }
        String ud = m.has("ud") ? m.get("ud").getAsString() : "full";
        int dir = Json.integer(s, "udDirect");
        if ("swing".equals(cmd) && "full".equals(ud)) {
            dir = dir == 0 ? 1 : 0;
        } else if ("udWindMode".equals(cmd) && !"swing".equals(ud)) {
            dir = dir % 3 + 1;
        }
        s.addProperty("udDirect", "swing".equals(ud) ? 0 : "fix".equals(ud) && dir == 0 ? 1 : dir);
        s.addProperty("power", power);
        s.addProperty("mode", mode);
    }

    /**
     * The IR pulse train of an air-conditioner key: a 9000/4500 us leader, then the bits of rid, key
     * and value (560 us mark; 1690 us space for 1, 560 us for 0), then a stop mark.
     */
    static String pulse(int rid, int... values) {
        StringBuilder sb = new StringBuilder("9000,4500");
        int[] bytes = new int[values.length + 2];
        bytes[0] = rid >> 8;
        bytes[1] = rid;
        System.arraycopy(values, 0, bytes, 2, values.length);
        for (int b : bytes) {
            for (int i = 7; i >= 0; i--) {
                sb.append(",560,").append(((b >> i) & 1) == 1 ? 1690 : 560);
            }
        }
        return sb.append(",560").toString();
    }

    private static JsonObject ok(Object data) {
        return Json.obj("status", 0, "message", "", "data", data);
    }

    // ---- plumbing ----

    private void file(HttpExchange ex, String name) throws IOException {
        byte[] data = uploads.get(name);
        File f = new File(si.store().dir(), "http/files/" + name);
        if (data == null && !name.contains("..") && f.isFile()) {
            data = Files.readAllBytes(f.toPath());
        }
        if (data == null) {
            send(ex, 404, "text/plain", "no such file".getBytes(StandardCharsets.UTF_8));
        } else {
            send(ex, 200, name.endsWith(".png") ? "image/png" : "application/octet-stream", data);
        }
    }

    private static String byLanguage(JsonObject texts, String lang) {
        if (texts.has(lang)) {
            return texts.get(lang).getAsString();
        }
        String prefix = lang.length() >= 2 ? lang.substring(0, 2) : lang;
        return texts.has(prefix) ? texts.get(prefix).getAsString() : texts.get("en").getAsString();
    }

    private static String str(Map<String, String> p, String key) {
        String v = p.get(key);
        return v == null ? "" : v;
    }

    private static int num(Map<String, String> p, String key) {
        try {
            return Integer.parseInt(str(p, key).trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static String esc(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;");
    }

    private static void parseQuery(String raw, Map<String, String> p) throws UnsupportedEncodingException {
        if (raw == null || raw.isEmpty()) {
            return;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            p.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
        }
    }

    /** Form fields (url-encoded or multipart) into p; multipart file parts into files. */
    private static void readBody(HttpExchange ex, Map<String, String> p, Map<String, byte[]> files) throws IOException {
        if (!"POST".equalsIgnoreCase(ex.getRequestMethod())) {
            return;
        }
        byte[] body = readAll(ex.getRequestBody());
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("multipart/form-data")) {
            String boundary = "--" + type.substring(type.indexOf("boundary=") + 9).replace("\"", "").trim();
            multipart(body, boundary.getBytes(StandardCharsets.ISO_8859_1), p, files);
        } else {
            parseQuery(new String(body, StandardCharsets.UTF_8), p);
        }
    }

    private static void multipart(byte[] body, byte[] boundary, Map<String, String> p, Map<String, byte[]> files) {
        int pos = indexOf(body, boundary, 0);
        while (pos >= 0) {
            int start = pos + boundary.length + 2;
            int next = indexOf(body, boundary, start);
            if (next < 0 || start >= body.length) {
                return;
            }
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (headEnd > 0 && headEnd < next) {
                String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
                int n = head.indexOf("name=\"");
                if (n >= 0) {
                    String name = head.substring(n + 6, head.indexOf('"', n + 6));
                    byte[] value = java.util.Arrays.copyOfRange(body, headEnd + 4, next - 2);
                    if (head.contains("filename=")) {
                        files.put(name, value);
                    } else {
                        p.put(name, new String(value, StandardCharsets.UTF_8));
                    }
                }
            }
            pos = next;
        }
    }

    private static int indexOf(byte[] data, byte[] what, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - what.length; i++) {
            for (int j = 0; j < what.length; j++) {
                if (data[i + j] != what[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type + (type.startsWith("text") || type.contains("json") ? "; charset=utf-8" : ""));
        ex.sendResponseHeaders(code, body.length);
        OutputStream out = ex.getResponseBody();
        out.write(body);
        out.close();
    }
}
