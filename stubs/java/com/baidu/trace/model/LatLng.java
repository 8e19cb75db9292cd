/* Stand-in for Baidu's trace SDK (com.baidu.trace), which can't be had here: a recorded point. */
package com.baidu.trace.model;

public class LatLng {
    private final double latitude;
    private final double longitude;

    public LatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
