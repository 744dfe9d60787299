/*
 * Stand-in for the AMap navigation SDK (com.amap.api.navi), which no registry serves and whose
 * routes come from a cloud: a drive route is accepted here when its points lie on the globe.
 */
package com.amap.api.navi;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.navi.model.NaviLatLng;

import java.util.ArrayList;
import java.util.List;

public class AMapNavi {
    public static final int DrivingDefault = 0;

    /** errorInfo of onCalculateRouteFailure when a point is missing or off the globe */
    private static final int ERROR_INVALID_PARAMETER = 3;

    private static AMapNavi instance;

    private final List<AMapNaviListener> listeners = new ArrayList<AMapNaviListener>();
    private final Handler handler = new Handler(Looper.getMainLooper());

    private AMapNavi() {
    }

    public static synchronized AMapNavi getInstance(Context context) {
        if (instance == null) {
            instance = new AMapNavi();
        }
        return instance;
    }

    public void setAMapNaviListener(AMapNaviListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeAMapNaviListener(AMapNaviListener listener) {
        listeners.remove(listener);
    }

    public boolean calculateDriveRoute(List<NaviLatLng> from, List<NaviLatLng> to, List<NaviLatLng> wayPoints, int strategy) {
        final List<NaviLatLng> points = new ArrayList<NaviLatLng>();
        if (from != null && !from.isEmpty()) {
            points.add(from.get(0));
        }
        if (wayPoints != null) {
            points.addAll(wayPoints);
        }
        if (to != null && !to.isEmpty()) {
            points.add(to.get(0));
        }
        boolean valid = points.size() >= 2 && from != null && !from.isEmpty() && to != null && !to.isEmpty();
        for (NaviLatLng p : points) {
            valid &= Math.abs(p.getLatitude()) <= 90 && Math.abs(p.getLongitude()) <= 180;
        }
        final boolean ok = valid;
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (AMapNaviListener listener : new ArrayList<AMapNaviListener>(listeners)) {
                    if (ok) {
                        listener.onCalculateRouteSuccess();
                    } else {
                        listener.onCalculateRouteFailure(ERROR_INVALID_PARAMETER);
                    }
                }
            }
        });
        return ok;
    }
}
