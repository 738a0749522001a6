/*
 * Stands in for the cloud server on a loopback socket, so protocol tests can see exactly what the
 * app sends. The constructor binds a free port and starts a daemon thread that accepts a single
 * connection and turns each incoming frame into JSON on a queue. next polls that queue while
 * advancing the Robolectric main looper, and send encrypts a reply with the fixed key and writes
 * it as a dk frame. useSession must run before the app connects, so both sides hold the same
 * session and key; close ends the reader by closing the sockets.
 */
package com.zenlavex.homemate.core.message;

import android.content.Context;
import android.os.Looper;

import com.zenlavex.homemate.bo.Command;
import com.zenlavex.homemate.prefs.SessionKeyPrefs;
import com.zenlavex.homemate.prefs.SessionPrefs;

import homateap.zenlavex.com.securitylibrary.SecurityAes;

import org.json.JSONObject;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/**
 * A scripted cloud server for the protocol rule tests: one connection, a fixed session and key, the
 * app's requests queued as JSON, replies sent as dk frames.
 */
public class FakeCloud implements AutoCloseable {
    public static final String SESSION = "0123456789abcdef0123456789abcdef";
    public static final String KEY = "fakecloudkey0001";

    private final ServerSocket server;
    /**
     * Set by the reader thread once accept returns and read by send and close on the test thread,
     * hence volatile; send may only be called after the app has connected.
     */
    private volatile Socket socket;
    private final BlockingQueue<JSONObject> requests = new LinkedBlockingQueue<>();

    public FakeCloud() throws IOException {
        // Port 0 lets the system pick a free port, which port() reports; the socket is bound to
        // loopback with a backlog of 5.
        server = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"));
        Thread reader = new Thread(this::readLoop, "fake-cloud");
        // Daemon, so a reader blocked in accept or read never keeps the test JVM alive.
        reader.setDaemon(true);
        reader.start();
    }

    public int port() {
        return server.getLocalPort();
    }

    /**
     * Makes the app hold this server's session and key, as a cmd 0 exchange would.
     */
    public static void useSession(Context context) {
        SessionPrefs.saveServerSessionId(SESSION);
        SessionKeyPrefs.saveServerKey(context, SESSION, KEY);
    }

    private void readLoop() {
        // Any exception, including end of stream when the socket is closed, ends the loop, and no
        // further requests are queued after that.
        try {
            socket = server.accept();
            DataInputStream in = new DataInputStream(socket.getInputStream());
            while (true) {
                byte[] head = new byte[Command.HEADER_LENGTH];
                in.readFully(head);
                // Header bytes 2 and 3 hold the total frame length big-endian, header included;
                // for example, 0x01 0x2C gives 300, so the body is 300 minus HEADER_LENGTH bytes.
                int length = ((head[2] & 0xff) << 8) | (head[3] & 0xff);
                byte[] body = new byte[length - Command.HEADER_LENGTH];
                in.readFully(body);
                // Header bytes 4 and 5 name the frame type; a pk body is decrypted in pk mode, and
                // every other type with KEY in dk mode.
                String type = new String(head, 4, 2, StandardCharsets.US_ASCII);
                byte[] plain = "pk".equals(type) ? SecurityAes.decrypt(body, "", true)
                        : SecurityAes.decrypt(body, KEY, false);
                requests.add(new JSONObject(new String(plain, StandardCharsets.UTF_8)));
            }
        } catch (Exception e) {
            // connection closed
        }
    }

    /**
     * The next request the app sent (the main looper keeps running while waiting).
     */
    public JSONObject next(long timeoutMs) throws Exception {
        long end = System.currentTimeMillis() + timeoutMs;
        while (System.currentTimeMillis() < end) {
            // Polls without blocking and idles 20 ms between polls, so the app's main-looper work
            // keeps running while the test waits; returns null once timeoutMs has passed.
            JSONObject request = requests.poll();
            if (request != null) {
                return request;
            }
            idle(20);
        }
        return null;
    }

    public void send(JSONObject reply) throws Exception {
        // Replies are always sealed as dk under the fixed KEY and SESSION, matching what
        // useSession stored in the app.
        byte[] body = SecurityAes.encrypt(reply.toString().getBytes(StandardCharsets.UTF_8), KEY, false);
        sendRaw(Command.frame("dk", SESSION, body));
    }

    public void sendRaw(byte[] frame) throws IOException {
        OutputStream out = socket.getOutputStream();
        out.write(frame);
        out.flush();
    }

    @Override
    public void close() throws IOException {
        // socket is still null if no client ever connected.
        if (socket != null) {
            socket.close();
        }
        server.close();
    }

    /**
     * Lets real and main-looper time pass together.
     */
    public static void idle(long ms) throws InterruptedException {
        // The sleep lets the app's background threads and sockets make progress in real time, and
        // idleFor advances Robolectric's paused main looper by the same amount so that posted work
        // runs too.
        Thread.sleep(ms);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * Waits (running the main looper) until condition holds.
     */
    public static boolean await(BooleanSupplier condition, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        while (System.currentTimeMillis() < end) {
            if (condition.getAsBoolean()) {
                return true;
            }
            idle(20);
        }
        // One last check after the deadline, so a condition that became true during the final idle
        // still counts.
        return condition.getAsBoolean();
    }
}
