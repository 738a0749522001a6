/*
 * Builds a query packet with GatewayQueryPacket and checks its header fields and the JSON that
 * ResponsePacketParser decodes from it. It then corrupts the head, the length and the payload one
 * at a time, expecting null each time.
 */
package com.zenlavex.searchgateway.protocol;

import android.app.Application;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/**
 * The search packet: "hd", 2-byte big-endian total length, "pk", CRC32 of the payload, 32-byte
 * session id, then the encrypted JSON. A packet that fails any check is dropped.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ResponsePacketParserTest {

    private byte[] packet() {
        return GatewayQueryPacket.buildQueryPacket(RuntimeEnvironment.getApplication(), null, 123456);
    }

    @Test
    public void packetCarriesItsLengthTypeAndJson() throws Exception {
        byte[] packet = packet();
        // Bytes 2 and 3 are the big-endian total length: the high byte is shifted left 8 and or'd
        // with the low byte, and each is masked with 0xff so a byte above 127 isn't sign-extended.
        assertEquals(packet.length, ((packet[2] & 0xff) << 8) | (packet[3] & 0xff));
        assertEquals("pk", new String(packet, 4, 2));
        JSONObject json = ResponsePacketParser.parse(packet, "127.0.0.1", 10000);
        assertEquals(86, json.getInt("cmd"));
        // The serial passed to buildQueryPacket comes back in the decoded JSON.
        assertEquals(123456, json.getLong("serial"));
    }

    @Test
    public void badHeadLengthOrCrcIsDropped() {
        byte[] wrongHead = packet();
        wrongHead[0] = 'x';
        assertNull(ResponsePacketParser.parse(wrongHead, "127.0.0.1", 10000));

        byte[] shortPacket = packet();
        shortPacket[2] = 0;
        // A declared length of 18 no longer matches the packet's real length, so it is dropped.
        shortPacket[3] = 18;
        assertNull(ResponsePacketParser.parse(shortPacket, "127.0.0.1", 10000));

        byte[] wrongCrc = packet();
        // Flipping one bit in the last payload byte makes the CRC32 check fail.
        wrongCrc[wrongCrc.length - 1] ^= 1;
        assertNull(ResponsePacketParser.parse(wrongCrc, "127.0.0.1", 10000));
    }
}
