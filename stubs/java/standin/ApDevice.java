/*
 * A Wi-Fi device in access-point mode (the app's ap/SocketClient, TCP port 8295 there), as
 * stubs/data/ap/device.json describes it. pk frames with empty session id both ways:
 *  79 -> the device's info (modelId, mac, softwareVersion ...);
 *  80 -> one 80 message per Wi-Fi network the device sees;
 *  81 {ssid, password} -> result 0 and the credentials kept, 404 when the device sees no such ssid;
 *      it joins that network, and so reaches the cloud, only with the network's password (wifiList
 *      "password"): until then the cloud stand-in refuses to bind it (offCloud);
 *  160 {uid, cmdType} -> status (0, or 1 when uid is not the device's mac); cmdType 0 starts measuring
 *      for measure.remainTime seconds: 158 {remainTime}, then every second a 143 reading from the data's
 *      readings and 158 with the seconds left, until none are left; cmdType 1 stops.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.CopyOnWriteArrayList;

public final class ApDevice {
    private final StandIns si;
    private final ServerSocket server;
    private final CopyOnWriteArrayList<Socket> sockets = new CopyOnWriteArrayList<>();
    private volatile boolean closed;
    private volatile String ssid;
    private volatile String password;

    ApDevice(StandIns si, int port) throws IOException {
        this.si = si;
        server = new ServerSocket(port, 10, InetAddress.getByName("127.0.0.1"));
        Thread t = new Thread(this::acceptLoop, "standin-ap");
        t.setDaemon(true);
        t.start();
    }

    int port() {
        return server.getLocalPort();
    }

    void stop() {
        closed = true;
        try {
            server.close();
        } catch (IOException ignored) {
        }
        for (Socket s : sockets) {
            try {
                s.close();
            } catch (IOException ignored) {
            }
        }
    }

    private void acceptLoop() {
        while (!closed) {
            try {
                final Socket s = server.accept();
                sockets.add(s);
                Thread t = new Thread(() -> serve(s), "standin-ap-conn");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                if (!closed) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void serve(Socket s) {
        Measuring measuring = null;
        try {
            OutputStream out = new BufferedOutputStream(s.getOutputStream());
            Frame frame;
            while ((frame = Frame.read(s.getInputStream())) != null) {
                JsonObject req;
                try {
                    req = frame.open("");
                } catch (Exception e) {
                    System.err.println("standin ap: undecodable frame: " + e);
                    continue;
                }
                si.record("ap", req);
                JsonObject device = si.store().file("ap/device.json").getAsJsonObject();
                int cmd = Json.integer(req, "cmd");
                if (cmd == 79) {
                    JsonObject info = device.getAsJsonObject("info").deepCopy();
                    info.addProperty("cmd", 79);
                    info.addProperty("status", 0);
                    send(out, info);
                } else if (cmd == 80) {
                    for (JsonElement w : device.getAsJsonArray("wifiList")) {
                        JsonObject m = w.getAsJsonObject().deepCopy();
                        m.remove("password");
                        m.addProperty("cmd", 80);
                        m.addProperty("status", 0);
                        send(out, m);
                    }
                } else if (cmd == 81) {
                    int result = 404;
                    for (JsonElement w : device.getAsJsonArray("wifiList")) {
                        if (Json.str(w.getAsJsonObject(), "ssid").equals(Json.str(req, "ssid"))) {
                            result = 0;
                            ssid = Json.str(req, "ssid");
                            password = Json.str(req, "password");
                        }
                    }
                    send(out, Json.obj("cmd", 81, "status", 0, "result", result));
                } else if (cmd == 160) {
                    boolean mine = Json.str(req, "uid").equalsIgnoreCase(Json.str(device.getAsJsonObject("info"), "mac"));
                    send(out, Json.obj("cmd", 160, "serial", req.get("serial"), "status", mine ? 0 : 1));
                    if (measuring != null) {
                        measuring.stop = true;
                        measuring = null;
                    }
                    if (mine && Json.integer(req, "cmdType") == 0) {
                        JsonObject m = device.getAsJsonObject("measure");
                        send(out, Json.obj("cmd", 158, "status", 0, "remainTime", Json.integer(m, "remainTime")));
                        measuring = new Measuring(out, m.getAsJsonArray("readings"), Json.str(req, "uid"),
                                Json.integer(m, "remainTime"));
                        Thread t = new Thread(measuring, "standin-ap-measure");
                        t.setDaemon(true);
                        t.start();
                    }
                }
            }
        } catch (IOException e) {
            // the app closed the connection
        } finally {
            if (measuring != null) {
                measuring.stop = true;
            }
            sockets.remove(s);
            try {
                s.close();
            } catch (IOException ignored) {
            }
        }
    }

    /** True for this device (uid = its MAC) while it has not joined a network with that network's password. */
    boolean offCloud(String uid) {
        JsonObject device = si.store().file("ap/device.json").getAsJsonObject();
        if (!uid.equalsIgnoreCase(Json.str(device.getAsJsonObject("info"), "mac"))) {
            return false;
        }
        for (JsonElement w : device.getAsJsonArray("wifiList")) {
            if (Json.str(w.getAsJsonObject(), "ssid").equals(ssid) && Json.str(w.getAsJsonObject(), "password").equals(password)) {
                return false;
            }
        }
        return true;
    }

    private static void send(OutputStream out, JsonObject msg) throws IOException {
        try {
            byte[] frame = Frame.build(msg, "pk", null, "");
            synchronized (out) {
                out.write(frame);
                out.flush();
            }
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new IOException(e);
        }
    }

    /** Sends the readings one a second, round and round, each with the seconds left, until none are left or it is stopped. */
    private static final class Measuring implements Runnable {
        private final OutputStream out;
        private final JsonArray readings;
        private final String uid;
        private final int seconds;
        volatile boolean stop;

        Measuring(OutputStream out, JsonArray readings, String uid, int seconds) {
            this.out = out;
            this.readings = readings;
            this.uid = uid;
            this.seconds = seconds;
        }

        @Override
        public void run() {
            for (int i = 0; !stop && i < seconds; i++) {
                try {
                    Thread.sleep(1000);
                    if (stop) {
                        return;
                    }
                    JsonObject m = readings.get(i % readings.size()).getAsJsonObject().deepCopy();
                    m.addProperty("cmd", 143);
                    m.addProperty("status", 0);
                    m.addProperty("uid", uid);
                    send(out, m);
                    send(out, Json.obj("cmd", 158, "status", 0, "remainTime", seconds - 1 - i));
                } catch (InterruptedException | IOException e) {
                    return;
                }
            }
        }
    }
}
