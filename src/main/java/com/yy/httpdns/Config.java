/*
 * Holds the settings given to the constructor (an Android Context, the HTTP DNS query URL prefix
 * and the domains keyed by host name) and returns them through getters, with no setters.
 */
package com.yy.httpdns;

import android.content.Context;

import com.yy.httpdns.bean.DomainName;

import java.util.Map;

/**
 * 配置：Context、httpDns服务地址、需要解析的域名
 */
public class Config {
    private Context context;
    // httpDns服务的查询地址，后面直接拼接hostName
    private String dnsService;
    // K：hostName V：域名Bean
    private Map<String, DomainName> domainMap;

    /**
     * The map is stored by reference, so later changes the caller makes to it show through
     * getDomainMap.
     */
    public Config(Context context, String dnsService, Map<String, DomainName> domainMap) {
        this.context = context;
        this.dnsService = dnsService;
        this.domainMap = domainMap;
    }

    public Context getContext() {
        return context;
    }

    public String getDnsService() {
        return dnsService;
    }

    public Map<String, DomainName> getDomainMap() {
        return domainMap;
    }
}
