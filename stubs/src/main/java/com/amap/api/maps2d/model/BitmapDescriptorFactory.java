/*
 * Stand-in for the AMap 2D map SDK (com.amap.api.maps2d), which no registry serves and whose tiles
 * come from a cloud: the map is a plain FrameLayout that holds the camera position, the markers
 * (as image views placed by Web Mercator projection) and the my-location dot.
 */
package com.amap.api.maps2d.model;

import android.graphics.Bitmap;

public final class BitmapDescriptorFactory {
    public static BitmapDescriptor fromResource(int resourceId) {
        return new BitmapDescriptor(null, resourceId);
    }

    public static BitmapDescriptor fromBitmap(Bitmap bitmap) {
        return new BitmapDescriptor(bitmap, 0);
    }
}
