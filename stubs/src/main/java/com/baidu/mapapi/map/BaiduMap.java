/*
 * Stand-in for the Baidu map SDK (com.baidu.mapapi.map), which no registry serves and whose tiles
 * come from a cloud: the map is a plain FrameLayout holding its status (the zoom level).
 */
package com.baidu.mapapi.map;

public final class BaiduMap {
    private static final float MIN_ZOOM = 3f;
    private static final float MAX_ZOOM = 21f;

    public interface OnMapStatusChangeListener {
        void onMapStatusChangeStart(MapStatus status);

        void onMapStatusChange(MapStatus status);

        void onMapStatusChangeFinish(MapStatus status);
    }

    private final MapView mapView;
    private MapStatus status = new MapStatus(12f);
    private OnMapStatusChangeListener listener;

    BaiduMap(MapView mapView) {
        this.mapView = mapView;
    }

    public MapStatus getMapStatus() {
        return status;
    }

    public void setMapStatus(MapStatusUpdate update) {
        MapStatus next = new MapStatus(Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, update.zoom)));
        if (listener != null) {
            listener.onMapStatusChangeStart(status);
        }
        status = next;
        mapView.invalidate();
        if (listener != null) {
            listener.onMapStatusChange(status);
            listener.onMapStatusChangeFinish(status);
        }
    }

    public void setOnMapStatusChangeListener(OnMapStatusChangeListener listener) {
        this.listener = listener;
    }

    public float getMaxZoomLevel() {
        return MAX_ZOOM;
    }

    public float getMinZoomLevel() {
        return MIN_ZOOM;
    }
}
