// Stand-in for the Kookong IR library's data beans (com.seldeno.app.data, not served): only what
// the app reads. The library server's JSON maps onto the public fields by name (Gson).
package com.seldeno.app.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * One remote's IR codes. type 1 is an air conditioner, whose keys come from its state (see
 * KKACManagerV2) and whose exts describe its modes.
 */
public class IrData implements Serializable {

    public int rid;
    public int type;
    /** Carrier frequency (Hz) of every key of this remote. */
    public int fre;
    public ArrayList<IrKey> keys;
    /** Air conditioners: supported mode number -> that mode's abilities as JSON (see KKACManagerV2). */
    public HashMap<Integer, String> exts;

    public static class IrKey implements Serializable {
        public int fid;
        public String fname;
        public String pulse;
    }

    @Override
    public String toString() {
        return "IrData{rid=" + rid + ", type=" + type + ", fre=" + fre + "}";
    }
}
