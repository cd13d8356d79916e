/*
 * Stand-in for the servers the app talks to - the firmware server, the support server and the
 * cloud bridge - as one small HTTP server on this machine's loopback (the JDK's HttpServer). It
 * keeps real state: a firmware catalogue per lamp model with generated zip files, support users
 * with e-mail verification and their requests with ticket ids, bridges and their lamps. It reads
 * the requests' bodies and headers as the app sends them.
 */
package eu.welsara.welsara.testing;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Every request passes through handle, which logs its method and path in requests. It answers 401
 * when a firmware, support or user path has no Api-Key header, or a bridge or lamp path lacks a
 * non-empty Bearer authorization, then picks a branch by method, path and segment count; any
 * RuntimeException, such as bad JSON or a missing email, becomes 400. Versions compare by their
 * first three numbers, so 1.5.0 beats 1.4.0 whatever the list order, and zip serves only the
 * model-version names that latest links to. Support needs send_verification and then the link's
 * token, and send closes each exchange.
 */
public final class ServerStandIn implements AutoCloseable {
    /** One firmware release of a lamp model. */
    public static final class Release {
        public final String version;
        public final String notes;

        public Release(String version, String notes) {
            this.version = version;
            this.notes = notes;
        }
    }

    private final HttpServer server;
    private final Gson gson = new Gson();
    /** Releases per lamp model, oldest first. */
    private final Map<String, List<Release>> firmware = new ConcurrentHashMap<>();
    private final Map<String, JsonObject> users = new ConcurrentHashMap<>();
    private final Map<String, String> verificationTokens = new ConcurrentHashMap<>();
    public final List<JsonObject> supportRequests = new CopyOnWriteArrayList<>();
    /** Bridges by id: the registration, plus "lamps" by serial number. */
    public final Map<String, JsonObject> bridges = new ConcurrentHashMap<>();
    public final List<String> requests = new CopyOnWriteArrayList<>();
    private final AtomicInteger nextTicket = new AtomicInteger(1001);

    public ServerStandIn() throws IOException {
        HttpServer bound;
        try {
            // the port the url_* page strings name, when it is free
            bound = HttpServer.create(new InetSocketAddress("127.0.0.1", 8765), 0);
        } catch (BindException taken) {
            bound = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        }
        server = bound;
        server.createContext("/", this::handle);
        server.start();
        addRelease("LR-F01", new Release("1.4.0", "Smoother fades."));
        addRelease("LR-F01", new Release("1.5.0", "Faster scene switching."));
    }

    /** The base URL the app takes: http://127.0.0.1:port/ */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public ServerStandIn addRelease(String model, Release release) {
        firmware.computeIfAbsent(model, m -> new CopyOnWriteArrayList<>()).add(release);
        return this;
    }

    /** The link the verification e-mail carries; opening it verifies the address. */
    public String verificationLink(String email) {
        String token = verificationTokens.get(email);
        return token == null ? null : url() + "verify?email=" + email + "&token=" + token;
    }

    @Override
    public void close() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath();
        requests.add(method + " " + path);
        try {
            String[] parts = path.replaceFirst("^/", "").split("/");
            Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
            if (path.startsWith("/api/v1/firmware/") || path.startsWith("/api/v1/support") || path.startsWith("/api/v1/users")) {
                if (exchange.getRequestHeaders().getFirst("Api-Key") == null) {
                    send(exchange, 401, null);
                    return;
                }
            }
            if (path.startsWith("/api/v1/bridges") || path.startsWith("/api/v1/lamps")) {
                String authorization = exchange.getRequestHeaders().getFirst("Authorization");
                if (authorization == null || !authorization.startsWith("Bearer ") || authorization.length() <= 7
                        || authorization.equals("Bearer null")) {
                    send(exchange, 401, null);
                    return;
                }
            }
            if (method.equals("GET") && path.startsWith("/pages/")) {
                // the web pages (support, licences, privacy): a plain placeholder page each
                byte[] page = ("<html><body><h1>" + parts[1] + "</h1><p>Page of the server stand-in.</p></body></html>")
                        .getBytes(StandardCharsets.UTF_8);
                exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
                exchange.sendResponseHeaders(200, page.length);
                exchange.getResponseBody().write(page);
                exchange.close();
            } else if (method.equals("GET") && path.equals("/api/v1/firmware/latest")) {
                latest(exchange, query.get("model"), query.get("firmware"));
            } else if (method.equals("GET") && path.equals("/api/v1/firmware/recovery")) {
                latest(exchange, "LR-F01", "0.0.0");
            } else if (method.equals("GET") && parts[0].equals("firmware")) {
                zip(exchange, parts[1]);
            } else if (method.equals("POST") && path.equals("/api/v1/users")) {
                JsonObject user = body(exchange);
                user.addProperty("verified", false);
                users.put(user.get("email").getAsString(), user);
                send(exchange, 201, user);
            } else if (method.equals("GET") && parts.length == 4 && parts[2].equals("users")) {
                JsonObject user = users.get(decode(parts[3]));
                send(exchange, user == null ? 404 : 200, user);
            } else if (method.equals("PUT") && parts.length == 5 && parts[4].equals("send_verification")) {
                String email = decode(parts[3]);
                if (!users.containsKey(email)) {
                    send(exchange, 404, null);
                    return;
                }
                verificationTokens.put(email, UUID.randomUUID().toString());
                send(exchange, 204, null);
            } else if (method.equals("GET") && path.equals("/verify")) {
                boolean valid = query.get("token") != null && query.get("token").equals(verificationTokens.get(query.get("email")));
                if (valid) users.get(query.get("email")).addProperty("verified", true);
                send(exchange, valid ? 200 : 403, null);
            } else if (method.equals("POST") && path.equals("/api/v1/support")) {
                support(exchange);
            } else if (method.equals("POST") && path.equals("/api/v1/bridges")) {
                JsonObject bridge = body(exchange);
                String id = UUID.randomUUID().toString();
                bridge.addProperty("authorization", exchange.getRequestHeaders().getFirst("Authorization"));
                bridge.add("lamps", new JsonObject());
                bridges.put(id, bridge);
                JsonObject response = new JsonObject();
                response.addProperty("id", id);
                send(exchange, 201, response);
            } else if (method.equals("DELETE") && parts.length == 4 && parts[2].equals("bridges")) {
                send(exchange, bridges.remove(parts[3]) == null ? 404 : 204, null);
            } else if (method.equals("PUT") && parts.length == 6 && parts[2].equals("bridges") && parts[4].equals("lamps")) {
                JsonObject bridge = bridges.get(parts[3]);
                if (bridge == null) {
                    send(exchange, 404, null);
                    return;
                }
                bridge.getAsJsonObject("lamps").add(decode(parts[5]), body(exchange));
                send(exchange, 204, null);
            } else if (method.equals("DELETE") && path.startsWith("/api/v1/lamps/by_serial_number/")) {
                boolean found = false;
                for (JsonObject bridge : bridges.values()) {
                    found |= bridge.getAsJsonObject("lamps").remove(decode(parts[4])) != null;
                }
                send(exchange, found ? 204 : 404, null);
            } else {
                send(exchange, 404, null);
            }
        } catch (RuntimeException e) {
            send(exchange, 400, null);
        }
    }

    private static int[] parse(String version) {
        String[] parts = version.split("[ .]");
        int[] numbers = new int[3];
        for (int i = 0; i < 3 && i < parts.length; i++) numbers[i] = Integer.parseInt(parts[i]);
        return numbers;
    }

    private static int compare(String a, String b) {
        int[] x = parse(a), y = parse(b);
        for (int i = 0; i < 3; i++) {
            if (x[i] != y[i]) return Integer.compare(x[i], y[i]);
        }
        return 0;
    }

    /** The newest release, with the notes of every release newer than the lamp's. */
    private void latest(HttpExchange exchange, String model, String installed) throws IOException {
        List<Release> releases = firmware.get(model);
        if (releases == null || releases.isEmpty()) {
            send(exchange, 404, null);
            return;
        }
        Release newest = releases.get(0);
        for (Release release : releases) {
            if (compare(release.version, newest.version) > 0) newest = release;
        }
        JsonArray history = new JsonArray();
        for (Release release : releases) {
            if (installed == null || compare(release.version, installed) > 0) {
                JsonObject notes = new JsonObject();
                notes.addProperty("version", release.version);
                notes.addProperty("releaseNotes", release.notes);
                history.add(notes);
            }
        }
        JsonObject info = new JsonObject();
        info.addProperty("version", newest.version);
        info.addProperty("file", url() + "firmware/" + model + "-" + newest.version + ".zip");
        info.add("history", history);
        send(exchange, 200, info);
    }

    /** A firmware package: manifest.json with model and version, and the image. */
    private void zip(HttpExchange exchange, String name) throws IOException {
        String[] parts = name.replaceFirst("\\.zip$", "").split("-(?=[0-9])");
        List<Release> releases = firmware.get(parts[0]);
        boolean known = false;
        if (releases != null) {
            for (Release release : releases) known |= release.version.equals(parts[1]);
        }
        if (!known) {
            send(exchange, 404, null);
            return;
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry("manifest.json"));
            JsonObject manifest = new JsonObject();
            manifest.addProperty("model", parts[0]);
            manifest.addProperty("version", parts[1]);
            zip.write(manifest.toString().getBytes(StandardCharsets.UTF_8));
            zip.putNextEntry(new ZipEntry("application.bin"));
            byte[] image = new byte[4096];
            for (int i = 0; i < image.length; i++) image[i] = (byte) (i * 31 + parts[1].hashCode());
            zip.write(image);
        }
        exchange.getResponseHeaders().set("Content-Type", "application/zip");
        exchange.sendResponseHeaders(200, bytes.size());
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes.toByteArray());
        }
    }

    /** Only a verified user may send a request; each gets the next ticket id. */
    private void support(HttpExchange exchange) throws IOException {
        JsonObject request = body(exchange);
        JsonObject user = request.has("email") ? users.get(request.get("email").getAsString()) : null;
        if (user == null || !user.get("verified").getAsBoolean()) {
            send(exchange, 403, null);
            return;
        }
        int ticket = nextTicket.getAndIncrement();
        request.addProperty("ticketId", ticket);
        supportRequests.add(request);
        JsonObject response = new JsonObject();
        response.addProperty("ticketId", ticket);
        send(exchange, 201, response);
    }

    private static String decode(String text) {
        try {
            return URLDecoder.decode(text, "UTF-8");
        } catch (IOException e) {
            throw new IllegalArgumentException(e);
        }
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> values = new LinkedHashMap<>();
        if (raw == null) return values;
        for (String pair : raw.split("&")) {
            int equals = pair.indexOf('=');
            if (equals > 0) values.put(decode(pair.substring(0, equals)), decode(pair.substring(equals + 1)));
        }
        return values;
    }

    private static JsonObject body(HttpExchange exchange) throws IOException {
        try (InputStream in = exchange.getRequestBody()) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) bytes.write(buffer, 0, n);
            return JsonParser.parseString(new String(bytes.toByteArray(), StandardCharsets.UTF_8)).getAsJsonObject();
        }
    }

    private void send(HttpExchange exchange, int status, JsonObject body) throws IOException {
        byte[] bytes = body == null ? new byte[0] : gson.toJson(body).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        }
        exchange.close();
    }
}
