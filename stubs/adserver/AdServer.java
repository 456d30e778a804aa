/*
 * Stand-in for the house-ad server, which this build can't have: ads are not rebuilt. It serves a
 * folder laid out as Banner asks for it (banner_data/<country or language>/<banner id>/banner.xml,
 * banner.png and img/img<N>.png) over HTTP on this machine. Banner names another host, so the app
 * reaches this server through the JVM's proxy settings (http.proxyHost, http.proxyPort), and the
 * requests come in absolute form. Start it with: java stubs/adserver/AdServer.java stubs/adserver 8080
 */
package adserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;

public class AdServer {

    /**
     * Serves folder on this machine's loopback address; port 0 takes a free one.
     */
    public static HttpServer start(final File folder, int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                File file = new File(folder, exchange.getRequestURI().getPath());
                if (file.isFile()) {
                    exchange.sendResponseHeaders(200, file.length());
                    Files.copy(file.toPath(), exchange.getResponseBody());
                } else {
                    exchange.sendResponseHeaders(404, -1);
                }
                exchange.close();
            }
        });
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        start(new File(args[0]), Integer.parseInt(args[1]));
    }
}
