/*
 * A TCP stand-in speaking the app's "hd" frames on 127.0.0.1: the cloud server (port 10001 in the app)
 * or the LAN hub (port 8088). cmd 0 answers in a pk frame whose header carries a fresh session id, with
 * a fresh key; every later frame in both directions is dk with that key and session id. Requests go to
 * Commands; replies and the reports that follow are written back on the connection.
 */
package standin;

import com.google.gson.JsonObject;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.SecureRandom;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

final class TcpServer {
    private static final String CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
    private static final SecureRandom RANDOM = new SecureRandom();

    final String via;
    private final StandIns owner;
    private final ServerSocket server;
    /** Session id -> session, kept across connections (the app may reconnect with a known session). */
    private final Map<String, Session> sessions = new ConcurrentHashMap<>();
    final CopyOnWriteArrayList<Conn> conns = new CopyOnWriteArrayList<>();
    private volatile boolean closed;

    TcpServer(String via, StandIns owner, int port) throws IOException {
        this.via = via;
        this.owner = owner;
        server = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        Thread t = new Thread(this::acceptLoop, "standin-" + via);
        t.setDaemon(true);
        t.start();
    }

    int port() {
        return server.getLocalPort();
    }

    boolean hasSession(String sessionId) {
        return sessions.containsKey(sessionId);
    }

    void close() {
        closed = true;
        try {
            server.close();
        } catch (IOException ignored) {
        }
        for (Conn c : conns) {
            c.close();
        }
    }

    private void acceptLoop() {
        while (!closed) {
            try {
                Socket s = server.accept();
                s.setTcpNoDelay(true);
                Conn c = new Conn(s);
                conns.add(c);
                Thread t = new Thread(c, "standin-" + via + "-conn");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                if (!closed) {
                    e.printStackTrace();
                }
            }
        }
    }

    private static String random(int n) {
        StringBuilder sb = new StringBuilder(n);
        for (int i = 0; i < n; i++) {
            sb.append(CHARS.charAt(RANDOM.nextInt(CHARS.length())));
        }
        return sb.toString();
    }

    /** One app connection. */
    final class Conn implements Runnable {
        private final Socket socket;
        private final OutputStream out;
        volatile Session session;

        Conn(Socket socket) throws IOException {
            this.socket = socket;
            this.out = new BufferedOutputStream(socket.getOutputStream());
        }

        @Override
        public void run() {
            try {
                Frame frame;
                while ((frame = Frame.read(socket.getInputStream())) != null) {
                    handle(frame);
                }
            } catch (IOException e) {
                // the app closed the connection
            } finally {
                close();
            }
        }

        private void handle(Frame frame) {
            Session known = sessions.get(frame.sessionId);
            JsonObject req;
            try {
                req = frame.open(known == null ? null : known.key);
            } catch (Exception e) {
                System.err.println("standin " + via + ": undecodable " + frame.type + " frame, session '"
                        + frame.sessionId + "': " + e);
                return;
            }
            owner.record(via, req);
            if (Json.integer(req, "cmd") == 0 && "pk".equals(frame.type)) {
                Session s = new Session(random(32), random(16), "hub".equals(via));
                sessions.put(s.id, s);
                session = s;
                JsonObject reply = Json.obj("cmd", 0, "serial", req.get("serial"), "status", 0, "key", s.key);
                if (s.hub) {
                    reply.addProperty("uid", owner.hubUid());
                }
                write(reply, "pk");
                return;
            }
            if (known != null) {
                session = known;
            }
            if (session == null) {
                return;
            }
            owner.commands.handle(this, req);
        }

        /** Sends one message sealed for this connection's session. */
        void send(JsonObject msg) {
            write(msg, "dk");
        }

        private synchronized void write(JsonObject msg, String type) {
            Session s = session;
            try {
                out.write(Frame.build(msg, type, s.id, s.key));
                out.flush();
            } catch (Exception e) {
                System.err.println("standin " + via + ": cannot send cmd " + Json.str(msg, "cmd") + ": " + e);
                close();
            }
        }

        void close() {
            conns.remove(this);
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
    }
}
