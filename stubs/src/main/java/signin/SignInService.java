// Stand-in for the HTTP sign-in service: the whitelist and password endpoints, answered from a JSON
// players file (a list of player, uuid, password).
package signin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

public final class SignInService {
    private SignInService() {
    }

    public static void main(String[] args) throws IOException {
        Map<String, String> options = new HashMap<>();
        // Arguments are read as flag and value pairs, so a trailing odd argument is ignored and a
        // repeated flag keeps its last value; without --key the key is null and every request gets
        // 403.
        for (int i = 0; i + 1 < args.length; i += 2) options.put(args[i], args[i + 1]);
        int port = Integer.parseInt(options.getOrDefault("--port", "50001"));
        String key = options.get("--key");
        Path players = Path.of(options.getOrDefault("--players", "players.json"));
        // Binding to the loopback address means only clients on the same machine reach the
        // service; backlog 0 takes the system default.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/api/server/players/whiteuser", exchange -> answer(exchange, key, players, false));
        server.createContext("/api/server/players/check", exchange -> answer(exchange, key, players, true));
        server.start();
        System.out.println("Sign-in service listening on localhost:" + port);
    }

    private static void answer(HttpExchange exchange, String key, Path players, boolean checkPassword) throws IOException {
        // The try-with-resources closes the exchange on every path, including the early 403
        // return.
        try (exchange) {
            // The body is parsed before the method check, so a body that is not a JSON object
            // throws out of the handler.
            JsonObject request = JsonParser.parseString(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
            if (!"POST".equals(exchange.getRequestMethod()) || !request.has("key") || !request.get("key").getAsString().equals(key)) {
                exchange.sendResponseHeaders(403, -1);
                return;
            }
            boolean result = false;
            // The players file is read again on every request, so edits to it apply without a
            // restart.
            for (JsonElement element : JsonParser.parseString(Files.readString(players)).getAsJsonArray()) {
                JsonObject player = element.getAsJsonObject();
                // The result is true if any entry matches; for example, on /check an entry with
                // the right player and uuid but a wrong password adds false.
                result |= matches(player, request, "player") && matches(player, request, "uuid")
                        && (!checkPassword || matches(player, request, "password"));
            }
            // This prints the JSON element, so a name shows with quotes, or as null when the field
            // is missing.
            System.out.println(exchange.getRequestURI().getPath() + " " + request.get("player") + " -> " + result);
            byte[] body = ("{\"result\": " + result + "}").getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
    }

    private static boolean matches(JsonObject player, JsonObject request, String field) {
        String expected = player.get(field).getAsString();
        // A field missing from the request counts as "", which matches only an entry whose stored
        // value is also "".
        String given = request.has(field) ? request.get(field).getAsString() : "";
        // UUIDs compare ignoring case, so "AB-CD" matches "ab-cd"; names and passwords must match
        // exactly.
        return field.equals("uuid") ? expected.equalsIgnoreCase(given) : expected.equals(given);
    }
}
