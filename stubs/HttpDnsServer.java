/*
 * Stand-in for the HTTP DNS service, which these machines can't reach. Run as
 * `java stubs/HttpDnsServer.java PORT`; it listens on 127.0.0.1 only.
 * A GET with the query dn=NAME answers NAME's IPv4 addresses from the JVM's own resolver, joined
 * by ';' (an empty body when NAME resolves nowhere). Any other GET answers 200 with an empty body,
 * so the same process stands in for the hosts' own server in the library's speed test.
 */

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.util.StringJoiner;

public class HttpDnsServer {

    public static void main(String[] args) throws Exception {
        int port = Integer.parseInt(args[0]);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            String query = exchange.getRequestURI().getQuery();
            String body = "";
            if (query != null && query.startsWith("dn=")) {
                body = resolve(query.substring("dn=".length()));
            }
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, bytes.length == 0 ? -1 : bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
        System.out.println("HTTP DNS stand-in on 127.0.0.1:" + port);
    }

    private static String resolve(String name) {
        StringJoiner ips = new StringJoiner(";");
        try {
            for (InetAddress address : InetAddress.getAllByName(name)) {
                if (address instanceof Inet4Address) {
                    ips.add(address.getHostAddress());
                }
            }
        } catch (UnknownHostException e) {
            // resolves nowhere: an empty answer
        }
        return ips.toString();
    }
}
