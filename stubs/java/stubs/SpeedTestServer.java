/*
 * Stand-in for the servers the app talks to outside this machine: the speed-test server list
 * ("servers?engine=js"), a speed-test server (the random*.jpg download files and upload.php) and the
 * external-IP lookup ("/?format=json" answers the caller's own address) and the ad library's ad-config
 * server ("get-space.php?spaceName=…" answers the ads that stubs/ad-spaces.json lists for the space, else
 * []). It lists itself as the one speed-test server. Runs and tests start it and point the app at it: the
 * system properties "speedtest.servers", "ipify.url" and "adconfig.url", and Constants.urlGet*.
 */
package stubs;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Random;
import java.util.concurrent.Executors;

public final class SpeedTestServer {
    private static HttpServer server;

    /**
     * Starts it once on 127.0.0.1 at the port given (the app reaches the speed-test files on port 80).
     * Each Robolectric sandbox (test classes with other settings) loads this class anew: where the port
     * is taken, the copy an earlier sandbox started in this JVM serves it.
     */
    public static synchronized String start(int port) throws IOException {
        if (server == null) {
            try {
                server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
            } catch (BindException servedAlready) {
                return "http://127.0.0.1" + (port == 80 ? "" : ":" + port) + "/";
            }
            server.setExecutor(Executors.newCachedThreadPool());
            server.createContext("/", SpeedTestServer::handle);
            server.start();
        }
        return "http://127.0.0.1" + (port == 80 ? "" : ":" + port) + "/";
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String base = "http://127.0.0.1" + (exchange.getLocalAddress().getPort() == 80 ? "" : ":" + exchange.getLocalAddress().getPort());
        if (path.endsWith("/servers")) {
            send(exchange, "application/json", ("[{\"url\":\"" + base + "/speedtest/upload.php\",\"lat\":\"21.0333\","
                    + "\"lon\":\"105.8500\",\"distance\":1,\"name\":\"This machine\",\"country\":\"Local\",\"cc\":\"LO\","
                    + "\"sponsor\":\"Local stand-in\",\"id\":\"1\",\"preferred\":0,\"https_functional\":0,"
                    + "\"host\":\"127.0.0.1\"}]").getBytes(StandardCharsets.UTF_8));
        } else if (path.endsWith(".jpg")) {
            // random4000x4000.jpg and random3000x3000.jpg, random bytes of about the real files' sizes
            int size = path.endsWith("random4000x4000.jpg") ? 31_625_365 : path.endsWith("random3000x3000.jpg") ? 17_816_816 : 1_986_284;
            exchange.sendResponseHeaders(200, size);
            byte[] chunk = new byte[64 * 1024];
            new Random().nextBytes(chunk);
            try (OutputStream out = exchange.getResponseBody()) {
                for (int left = size; left > 0; left -= chunk.length) out.write(chunk, 0, Math.min(left, chunk.length));
            } catch (IOException clientStopped) {
                // the test stops reading when its time is up
            }
        } else if (path.endsWith("upload.php")) {
            long read = 0;
            byte[] buffer = new byte[64 * 1024];
            try (InputStream in = exchange.getRequestBody()) {
                for (int n; (n = in.read(buffer)) != -1; ) read += n;
            }
            send(exchange, "text/plain", ("size=" + read).getBytes(StandardCharsets.UTF_8));
        } else if (path.endsWith("get-space.php")) {
            // read from the working directory, the project's root under Maven
            JsonObject spaces;
            try (Reader in = new InputStreamReader(new FileInputStream("stubs/ad-spaces.json"), StandardCharsets.UTF_8)) {
                spaces = new Gson().fromJson(in, JsonObject.class);
            }
            String space = URLDecoder.decode(String.valueOf(query(exchange, "spaceName")), "UTF-8");
            send(exchange, "application/json", (spaces.has(space) ? spaces.get(space).toString() : "[]")
                    .getBytes(StandardCharsets.UTF_8));
        } else if ("json".equals(query(exchange, "format"))) {
            // Callers reach this server only over loopback, so this answers a loopback address,
            // where the public lookup gives the caller's public one.
            send(exchange, "application/json", ("{\"ip\":\"" + exchange.getRemoteAddress().getAddress().getHostAddress() + "\"}")
                    .getBytes(StandardCharsets.UTF_8));
        } else {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
        }
    }

    private static String query(HttpExchange exchange, String name) {
        String query = exchange.getRequestURI().getQuery();
        if (query == null) return null;
        for (String pair : query.split("&")) {
            if (pair.startsWith(name + "=")) return pair.substring(name.length() + 1);
        }
        return null;
    }

    private static void send(HttpExchange exchange, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
