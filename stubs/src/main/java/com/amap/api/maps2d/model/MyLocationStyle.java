/*
 * Stand-in for the AMap 2D map SDK (com.amap.api.maps2d), which no registry serves and whose tiles
 * come from a cloud: the map is a plain FrameLayout that holds the camera position, the markers
 * (as image views placed by Web Mercator projection) and the my-location dot.
 */
package com.amap.api.maps2d.model;

public final class MyLocationStyle {
    private BitmapDescriptor myLocationIcon;
    private int strokeColor;
    private int radiusFillColor;
    private float strokeWidth;

    public MyLocationStyle myLocationIcon(BitmapDescriptor icon) {
        this.myLocationIcon = icon;
        return this;
    }

    public MyLocationStyle strokeColor(int color) {
        this.strokeColor = color;
        return this;
    }

    public MyLocationStyle radiusFillColor(int color) {
        this.radiusFillColor = color;
        return this;
    }

    public MyLocationStyle strokeWidth(float width) {
        this.strokeWidth = width;
        return this;
    }

    public BitmapDescriptor getMyLocationIcon() {
        return myLocationIcon;
    }
}
