// Stand-in for the user web service the app sends its profile to, which can't be had here: a small
// working server on this machine (JDK only). POST stores a profile and answers 201 with
// {"PrimaryKey": a new id}; PUT replaces the stored profile its PrimaryKey names (204), or answers
// 404 for an unknown one; a wrong or missing PresharedKey answers 401.
// Start: java stubs/userservice/UserWebService.java [port] [key]
package userservice;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UserWebService {
    public static final int DEFAULT_PORT = 8642;
    public static final String DEFAULT_KEY = "mypath-local-key";
    private static final Pattern PRIMARY_KEY = Pattern.compile("\"PrimaryKey\"\\s*:\\s*\"([^\"]*)\"");

    /** The stored profiles, as the JSON text last sent for each id. */
    public final Map<String, String> profiles = new ConcurrentHashMap<>();
    private final String key;
    private final HttpServer server;

    public UserWebService(int port, String key) throws IOException {
        this.key = key;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/users", this::handle);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String method = exchange.getRequestMethod();
        if (!("PresharedKey " + key).equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
            send(exchange, 401, null);
        } else if ("POST".equals(method)) {
            String id = UUID.randomUUID().toString();
            profiles.put(id, body);
            send(exchange, 201, "{\"PrimaryKey\": \"" + id + "\"}");
        } else if ("PUT".equals(method)) {
            Matcher m = PRIMARY_KEY.matcher(body);
            if (m.find() && profiles.containsKey(m.group(1))) {
                profiles.put(m.group(1), body);
                send(exchange, 204, null);
            } else {
                send(exchange, 404, null);
            }
        } else {
            send(exchange, 405, null);
        }
        System.out.println(method + " " + exchange.getRequestURI() + " -> " + exchange.getResponseCode());
    }

    private static void send(HttpExchange exchange, int status, String json) throws IOException {
        if (json == null) {
            exchange.sendResponseHeaders(status, -1);
        } else {
            byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(status, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        }
        exchange.close();
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        String key = args.length > 1 ? args[1] : DEFAULT_KEY;
        new UserWebService(port, key);
        System.out.println("User web service stand-in listening on http://localhost:" + port + "/users");
    }
}
