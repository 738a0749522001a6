// Stand-in for the AMap search SDK (not served): a plain stand-in, only what the app calls. There is
// no map data here: answers are built from the coordinates or keywords given.
package com.amap.api.services.geocoder;

public class GeocodeResult {
}
