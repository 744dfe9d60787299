/*
 * Stand-in for the AMap 2D map SDK (com.amap.api.maps2d), which no registry serves and whose tiles
 * come from a cloud: the map is a plain FrameLayout that holds the camera position, the markers
 * (as image views placed by Web Mercator projection) and the my-location dot.
 */
package com.amap.api.maps2d;

import com.amap.api.maps2d.model.LatLng;

/** A change of the camera: a new target and/or zoom (null/NaN keeps the current one). */
public final class CameraUpdate {
    final LatLng target;
    final float zoom;

    CameraUpdate(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
