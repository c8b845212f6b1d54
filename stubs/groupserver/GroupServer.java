/*
 * Stand-in for the app's group server, which can't be had here. It serves, on 127.0.0.1:
 *   /groups?page=N&lang=..&tag_id=T  {"groups": [{"name": .., "id": .., "lang": ..}, ...]},
 *                                    10 a page, of category T when tag_id is given;
 *   /group?user_hash=..&v=..&id=ID   {"link": invite code}, or 404 for an unknown id.
 * The groups come from groups.csv beside this file: id,category,lang,name,invite code.
 * Alone: java stubs/groupserver/GroupServer.java PORT (from the project's root).
 */
package groupserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GroupServer {
    private static final int PAGE_SIZE = 10;

    private final List<String[]> groups = new ArrayList<>();
    private final HttpServer server;

    /** Starts serving on the given port; 0 takes a free one. */
    public GroupServer(int port) throws IOException {
        for (String line : Files.readAllLines(Paths.get("stubs/groupserver/groups.csv"), StandardCharsets.UTF_8)) {
            if (!line.isEmpty() && !line.startsWith("#")) {
                groups.add(line.split(",", 5));
            }
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/groups", this::groups);
        server.createContext("/group", this::group);
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void groups(HttpExchange exchange) throws IOException {
        Map<String, String> query = query(exchange);
        String tag = query.get("tag_id");
        int first = (Integer.parseInt(query.getOrDefault("page", "1")) - 1) * PAGE_SIZE;
        StringBuilder json = new StringBuilder("{\"groups\": [");
        int matched = 0;
        for (String[] group : groups) {
            if (tag != null && !tag.equals(group[1])) {
                continue;
            }
            if (matched >= first && matched < first + PAGE_SIZE) {
                json.append(matched > first ? ", " : "")
                        .append("{\"name\": ").append(quote(group[3]))
                        .append(", \"id\": ").append(quote(group[0]))
                        .append(", \"lang\": ").append(quote(group[2])).append("}");
            }
            matched++;
        }
        send(exchange, 200, json.append("]}").toString());
    }

    private void group(HttpExchange exchange) throws IOException {
        String id = query(exchange).get("id");
        for (String[] group : groups) {
            if (group[0].equals(id)) {
                send(exchange, 200, "{\"link\": " + quote(group[4]) + "}");
                return;
            }
        }
        send(exchange, 404, "{}");
    }

    private static Map<String, String> query(HttpExchange exchange) {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            String[] kv = pair.split("=", 2);
            query.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                    kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        return query;
    }

    private static String quote(String text) {
        return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    private static void send(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    public static void main(String[] args) throws IOException {
        GroupServer server = new GroupServer(Integer.parseInt(args[0]));
        System.out.println("Group server on http://127.0.0.1:" + server.getPort());
    }
}
