/*
 * Static helpers that ask Android's ConnectivityManager and WifiManager for the active network's
 * kind, WIFI name and mobile subtype. Each one catches any exception, logs it and returns a
 * fallback instead of throwing.
 */
package com.yy.httpdns.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.yy.httpdns.log.DnsLog;

/**
 * 网络工具类
 */
public class NetworkUtil {
    /**
     * These are this library's own codes, separate from ConnectivityManager's; -1 is also used for
     * an unknown mobile subtype.
     */
    public static final int TYPE_NOT_NETWORK = 0;
    public static final int TYPE_WIFI = 1;
    public static final int TYPE_MOBILE = 2;
    public static final int TYPE_UNKNOWN = -1;

    /**
     * 获取网络状态的类型wifi/移动/无
     *
     * @param context
     * @return
     */
    public static int getNetworkStatus(Context context) {
        int status = TYPE_UNKNOWN;
        try {
            ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            // No manager or no active network counts as no network, not unknown.
            if (manager == null || manager.getActiveNetworkInfo() == null) {
                return TYPE_NOT_NETWORK;
            }
            NetworkInfo info = manager.getActiveNetworkInfo();
            if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                status = TYPE_WIFI;
            } else if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
                // Any other active type, such as Ethernet, leaves TYPE_UNKNOWN.
                status = TYPE_MOBILE;
            }
        } catch (Exception e) {
            DnsLog.e("NetworkUtil", "getNetworkStatus exception, message=" + e.toString());
            status = TYPE_NOT_NETWORK;
        }
        return status;
    }

    /**
     * 获取WIFI名称
     *
     * @param context
     * @return
     */
    public static String getWifiSSID(Context context) {
        String ssid = "";
        try {
            WifiManager manager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            if (manager == null || manager.getConnectionInfo() == null) {
                return ssid;
            }
            WifiInfo info = manager.getConnectionInfo();
            // Returned as the platform gives it; an empty string means no WIFI info, which keeps
            // getSharePreKey from building a key.
            ssid = info.getSSID();
        } catch (Exception e) {
            DnsLog.e("NetworkUtil", "getWiFiSsid exception, message=" + e.toString());
            ssid = "";
        }
        return ssid;
    }

    /**
     * 获取移动网络类型 2g/3g/4g
     *
     * @param context
     * @return
     */
    public static int getMobileNetType(Context context) {
        int type = TYPE_UNKNOWN;
        try {
            ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (manager == null || manager.getActiveNetworkInfo() == null) {
                return type;
            }
            NetworkInfo info = manager.getActiveNetworkInfo();
            // The raw platform subtype is returned without checking that the active network is
            // mobile; the callers here ask only after getNetworkStatus returned TYPE_MOBILE.
            type = info.getSubtype();
        } catch (Exception e) {
            // On exception type stays TYPE_UNKNOWN.
            DnsLog.e("NetworkUtil", "getMobileNetType exception, message=" + e.toString());
        }
        return type;
    }

}
