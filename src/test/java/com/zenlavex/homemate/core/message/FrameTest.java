/*
 * Checks the byte layout of the app's frames and how MessageHandler treats incoming ones, without
 * using a socket. The helpers read a frame by fixed offsets: hd at 0, the total length at 2–3, the
 * type at 4–5, a CRC32 of the body at 6–9, the 32-character session at 10, and the body after
 * HEADER_LENGTH. seal builds incoming frames with Command.frame. One test follows the key exchange
 * from request to stored key, one checks a later heartbeat's header, CRC and body, and one flips a
 * CRC bit and expects the frame to be ignored.
 */
package com.zenlavex.homemate.core.message;

import android.content.Context;

import com.zenlavex.homemate.application.ViHomeApplication;
import com.zenlavex.homemate.bo.Command;
import com.zenlavex.homemate.core.RequestFactory;
import com.zenlavex.homemate.prefs.SessionKeyPrefs;

import homateap.zenlavex.com.securitylibrary.SecurityAes;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.zip.CRC32;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/**
 * The "hd" frame as the app builds and reads it: pk for the key request, dk with the session key
 * afterwards, the CRC of the sent body checked on receipt.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ViHomeApplication.class)
public class FrameTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void keyRequestIsPkAndTheKeyReplyStoresTheSessionKey() throws Exception {
        Command request = RequestFactory.createCommand(context, "", "100", "os", "phone", "en", null);
        byte[] frame = request.getData();
        assertEquals("pk", header(frame));
        // Before any session exists, the session field is 32 spaces.
        assertEquals(new String(new char[32]).replace('\0', ' '), session(frame));
        JSONObject json = open(frame, "", true);
        assertEquals(0, json.getInt("cmd"));
        assertEquals(request.getSerial(), json.getLong("serial"));

        JSONObject reply = new JSONObject().put("cmd", 0).put("serial", request.getSerial()).put("status", 0)
                .put("key", FakeCloud.KEY);
        // The reply is sealed in pk mode under FakeCloud.SESSION; handling it must store the
        // returned key under that session id.
        new MessageHandler(context).handleMessage(context, seal(reply, "pk", FakeCloud.SESSION), "127.0.0.1", 10001);

        assertEquals(FakeCloud.KEY, SessionKeyPrefs.getServerKey(context, FakeCloud.SESSION));
    }

    @Test
    public void laterRequestsAreDkWithTheServerSessionAndTheBodysCrc() throws Exception {
        FakeCloud.useSession(context);
        byte[] frame = RequestFactory.createHeartbeatCommand(context).getData();

        assertEquals("dk", header(frame));
        assertEquals(FakeCloud.SESSION, session(frame));
        CRC32 crc = new CRC32();
        crc.update(frame, Command.HEADER_LENGTH, frame.length - Command.HEADER_LENGTH);
        // The four CRC bytes are read big-endian; the first is widened with 0xffL so that a set
        // high bit cannot turn the value negative before it is compared with the unsigned CRC32
        // value.
        assertEquals(crc.getValue(), ((frame[6] & 0xffL) << 24) | ((frame[7] & 0xff) << 16)
                | ((frame[8] & 0xff) << 8) | (frame[9] & 0xff));
        // The body opens with the fixed key in dk mode, and the heartbeat request carries cmd 32.
        assertEquals(32, open(frame, FakeCloud.KEY, false).getInt("cmd"));
    }

    @Test
    public void aFrameWithAWrongCrcIsDropped() throws Exception {
        // A session id not used elsewhere in this class, so only this frame could have stored a
        // key under it.
        String session = "fedcba9876543210fedcba9876543210";
        JSONObject reply = new JSONObject().put("cmd", 0).put("serial", 7).put("status", 0).put("key", FakeCloud.KEY);
        byte[] frame = seal(reply, "pk", session);
        // Flipping the lowest bit of the last CRC byte leaves the body intact, so only the
        // checksum is wrong.
        frame[9] ^= 1;

        new MessageHandler(context).handleMessage(context, frame, "127.0.0.1", 10001);

        assertNull(SessionKeyPrefs.getServerKey(context, session));
    }

    private static byte[] seal(JSONObject json, String type, String session) throws Exception {
        byte[] plain = json.toString().getBytes(StandardCharsets.UTF_8);
        // pk frames are encrypted in pk mode and all others in dk mode; both use FakeCloud.KEY.
        return Command.frame(type, session, SecurityAes.encrypt(plain, FakeCloud.KEY, "pk".equals(type)));
    }

    private static String header(byte[] frame) {
        assertEquals("hd", new String(frame, 0, 2, StandardCharsets.US_ASCII));
        // Also requires the length field to equal the real array length.
        assertEquals(frame.length, ((frame[2] & 0xff) << 8) | (frame[3] & 0xff));
        return new String(frame, 4, 2, StandardCharsets.US_ASCII);
    }

    private static String session(byte[] frame) {
        return new String(frame, 10, 32, StandardCharsets.US_ASCII);
    }

    private static JSONObject open(byte[] frame, String key, boolean pk) throws Exception {
        // Everything after the fixed header is the encrypted body.
        byte[] body = Arrays.copyOfRange(frame, Command.HEADER_LENGTH, frame.length);
        return new JSONObject(new String(SecurityAes.decrypt(body, key, pk), StandardCharsets.UTF_8));
    }
}
