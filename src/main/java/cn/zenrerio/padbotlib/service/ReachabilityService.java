/*
 * Eager singleton that classifies the active connection through ConnectivityManager into a
 * NETWORK_TYPE. It also reduces that type to a one-letter quality grade for call requests.
 */
package cn.zenrerio.padbotlib.service;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import cn.zenrerio.padbotlib.constant.PadBotConstants.NETWORK_TYPE;

/**
 * 网络连接状态服务
 */
public class ReachabilityService {

    private static ReachabilityService instance = new ReachabilityService();

    private ReachabilityService() {
    }

    public static ReachabilityService getInstance() {
        return instance;
    }

    /**
     * 当前网络的强弱，用于通话请求：h（WIFI/有线）、m（4G及以上）、l（其他或无网络）
     */
    public String getNetworkState(Context context) {
        // 2G, 3G and no connection all map to l; only WIFI (which includes Ethernet) gives h, and
        // only 4G gives m.
        NETWORK_TYPE type = getNetworkTypeForStatusBar(context);
        if (NETWORK_TYPE.NETWORK_TYPE_WIFI == type) {
            return "h";
        } else if (NETWORK_TYPE.NETWORK_TYPE_4G == type) {
            return "m";
        }
        return "l";
    }

    /**
     * 当前连接的网络类型
     */
    public NETWORK_TYPE getNetworkTypeForStatusBar(Context context) {
        // A null context, a missing service, no active network or a network that is not connected
        // all report NONE.
        if (context == null) {
            return NETWORK_TYPE.NETWORK_TYPE_NONE;
        }
        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) {
            return NETWORK_TYPE.NETWORK_TYPE_NONE;
        }
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        if (networkInfo == null || !networkInfo.isConnected()) {
            return NETWORK_TYPE.NETWORK_TYPE_NONE;
        }
        int type = networkInfo.getType();
        // Ethernet is reported as WIFI, so wired links get the same grade.
        if (type == ConnectivityManager.TYPE_WIFI || type == ConnectivityManager.TYPE_ETHERNET) {
            return NETWORK_TYPE.NETWORK_TYPE_WIFI;
        }
        // Any other transport, such as Bluetooth or VPN, is reported as NONE even though it is
        // connected.
        if (type != ConnectivityManager.TYPE_MOBILE) {
            return NETWORK_TYPE.NETWORK_TYPE_NONE;
        }
        switch (networkInfo.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
            case TelephonyManager.NETWORK_TYPE_GSM:
                return NETWORK_TYPE.NETWORK_TYPE_2G;
            case TelephonyManager.NETWORK_TYPE_LTE:
            case TelephonyManager.NETWORK_TYPE_IWLAN:
            case TelephonyManager.NETWORK_TYPE_NR:
                return NETWORK_TYPE.NETWORK_TYPE_4G;
            // Every mobile subtype not listed above, including UMTS, HSPA and unknown ones, counts
            // as 3G.
            default:
                return NETWORK_TYPE.NETWORK_TYPE_3G;
        }
    }
}
