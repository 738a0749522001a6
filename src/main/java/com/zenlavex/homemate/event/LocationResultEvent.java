/*
 * Immutable value holding one location lookup, meaning the place names, coordinates and a result
 * code; everything is set once in the constructor and read back through getters.
 */
package com.zenlavex.homemate.event;

/**
 * One result of the phone's location (LocationService); result 0 means a fix was found.
 */
public class LocationResultEvent {
    private final String country;
    private final String state;
    private final String city;
    /**
     * Longitude comes before latitude in the constructor's parameters; both are double, so swapped
     * arguments still compile and go unnoticed.
     */
    private final double longitude;
    private final double latitude;
    private final int result;

    public LocationResultEvent(String country, String state, String city, double longitude, double latitude, int result) {
        this.country = country;
        this.state = state;
        this.city = city;
        this.longitude = longitude;
        this.latitude = latitude;
        this.result = result;
    }

    public String getCountry() {
        return country;
    }

    public String getState() {
        return state;
    }

    public String getCity() {
        return city;
    }

    public double getLongitude() {
        return longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public int getResult() {
        return result;
    }

    @Override
    public String toString() {
        // Lists every field for logging; a null name prints inside the quotes as 'null'.
        return "LocationResultEvent{country='" + country + "', state='" + state + "', city='" + city
                + "', longitude=" + longitude + ", latitude=" + latitude + ", result=" + result + "}";
    }
}
