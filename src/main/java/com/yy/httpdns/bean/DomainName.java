/*
 * Holds one host's request settings (protocol, api, port, header host) plus the timing that
 * decides whether it is due for another lookup: checkInterval compares the current time with
 * lastDnsTime plus interval.
 */
package com.yy.httpdns.bean;

/**
 * 域名Bean
 */
public class DomainName {
    //两次dns之间的最小间隔
    private long interval;
    //　之前一次请求的时间
    private long lastDnsTime;

    //attribute
    private String headerHost;
    private String hostName;
    private String api;
    private int port;
    private String protocol;

    public DomainName(String hostName, String protocol, String api, int port, String headerHost) {
        lastDnsTime = 0;
        this.hostName = hostName;
        this.protocol = protocol;
        this.api = api;
        this.port = port;
        this.headerHost = headerHost;
        // Defaults to 60000 ms, one minute; with lastDnsTime at 0 the first check passes.
        interval = 60 * 1000;
    }

    public Long getInterval() {
        return interval;
    }

    public void setInterval(Long interval) {
        this.interval = interval;
    }

    public Long getLastDnsTime() {
        return lastDnsTime;
    }

    public void setLastDnsTime(Long lastDnsTime) {
        this.lastDnsTime = lastDnsTime;
    }

    public String getHostName() {
        return hostName;
    }

    public String getApi() {
        return api;
    }

    public int getPort() {
        return port;
    }

    public String getProtocol() {
        return protocol;
    }

    public String getHeaderHost() {
        return headerHost;
    }

    /**
     * 检测距离上次dns是否已超过间隔
     *
     * @return
     */
    public boolean checkInterval() {
        long nowTime = System.currentTimeMillis();
        // Strictly greater: with lastDnsTime 1000 and interval 60000, time 61000 returns false and
        // 61001 returns true.
        if (nowTime > getInterval() + getLastDnsTime()) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public String toString() {
        return "DomainName{" +
                "interval=" + interval +
                ", lastDnsTime=" + lastDnsTime +
                ", headerHost='" + headerHost + '\'' +
                ", hostName='" + hostName + '\'' +
                ", api='" + api + '\'' +
                ", port=" + port +
                ", protocol='" + protocol + '\'' +
                '}';
    }
}
