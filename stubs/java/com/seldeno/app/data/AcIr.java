// Stand-in for the Kookong IR library's data beans (com.seldeno.app.data, not served): only what
// the app reads. The library server's JSON maps onto the public fields by name (Gson).
package com.seldeno.app.data;

/**
 * The IR code of one air-conditioner state.
 */
public class AcIr {

    public int rid;
    public int frequency;
    public String pulse;

    @Override
    public String toString() {
        return "AcIr{rid=" + rid + ", frequency=" + frequency + "}";
    }
}
