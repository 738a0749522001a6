// Stand-in for the Kookong IR library's data beans (com.seldeno.app.data, not served): only what
// the app reads. The library server's JSON maps onto the public fields by name (Gson).
package com.seldeno.app.data;

import java.io.Serializable;

public class SpList {

    /** A TV operator (service provider). */
    public static class Sp implements Serializable {
        public int spId;
        public int type;
    }
}
