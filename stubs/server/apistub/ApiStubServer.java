// Stand-in for the app's API server, used by the tests and the start command.
// JDK only; run alone with: java stubs/server/apistub/ApiStubServer.java [port] [dataFile]
// All answers are computed from the request and the data file; state lives in memory only.
package apistub;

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
import java.util.*;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Predicate;

public class ApiStubServer {
    private static final int PAGE_SIZE = 10;

    private final Path imagesDir;
    private final Map<String, Object> appDetails;
    private final List<Map<String, Object>> users, categories, wallpapers;
    private final Map<String, Set<String>> favourites = new HashMap<>();            // user id -> wallpaper ids
    private final Map<String, Map<String, String>> ratings = new HashMap<>();      // wallpaper id -> user id -> rate
    private final Map<String, String> deviceUsers = new HashMap<>();               // device id -> user id
    private final List<Map<String, Object>> reports = new ArrayList<>();
    private HttpServer server;
    private ExecutorService executor;

    @SuppressWarnings("unchecked")
    public ApiStubServer(Path dataFile) {
        try {
            Map<String, Object> data = (Map<String, Object>) Json.parse(Files.readString(dataFile, StandardCharsets.UTF_8));
            Path dir = dataFile.toAbsolutePath().getParent();
            imagesDir = dir.resolve("images");
            appDetails = (Map<String, Object>) data.getOrDefault("app_details", new LinkedHashMap<>());
            users = (List<Map<String, Object>>) data.getOrDefault("users", new ArrayList<>());
            categories = (List<Map<String, Object>>) data.getOrDefault("categories", new ArrayList<>());
            wallpapers = (List<Map<String, Object>>) data.getOrDefault("wallpapers", new ArrayList<>());
        } catch (IOException e) {
            throw new IllegalStateException("Cannot read data file " + dataFile, e);
        }
    }

    public synchronized int start(int port) {
        try {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        } catch (IOException e) {
            throw new IllegalStateException("Cannot bind port " + port, e);
        }
        server.createContext("/api.php", this::handleApi);
        server.createContext("/images/", this::handleImage);
        executor = Executors.newCachedThreadPool();
        server.setExecutor(executor);
        server.start();
        return server.getAddress().getPort();
    }

    public synchronized void stop() {
        if (server != null) { server.stop(0); executor.shutdownNow(); }
        server = null;
    }

    public synchronized String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public synchronized List<Map<String, Object>> reports() {
        List<Map<String, Object>> copy = new ArrayList<>();
        reports.forEach(r -> copy.add(new LinkedHashMap<>(r)));
        return copy;
    }

    public static void main(String[] args) {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        String data = args.length > 1 ? args[1] : "stubs/server/data.json";
        ApiStubServer stub = new ApiStubServer(Paths.get(data));
        stub.start(port);
        System.out.println("API stub server on " + stub.baseUrl());
    }

    // ---- HTTP handlers ----

    private void handleImage(HttpExchange ex) throws IOException {
        try (ex) {
            String name = ex.getRequestURI().getPath().substring("/images/".length());
            Path file = imagesDir.resolve(name).normalize();
            if (name.isEmpty() || !file.startsWith(imagesDir) || !Files.isRegularFile(file))
                send(ex, 404, "text/plain; charset=utf-8", "Not found".getBytes(StandardCharsets.UTF_8));
            else send(ex, 200, "image/png", Files.readAllBytes(file));
        }
    }

    private void handleApi(HttpExchange ex) throws IOException {
        try (ex) {
            Map<String, String> form = new HashMap<>();
            parseForm(ex.getRequestURI().getRawQuery(), form);
            parseForm(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), form);
            Object parsed;
            try { parsed = Json.parse(form.getOrDefault("data", "{}")); } catch (RuntimeException e) { parsed = null; }
            Map<String, Object> data = parsed instanceof Map ? castMap(parsed) : new LinkedHashMap<>();
            int page = 1;
            try {
                String p = form.getOrDefault("page", "").trim();
                if (p.isEmpty() && data.get("page") != null) p = String.valueOf(data.get("page"));
                if (!p.isEmpty()) page = (int) Double.parseDouble(p);
            } catch (NumberFormatException ignored) { }
            String host = ex.getRequestHeaders().getFirst("Host");
            if (host == null || host.isEmpty()) host = "127.0.0.1:" + ex.getLocalAddress().getPort();
            Object answer;
            try { answer = answer(new Req(data, Math.max(1, page), "http://" + host + "/images/")); }
            catch (RuntimeException e) { answer = results(status("0", "Server error: " + e)); }
            send(ex, 200, "application/json; charset=utf-8", Json.write(answer).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void parseForm(String s, Map<String, String> into) {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream out = ex.getResponseBody()) { out.write(body); }
    }

    /** One API request: data fields as strings (missing = ""), the page and the image URL prefix. */
    private static final class Req {
        final Map<String, Object> data; final int page; final String imageBase;
        Req(Map<String, Object> data, int page, String imageBase) { this.data = data; this.page = page; this.imageBase = imageBase; }
        String s(String key) { Object v = data.get(key); return v == null ? "" : String.valueOf(v); }
    }

    // ---- API methods ----

    private synchronized Object answer(Req r) {
        String user = r.s("user_id");
        switch (r.s("method_name")) {
            case "app_details": return appDetails(r);
            case "latest_wallpaper": return list(r, filtered(r, false, w -> true), byIdDesc());
            case "cat_wallpaper": return list(r, filtered(r, false, w -> str(w, "category_id").equals(r.s("cat_id"))), byIdDesc());
            case "subcat_wallpaper": return list(r, filtered(r, false, w -> str(w, "sub_cat_id").equals(r.s("cat_id"))), byIdDesc());
            case "latest_live_wallpaper": return list(r, live(true), byIdDesc());
            case "popular_live_wallpaper": return list(r, live(true), byNumberDesc("views"));
            case "most_download_live_wallpaper": return list(r, live(true), byNumberDesc("downloads"));
            case "high_rated_live_wallpaper":
                return list(r, live(true), Comparator.<Map<String, Object>>comparingDouble(this::ratingOf).reversed().thenComparing(byIdDesc()));
            case "search_wallpaper": return list(r, search(r, false), byIdDesc());
            case "search_live_wallpaper": return list(r, search(r, true), byIdDesc());
            case "post_view":
            case "wallpaper_details": {
                Map<String, Object> w = find(r.s("post_id"));
                if (w != null && r.s("method_name").equals("post_view")) w.put("views", num(w, "views") + 1);
                return list(r, w == null ? List.of() : List.of(w), byIdDesc());
            }
            case "post_download": {
                Map<String, Object> w = find(r.s("post_id"));
                if (w == null) return results(status("0", "Wallpaper not found"));
                w.put("downloads", num(w, "downloads") + 1);
                Map<String, Object> res = status("1", "Download counted");
                res.put("link", r.imageBase + str(w, "image"));
                return results(res);
            }
            case "favorite_post": {
                if (user.isEmpty() || user.equals("0")) return results(status("false", "Login required"));
                String id = r.s("key");
                if (find(id) == null) return results(status("false", "Wallpaper not found"));
                Set<String> favs = favourites.computeIfAbsent(user, u -> new LinkedHashSet<>());
                if (favs.remove(id)) return results(status("false", "Removed from favourites"));
                favs.add(id);
                return results(status("true", "Added to favourites"));
            }
            case "post_rate": return rate(r, user);
            case "user_reports": {
                if (r.s("text").trim().isEmpty()) return results(status("0", "Report text missing"));
                Map<String, Object> rep = new LinkedHashMap<>();
                for (String k : List.of("post_id", "user_id", "post_type", "text")) rep.put(k, r.s(k));
                reports.add(rep);
                return results(status("1", "Report submitted"));
            }
            case "login": return login(r);
            case "social_login": {
                Map<String, Object> found = null;
                for (Map<String, Object> u : users)
                    if (!r.s("key").isEmpty() && u.get("tokens") instanceof Map && r.s("key").equals(castMap(u.get("tokens")).get(r.s("type")))) found = u;
                return loginAnswer(r, found, "Invalid token");
            }
            default: return results(status("0", "Unknown method"));
        }
    }

    private Object rate(Req r, String user) {
        if (user.isEmpty() || user.equals("0")) return results(status("0", "Login required"));
        Map<String, Object> w = find(r.s("post_id"));
        if (w == null) return results(status("0", "Wallpaper not found"));
        double rate;
        try { rate = Double.parseDouble(r.s("rate").trim()); } catch (NumberFormatException e) { rate = -1; }
        if (!(rate >= 1 && rate <= 5)) return results(status("0", "Invalid rating"));
        ratings.computeIfAbsent(str(w, "id"), k -> new LinkedHashMap<>()).put(user, r.s("rate").trim());
        Map<String, Object> res = status("1", "Thanks for rating");
        res.put("rating_count", ratingCount(w));
        res.put("rate_avg", ratingText(w));
        return results(res);
    }

    private Object login(Req r) {
        String email = r.s("email").trim(), device = r.s("device_id");
        Map<String, Object> found = null;
        if (!email.isEmpty()) {
            for (Map<String, Object> u : users)
                if (str(u, "email").equalsIgnoreCase(email) && str(u, "password").equals(r.s("key"))) found = u;
        } else if (!device.isEmpty() && deviceUsers.containsKey(device)) {
            for (Map<String, Object> u : users) if (str(u, "id").equals(deviceUsers.get(device))) found = u;
        }
        return loginAnswer(r, found, "Invalid email or password");
    }

    private Object loginAnswer(Req r, Map<String, Object> u, String failMessage) {
        if (u != null && !r.s("device_id").isEmpty()) deviceUsers.put(r.s("device_id"), str(u, "id"));
        Map<String, Object> m = u == null ? status("0", failMessage) : status("1", "Login successful");
        if (u == null) u = Map.of("id", "0");
        m.put("user_id", str(u, "id"));
        m.put("name", str(u, "name"));
        m.put("email", str(u, "email"));
        m.put("image", str(u, "image").isEmpty() ? "" : r.imageBase + str(u, "image"));
        return Map.of("data", List.of(m));
    }

    private Object appDetails(Req r) {
        Map<String, Object> d = new LinkedHashMap<>(appDetails);
        List<Object> cats = new ArrayList<>();
        for (Map<String, Object> c : categories) {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("id", str(c, "id"));
            m.put("name", str(c, "name"));
            m.put("image", str(c, "image").isEmpty() ? "" : r.imageBase + str(c, "image"));
            m.put("hidden", "1".equals(str(c, "hidden")) ? "1" : "0");
            cats.add(m);
        }
        d.put("categories", cats);
        return Map.of("data", List.of(d));
    }

    // ---- selection, sorting, paging ----

    private List<Map<String, Object>> live(boolean live) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> w : wallpapers) if (Boolean.TRUE.equals(w.get("live")) == live) out.add(w);
        return out;
    }

    private List<Map<String, Object>> filtered(Req r, boolean live, Predicate<Map<String, Object>> extra) {
        Set<String> colors = new HashSet<>();
        for (String c : r.s("key").split(",")) if (!c.trim().isEmpty()) colors.add(c.trim());
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> w : live(live)) {
            if (!colors.isEmpty() && !colors.contains(str(w, "color_id"))) continue;
            if (!r.s("type").isEmpty() && !str(w, "wall_type").equals(r.s("type"))) continue;
            if (extra.test(w)) out.add(w);
        }
        return out;
    }

    private List<Map<String, Object>> search(Req r, boolean live) {
        String text = r.s("text").trim().toLowerCase(Locale.ROOT);
        List<Map<String, Object>> out = new ArrayList<>();
        if (text.isEmpty()) return out;
        for (Map<String, Object> w : live(live)) {
            boolean hit = categoryName(str(w, "category_id")).toLowerCase(Locale.ROOT).contains(text);
            for (String tag : str(w, "tags").split(",")) hit |= tag.trim().toLowerCase(Locale.ROOT).equals(text);
            if (hit) out.add(w);
        }
        return out;
    }

    private static Comparator<Map<String, Object>> byIdDesc() { return Comparator.<Map<String, Object>>comparingLong(w -> num(w, "id")).reversed(); }

    private static Comparator<Map<String, Object>> byNumberDesc(String field) {
        return Comparator.<Map<String, Object>>comparingLong(w -> num(w, field)).reversed().thenComparing(byIdDesc());
    }

    private Object list(Req r, List<Map<String, Object>> items, Comparator<Map<String, Object>> order) {
        List<Map<String, Object>> sorted = new ArrayList<>(items);
        sorted.sort(order);
        List<Object> page = new ArrayList<>();
        for (int i = (r.page - 1) * PAGE_SIZE; i < Math.min(sorted.size(), r.page * PAGE_SIZE); i++)
            page.add(wallpaperJson(r, sorted.get(i)));
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("total", sorted.size());
        m.put("wallpapers", page);
        return m;
    }

    private Map<String, Object> wallpaperJson(Req r, Map<String, Object> w) {
        String id = str(w, "id"), user = r.s("user_id");
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", id);
        m.put("image", r.imageBase + str(w, "image"));
        m.put("category_id", str(w, "category_id"));
        m.put("category_name", categoryName(str(w, "category_id")));
        m.put("sub_cat_id", str(w, "sub_cat_id"));
        m.put("tags", str(w, "tags"));
        m.put("views", String.valueOf(num(w, "views")));
        m.put("downloads", String.valueOf(num(w, "downloads")));
        m.put("rating", ratingText(w));
        m.put("rating_count", String.valueOf(ratingCount(w)));
        m.put("user_rating", ratings.getOrDefault(id, Map.of()).getOrDefault(user, "0"));
        m.put("is_fav", favourites.getOrDefault(user, Set.of()).contains(id));
        m.put("wall_type", str(w, "wall_type"));
        m.put("color_id", str(w, "color_id"));
        return m;
    }

    // ---- ratings: average of the ratings received (data's "rating" until the first one);
    //      count = data's "rating_count" + ratings received ----

    private double ratingOf(Map<String, Object> w) {
        Map<String, String> given = ratings.get(str(w, "id"));
        if (given == null || given.isEmpty()) {
            try { return Double.parseDouble(str(w, "rating")); } catch (NumberFormatException e) { return 0; }
        }
        double sum = 0;
        for (String v : given.values()) sum += Double.parseDouble(v);
        return sum / given.size();
    }

    private String ratingText(Map<String, Object> w) { return String.format(Locale.ROOT, "%.1f", ratingOf(w)); }

    private int ratingCount(Map<String, Object> w) {
        return (int) num(w, "rating_count") + ratings.getOrDefault(str(w, "id"), Map.of()).size();
    }

    // ---- small helpers ----

    private Map<String, Object> find(String id) {
        for (Map<String, Object> w : wallpapers) if (!id.isEmpty() && str(w, "id").equals(id)) return w;
        return null;
    }

    private String categoryName(String id) {
        for (Map<String, Object> c : categories) if (str(c, "id").equals(id)) return str(c, "name");
        return "";
    }

    private static String str(Map<String, Object> m, String key) { Object v = m.get(key); return v == null ? "" : String.valueOf(v); }

    private static long num(Map<String, Object> m, String key) {
        try { return (long) Double.parseDouble(str(m, key)); } catch (NumberFormatException e) { return 0; }
    }

    private static Map<String, Object> status(String status, String message) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("status", status);
        m.put("message", message);
        return m;
    }

    private static Object results(Map<String, Object> result) { return Map.of("results", List.of(result)); }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> castMap(Object o) { return (Map<String, Object>) o; }

    /** Minimal JSON reader and writer. */
    static final class Json {
        private final String s;
        private int i;

        private Json(String s) { this.s = s; }

        static Object parse(String text) {
            Json p = new Json(text);
            Object v = p.value();
            p.ws();
            if (p.i != p.s.length()) throw p.error("trailing characters");
            return v;
        }

        private Object value() {
            ws();
            if (i >= s.length()) throw error("unexpected end");
            char c = s.charAt(i);
            if (peek('{')) {
                Map<String, Object> m = new LinkedHashMap<>();
                ws();
                if (peek('}')) return m;
                do { ws(); String k = string(); ws(); expect(':'); m.put(k, value()); ws(); } while (peek(','));
                expect('}');
                return m;
            }
            if (peek('[')) {
                List<Object> l = new ArrayList<>();
                ws();
                if (peek(']')) return l;
                do { l.add(value()); ws(); } while (peek(','));
                expect(']');
                return l;
            }
            if (c == '"') return string();
            if (s.startsWith("true", i)) { i += 4; return Boolean.TRUE; }
            if (s.startsWith("false", i)) { i += 5; return Boolean.FALSE; }
            if (s.startsWith("null", i)) { i += 4; return null; }
            int start = i;
            while (i < s.length() && "+-0123456789.eE".indexOf(s.charAt(i)) >= 0) i++;
            String n = s.substring(start, i);
            if (n.isEmpty()) throw error("unexpected character");
            try {
                return n.matches("-?\\d+") ? (Object) Long.parseLong(n) : (Object) Double.parseDouble(n);
            } catch (NumberFormatException e) { throw error("bad number " + n); }
        }

        private String string() {
            expect('"');
            StringBuilder b = new StringBuilder();
            while (true) {
                if (i >= s.length()) throw error("unterminated string");
                char c = s.charAt(i++);
                if (c == '"') return b.toString();
                if (c != '\\') { b.append(c); continue; }
                char e = s.charAt(i++);
                // Unlike the JSON standard, which allows only a fixed set of escapes, a backslash
                // before any character outside n, t, r, b, f and u keeps that character as it
                // stands. For example, "\q" reads as "q".
                int k = "ntrbf".indexOf(e);
                if (k >= 0) b.append("\n\t\r\b\f".charAt(k));
                else if (e != 'u') b.append(e);
                else { b.append((char) Integer.parseInt(s.substring(i, i + 4), 16)); i += 4; }
            }
        }

        private void ws() { while (i < s.length() && Character.isWhitespace(s.charAt(i))) i++; }
        private boolean peek(char c) { if (i < s.length() && s.charAt(i) == c) { i++; return true; } return false; }
        private void expect(char c) { if (!peek(c)) throw error("expected '" + c + "'"); }
        private IllegalArgumentException error(String msg) { return new IllegalArgumentException("JSON: " + msg + " at " + i); }

        static String write(Object v) { StringBuilder b = new StringBuilder(); write(v, b); return b.toString(); }

        private static void write(Object v, StringBuilder b) {
            if (v == null || v instanceof Number || v instanceof Boolean) b.append(v);
            else if (v instanceof Map) {
                b.append('{');
                for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
                    if (b.charAt(b.length() - 1) != '{') b.append(',');
                    quote(String.valueOf(e.getKey()), b);
                    write(e.getValue(), b.append(':'));
                }
                b.append('}');
            } else if (v instanceof List) {
                b.append('[');
                for (Object o : (List<?>) v) write(o, b.charAt(b.length() - 1) == '[' ? b : b.append(','));
                b.append(']');
            } else quote(String.valueOf(v), b);
        }

        private static void quote(String s, StringBuilder b) {
            b.append('"');
            for (char c : s.toCharArray()) {
                if (c == '"' || c == '\\') b.append('\\').append(c);
                else if (c == '\n') b.append("\\n");
                else if (c < 0x20) b.append(String.format("\\u%04x", (int) c));
                else b.append(c);
            }
            b.append('"');
        }
    }
}
