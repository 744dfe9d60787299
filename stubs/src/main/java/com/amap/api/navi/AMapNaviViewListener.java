/*
 * Stand-in for the AMap navigation SDK (com.amap.api.navi), which no registry serves and whose
 * routes come from a cloud: a drive route is accepted here when its points lie on the globe.
 */
package com.amap.api.navi;

public interface AMapNaviViewListener {
    void onNaviSetting();

    void onNaviCancel();

    void onNaviTurnClick();

    void onNextRoadClick();

    void onScanViewButtonClick();

    void onLockMap(boolean isLock);

    void onNaviMapMode(int isLock);
}
