package com.yy.httpdns;

import com.yy.httpdns.bean.DomainName;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.URL;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The library's example, an app's part run under Robolectric: resolve some hosts through an HTTP
 * DNS service and print what lookup gives. Not part of the default test run; see the README.
 */
@RunWith(RobolectricTestRunner.class)
public class DnsClientExample {

    @Test
    public void run() throws Exception {
        String dnsService = System.getProperty("dnsService", "http://127.0.0.1:8053/d?dn=");
        String[] hosts = System.getProperty("hosts", "demo.test,api.demo.test,nowhere.test").split(",");
        int port = new URL(dnsService).getPort();

        Map<String, DomainName> domainMap = new LinkedHashMap<>();
        for (String host : hosts) {
            domainMap.put(host, new DomainName(host, "http", "/", port, host));
        }
        DnsClient dnsClient = new DnsClient(new Config(RuntimeEnvironment.getApplication(), dnsService, domainMap));
        dnsClient.startHttpDns();

        // Wait for the run: poll lookup until every host resolves, three seconds at most.
        long end = System.currentTimeMillis() + 3000;
        for (String host : hosts) {
            while (dnsClient.lookup(host).equals(host) && System.currentTimeMillis() < end) {
                Thread.sleep(100);
            }
        }
        for (String host : hosts) {
            System.out.println(host + " -> " + dnsClient.lookup(host));
        }
    }
}
