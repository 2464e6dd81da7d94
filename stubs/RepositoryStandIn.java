/*
 * STAND-IN for the remote fixture repository server, which is not available here. It is not the
 * real server: it keeps everything in memory and signs in any non-empty email and password.
 * Start it with: java stubs/RepositoryStandIn.java PORT   (then the API lives at http://127.0.0.1:PORT/api/)
 *
 * POST api/v1/auth/login      {"data":{"email","password"}}  -> {"data":{"access_token"}}
 * POST api/v1/auth/refresh    (valid Bearer token)           -> {"data":{"access_token"}}, the old token ends
 * POST api/v2/lookup-tables | api/v2/fixtures | api/v2/libraries  {"data":{...}} -> 201 {"data":{"hash"}}
 * GET  api/v2/lookup-tables/{h}, api/v2/fixtures/{h}[/lookup-tables], api/v2/libraries/{h}[/fixtures|/lookup-tables]
 * Every v2 request needs a valid Bearer token, else 401. Items are stored under the SHA-256 of
 * their content; a fixture's channels name their lookup table by hash and a library its fixtures,
 * which must have been uploaded before (else 422). GETs give the items back with the tables and
 * fixtures resolved in full.
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.time.Instant;
import java.util.ArrayList;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class RepositoryStandIn {

    private static final Set<String> tokens = ConcurrentHashMap.newKeySet();
    private static final Map<String, Map<String, Map<String, Object>>> store = new ConcurrentHashMap<>(
            Map.of("lookup-tables", new ConcurrentHashMap<>(), "fixtures", new ConcurrentHashMap<>(), "libraries", new ConcurrentHashMap<>()));

    /** An answer with its HTTP status. */
    private record Reply(int status, Object body) {
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8085;
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/api/", RepositoryStandIn::handle);
        server.start();
        System.out.println("Repository stand-in listening on http://127.0.0.1:" + port + "/api/");
    }

    private static void handle(HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            String path = exchange.getRequestURI().getPath().substring("/api/".length());
            // JSON between systems is UTF-8: a body that is not is refused, not read with replaced characters.
            String body = StandardCharsets.UTF_8.newDecoder().decode(ByteBuffer.wrap(exchange.getRequestBody().readAllBytes())).toString();
            reply = route(exchange.getRequestMethod(), path, body, exchange.getRequestHeaders().getFirst("Authorization"));
        } catch (RuntimeException | CharacterCodingException e) {
            reply = new Reply(422, Map.of("message", String.valueOf(e.getMessage())));
        }
        byte[] out = Json.write(reply.body()).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(reply.status(), out.length);
        exchange.getResponseBody().write(out);
        exchange.close();
    }

    @SuppressWarnings("unchecked")
    private static Reply route(String method, String path, String body, String authorization) {
        String token = authorization != null && authorization.startsWith("Bearer ") ? authorization.substring(7) : "";
        if (method.equals("POST") && path.equals("v1/auth/login")) {
            Map<String, Object> login = (Map<String, Object>) ((Map<String, Object>) Json.read(body)).get("data");
            if (isBlank(login.get("email")) || isBlank(login.get("password"))) {
                return new Reply(401, Map.of("message", "email and password are required"));
            }
            return newToken();
        }
        if (!tokens.contains(token)) {
            return new Reply(401, Map.of("message", "Unauthenticated"));
        }
        if (method.equals("POST") && path.equals("v1/auth/refresh")) {
            tokens.remove(token);
            return newToken();
        }
        String[] parts = path.split("/");
        if (parts.length < 2 || !parts[0].equals("v2") || !store.containsKey(parts[1])) {
            return new Reply(404, Map.of("message", "Not found"));
        }
        if (method.equals("POST") && parts.length == 2) {
            Map<String, Object> item = new LinkedHashMap<>((Map<String, Object>) ((Map<String, Object>) Json.read(body)).get("data"));
            return new Reply(201, Map.of("data", Map.of("hash", save(parts[1], item))));
        }
        Map<String, Object> item = parts.length >= 3 ? store.get(parts[1]).get(parts[2]) : null;
        if (!method.equals("GET") || item == null) {
            return new Reply(404, Map.of("message", "Not found"));
        }
        String related = parts.length == 4 ? parts[3] : "";
        return switch (parts[1] + "/" + related) {
            case "lookup-tables/" -> data(item);
            case "fixtures/" -> data(resolveFixture(item));
            case "fixtures/lookup-tables" -> data(new ArrayList<>(tablesOf(List.of(item))));
            case "libraries/" -> data(Map.of("hash", item.get("hash"), "name", item.get("name"), "created_at", item.get("created_at")));
            case "libraries/fixtures" -> data(fixturesOf(item).stream().map(RepositoryStandIn::resolveFixture).toList());
            case "libraries/lookup-tables" -> data(new ArrayList<>(tablesOf(fixturesOf(item))));
            default -> new Reply(404, Map.of("message", "Not found"));
        };
    }

    private static Reply newToken() {
        String token = UUID.randomUUID().toString();
        tokens.add(token);
        return new Reply(200, Map.of("data", Map.of("access_token", token)));
    }

    private static Reply data(Object data) {
        return new Reply(200, Map.of("data", data));
    }

    /**
     * Checks that the referenced items exist, then stores the item under the hash of its content.
     */
    @SuppressWarnings("unchecked")
    private static String save(String kind, Map<String, Object> item) {
        item.remove("public");
        item.remove("hash");
        item.remove("created_at");
        if (kind.equals("fixtures")) {
            for (Object channel : (List<Object>) item.get("channels")) {
                Object table = ((Map<String, Object>) channel).get("lookup_table");
                if (table != null && !store.get("lookup-tables").containsKey(table)) {
                    throw new IllegalArgumentException("Unknown lookup table " + table);
                }
            }
        } else if (kind.equals("libraries")) {
            fixturesOf(item);
        }
        String hash = sha256(Json.write(item));
        item.put("hash", hash);
        item.put("created_at", Instant.now().toString());
        store.get(kind).putIfAbsent(hash, item);
        System.out.println("Stored " + kind + " " + item.get("name") + ": " + hash);
        return hash;
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> resolveFixture(Map<String, Object> fixture) {
        Map<String, Object> resolved = new LinkedHashMap<>(fixture);
        List<Object> channels = new ArrayList<>();
        for (Object channel : (List<Object>) fixture.get("channels")) {
            Map<String, Object> full = new LinkedHashMap<>((Map<String, Object>) channel);
            full.put("lookup_table", full.get("lookup_table") == null ? null : store.get("lookup-tables").get(full.get("lookup_table")));
            channels.add(full);
        }
        resolved.put("channels", channels);
        return resolved;
    }

    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> fixturesOf(Map<String, Object> library) {
        List<Map<String, Object>> fixtures = new ArrayList<>();
        for (Object hash : (List<Object>) library.get("fixtures")) {
            Map<String, Object> fixture = store.get("fixtures").get(hash);
            if (fixture == null) {
                throw new IllegalArgumentException("Unknown fixture " + hash);
            }
            fixtures.add(fixture);
        }
        return fixtures;
    }

    @SuppressWarnings("unchecked")
    private static Set<Map<String, Object>> tablesOf(List<Map<String, Object>> fixtures) {
        Set<Map<String, Object>> tables = new LinkedHashSet<>();
        for (Map<String, Object> fixture : fixtures) {
            for (Object channel : (List<Object>) fixture.get("channels")) {
                Object table = ((Map<String, Object>) channel).get("lookup_table");
                if (table != null) {
                    tables.add(store.get("lookup-tables").get(table));
                }
            }
        }
        return tables;
    }

    private static boolean isBlank(Object value) {
        return !(value instanceof String) || ((String) value).isBlank();
    }

    private static String sha256(String text) {
        try {
            return HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The smallest JSON reader and writer the stand-in needs. */
    static final class Json {
        private final String text;
        private int at;

        private Json(String text) {
            this.text = text;
        }

        static Object read(String text) {
            Json json = new Json(text);
            Object value = json.value();
            json.skip();
            if (json.at != text.length()) {
                throw new IllegalArgumentException("Trailing characters in JSON");
            }
            return value;
        }

        private void skip() {
            while (at < text.length() && Character.isWhitespace(text.charAt(at))) {
                at++;
            }
        }

        private boolean take(char c) {
            skip();
            if (at < text.length() && text.charAt(at) == c) {
                at++;
                return true;
            }
            return false;
        }

        private void expect(char c) {
            if (!take(c)) {
                throw new IllegalArgumentException("Expected '" + c + "' at " + at);
            }
        }

        private Object value() {
            skip();
            if (take('{')) {
                Map<String, Object> object = new LinkedHashMap<>();
                if (!take('}')) {
                    do {
                        skip();
                        String key = string();
                        expect(':');
                        object.put(key, value());
                    } while (take(','));
                    expect('}');
                }
                return object;
            }
            if (take('[')) {
                List<Object> array = new ArrayList<>();
                if (!take(']')) {
                    do {
                        array.add(value());
                    } while (take(','));
                    expect(']');
                }
                return array;
            }
            if (at < text.length() && text.charAt(at) == '"') {
                return string();
            }
            for (String word : new String[] { "true", "false", "null" }) {
                if (text.startsWith(word, at)) {
                    at += word.length();
                    return word.equals("null") ? null : Boolean.valueOf(word);
                }
            }
            int start = at;
            while (at < text.length() && "+-0123456789.eE".indexOf(text.charAt(at)) >= 0) {
                at++;
            }
            String number = text.substring(start, at);
            if (number.isEmpty()) {
                throw new IllegalArgumentException("Unexpected character at " + at);
            }
            return number.matches("-?\\d+") ? (Object) Long.valueOf(number) : (Object) Double.valueOf(number);
        }

        private String string() {
            expect('"');
            StringBuilder out = new StringBuilder();
            while (text.charAt(at) != '"') {
                char c = text.charAt(at++);
                if (c == '\\') {
                    char escaped = text.charAt(at++);
                    switch (escaped) {
                        case 'n' -> out.append('\n');
                        case 't' -> out.append('\t');
                        case 'r' -> out.append('\r');
                        case 'b' -> out.append('\b');
                        case 'f' -> out.append('\f');
                        case 'u' -> {
                            out.append((char) Integer.parseInt(text.substring(at, at + 4), 16));
                            at += 4;
                        }
                        default -> out.append(escaped);
                    }
                } else {
                    out.append(c);
                }
            }
            at++;
            return out.toString();
        }

        static String write(Object value) {
            if (value == null) {
                return "null";
            }
            if (value instanceof String text) {
                StringBuilder out = new StringBuilder("\"");
                for (char c : text.toCharArray()) {
                    if (c == '"' || c == '\\') {
                        out.append('\\').append(c);
                    } else if (c < 0x20) {
                        out.append(String.format("\\u%04x", (int) c));
                    } else {
                        out.append(c);
                    }
                }
                return out.append('"').toString();
            }
            if (value instanceof Map<?, ?> map) {
                // Keys in sorted order, so the same content always gives the same text and hash.
                List<String> members = new ArrayList<>();
                new TreeMap<>(map).forEach((key, member) -> members.add(write(key) + ":" + write(member)));
                return "{" + String.join(",", members) + "}";
            }
            if (value instanceof List<?> list) {
                return "[" + String.join(",", list.stream().map(Json::write).toList()) + "]";
            }
            return value.toString();
        }
    }
}
