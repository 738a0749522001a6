/*
 * The hub stand-in's LAN search answer (the app's searchgateway package, UDP port 10000 there): a pk
 * frame {cmd 86, serial} is answered, to the sender, with a pk frame {cmd 86, serial, status 0, uid,
 * model, servicePort (the hub stand-in's TCP port), workType} from stubs/data/hub.json.
 */
package standin;

import com.google.gson.JsonObject;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;

/**
 * A daemon thread receives loopback UDP datagrams; each pk frame is recorded, and only cmd 86 gets
 * a reply, sent to its sender. Errors are printed and skipped until stop closes the socket, which
 * ends the loop.
 */
final class HubSearch {
    private final StandIns si;
    private final DatagramSocket socket;
    private volatile boolean closed;

    HubSearch(StandIns si, int port) throws IOException {
        this.si = si;
        socket = new DatagramSocket(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port));
        Thread t = new Thread(this::loop, "standin-hub-udp");
        t.setDaemon(true);
        t.start();
    }

    int port() {
        return socket.getLocalPort();
    }

    void stop() {
        closed = true;
        socket.close();
    }

    private void loop() {
        byte[] buf = new byte[65535];
        while (!closed) {
            try {
                DatagramPacket p = new DatagramPacket(buf, buf.length);
                socket.receive(p);
                Frame frame = Frame.parse(p.getData(), p.getLength());
                if (frame == null || !"pk".equals(frame.type)) {
                    continue;
                }
                JsonObject req = frame.open("");
                si.record("hub-udp", req);
                if (Json.integer(req, "cmd") != 86) {
                    continue;
                }
                JsonObject hub = si.store().file("hub.json").getAsJsonObject();
                JsonObject reply = Json.obj("cmd", 86, "serial", req.get("serial"), "status", 0,
                        "uid", si.hubUid(), "model", Json.str(hub, "model"), "servicePort", si.hubTcpPort(),
                        "workType", Json.integer(hub, "workType"));
                byte[] out = Frame.build(reply, "pk", null, "");
                socket.send(new DatagramPacket(out, out.length, p.getSocketAddress()));
            } catch (Exception e) {
                if (!closed) {
                    System.err.println("standin hub-udp: " + e);
                }
            }
        }
    }
}
