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
    /** startNavi types: real navigation, and navigation driven along the route by the engine */
    public static final int GPSNaviMode = 1;
    public static final int EmulatorNaviMode = 2;

    /** speed (m/s) at which a navigation is driven along the route; there is no GPS fix here */
    private static final double NAVI_SPEED = Double.parseDouble(System.getProperty("amap.navi.speed", "30"));

    /** errorInfo of onCalculateRouteFailure when a point is missing or off the globe */
    private static final int ERROR_INVALID_PARAMETER = 3;

    private static AMapNavi instance;

    private final List<AMapNaviListener> listeners = new ArrayList<AMapNaviListener>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    /** the last route calculated, and the navigation under way on it */
    private List<NaviLatLng> route;
    private Runnable arrival;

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
        route = ok ? points : null;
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

    /**
     * Navigates the last calculated route: starts at once and arrives after the route's length at
     * the navigation speed.
     */
    public boolean startNavi(final int naviType) {
        if (route == null) {
            return false;
        }
        stopNavi();
        double meters = 0;
        for (int i = 1; i < route.size(); i++) {
            meters += distance(route.get(i - 1), route.get(i));
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (AMapNaviListener listener : new ArrayList<AMapNaviListener>(listeners)) {
                    listener.onStartNavi(naviType);
                }
            }
        });
        arrival = new Runnable() {
            @Override
            public void run() {
                arrival = null;
                for (AMapNaviListener listener : new ArrayList<AMapNaviListener>(listeners)) {
                    if (naviType == EmulatorNaviMode) {
                        listener.onEndEmulatorNavi();
                    }
                    listener.onArriveDestination();
                }
            }
        };
        handler.postDelayed(arrival, (long) (meters / NAVI_SPEED * 1000));
        return true;
    }

    public void stopNavi() {
        if (arrival != null) {
            handler.removeCallbacks(arrival);
            arrival = null;
        }
    }

    /** Great-circle distance in meters. */
    private static double distance(NaviLatLng a, NaviLatLng b) {
        double lat1 = Math.toRadians(a.getLatitude());
        double lat2 = Math.toRadians(b.getLatitude());
        double dLat = lat2 - lat1;
        double dLon = Math.toRadians(b.getLongitude() - a.getLongitude());
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 2 * 6371000 * Math.asin(Math.min(1, Math.sqrt(h)));
    }
}
