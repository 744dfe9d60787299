/*
 * Stand-in for the AMap location SDK (com.amap.api.location), which no registry serves and which
 * locates through a cloud: the position is the system property "padbot.location" ("lat,lng");
 * while it is unset there is no fix.
 */
package com.amap.api.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

/** Reads the position every minTime ms and reports it when it moved minDistance metres or more. */
public class LocationManagerProxy {
    public static final String PROPERTY = "padbot.location";

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<AMapLocationListener, Runnable> requests = new HashMap<AMapLocationListener, Runnable>();

    private LocationManagerProxy() {
    }

    /**
     * The context is ignored here, while the SDK needs it to reach the device's positioning
     * services.
     */
    public static LocationManagerProxy getInstance(Context context) {
        return new LocationManagerProxy();
    }

    /**
     * The provider name is only written into each fix, whereas the SDK picks its positioning
     * source by it.
     */
    public void requestLocationData(final String provider, final long minTime, final float minDistance,
            final AMapLocationListener listener) {
        removeUpdates(listener);
        Runnable poll = new Runnable() {
            private AMapLocation last;

            @Override
            public void run() {
                AMapLocation location = read(provider);
                if (location != null && (last == null || last.distanceTo(location) >= minDistance)) {
                    last = location;
                    listener.onLocationChanged(location);
                }
                if (requests.get(listener) == this && minTime > 0) {
                    handler.postDelayed(this, minTime);
                }
            }
        };
        requests.put(listener, poll);
        handler.post(poll);
    }

    public void removeUpdates(AMapLocationListener listener) {
        Runnable poll = requests.remove(listener);
        if (poll != null) {
            handler.removeCallbacks(poll);
        }
    }

    public void destroy() {
        for (Runnable poll : requests.values()) {
            handler.removeCallbacks(poll);
        }
        requests.clear();
    }

    private static AMapLocation read(String provider) {
        String value = System.getProperty(PROPERTY);
        if (value == null) {
            return null;
        }
        String[] parts = value.split(",");
        if (parts.length != 2) {
            return null;
        }
        try {
            AMapLocation location = new AMapLocation(provider);
            location.setLatitude(Double.parseDouble(parts[0].trim()));
            location.setLongitude(Double.parseDouble(parts[1].trim()));
            location.setTime(System.currentTimeMillis());
            return location;
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
