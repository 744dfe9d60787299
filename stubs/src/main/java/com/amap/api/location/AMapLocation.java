/*
 * Stand-in for the AMap location SDK (com.amap.api.location), which no registry serves and which
 * locates through a cloud: the position is the system property "padbot.location" ("lat,lng");
 * while it is unset there is no fix.
 */
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {
    public AMapLocation(String provider) {
        super(provider);
    }
}
