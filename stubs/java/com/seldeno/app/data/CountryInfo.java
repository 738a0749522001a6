// Stand-in for the Kookong IR library's data beans (com.seldeno.app.data, not served): only what
// the app reads. The library server's JSON maps onto the public fields by name (Gson).
package com.seldeno.app.data;

import java.io.Serializable;

public class CountryInfo implements Serializable {

    private String countryCode;
    private String countryName;
    private String initial;

    public String getCountryCode() {
        return countryCode;
    }

    public String getCountryName() {
        return countryName;
    }

    public String getInitial() {
        return initial;
    }

    public void setInitial(String initial) {
        this.initial = initial;
    }
}
