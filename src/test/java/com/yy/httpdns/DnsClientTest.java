/*
 * Exercises DnsClient end to end under Robolectric against one local HttpServer on a free port.
 * The answers map decides what /d returns per host, queries counts DNS requests, and hostHeaders
 * records the Host header each /api hit carried, so tests check both results and traffic.
 * Resolution runs on DnsThread instances, so every step that may start one is followed by
 * awaitDnsThreads before any assertion.
 */
package com.yy.httpdns;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.yy.httpdns.bean.DomainName;
import com.yy.httpdns.httpdns.DnsThread;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Start, resolve, look up and network change through DnsClient, against an HTTP server on
 * 127.0.0.1 that is both the HTTP DNS service (/d?dn=NAME) and the hosts' own API (/api answers
 * 200, /broken 500).
 */
@RunWith(RobolectricTestRunner.class)
public class DnsClientTest {
    /**
     * JUnit builds a fresh instance per test, so these start empty. They are concurrent
     * collections because server handler threads write them while the test thread reads.
     */
    private final Map<String, String> answers = new ConcurrentHashMap<>();
    private final AtomicInteger queries = new AtomicInteger();
    private final List<String> hostHeaders = new CopyOnWriteArrayList<>();
    private HttpServer server;
    private Context context;

    @Before
    public void setUp() throws IOException {
        context = RuntimeEnvironment.getApplication();
        // Port 0 takes any free port, and domain() and client() read the real port from getAddress
        // so both the DNS URL and the speed-test URL reach this server.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/d", exchange -> {
            queries.incrementAndGet();
            // The query is "dn=NAME", so dropping the 3-character prefix leaves the host. An
            // unknown host gets an empty body, which the client parses to no IPs.
            String host = exchange.getRequestURI().getQuery().substring("dn=".length());
            respond(exchange, 200, answers.getOrDefault(host, ""));
        });
        server.createContext("/api", exchange -> {
            hostHeaders.add(exchange.getRequestHeaders().getFirst("Host"));
            respond(exchange, 200, "ok");
        });
        server.createContext("/broken", exchange -> respond(exchange, 500, ""));
        server.start();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    @Test
    public void startLoadsWhatAnEarlierClientStored() throws InterruptedException {
        // The first client resolves and stores a.test. The second is never started, yet it is
        // expected to return the stored IP with the query count still 1, so the answer cannot come
        // from a new /d request.
        answers.put("a.test", "127.0.0.1");
        resolved(domain("a.test", "/api"));

        DnsClient second = client(domain("a.test", "/api"));
        assertEquals("127.0.0.1", second.lookup("a.test"));
        assertEquals(1, queries.get());
    }

    @Test
    public void resolveKeepsTheIpThatAnswersWithTheHostHeader() throws InterruptedException {
        answers.put("a.test", "127.0.0.2;127.0.0.1");
        DnsClient client = resolved(domain("none.test", "/api"), domain("a.test", "/api"));

        assertEquals("127.0.0.1", client.lookup("a.test"));
        // none.test has no answer and so no IP, and lookup is expected to give back the host name
        // itself.
        assertEquals("none.test", client.lookup("none.test"));
        assertEquals(Collections.singletonList("header.a.test"), hostHeaders);
    }

    @Test
    public void resolvePassesOverAnIpAnsweringNon200() throws InterruptedException {
        answers.put("b.test", "127.0.0.1");
        // /broken answers 500, so the only IP fails its speed test and lookup should fall back to
        // the host name.
        DnsClient client = resolved(domain("b.test", "/broken"));

        assertEquals("b.test", client.lookup("b.test"));
    }

    @Test
    public void lookupGivesTheHostForAnUnknownHostOrWithNoNetwork() throws InterruptedException {
        answers.put("a.test", "127.0.0.1");
        DnsClient client = resolved(domain("a.test", "/api"));
        assertEquals("other.test", client.lookup("other.test"));

        // With no active network, a new client is expected to find nothing stored for a.test and
        // return the host, even though the first client resolved it.
        shadowOf(context.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        assertEquals("a.test", client(domain("a.test", "/api")).lookup("a.test"));
    }

    @Test
    public void networkChangeStartsARunOnlyForANewNetworkPastItsInterval() throws InterruptedException {
        answers.put("a.test", "127.0.0.1");
        DomainName domainName = domain("a.test", "/api");
        DnsClient client = client(domainName);

        // This client is never started, so the one query here can only come from the connectivity
        // broadcast handled on the main looper.
        connectToWifi("lab");
        assertEquals(1, queries.get());
        assertEquals("127.0.0.1", client.lookup("a.test"));

        // A new SSID while the host is in its interval.
        connectToWifi("lab2");
        // A different SSID alone brings no new query while a.test is still within its interval.
        assertEquals(1, queries.get());

        // The same SSID again, with the host past its interval.
        domainName.setLastDnsTime(0L);
        // Zeroing lastDnsTime puts a.test past its interval, but the SSID matches the last one, so
        // the count is expected to stay 1.
        connectToWifi("lab2");
        assertEquals(1, queries.get());
    }

    private DomainName domain(String hostName, String api) {
        return new DomainName(hostName, "http", api, server.getAddress().getPort(), "header." + hostName);
    }

    private DnsClient client(DomainName... domainNames) {
        // LinkedHashMap keeps the hosts in the order given.
        Map<String, DomainName> domainMap = new LinkedHashMap<>();
        for (DomainName domainName : domainNames) {
            domainMap.put(domainName.getHostName(), domainName);
        }
        String dnsService = "http://127.0.0.1:" + server.getAddress().getPort() + "/d?dn=";
        return new DnsClient(new Config(context, dnsService, domainMap));
    }

    /** A client that has run startHttpDns to its end. */
    private DnsClient resolved(DomainName... domainNames) throws InterruptedException {
        DnsClient client = client(domainNames);
        client.startHttpDns();
        awaitDnsThreads();
        return client;
    }

    private void connectToWifi(String ssid) throws InterruptedException {
        // Installs a connected WIFI network with the given SSID in the Robolectric shadows, then
        // broadcasts CONNECTIVITY_ACTION. idleMainLooper runs the registered receivers before the
        // DnsThreads are awaited.
        shadowOf(context.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                        ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        WifiInfo wifiInfo = ShadowWifiInfo.newInstance();
        shadowOf(wifiInfo).setSSID(ssid);
        shadowOf(context.getSystemService(WifiManager.class)).setConnectionInfo(wifiInfo);
        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        ShadowLooper.idleMainLooper();
        awaitDnsThreads();
    }

    /** Waits for every DnsThread that has been started, so each callback has run. */
    private static void awaitDnsThreads() throws InterruptedException {
        // getAllStackTraces lists only live threads, so finished DnsThreads are skipped, and the
        // 10-second join cap keeps a stuck thread from hanging the test.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread instanceof DnsThread) {
                thread.join(10000);
            }
        }
    }

    private static void respond(HttpExchange exchange, int code, String body) throws IOException {
        byte[] bytes = body.getBytes("UTF-8");
        // For HttpServer a length of -1 means no body at all, while 0 would mean a chunked body,
        // so empty answers send -1.
        exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
