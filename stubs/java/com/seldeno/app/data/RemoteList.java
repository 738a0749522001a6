// Stand-in for the Kookong IR library's data beans (com.seldeno.app.data, not served): only what
// the app reads. The library server's JSON maps onto the public fields by name (Gson).
package com.seldeno.app.data;

import java.util.ArrayList;

/**
 * The remote ids that match a brand (and an operator or area).
 */
public class RemoteList {

    public ArrayList<Integer> rids;
}
