package com.ogury.analytics.stubs;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the ingest and config server, on 127.0.0.1: it keeps every POST (API key and
 * body) and the latest body per API key, and answers each with that latest body and the status
 * set in status.
 */
public class IngestServer {
    public final HttpServer server;
    public final List<String> apiKeys = Collections.synchronizedList(new ArrayList<String>());
    public final List<byte[]> bodies = Collections.synchronizedList(new ArrayList<byte[]>());
    public final Map<String, byte[]> latest = Collections.synchronizedMap(new HashMap<String, byte[]>());
    public volatile int status = 200;

    public IngestServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String apiKey = exchange.getRequestHeaders().getFirst("X-Api-Key");
            byte[] body = exchange.getRequestBody().readAllBytes();
            apiKeys.add(apiKey);
            bodies.add(body);
            latest.put(apiKey, body);
            byte[] answer = latest.get(apiKey);
            exchange.sendResponseHeaders(status, answer.length == 0 ? -1 : answer.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(answer);
            }
        });
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }
}
