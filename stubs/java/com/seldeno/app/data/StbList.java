// Stand-in for the Kookong IR library's data beans (com.seldeno.app.data, not served): only what
// the app reads. The library server's JSON maps onto the public fields by name (Gson).
package com.seldeno.app.data;

import java.io.Serializable;
import java.util.List;

/**
 * The set-top boxes of an operator.
 */
public class StbList {

    public List<Stb> stbList;

    public static class Stb implements Serializable {
        public int bid;
        public String bname;
    }
}
