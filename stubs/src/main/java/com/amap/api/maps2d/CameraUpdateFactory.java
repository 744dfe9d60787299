/*
 * Stand-in for the AMap 2D map SDK (com.amap.api.maps2d), which no registry serves and whose tiles
 * come from a cloud: the map is a plain FrameLayout that holds the camera position, the markers
 * (as image views placed by Web Mercator projection) and the my-location dot.
 */
package com.amap.api.maps2d;

public final class CameraUpdateFactory {
    public static CameraUpdate zoomTo(float zoom) {
        return new CameraUpdate(null, zoom);
    }
}
