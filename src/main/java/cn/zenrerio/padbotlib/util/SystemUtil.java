/*
 * Returns the device brand and model strings from android.os.Build.
 */
package cn.zenrerio.padbotlib.util;

import android.os.Build;

/**
 * 系统信息工具类
 */
public class SystemUtil {

    /**
     * 手机厂商
     */
    public static String getDeviceBrand() {
        return Build.BRAND;
    }

    /**
     * 手机型号
     */
    public static String getSystemModel() {
        return Build.MODEL;
    }
}
