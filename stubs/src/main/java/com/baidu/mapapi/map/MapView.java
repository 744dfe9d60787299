/*
 * Stand-in for the Baidu map SDK (com.baidu.mapapi.map), which no registry serves and whose tiles
 * come from a cloud: the map is a plain FrameLayout holding its status (the zoom level).
 */
package com.baidu.mapapi.map;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {
    private final BaiduMap map = new BaiduMap(this);

    public MapView(Context context) {
        super(context);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaiduMap getMap() {
        return map;
    }
}
