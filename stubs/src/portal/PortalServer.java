/*
 * Stand-in for the portal's server at https://portal.example: the app API under /api/v1/app and
 * the listing photos under /photos. It runs in the same JVM as the start and the tests, on
 * 127.0.0.1:443 with a self-signed certificate that the build makes; the JVM reaches it through the
 * hosts file and trust store set in surefire's argLine. Every answer is computed from
 * stubs/portal.json and from what was posted. Second-step sign-in codes, which the real server
 * mails or an authenticator app shows, are printed to standard output.
 */
package portal;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONObject;

public final class PortalServer {
    public static final String API = "/api/v1/app";
    public static final String SITE = "https://portal.example";
    // Land units in square feet; katha, chatak and bigha as used in West Bengal.
    public static final Map<String, Double> SQFT = new LinkedHashMap<>();

    static {
        SQFT.put("katha", 720.0);
        SQFT.put("chatak", 45.0);
        SQFT.put("sqft", 1.0);
        SQFT.put("bigha", 14400.0);
        SQFT.put("sqm", 10.7639104);
        SQFT.put("sqyd", 9.0);
        SQFT.put("decimal", 435.6);
        SQFT.put("acre", 43560.0);
        SQFT.put("hectare", 107639.104);
    }

    private static HttpsServer server;
    private static JSONObject data;
    // token -> user email; challenge -> {email, method, code}
    private static final Map<String, String> tokens = new HashMap<>();
    private static final Map<String, JSONObject> challenges = new HashMap<>();
    // web-login session -> the site path it sends the web view on to, once
    private static final Map<String, String> sessions = new HashMap<>();
    private static final SecureRandom random = new SecureRandom();
    // The newest second-step code, as the user would read it from the mail or the app.
    public static String lastCode;

    /**
     * Starts the server once per JVM and, on every call, reloads the data file and forgets all
     * tokens, challenges and web-login sessions, so each caller begins from the same state.
     */
    public static synchronized void start() throws Exception {
        data = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/portal.json")), StandardCharsets.UTF_8));
        tokens.clear();
        challenges.clear();
        sessions.clear();
        if (server != null) return;
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream("target/stub/server.p12")) {
            keys.load(in, "changeit".toCharArray());
        }
        KeyManagerFactory managers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        managers.init(keys, "changeit".toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(managers.getKeyManagers(), null, null);
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", PortalServer::handle);
        server.start();
    }

    private static void handle(HttpExchange exchange) {
        try {
            String path = exchange.getRequestURI().getRawPath();
            if (path.startsWith("/photos/") && !path.contains("..")) {
                Path file = Paths.get("stubs", path.substring(1));
                if (!Files.isRegularFile(file)) { send(exchange, 404, error("Not found")); return; }
                byte[] bytes = Files.readAllBytes(file);
                exchange.getResponseHeaders().set("Content-Type", "image/png");
                exchange.sendResponseHeaders(200, bytes.length);
                exchange.getResponseBody().write(bytes);
                exchange.close();
                return;
            }
            String next = path.startsWith("/session/") ? sessions.remove(path.substring(9)) : null;
            if (next != null) {
                exchange.getResponseHeaders().set("Location", SITE + next);
                exchange.sendResponseHeaders(302, -1);
                exchange.close();
                return;
            }
            if (!path.startsWith(API)) { send(exchange, 404, error("Not found")); return; }
            Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            JSONObject posted = body.trim().isEmpty() ? new JSONObject() : new JSONObject(body);
            String auth = exchange.getRequestHeaders().getFirst("Authorization");
            String token = auth != null && auth.startsWith("Bearer ") ? auth.substring(7) : null;
            Object[] reply = route(exchange.getRequestMethod(), path.substring(API.length()), query, posted, token);
            send(exchange, (Integer) reply[0], (JSONObject) reply[1]);
        } catch (Exception failure) {
            try { send(exchange, 500, error("Server error: " + failure)); } catch (Exception ignored) { exchange.close(); }
        }
    }

    /** Answers one API call: {status, body}. */
    static synchronized Object[] route(String method, String path, Map<String, String> query, JSONObject posted, String token) throws Exception {
        String[] parts = path.split("/");
        if (method.equals("GET") && path.equals("/listings")) return listings(query);
        if (parts.length == 3 && parts[1].equals("listings") && method.equals("GET")) {
            JSONObject listing = findListing(parts[2]);
            return listing == null ? reply(404, error("This listing is no longer available.")) : reply(200, detail(listing));
        }
        if (parts.length == 4 && parts[1].equals("listings") && parts[3].equals("enquiry") && method.equals("POST")) {
            JSONObject user = user(token);
            if (user == null) return unauthorised();
            JSONObject listing = findListing(parts[2]);
            if (listing == null) return reply(404, error("This listing is no longer available."));
            String message = posted.optString("message", "").trim();
            if (message.isEmpty()) return reply(422, fieldError("message", "Write your question."));
            JSONArray conversations = user.getJSONArray("conversations");
            conversations.put(new JSONObject().put("about", listing.getString("headline")).put("last_message_at", now())
                    .put("unread", 0).put("web_url", SITE + "/messages/" + (900 + conversations.length())).put("first_message", message));
            return reply(201, new JSONObject().put("message", "Question sent"));
        }
        if (method.equals("GET") && path.equals("/calculator")) return calculate(query.get("value"), query.get("unit"));
        if (method.equals("POST") && path.equals("/login")) return login(posted);
        if (method.equals("POST") && path.equals("/login/code")) {
            JSONObject challenge = challenges.get(posted.optString("challenge"));
            if (challenge == null || !challenge.getString("code").equals(posted.optString("code").trim())) {
                return reply(422, fieldError("code", "The code is not right."));
            }
            challenges.remove(posted.optString("challenge"));
            return reply(200, new JSONObject().put("token", newToken(challenge.getString("email"))));
        }
        if (method.equals("POST") && path.equals("/login/code/resend")) {
            JSONObject challenge = challenges.get(posted.optString("challenge"));
            if (challenge == null) return reply(422, fieldError("challenge", "Sign in again."));
            challenge.put("code", newCode(challenge.getString("email"), challenge.getString("method")));
            return reply(200, new JSONObject().put("message", "We sent a new code to " + challenge.getString("email") + "."));
        }
        JSONObject user = user(token);
        if (user == null) return unauthorised();
        switch (method + " " + path) {
            case "GET /me":
                return reply(200, new JSONObject().put("user", new JSONObject().put("name", user.getString("name"))
                        .put("email", user.getString("email")).put("email_verified", user.getBoolean("email_verified"))
                        .put("roles", user.getJSONArray("roles"))));
            case "GET /orders": {
                JSONArray orders = new JSONArray();
                for (JSONObject item : objects(user.getJSONArray("orders"))) {
                    JSONObject order = new JSONObject(item.toString());
                    orders.put(order.put("checkout_url", SITE + "/orders/" + order.getString("id") + "/checkout"));
                }
                return reply(200, new JSONObject().put("orders", orders));
            }
            case "GET /papers":
                return reply(200, new JSONObject().put("mine", user.getJSONArray("papers")).put("formats", data.getJSONArray("formats")));
            case "GET /messages":
                return reply(200, new JSONObject().put("conversations", user.getJSONArray("conversations")));
            case "GET /premises/link":
                return reply(200, new JSONObject().put("web_url", SITE + "/my-premises?owner=" + user.getString("email").split("@")[0]));
            case "POST /logout":
                tokens.remove(token);
                return reply(200, new JSONObject().put("message", "Signed out"));
            case "GET /web-login": {
                String next = query.getOrDefault("next", "/");
                if (!next.startsWith("/")) next = "/";
                String session = randomHex(12);
                sessions.put(session, next);
                return reply(200, new JSONObject().put("url", SITE + "/session/" + session + "?next=" + java.net.URLEncoder.encode(next, "UTF-8")));
            }
            default:
                return reply(404, error("Not found"));
        }
    }

    static Object[] listings(Map<String, String> query) throws Exception {
        String type = query.getOrDefault("type", "");
        int perPage = data.getInt("per_page");
        int page = Math.max(1, Integer.parseInt(query.getOrDefault("page", "1")));
        JSONArray matching = new JSONArray();
        for (JSONObject listing : objects(data.getJSONArray("listings"))) {
            if (type.isEmpty() || type.equals(listing.getString("type"))) matching.put(listing);
        }
        JSONArray items = new JSONArray();
        for (int i = (page - 1) * perPage; i < Math.min(matching.length(), page * perPage); i++) {
            JSONObject listing = matching.getJSONObject(i);
            JSONArray media = listing.getJSONArray("media");
            JSONObject card = new JSONObject();
            for (String key : new String[]{"public_id", "headline", "price_label", "general_area", "area_text", "owner_verified"}) {
                card.put(key, listing.get(key));
            }
            items.put(card.put("cover_photo_url", media.length() == 0 ? "" : media.getJSONObject(0).getString("url")));
        }
        return reply(200, new JSONObject().put("items", items).put("total", matching.length()).put("per_page", perPage));
    }

    static JSONObject detail(JSONObject listing) throws Exception {
        JSONObject detail = new JSONObject(listing.toString());
        detail.remove("type");
        return detail;
    }

    static Object[] calculate(String value, String unit) throws Exception {
        double amount;
        try {
            amount = Double.parseDouble(value == null ? "" : value);
        } catch (NumberFormatException notNumber) {
            return reply(422, fieldError("value", "Enter a number."));
        }
        if (Double.isNaN(amount) || Double.isInfinite(amount) || amount < 0) return reply(422, fieldError("value", "Enter a number."));
        if (unit == null || !SQFT.containsKey(unit)) return reply(422, fieldError("unit", "Choose a known unit."));
        double sqft = amount * SQFT.get(unit);
        JSONObject each = new JSONObject();
        for (Map.Entry<String, Double> entry : SQFT.entrySet()) each.put(entry.getKey(), sqft / entry.getValue());
        String katha = new DecimalFormat("0.####").format(sqft / SQFT.get("katha"));
        return reply(200, new JSONObject().put("cottah_text", katha + " katha").put("each", each));
    }

    static Object[] login(JSONObject posted) throws Exception {
        String email = posted.optString("email", "").trim().toLowerCase(Locale.ROOT);
        JSONObject user = findUser(email);
        if (user == null || !user.getString("password").equals(posted.optString("password"))) {
            return reply(422, fieldError("email", "These credentials do not match our records."));
        }
        String step = user.getString("second_step");
        if (step.isEmpty()) return reply(200, new JSONObject().put("token", newToken(email)));
        String challenge = randomHex(16);
        challenges.put(challenge, new JSONObject().put("email", email).put("method", step).put("code", newCode(email, step)));
        String message = step.equals("email") ? "We emailed a 6-digit code to " + email + "." : "Enter the 6-digit code from your authenticator app.";
        return reply(200, new JSONObject().put("challenge", challenge).put("method", step).put("message", message));
    }

    static String newCode(String email, String method) {
        String code = String.format(Locale.ROOT, "%06d", random.nextInt(1000000));
        System.out.println("[portal stand-in] " + method + " code for " + email + ": " + code);
        lastCode = code;
        return code;
    }

    static String newToken(String email) {
        String token = randomHex(24);
        tokens.put(token, email);
        return token;
    }

    static JSONObject user(String token) throws Exception {
        return token == null || !tokens.containsKey(token) ? null : findUser(tokens.get(token));
    }

    static JSONObject findUser(String email) throws Exception {
        for (JSONObject item : objects(data.getJSONArray("users"))) {
            if (item.getString("email").equals(email)) return item;
        }
        return null;
    }

    static JSONObject findListing(String id) throws Exception {
        for (JSONObject item : objects(data.getJSONArray("listings"))) {
            if (item.getString("public_id").equals(id)) return item;
        }
        return null;
    }

    static JSONObject[] objects(JSONArray array) throws Exception {
        JSONObject[] items = new JSONObject[array.length()];
        for (int i = 0; i < items.length; i++) items[i] = array.getJSONObject(i);
        return items;
    }

    static Object[] unauthorised() throws Exception {
        return reply(401, error("Unauthenticated."));
    }

    static Object[] reply(int status, JSONObject body) {
        return new Object[]{status, body};
    }

    static JSONObject error(String message) {
        try {
            return new JSONObject().put("message", message);
        } catch (Exception impossible) {
            throw new IllegalStateException(impossible);
        }
    }

    static JSONObject fieldError(String field, String message) throws Exception {
        return error(message).put("errors", new JSONObject().put(field, new JSONArray().put(message)));
    }

    static String now() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.ROOT);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date());
    }

    static String randomHex(int bytes) {
        StringBuilder hex = new StringBuilder();
        for (int i = 0; i < bytes; i++) hex.append(String.format(Locale.ROOT, "%02x", random.nextInt(256)));
        return hex.toString();
    }

    static Map<String, String> query(String raw) throws Exception {
        Map<String, String> values = new HashMap<>();
        if (raw == null) return values;
        for (String pair : raw.split("&")) {
            int equals = pair.indexOf('=');
            if (equals > 0) values.put(URLDecoder.decode(pair.substring(0, equals), "UTF-8"), URLDecoder.decode(pair.substring(equals + 1), "UTF-8"));
        }
        return values;
    }

    static void send(HttpExchange exchange, int status, JSONObject body) throws Exception {
        byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }
}
