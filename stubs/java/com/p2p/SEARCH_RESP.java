// Stand-in for the camera P2P library's LAN search answer (com.p2p, not served): only what the app
// calls. Layout of the answer bytes as this stand-in reads them: the device id (DID) in ASCII up to
// the first NUL within bytes 0-23, then the camera's IPv4 address in bytes 24-27.
package com.p2p;

import java.nio.charset.StandardCharsets;

public class SEARCH_RESP {

    private final byte[] data;

    public SEARCH_RESP(byte[] data) {
        this.data = data;
    }

    public String getDID() {
        int end = 0;
        while (end < 24 && end < data.length && data[end] != 0) {
            end++;
        }
        return new String(data, 0, end, StandardCharsets.US_ASCII);
    }

    public String getIpAddr() {
        if (data.length < 28) {
            return "";
        }
        return (data[24] & 0xff) + "." + (data[25] & 0xff) + "." + (data[26] & 0xff) + "." + (data[27] & 0xff);
    }
}
