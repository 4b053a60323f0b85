/*
 * Records the current network type with either its WIFI name or its mobile subtype and turns them
 * into the storage key for a host's answer. The initBy methods change this object and return it,
 * so callers that reassign their reference still share one instance.
 */
package com.yy.httpdns.bean;

import com.yy.httpdns.log.DnsLog;
import com.yy.httpdns.util.NetworkUtil;

/**
 * 网络相关信息
 */

public class NetWorkInfo {

    private static final String TAG = "NetWorkInfo";
    // wifi/移动网络类型
    private int netType;
    // 移动网络类型
    private int mobileType;
    // WIFI名称
    private String wifiSSID;

    public NetWorkInfo() {
        // -10 matches none of the NetworkUtil types, so getSharePreKey returns null until an
        // initBy call.
        this.netType = -10;
        this.mobileType = -10;
        this.wifiSSID = "";
    }

    /**
     * 　初始化WIFI的情况
     */
    public NetWorkInfo initByWIFI(int netType, String wifiSSID) {
        DnsLog.i(TAG, "wifi network netType: " + netType
                + "  wifiSSID: " + wifiSSID);
        this.netType = netType;
        // mobileType is left as it was; getSharePreKey reads only the field matching netType, so
        // the old value is ignored.
        this.wifiSSID = wifiSSID;
        return this;
    }

    /**
     * 初始化移动网络
     */
    public NetWorkInfo initByMobile(int netType, int mobileType) {
        DnsLog.i(TAG, "mobile network netType: " + netType
                + "  mobileType: " + mobileType);
        this.netType = netType;
        this.mobileType = mobileType;
        return this;
    }

    /**
     * 　初始化未知网络或者没网的情况
     */
    public NetWorkInfo initByUnknow(int netType) {
        DnsLog.i(TAG, "unknow or not network netType: " + netType);
        this.netType = netType;
        return this;
    }

    public int getNetType() {
        return netType;
    }

    public int getMobileType() {
        return mobileType;
    }

    public String getWifiSSID() {
        return wifiSSID;
    }

    /**
     * 获取当前网络对应的key
     * 当前保存结果的key值：netType + hostname + [wifiSSID/mobileType]
     */
    public String getSharePreKey(String host) {
        if (netType == NetworkUtil.TYPE_WIFI) {
            if (!wifiSSID.equals("")) {
                // Example: host h on SSID s gives key 1hs; on mobile subtype 3 it gives 2h3, so a
                // network switch changes the key.
                return netType + host + wifiSSID;
            }
        } else if (netType == NetworkUtil.TYPE_MOBILE) {
            if (mobileType != NetworkUtil.TYPE_UNKNOWN) {
                return netType + host + mobileType;
            }
        }
        return null;
    }

}
