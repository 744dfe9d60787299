/*
 * Stand-in for the AMap 2D map SDK (com.amap.api.maps2d), which no registry serves and whose tiles
 * come from a cloud: the map is a plain FrameLayout that holds the camera position, the markers
 * (as image views placed by Web Mercator projection) and the my-location dot.
 */
package com.amap.api.maps2d;

import android.content.Context;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.amap.api.maps2d.model.BitmapDescriptor;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MyLocationStyle;

public class MapView extends FrameLayout {
    private static final double TILE = 256;

    private final AMap map;
    private ImageView myLocationView;

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MapView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setBackgroundColor(Color.rgb(0xE8, 0xE4, 0xDC));
        map = new AMap(this);
    }

    public AMap getMap() {
        return map;
    }

    /**
     * The lifecycle calls onCreate, onResume and onPause do nothing here because no tiles are
     * loaded or cached, whereas the SDK map view needs them forwarded from the activity to run its
     * map.
     */
    public void onCreate(Bundle savedInstanceState) {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
        map.setMyLocationEnabled(false);
        removeAllViews();
    }

    void addMarkerView(final Marker marker) {
        ImageView view = new ImageView(getContext());
        BitmapDescriptor icon = marker.getOptions().getIcon();
        if (icon != null) {
            view.setImageBitmap(icon.getBitmap(getResources()));
        }
        view.setTag(marker);
        view.setZ(marker.getOptions().getZIndex());
        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                map.clickMarker(marker);
            }
        });
        addView(view, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    void removeMarkerViews() {
        for (int i = getChildCount() - 1; i >= 0; i--) {
            if (getChildAt(i).getTag() instanceof Marker) {
                removeViewAt(i);
            }
        }
    }

    void showMyLocation(Location location, MyLocationStyle style) {
        if (location == null) {
            if (myLocationView != null) {
                removeView(myLocationView);
                myLocationView = null;
            }
            return;
        }
        if (myLocationView == null) {
            myLocationView = new ImageView(getContext());
            addView(myLocationView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        }
        if (style != null && style.getMyLocationIcon() != null) {
            myLocationView.setImageBitmap(style.getMyLocationIcon().getBitmap(getResources()));
        }
        myLocationView.setTag(new LatLng(location.getLatitude(), location.getLongitude()));
        requestLayout();
    }

    /**
     * The view has no touch handling of its own, so it cannot be panned or pinch-zoomed as the SDK
     * map can; the camera moves only through moveCamera and the first location fix.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int width = right - left;
        int height = bottom - top;
        double[] center = project(map.getCameraTarget(), map.getCameraZoom());
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            Object tag = child.getTag();
            LatLng position = tag instanceof Marker ? ((Marker) tag).getPosition() : tag instanceof LatLng ? (LatLng) tag : null;
            if (position == null) {
                child.layout(0, 0, child.getMeasuredWidth(), child.getMeasuredHeight());
                continue;
            }
            double[] p = project(position, map.getCameraZoom());
            int x = (int) Math.round(width / 2.0 + p[0] - center[0]);
            int y = (int) Math.round(height / 2.0 + p[1] - center[1]);
            int w = child.getMeasuredWidth();
            int h = child.getMeasuredHeight();
            // markers stand on their point (bottom centre); the location dot is centred on it
            int yTop = tag instanceof Marker ? y - h : y - h / 2;
            child.layout(x - w / 2, yTop, x - w / 2 + w, yTop + h);
        }
    }

    /** Web Mercator world pixel coordinates at the given zoom. */
    private static double[] project(LatLng latLng, float zoom) {
        double size = TILE * Math.pow(2, zoom);
        double x = (latLng.longitude + 180) / 360 * size;
        double sin = Math.sin(Math.toRadians(Math.max(-85.05, Math.min(85.05, latLng.latitude))));
        double y = (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * size;
        return new double[]{x, y};
    }
}
