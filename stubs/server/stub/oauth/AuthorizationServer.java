/*
 * A plain stand-in for an OAuth 2 authorization server: it signs every user in without asking
 * and keeps its codes in memory.
 * Start: java stubs/server/stub/oauth/AuthorizationServer.java [port] [clientId] [clientSecret]
 */
package stub.oauth;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class AuthorizationServer {

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 9000;
        start(port, args.length > 1 ? args[1] : "example-client", args.length > 2 ? args[2] : "example-secret");
        System.out.println("OAuth 2 stand-in on http://127.0.0.1:" + port);
    }

    /** Listens on 127.0.0.1; port 0 takes a free one. */
    public static HttpServer start(int port, String clientId, String clientSecret) throws IOException {
        String basic = "Basic " + Base64.getEncoder()
                .encodeToString((clientId + ":" + clientSecret).getBytes(StandardCharsets.UTF_8));
        // code -> {redirect_uri, scope}; a code is removed when it is used
        Map<String, String[]> codes = new ConcurrentHashMap<>();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        // This stub checks only client_id and ignores response_type, so it issues a code for any
        // value. A server following the OAuth 2 standard rejects an unsupported response_type.
        server.createContext("/oauth/authorize", exchange -> {
            Map<String, String> query = query(exchange);
            if (!clientId.equals(query.get("client_id"))) {
                send(exchange, 400, "{\"error\":\"unauthorized_client\"}");
                return;
            }
            String code = UUID.randomUUID().toString();
            codes.put(code, new String[] {query.get("redirect_uri"), query.get("scope")});
            exchange.getResponseHeaders().set("Location", query.get("redirect_uri") + "?code=" + code);
            send(exchange, 302, "");
        });
        server.createContext("/oauth/token", exchange -> {
            Map<String, String> query = query(exchange);
            if (!basic.equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
                send(exchange, 401, "{\"error\":\"invalid_client\"}");
                return;
            }
            String[] issued = codes.remove(String.valueOf(query.get("code")));
            if (issued == null || !Objects.equals(issued[0], query.get("redirect_uri"))) {
                send(exchange, 400, "{\"error\":\"invalid_grant\"}");
                return;
            }
            // In this stub, token_type is always bearer, expires_in is always 3600 and tokens
            // never expire, whereas a real server sets these values and enforces expiry itself.
            send(exchange, 200, "{\"access_token\":\"" + UUID.randomUUID() + "\",\"token_type\":\"bearer\","
                    + "\"refresh_token\":\"" + UUID.randomUUID() + "\",\"expires_in\":3600,\"scope\":\"" + issued[1] + "\"}");
        });
        server.start();
        return server;
    }

    private static Map<String, String> query(HttpExchange exchange) throws IOException {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            String[] parts = pair.split("=", 2);
            query.put(URLDecoder.decode(parts[0], "UTF-8"), parts.length > 1 ? URLDecoder.decode(parts[1], "UTF-8") : "");
        }
        return query;
    }

    private static void send(HttpExchange exchange, int status, String json) throws IOException {
        byte[] body = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
