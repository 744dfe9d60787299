/*
 * Stand-in for the Baidu map SDK (com.baidu.mapapi.map), which no registry serves and whose tiles
 * come from a cloud: the map is a plain FrameLayout holding its status (the zoom level).
 */
package com.baidu.mapapi.map;

public final class MapStatusUpdate {
    final float zoom;

    MapStatusUpdate(float zoom) {
        this.zoom = zoom;
    }
}
