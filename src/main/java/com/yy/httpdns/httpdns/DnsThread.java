/*
 * Runs on its own thread and, for each configured domain, fetches candidate IPs from the HTTP DNS
 * service, times one request to each IP and reports the fastest per host through ThreadCallback.
 * run drives the loop, and queryIPs and speedTest each get their connection from open, which
 * applies the shared 3-second connect and read timeouts. Each of those two methods disconnects in
 * a finally block. The stop flag and the callback are volatile so another thread can change them
 * while run is going. Each DomainName's last DNS time is stamped after its host is handled,
 * whether or not an IP was found.
 */
package com.yy.httpdns.httpdns;

import com.yy.httpdns.bean.DomainName;
import com.yy.httpdns.log.DnsLog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * httpDns线程
 * 向httpDns服务请求每个域名的IP，逐个测速，把最快的IP回调出去
 */
public class DnsThread extends Thread {
    public static final String TAG = "DnsThread";
    // 连接和读取的超时时间(ms)
    private static final int TIMEOUT = 3000;

    private String dnsService;
    private Map<String, DomainName> domainMap;
    // true：停止
    private volatile boolean flag = false;
    private volatile ThreadCallback threadCallback;

    public DnsThread(String dnsService, Map<String, DomainName> domainMap) {
        this.dnsService = dnsService;
        this.domainMap = domainMap;
    }

    /**
     * 设置回调
     */
    public void setThreadCallback(ThreadCallback threadCallback) {
        this.threadCallback = threadCallback;
    }

    /**
     * 设置停止标志，true为停止
     */
    public void setFlag(boolean flag) {
        this.flag = flag;
    }

    @Override
    public void run() {
        for (DomainName domainName : domainMap.values()) {
            // The stop flag is checked only between domains, so a stop request lets the current
            // host finish its query and speed tests first.
            if (flag) {
                break;
            }
            String fastIP = null;
            long fastTime = Long.MAX_VALUE;
            for (String ip : queryIPs(domainName.getHostName())) {
                long time = speedTest(domainName, ip);
                if (time >= 0 && time < fastTime) {
                    fastTime = time;
                    fastIP = ip;
                }
            }
            DnsLog.i(TAG, domainName.getHostName() + " fastIP: " + fastIP);
            domainName.setLastDnsTime(System.currentTimeMillis());
            // 回调可能被其他线程置为null，只读一次
            ThreadCallback callback = threadCallback;
            if (callback != null) {
                callback.finish(domainName.getHostName(), fastIP);
            }
        }
    }

    /**
     * 向httpDns服务请求域名对应的IP，返回内容为用;分隔的IP
     */
    private List<String> queryIPs(String hostName) {
        List<String> ips = new ArrayList<>();
        HttpURLConnection connection = null;
        try {
            connection = open(dnsService + hostName);
            // A non-200 status or an IOException yields an empty list, so run then reports null
            // for this host.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return ips;
            }
            BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
            StringBuilder body = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                // Lines are joined with no separator, so IPs must be separated by ';' in the body
                // and not by line breaks.
                body.append(line);
            }
            reader.close();
            for (String ip : body.toString().split(";")) {
                if (!ip.trim().equals("")) {
                    ips.add(ip.trim());
                }
            }
        } catch (IOException e) {
            DnsLog.e(TAG, "queryIPs exception, host=" + hostName + " message=" + e.toString());
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        return ips;
    }

    /**
     * 测速：请求 protocol://ip:port + api，带上Host头
     *
     * @return 耗时(ns)，不是200或失败返回-1
     */
    private long speedTest(DomainName domainName, String ip) {
        HttpURLConnection connection = null;
        try {
            // The clock starts before the connection is opened and stops once the status code is
            // read, so the time covers the connect and the response headers but not the body.
            long start = System.nanoTime();
            connection = open(domainName.getProtocol() + "://" + ip + ":"
                    + domainName.getPort() + domainName.getApi());
            // The URL names the raw IP, so the Host header makes the server see the domain's
            // header host instead of the IP.
            connection.setRequestProperty("Host", domainName.getHeaderHost());
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return -1;
            }
            return System.nanoTime() - start;
        } catch (IOException e) {
            DnsLog.e(TAG, "speedTest exception, ip=" + ip + " message=" + e.toString());
            return -1;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private HttpURLConnection open(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(TIMEOUT);
        connection.setReadTimeout(TIMEOUT);
        return connection;
    }

    /**
     * 每个域名测速结束的回调
     */
    public interface ThreadCallback {
        void finish(String hostName, String fastIP);
    }
}
