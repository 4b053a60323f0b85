/*
 * Listens for connectivity broadcasts, refreshes the shared NetWorkInfo on each one, and calls the
 * handler only when the network moved to a different WIFI name or mobile subtype. Last-seen values
 * are cleared on disconnect, so coming back to a previous network after losing it counts as a
 * change.
 */
package com.yy.httpdns.httpdns;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.yy.httpdns.bean.NetWorkInfo;
import com.yy.httpdns.util.NetworkUtil;

/**
 * 网络变化
 * 只关心网络变化了，与之前保存的WIFI和移动网络的情况比较
 */

public class NetworkBroadcastReceiver extends BroadcastReceiver {

    public static final String TAG = "NetworkBroadcast";
    /**
     * These are static, so the last-seen state is shared by every receiver instance and outlives
     * any one of them. The start values TYPE_UNKNOWN and "" make the first real WIFI or mobile
     * event trigger a lookup.
     */
    private static int mobileType = NetworkUtil.TYPE_UNKNOWN;
    private static String wifiSSID = "";
    public NetEventHandle netEventHandle;

    /**
     * The same object DnsClient reads in lookup, so updates here change the keys it uses.
     */
    private NetWorkInfo netWorkInfo;

    public NetworkBroadcastReceiver(NetWorkInfo netWorkInfo) {
        this.netWorkInfo = netWorkInfo;
    }

    /**
     * 　设置handler
     *
     * @param netEventHandle
     */
    public void setNetEventHandle(NetEventHandle netEventHandle) {
        this.netEventHandle = netEventHandle;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // needDns runs before the null check, so the network state is recorded even before a
        // handler is set.
        if (needDns(context) && netEventHandle != null) {
            netEventHandle.netHandler();
        }
    }

    /**
     * 判断是否真的是网络连接改变
     *
     * @param context
     * @return
     */
    private boolean needDns(Context context) {
        boolean flag = false;
        int networkType = NetworkUtil.getNetworkStatus(context);
        if ((networkType == NetworkUtil.TYPE_UNKNOWN)
                || (networkType == NetworkUtil.TYPE_NOT_NETWORK)) {
            mobileType = NetworkUtil.TYPE_UNKNOWN;
            wifiSSID = "";
            netWorkInfo = netWorkInfo.initByUnknow(networkType);
        } else {
            if (networkType == NetworkUtil.TYPE_WIFI) {
                // Resetting the other kind's value means WIFI s, then mobile, then WIFI s again
                // triggers on the return.
                mobileType = NetworkUtil.TYPE_UNKNOWN;
                String ssid = NetworkUtil.getWifiSSID(context);
                netWorkInfo = netWorkInfo.initByWIFI(NetworkUtil.TYPE_WIFI, ssid);
                //非空并且与上次记录的WIFI名称不一样，才去DNS
                if ((!ssid.equals("")) && (!ssid.equals(wifiSSID))) {
                    wifiSSID = ssid;
                    flag = true;
                }
            } else if (networkType == NetworkUtil.TYPE_MOBILE) {
                wifiSSID = "";
                int type = NetworkUtil.getMobileNetType(context);
                netWorkInfo = netWorkInfo.initByMobile(NetworkUtil.TYPE_MOBILE, type);
                // An unknown subtype updates netWorkInfo but neither triggers a lookup nor
                // replaces the saved subtype.
                if ((type != NetworkUtil.TYPE_UNKNOWN) && (type != mobileType)) {
                    mobileType = type;
                    flag = true;
                }
            }
        }
        return flag;
    }

    /**
     * 网路变化回调
     */
    public interface NetEventHandle {
        void netHandler();
    }

}
