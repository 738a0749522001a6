/*
 * The stand-in servers' data: the plain files under stubs/data (see stubs/data/README.md), held in
 * memory while they run. Tables are JSON arrays of rows whose keys are the app's DB column names
 * (data/AppDatabaseHelper); changes stamp updateTime/updateTimeSec and keep deleted rows as delFlag 1
 * tombstones so incremental reads can hand them out. The files themselves are never written.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public final class Store {
    /** Tables whose key column is not tableName + "Id". */
    private static final Map<String, String> KEYS = new HashMap<>();

    static {
        String[] pairs = {"deviceStatus", "statusId", "family", "familyId", "familyMember", "familyUserId",
                "userGatewayBind", "bindId", "scene", "sceneNo", "account", "userId", "message", "messageId",
                "statusRecord", "messageId", "alarmMessage", "messageId", "securityWarning", "secWarningId",
                "clotheShorseStatus", "deviceId", "clotheShorseCountdown", "deviceId", "distributionBoxData",
                "deviceId", "deviceBrand", "brandId", "messageType", "typeId", "doorUserBind", "bindId",
                "messagePush", "pushId"};
        for (int i = 0; i < pairs.length; i += 2) {
            KEYS.put(pairs[i], pairs[i + 1]);
        }
    }

    private final File dir;
    private final Map<String, List<JsonObject>> tables = new LinkedHashMap<>();
    private final Map<String, JsonElement> files = new HashMap<>();
    private long lastStamp;

    public Store(File dir) throws IOException {
        this.dir = dir;
        File tableDir = new File(dir, "cloud/tables");
        File[] list = tableDir.listFiles();
        if (list == null) {
            throw new IOException("no tables in " + tableDir);
        }
        long now = System.currentTimeMillis() / 1000L;
        for (File f : list) {
            if (f.getName().endsWith(".json")) {
                List<JsonObject> rows = new ArrayList<>();
                for (JsonElement e : read(f).getAsJsonArray()) {
                    JsonObject row = e.getAsJsonObject();
                    if (!row.has("updateTimeSec")) {
                        stamp(row, now);
                    }
                    if (!row.has("delFlag")) {
                        row.addProperty("delFlag", 0);
                    }
                    rows.add(row);
                }
                tables.put(f.getName().substring(0, f.getName().length() - 5), rows);
            }
        }
        lastStamp = now;
    }

    /** The stand-ins' data folder. */
    public File dir() {
        return dir;
    }

    /** Another data file, parsed once (e.g. "hub.json", "http/upgrade.json"). */
    public synchronized JsonElement file(String path) {
        JsonElement e = files.get(path);
        if (e == null) {
            try {
                e = read(new File(dir, path));
            } catch (IOException ex) {
                throw new IllegalStateException(ex);
            }
            files.put(path, e);
        }
        return e.deepCopy();
    }

    public synchronized List<String> tableNames() {
        return new ArrayList<>(tables.keySet());
    }

    /** Copies of the live rows (delFlag 0). */
    public synchronized List<JsonObject> rows(String table) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject row : table(table)) {
            if (Json.integer(row, "delFlag") == 0) {
                out.add(row.deepCopy());
            }
        }
        return out;
    }

    /** Copies of every row, tombstones included, changed after sinceSec (all when sinceSec <= 0). */
    public synchronized List<JsonObject> changedRows(String table, long sinceSec) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject row : table(table)) {
            boolean live = Json.integer(row, "delFlag") == 0;
            if (sinceSec <= 0 ? live : Json.longValue(row, "updateTimeSec") > sinceSec) {
                out.add(row.deepCopy());
            }
        }
        return out;
    }

    /** A copy of the live row whose column equals value, or null. */
    public synchronized JsonObject find(String table, String column, String value) {
        for (JsonObject row : table(table)) {
            if (Json.integer(row, "delFlag") == 0 && value != null && value.equals(Json.str(row, column))) {
                return row.deepCopy();
            }
        }
        return null;
    }

    /** A copy of the live row with that key, or null. */
    public JsonObject row(String table, String id) {
        return find(table, idColumn(table), id);
    }

    /**
     * Adds the row, or merges its fields into the stored row with the same key (a new key is made when
     * it has none); stamps the change and returns a copy of the stored row.
     */
    public synchronized JsonObject put(String table, JsonObject fields) {
        String idColumn = idColumn(table);
        String id = Json.str(fields, idColumn);
        if (id.isEmpty()) {
            id = newId();
            fields.addProperty(idColumn, id);
        }
        JsonObject stored = null;
        for (JsonObject row : table(table)) {
            if (id.equals(Json.str(row, idColumn))) {
                stored = row;
            }
        }
        long now = nextStamp();
        if (stored == null) {
            stored = new JsonObject();
            stamp(stored, now);
            stored.addProperty("createTime", stored.get("updateTime").getAsString());
            stored.addProperty("createTimeSec", now);
            table(table).add(stored);
        }
        for (Map.Entry<String, JsonElement> e : fields.entrySet()) {
            stored.add(e.getKey(), e.getValue().deepCopy());
        }
        stored.addProperty("delFlag", 0);
        stamp(stored, now);
        return stored.deepCopy();
    }

    /** Marks the row deleted (tombstone) and returns a copy of it, or null when there is none. */
    public synchronized JsonObject delete(String table, String id) {
        for (JsonObject row : table(table)) {
            if (id != null && id.equals(Json.str(row, idColumn(table))) && Json.integer(row, "delFlag") == 0) {
                row.addProperty("delFlag", 1);
                stamp(row, nextStamp());
                return row.deepCopy();
            }
        }
        return null;
    }

    /** The latest change of a table in seconds (0 when empty). */
    public synchronized long lastUpdateSec(String table) {
        long max = 0;
        for (JsonObject row : table(table)) {
            max = Math.max(max, Json.longValue(row, "updateTimeSec"));
        }
        return max;
    }

    public static String idColumn(String table) {
        String key = KEYS.get(table);
        return key != null ? key : table + "Id";
    }

    static String newId() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    private List<JsonObject> table(String name) {
        List<JsonObject> rows = tables.get(name);
        if (rows == null) {
            rows = new ArrayList<>();
            tables.put(name, rows);
        }
        return rows;
    }

    /** Change times strictly increase, so each change is newer than what a client has cached. */
    private long nextStamp() {
        lastStamp = Math.max(lastStamp + 1, System.currentTimeMillis() / 1000L);
        return lastStamp;
    }

    private static void stamp(JsonObject row, long sec) {
        String text = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(sec * 1000L));
        row.addProperty("updateTime", text);
        row.addProperty("updateTimeSec", sec);
        if (!row.has("createTime")) {
            row.addProperty("createTime", text);
            row.addProperty("createTimeSec", sec);
        }
    }

    private static JsonElement read(File f) throws IOException {
        return JsonParser.parseString(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8));
    }

    static JsonArray array(List<JsonObject> rows) {
        JsonArray a = new JsonArray();
        for (JsonObject r : rows) {
            a.add(r);
        }
        return a;
    }
}
