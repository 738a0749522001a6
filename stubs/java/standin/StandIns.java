/*
 * Starts and stops the stand-ins for the servers and devices the app talks to, all on 127.0.0.1:
 * the cloud server (TCP, "hd" frames), the LAN hub (UDP search + TCP), a Wi-Fi device's access point
 * (TCP) and the HTTP services. Their data comes from stubs/data (Store). Tests and the start command
 * point the app at the printed ports through AppDataHelper's address settings.
 *
 * java standin.StandIns [--data DIR] [--cloud PORT] [--hub-udp PORT] [--hub-tcp PORT] [--ap PORT]
 *                       [--http PORT]        (a missing or 0 port takes a free one; "quit" or end of
 *                                             input stops them)
 */
package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

public final class StandIns {

    /** One request a stand-in received (after decryption). */
    public static final class Received {
        /** "cloud", "hub", "hub-udp", "ap" or "http" (cmd -1; json holds the path and parameters). */
        public final String via;
        public final int cmd;
        public final JsonObject json;

        Received(String via, JsonObject json) {
            this.via = via;
            this.cmd = "http".equals(via) ? -1 : Json.integer(json, "cmd");
            this.json = json;
        }

        @Override
        public String toString() {
            return via + " " + json;
        }
    }

    private final Store store;
    final Commands commands;
    private final List<Received> received = new CopyOnWriteArrayList<>();
    private final Map<String, JsonObject> accounts = new HashMap<>();
    private final Map<String, Set<String>> schema = new HashMap<>();
    private final String hubUid;
    private volatile boolean hubOnline = true;
    private TcpServer cloud;
    private TcpServer hub;
    private HubSearch hubSearch;
    private ApDevice ap;
    private HttpStandIn http;

    private StandIns(Store store) {
        this.store = store;
        this.commands = new Commands(this, store);
        for (JsonElement e : store.file("cloud/accounts.json").getAsJsonArray()) {
            JsonObject a = e.getAsJsonObject();
            accounts.put(Json.str(a, "userName").toLowerCase(), a);
        }
        JsonObject tables = store.file("cloud/schema.json").getAsJsonObject();
        for (Map.Entry<String, JsonElement> e : tables.entrySet()) {
            Set<String> columns = new HashSet<>();
            for (JsonElement c : e.getValue().getAsJsonArray()) {
                columns.add(c.getAsString());
            }
            columns.add("uid");
            columns.add("userName");
            schema.put(e.getKey(), columns);
        }
        hubUid = Json.str(store.file("hub.json").getAsJsonObject(), "uid");
    }

    /** Starts every stand-in; a port of 0 takes a free one. */
    public static StandIns start(File dataDir, int cloudPort, int hubUdpPort, int hubTcpPort, int apPort,
                                 int httpPort) throws IOException {
        StandIns si = new StandIns(new Store(dataDir));
        try {
            si.cloud = new TcpServer("cloud", si, cloudPort);
            si.hub = new TcpServer("hub", si, hubTcpPort);
            si.hubSearch = new HubSearch(si, hubUdpPort);
            si.ap = new ApDevice(si, apPort);
            si.http = new HttpStandIn(si, httpPort);
        } catch (IOException e) {
            si.stop();
            throw e;
        }
        return si;
    }

    /** Starts every stand-in on free ports with the data in stubs/data (or -Dstandin.data). */
    public static StandIns start() throws IOException {
        return start(defaultDataDir(), 0, 0, 0, 0, 0);
    }

    public static File defaultDataDir() {
        String dir = System.getProperty("standin.data");
        if (dir != null) {
            return new File(dir);
        }
        File here = new File("stubs/data");
        return here.isDirectory() ? here : new File("/work/main/stubs/data");
    }

    /** Closes every app connection to the cloud stand-in (the server stays up), so the app reconnects. */
    public void dropCloudConnections() {
        for (TcpServer.Conn c : cloud.conns) {
            c.close();
        }
    }

    public void stop() {
        if (http != null) {
            http.stop();
        }
        if (ap != null) {
            ap.stop();
        }
        if (hubSearch != null) {
            hubSearch.stop();
        }
        if (hub != null) {
            hub.close();
        }
        if (cloud != null) {
            cloud.close();
        }
    }

    public String host() {
        return "127.0.0.1";
    }

    public int cloudPort() {
        return cloud.port();
    }

    public int hubTcpPort() {
        return hub.port();
    }

    public int hubUdpPort() {
        return hubSearch.port();
    }

    public int apPort() {
        return ap.port();
    }

    public int httpPort() {
        return http.port();
    }

    /** "http://127.0.0.1:PORT", the base the app's HTTP URLs are pointed at. */
    public String httpBase() {
        return "http://" + host() + ":" + httpPort();
    }

    public Store store() {
        return store;
    }

    /** The uid of the hub stand-in (stubs/data/hub.json). */
    public String hubUid() {
        return hubUid;
    }

    /** Whether the hub counts as online to the cloud (true unless a test says otherwise). */
    public void setHubOnline(boolean online) {
        hubOnline = online;
    }

    boolean isHubOnline(String uid) {
        return hubOnline && hubUid.equals(uid);
    }

    /** Whether the access-point device with this uid (its MAC) has not joined a network, so is not on the cloud. */
    boolean isOffCloud(String uid) {
        return ap.offCloud(uid);
    }

    /** Everything received so far, oldest first. */
    public List<Received> received() {
        return new ArrayList<>(received);
    }

    /** What was received with that cmd, oldest first. */
    public List<Received> received(int cmd) {
        List<Received> out = new ArrayList<>();
        for (Received r : received) {
            if (r.cmd == cmd) {
                out.add(r);
            }
        }
        return out;
    }

    public void clearReceived() {
        received.clear();
    }

    void record(String via, JsonObject json) {
        received.add(new Received(via, json));
    }

    synchronized JsonObject account(String userName) {
        JsonObject a = accounts.get(userName.toLowerCase());
        return a == null ? null : a.deepCopy();
    }

    /** The account with that userId, or null. */
    synchronized JsonObject accountByUserId(String userId) {
        for (JsonObject a : accounts.values()) {
            if (userId.equals(Json.str(a, "userId"))) {
                return a.deepCopy();
            }
        }
        return null;
    }

    /** Adds an account (cmd 51 register). */
    synchronized void addAccount(String userName, String md5Password, String userId) {
        accounts.put(userName.toLowerCase(), Json.obj("userName", userName, "md5Password", md5Password, "userId", userId));
    }

    /**
     * A request from another phone of a user (userName, on a session of familyId), as the cloud would
     * get it after that user's login: handled like the app's requests, its info pushes go out. Returns
     * the reply (tests act as the second member).
     */
    public JsonObject requestAs(String userName, String familyId, JsonObject request) {
        JsonObject a = account(userName);
        Session s = new Session("phone-" + userName, "", false);
        s.userName = Json.str(a, "userName");
        s.userId = Json.str(a, "userId");
        s.familyId = familyId;
        s.loggedIn = true;
        return commands.answer(s, request);
    }

    /** The last verification code the cloud stand-in sent to a phone or email (cmd 49/68), or null. */
    public String verificationCode(String contact) {
        return commands.account.code(contact);
    }

    synchronized void setPassword(String userName, String md5Password) {
        accounts.get(userName.toLowerCase()).addProperty("md5Password", md5Password);
    }

    /** Session ids the cloud stand-in handed out (HTTP requests present them). */
    boolean isCloudSession(String sessionId) {
        return cloud.hasSession(sessionId);
    }

    boolean hasTable(String table) {
        return schema.containsKey(table);
    }

    /** The DB columns of a table (data/AppDatabaseHelper, copied into stubs/data/cloud/schema.json). */
    Set<String> columns(String table) {
        Set<String> c = schema.get(table);
        if (c == null) {
            throw new IllegalArgumentException("no schema for table " + table);
        }
        return c;
    }

    /**
     * Sends an unsolicited message to the logged-in app connections it concerns: cloud sessions of the
     * family, and hub sessions when it is about the hub stand-in.
     */
    public void push(JsonObject msg, String familyId, String uid) {
        for (TcpServer.Conn c : cloud.conns) {
            Session s = c.session;
            if (s != null && s.loggedIn && (familyId.isEmpty() || familyId.equals(s.familyId))) {
                c.send(msg);
            }
        }
        if (uid.isEmpty() || uid.equals(hubUid)) {
            for (TcpServer.Conn c : hub.conns) {
                Session s = c.session;
                if (s != null && s.loggedIn) {
                    c.send(msg);
                }
            }
        }
    }

    /** Sends an unsolicited message to the cloud sessions a user is logged in on (info pushes). */
    void pushToUser(JsonObject msg, String userId) {
        for (TcpServer.Conn c : cloud.conns) {
            Session s = c.session;
            if (s != null && s.loggedIn && userId.equals(s.userId)) {
                c.send(msg);
            }
        }
    }

    /** Upper-case hex MD5 of the UTF-8 text, as the app hashes passwords. */
    public static String md5(String text) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : d) {
                sb.append(String.format("%02X", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    public static void main(String[] args) throws IOException {
        Map<String, String> opts = new HashMap<>();
        for (int i = 0; i + 1 < args.length; i += 2) {
            opts.put(args[i], args[i + 1]);
        }
        File data = opts.containsKey("--data") ? new File(opts.get("--data")) : defaultDataDir();
        final StandIns si = start(data, port(opts, "--cloud"), port(opts, "--hub-udp"), port(opts, "--hub-tcp"),
                port(opts, "--ap"), port(opts, "--http"));
        System.out.println("cloud 127.0.0.1:" + si.cloudPort());
        System.out.println("hub-udp 127.0.0.1:" + si.hubUdpPort());
        System.out.println("hub-tcp 127.0.0.1:" + si.hubTcpPort());
        System.out.println("ap 127.0.0.1:" + si.apPort());
        System.out.println("http " + si.httpBase());
        System.out.flush();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = in.readLine()) != null && !"quit".equals(line.trim())) {
            if ("received".equals(line.trim())) {
                for (Received r : si.received()) {
                    System.out.println(r);
                }
            }
        }
        si.stop();
    }

    private static int port(Map<String, String> opts, String name) {
        return opts.containsKey(name) ? Integer.parseInt(opts.get(name)) : 0;
    }
}
