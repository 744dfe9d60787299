/*
 * Stand-in for the AMap navigation SDK (com.amap.api.navi), which no registry serves and whose
 * routes come from a cloud: a drive route is accepted here when its points lie on the globe.
 */
package com.amap.api.navi.model;

public class NaviLatLng {
    private final double latitude;
    private final double longitude;

    public NaviLatLng(double latitude, double longitude) {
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
