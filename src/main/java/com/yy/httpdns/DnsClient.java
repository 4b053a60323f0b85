/*
 * Resolves configured host names to the fastest IP found by a background thread, storing answers
 * per network so each WIFI name or mobile subtype keeps its own. The constructor reads the current
 * network into a NetWorkInfo, loads saved answers for it into resultMap, then registers a receiver
 * that shares that NetWorkInfo and calls netHandler on real changes. startHttpDns runs DnsThread,
 * whose callback stores each result in memory and in preferences. lookup reads memory, then
 * preferences, then falls back to the host itself. Call unregisterReceiver when the client is no
 * longer used.
 */
package com.yy.httpdns;

import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.yy.httpdns.bean.DomainName;
import com.yy.httpdns.bean.NetWorkInfo;
import com.yy.httpdns.httpdns.DnsThread;
import com.yy.httpdns.httpdns.NetworkBroadcastReceiver;
import com.yy.httpdns.log.DnsLog;
import com.yy.httpdns.util.NetworkUtil;
import com.yy.httpdns.util.SharedPreferencesUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * 总入口
 */
public class DnsClient implements NetworkBroadcastReceiver.NetEventHandle {
    public static final String TAG = "DnsClient";
    private String dnsService;
    private Context context;
    // K：shareKey V：最快的ip
    private HashMap<String, String> resultMap = new HashMap<>();
    // 关于网络的信息
    private NetWorkInfo netWorkInfo;

    /**
     * Keys are the hosts to resolve; values carry the interval and last lookup time that
     * checkHostInInterval tests.
     */
    private Map<String, DomainName> domainMap;

    private DnsThread dnsThread;
    //广播
    private NetworkBroadcastReceiver networkBroadcastReceiver;

    public DnsClient(Config config) {
        netWorkInfo = new NetWorkInfo();
        this.dnsService = config.getDnsService();
        this.context = config.getContext();
        this.domainMap = config.getDomainMap();

        // Order matters: initDataFromSharePref needs netWorkInfo filled to build keys, and the
        // receiver gets this same object, so its updates reach lookup.
        initNetWorkInfo();
        initDataFromSharePref();
        registerReceiver(context);
        networkBroadcastReceiver.setNetEventHandle(this);
    }

    /**
     * 　初始化网络信息
     */
    private void initNetWorkInfo() {
        int netType = NetworkUtil.getNetworkStatus(context);
        // Only TYPE_NOT_NETWORK takes this branch; TYPE_UNKNOWN matches neither case below and
        // keeps the constructor values, for which getSharePreKey returns null.
        if (netType != NetworkUtil.TYPE_UNKNOWN && netType == NetworkUtil.TYPE_NOT_NETWORK) {
            netWorkInfo = netWorkInfo.initByUnknow(netType);
        } else {
            if (netType == NetworkUtil.TYPE_WIFI) {
                String wifiSSID = NetworkUtil.getWifiSSID(context);
                netWorkInfo = netWorkInfo.initByWIFI(netType, wifiSSID);
            } else if (netType == NetworkUtil.TYPE_MOBILE) {
                int mobileType = NetworkUtil.getMobileNetType(context);
                netWorkInfo = netWorkInfo.initByMobile(netType, mobileType);
            }
        }
    }

    /**
     * 初始化数据
     */
    private void initDataFromSharePref() {
        Set<String> keys = domainMap.keySet();
        for (String hostName : keys) {
            // With no usable network no key can be built, so the loop stops instead of skipping
            // hosts.
            if (netWorkInfo.getNetType() == NetworkUtil.TYPE_UNKNOWN ||
                    netWorkInfo.getNetType() == NetworkUtil.TYPE_NOT_NETWORK) {
                break;
            }
            String key = netWorkInfo.getSharePreKey(hostName);
            // Null when the SSID is empty or the mobile subtype is unknown; such hosts get no
            // saved answer.
            if (key == null) {
                continue;
            }
            String ip = SharedPreferencesUtil.get(context, key);
            if (ip != null) {
                resultMap.put(key, ip);
                DnsLog.i(TAG, "init data from sharePre " + hostName + "  " + ip);
            }
        }
    }

    /**
     * 开始httpDns请求
     */
    public void startHttpDns() {
        dnsThread = new DnsThread(dnsService, domainMap);
        dnsThread.setThreadCallback(new DnsThread.ThreadCallback() {
            @Override
            public void finish(String hostName, String fastIP) {
                if (fastIP != null) {
                    handlerResult(hostName, fastIP);
                }
            }
        });
        dnsThread.start();
    }

    /**
     * 网络改变，会回调这个
     */
    @Override
    public void netHandler() {
        // The running thread is flagged to stop and loses its callback before a new one starts.
        stopDnsThread();
        //判断时间间隔
        if (checkHostInInterval()) {
            DnsLog.i(TAG, "checkHostInInterval true start HttpDns");
            startHttpDns();
        }
    }

    /**
     * 判断时间间隔，超过间隔的才去做dns
     */
    private boolean checkHostInInterval() {
        Set<String> keys = domainMap.keySet();
        for (String hostName : keys) {
            DomainName domainName = domainMap.get(hostName);
            // A host whose lastDnsTime is still 0 passes at once, since 0 plus the interval is far
            // below the current time.
            if (domainName != null && domainName.checkInterval()) {
                return true;
            }
        }
        DnsLog.i(TAG, "checkHostInInterval false");
        return false;
    }

    /**
     * 处理结果
     */
    private void handlerResult(String host, String fastestIP) {
        //wifi或移动网络
        if (netWorkInfo.getNetType() != NetworkUtil.TYPE_NOT_NETWORK
                && netWorkInfo.getNetType() != NetworkUtil.TYPE_UNKNOWN) {
            // The key uses the network at the time the result arrives, which may differ from the
            // network when the thread started.
            String key = netWorkInfo.getSharePreKey(host);
            if (key == null) {
                return;
            }
            resultMap.put(key, fastestIP);
            // Persisted so initDataFromSharePref can reload it after a restart.
            SharedPreferencesUtil.put(context, key, fastestIP);
            DnsLog.i(TAG, "storage success data " + host + " "
                    + fastestIP + " resultMap size: " + resultMap.size());
        }
    }

    /**
     * 使用host去查找对应的IP
     * 根据sharePreKey 找到map中对应的IP
     */
    public String lookup(String host) {
        //wifi或移动网络
        if (netWorkInfo.getNetType() != NetworkUtil.TYPE_NOT_NETWORK
                && netWorkInfo.getNetType() != NetworkUtil.TYPE_UNKNOWN) {
            String ip = null;
            // Example: on WIFI with SSID s the key is 1+host+s; a miss in resultMap falls to
            // preferences, and a miss there returns host. A preferences hit is not copied into
            // resultMap.
            String key = netWorkInfo.getSharePreKey(host);
            if (key != null) {
                ip = resultMap.get(key);
                if (ip == null) {
                    //如果还是获取不到，再从sharePre里面获取
                    ip = SharedPreferencesUtil.get(context, key);
                }
            }
            if (ip == null) {
                ip = host;
            }
            DnsLog.i(TAG, host + " lookup fastIP: " + ip);
            return ip;
        } else {
            return host;
        }
    }

    /**
     * 注册广播接收者
     *
     * @param context
     */
    private void registerReceiver(Context context) {
        networkBroadcastReceiver = new NetworkBroadcastReceiver(netWorkInfo);
        IntentFilter intentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        context.registerReceiver(networkBroadcastReceiver, intentFilter);
    }

    /**
     * 注销广播接收者，不再使用DnsClient时调用（如Activity的onDestroy）
     */
    public void unregisterReceiver() {
        // Stops network callbacks only; a running DnsThread is not stopped here.
        context.unregisterReceiver(networkBroadcastReceiver);
    }

    private void stopDnsThread() {
        if (dnsThread != null) {
            dnsThread.setFlag(true);
            dnsThread.setThreadCallback(null);
        }
    }

}
