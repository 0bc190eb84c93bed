// Stand-in for the game's servers (state and stats): a small HTTP server on this machine, on the
// port of baseConfig.json's addresses. It prints each request, keeps it for tests and answers 200;
// a GET gets the app's icon as a picture, sent as application/octet-stream.
package com.torralia.celeb;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static java.nio.charset.StandardCharsets.UTF_8;

import org.json.JSONObject;

public class GameServer {
    public static final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
    public static String address;
    private static HttpServer server;

    public static synchronized void start() throws Exception {
        if (server != null) {
            return;
        }
        String config = new String(Files.readAllBytes(Paths.get("src/main/assets/baseConfig.json")), UTF_8);
        address = new JSONObject(config).getString("state_server_address");
        URI uri = URI.create(address);
        server = HttpServer.create(new InetSocketAddress(uri.getHost(), uri.getPort()), 0);
        server.createContext("/", exchange -> {
            String request = exchange.getRequestMethod() + " " + exchange.getRequestURI() + " "
                    + URLDecoder.decode(new String(exchange.getRequestBody().readAllBytes(), UTF_8), UTF_8);
            System.out.println("server <- " + request);
            requests.add(request);
            byte[] answer = exchange.getRequestMethod().equals("GET")
                    ? Files.readAllBytes(Paths.get("src/main/res/drawable/icon.png")) : new byte[0];
            exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
            exchange.sendResponseHeaders(200, answer.length == 0 ? -1 : answer.length);
            exchange.getResponseBody().write(answer);
            exchange.close();
        });
        server.start();
    }

    /** The first request kept that starts with prefix, waiting up to five seconds for it. */
    public static String await(String prefix) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            synchronized (requests) {
                for (String request : requests) {
                    if (request.startsWith(prefix)) {
                        return request;
                    }
                }
            }
            Thread.sleep(10);
        }
        return null;
    }
}
