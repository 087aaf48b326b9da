// Stand-in for the AMap SDK (com.amap.api.services.geocoder.GeocodeResult): the forward-geocoding
// answer, which the stand-in never gives (only reverse geocoding is asked for).
package com.amap.api.services.geocoder;

public class GeocodeResult {
    private GeocodeResult() {
    }
}
