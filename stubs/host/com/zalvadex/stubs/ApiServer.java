/*
 * Stand-in for the app's API server and the IP-info service, on loopback (JDK HttpServer).
 * POST (form): action=app_data answers the JSON of the data file (a missing file answers HTTP 500),
 * action=contact records the submission (CONTACTS, and a line on stdout) and answers success;
 * action=event records the event with its device fields (EVENTS, and a line on stdout) and answers success.
 * GET /json answers the IP-info fields countryCode (the setting COUNTRY) and query (the caller's address);
 * GET /static/NAME serves the file NAME beside the data file (flags, banners).
 * Run: java ... com.zalvadex.stubs.ApiServer PORT DATA_FILE [COUNTRY]
 */
package com.zalvadex.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ApiServer {

    public static volatile Path dataFile;
    public static volatile String COUNTRY = "US";
    public static final List<Map<String, String>> CONTACTS = new ArrayList<>();
    public static final List<Map<String, String>> EVENTS = new ArrayList<>();

    public static HttpServer start(int port, Path data) throws IOException {
        dataFile = data;
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", ApiServer::handle);
        server.start();
        return server;
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if (path.equals("/json")) {
            String ip = exchange.getRemoteAddress().getAddress().getHostAddress();
            answer(exchange, 200, "{\"status\":\"success\",\"countryCode\":\"" + COUNTRY + "\",\"query\":\"" + ip + "\"}");
        } else if (path.startsWith("/static/")) {
            Path file = dataFile.resolveSibling(path.substring(1)).normalize();
            if (file.startsWith(dataFile.resolveSibling("static")) && Files.isRegularFile(file)) {
                answer(exchange, 200, Files.readAllBytes(file));
            } else {
                answer(exchange, 404, "not found");
            }
        } else {
            Map<String, String> form = parseForm(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            String action = String.valueOf(form.get("action"));
            if (action.equals("app_data")) {
                if (Files.isRegularFile(dataFile)) {
                    answer(exchange, 200, Files.readAllBytes(dataFile));
                } else {
                    answer(exchange, 500, "no data");
                }
            } else if (action.equals("contact")) {
                synchronized (CONTACTS) {
                    CONTACTS.add(form);
                }
                System.out.println("contact: " + form);
                answer(exchange, 200, "{\"status\":\"success\",\"message\":\"Your message has been sent.\"}");
            } else if (action.equals("event")) {
                synchronized (EVENTS) {
                    EVENTS.add(form);
                }
                System.out.println("event: " + form);
                answer(exchange, 200, "{\"status\":\"success\"}");
            } else {
                answer(exchange, 400, "{\"status\":\"failed\",\"message\":\"unknown action\"}");
            }
        }
    }

    private static Map<String, String> parseForm(String body) {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return form;
    }

    private static void answer(HttpExchange exchange, int code, String body) throws IOException {
        answer(exchange, code, body.getBytes(StandardCharsets.UTF_8));
    }

    private static void answer(HttpExchange exchange, int code, byte[] body) throws IOException {
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public static void main(String[] args) throws IOException {
        if (args.length > 2) {
            COUNTRY = args[2];
        }
        start(Integer.parseInt(args[0]), Paths.get(args[1]));
        System.out.println("stub API server on http://127.0.0.1:" + args[0] + "/");
    }
}
