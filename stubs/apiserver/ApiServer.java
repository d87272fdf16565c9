// A stand-in for the app's catalog web API, not the real service: a small HTTP server on 127.0.0.1 (the JDK's own
// com.sun.net.httpserver) that answers the paths of the app's DataLoader by computing from catalog.json beside it.
package apiserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

public class ApiServer {

    private static final int PAGE_SIZE = 20;
    private static final Pattern FILTER = Pattern.compile("filters\\[(\\d+)\\]\\[([012])\\](\\[\\])?");
    private static final Pattern LISTING_URL = Pattern.compile("(?:/web/|dd/)(\\d+)/(\\d+)");
    private static final Pattern TOPIC_URL = Pattern.compile("(?:/web/|srp/)(\\d+)");

    private final HttpServer server;
    private final ExecutorService executor;
    private final JSONObject catalog;
    private final String host;
    private final Map<String, Integer> failing = new LinkedHashMap<>();
    private final List<String> accounts = new ArrayList<>();
    private final List<Map<String, String>> feedback = Collections.synchronizedList(new ArrayList<Map<String, String>>());

    private ApiServer(int port) throws IOException, JSONException {
        try (InputStream in = ApiServer.class.getResourceAsStream("/apiserver/catalog.json")) {
            catalog = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "api-server");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        host = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** Starts a server on 127.0.0.1; port 0 takes a free port. */
    public static ApiServer start(int port) {
        try {
            ApiServer s = new ApiServer(port);
            s.server.start();
            return s;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (JSONException e) {
            throw new IllegalStateException("catalog.json", e);
        }
    }

    public String baseUrl() {
        return host + "/API/m";
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /** The feedback posted so far (content, email, version, app_identifier, device_id), oldest first. */
    public List<Map<String, String>> feedback() {
        synchronized (feedback) {
            return new ArrayList<>(feedback);
        }
    }

    /** Makes the next request to an API path (e.g. "/detail") answer 503, as a server in trouble would. */
    public synchronized void failNext(String path) {
        failing.merge(path, 1, Integer::sum);
    }

    private synchronized boolean failing(String path) {
        Integer n = failing.remove(path);
        if (n != null && n > 1) failing.put(path, n - 1);
        return n != null;
    }

    public static void main(String[] args) throws InterruptedException {
        ApiServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println(s.baseUrl());
        Thread.currentThread().join();
    }

    private void handle(HttpExchange ex) throws IOException {
        int status = 200;
        String type = "application/json; charset=utf-8";
        byte[] body;
        try {
            String path = ex.getRequestURI().getPath();
            Map<String, List<String>> q = parseQuery(ex.getRequestURI().getRawQuery(), new LinkedHashMap<String, List<String>>());
            if (ex.getRequestMethod().equals("POST")) {
                parseQuery(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), q);
            }
            JSONObject data = null;
            if (path.startsWith("/img/") && path.endsWith(".png")) {
                type = "image/png";
                body = png(path.substring(5, path.length() - 4));
            } else if (path.startsWith("/web/")) {
                type = "text/html; charset=utf-8";
                body = ("<html><body><h1>" + webTitle(path) + "</h1></body></html>").getBytes(StandardCharsets.UTF_8);
            } else if (path.equals("/API/m/login")) {
                type = "text/html; charset=utf-8";
                body = login(param(q, "email")).getBytes(StandardCharsets.UTF_8);
            } else if (path.startsWith("/API/m/") && failing(path.substring(6))) {
                status = 503;
                body = error(503, "unavailable").toString().getBytes(StandardCharsets.UTF_8);
            } else {
                data = path.startsWith("/API/m/") ? api(path.substring(6), q) : null;
                if (data == null) {
                    status = 404;
                }
                body = (data != null ? new JSONObject().put("data", data) : error(404, "not found: " + path))
                        .toString().getBytes(StandardCharsets.UTF_8);
            }
        } catch (IllegalArgumentException e) {
            status = 400;
            body = error(400, String.valueOf(e.getMessage())).toString().getBytes(StandardCharsets.UTF_8);
        } catch (Exception e) {
            status = 500;
            body = error(500, String.valueOf(e)).toString().getBytes(StandardCharsets.UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length);
        ex.getResponseBody().write(body);
        ex.close();
    }

    private static JSONObject error(int code, String message) {
        try {
            return new JSONObject().put("error", new JSONObject().put("code", code).put("message", message));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private JSONObject api(String path, Map<String, List<String>> q) throws JSONException {
        switch (path) {
            case "/suggest": return suggest(param(q, "s"), num(q, "app_id"));
            case "/topic": return topic(num(q, "app_id") > 0 ? topic(num(q, "app_id")) : topicByUrl(param(q, "url")));
            case "/results": return results(topic(num(q, "app_id")), num(q, "page"), q);
            case "/feedback": {
                Map<String, String> entry = new LinkedHashMap<>();
                for (Map.Entry<String, List<String>> e : q.entrySet()) {
                    entry.put(e.getKey(), e.getValue().get(0));
                }
                feedback.add(entry);
                return new JSONObject().put("received", feedback.size());
            }
            case "/detail": return detail(listing(num(q, "app_id"), num(q, "listing_id"), param(q, "url")));
            case "/reviews": return reviews(listing(num(q, "app_id"), num(q, "listing_id"), null));
            case "/compare": return compare(topic(num(q, "app_id")), num(q, "listing_id1"), num(q, "listing_id2"));
            case "/sync": return sync();
            case "/stories": return stories();
            default: return null;
        }
    }

    // ---- lookups

    private static Map<String, List<String>> parseQuery(String raw, Map<String, List<String>> into) {
        if (raw != null) {
            for (String pair : raw.split("&")) {
                if (pair.isEmpty()) continue;
                int eq = pair.indexOf('=');
                String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
                String v = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
                into.computeIfAbsent(k, x -> new ArrayList<String>()).add(v);
            }
        }
        return into;
    }

    private static String param(Map<String, List<String>> q, String key) {
        List<String> v = q.get(key);
        return v == null ? null : v.get(0);
    }

    private static int num(Map<String, List<String>> q, String key) {
        String v = param(q, key);
        try {
            return v == null || v.isEmpty() ? 0 : Integer.parseInt(v.trim());
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException(key + " is not a number: " + v);
        }
    }

    private JSONArray topics() {
        return catalog.optJSONArray("topics");
    }

    private JSONObject topic(int id) {
        for (int i = 0; i < topics().length(); i++) {
            if (topics().optJSONObject(i).optInt("id") == id) return topics().optJSONObject(i);
        }
        return null;
    }

    /** The topic a url names (.../web/<appId> or app://srp/<appId>); no url means the first topic. */
    private JSONObject topicByUrl(String url) {
        if (url == null || url.isEmpty()) return topics().optJSONObject(0);
        Matcher m = TOPIC_URL.matcher(url);
        return m.find() ? topic(Integer.parseInt(m.group(1))) : null;
    }

    private static List<JSONObject> listings(JSONObject t) {
        List<JSONObject> list = new ArrayList<>();
        JSONArray a = t.optJSONArray("listings");
        for (int i = 0; i < a.length(); i++) list.add(a.optJSONObject(i));
        return list;
    }

    private static JSONObject listing(JSONObject t, int id) {
        for (JSONObject l : listings(t)) {
            if (l.optInt("id") == id) return l;
        }
        return null;
    }

    /** {topic, listing} by ids, or by a listing url (.../web/<appId>/<listingId> or app://dd/<appId>/<listingId>). */
    private JSONObject[] listing(int appId, int listingId, String url) {
        if (listingId <= 0 && url != null) {
            Matcher m = LISTING_URL.matcher(url);
            if (!m.find()) return null;
            appId = Integer.parseInt(m.group(1));
            listingId = Integer.parseInt(m.group(2));
        }
        for (int i = 0; i < topics().length(); i++) {
            JSONObject t = topics().optJSONObject(i);
            JSONObject l = appId > 0 && t.optInt("id") != appId ? null : listing(t, listingId);
            if (l != null) return new JSONObject[] {t, l};
        }
        return null;
    }

    private static List<String> keys(JSONArray a) {
        List<String> list = new ArrayList<>();
        for (int i = 0; a != null && i < a.length(); i++) list.add(a.optString(i));
        return list;
    }

    private JSONObject fieldDef(String key) {
        return catalog.optJSONObject("fields").optJSONObject(key);
    }

    private JSONObject fieldInfo(String key) throws JSONException {
        JSONObject f = new JSONObject(fieldDef(key).toString());
        f.remove("filter");
        return f.put("key", key);
    }

    private JSONArray fieldInfos(List<String> keys) throws JSONException {
        JSONArray a = new JSONArray();
        for (String k : keys) a.put(fieldInfo(k));
        return a;
    }

    private static Double number(Object v) {
        if (v instanceof Number) return ((Number) v).doubleValue();
        try {
            return v == null ? null : Double.valueOf(v.toString().trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** A value as it reads on screen: prefix, number to its precision, unit. */
    private String format(String key, Object v) {
        if (v == null) return "";
        JSONObject f = fieldDef(key);
        String text = v.toString();
        Double d = number(v);
        if (d != null && (f.optInt("data_type") == 2 || f.optInt("data_type") == 5)) {
            text = String.format(Locale.US, "%." + f.optInt("precision") + "f", d);
        }
        return f.optString("prefix") + text + unit(f);
    }

    private static String unit(JSONObject f) {
        return !f.has("unit") ? "" : (f.optString("unit").length() > 1 ? " " : "") + f.optString("unit");
    }

    private String img(String name) {
        return host + "/img/" + name + ".png";
    }

    private String url(JSONObject t, JSONObject l) {
        return host + "/web/" + t.optInt("id") + (l != null ? "/" + l.optInt("id") : "");
    }

    private JSONObject listingJson(JSONObject t, JSONObject l) throws JSONException {
        JSONObject values = new JSONObject();
        for (String k : keys(t.optJSONArray("fields"))) {
            if (l.has(k)) values.put(k, l.get(k).toString());
        }
        return new JSONObject().put("id", l.optInt("id")).put("name", l.optString("name")).put("url", url(t, l))
                .put("img", img("l" + l.optInt("id"))).put("values", values);
    }

    // ---- topic, results, suggestions

    private JSONObject topic(JSONObject t) throws JSONException {
        if (t == null) return null;
        JSONObject grid = new JSONObject().put("layout_id", t.optInt("id")).put("title_field", "name").put("image_field", "img")
                .put("keylines", t.get("keylines")).put("titles", t.get("titles"));
        JSONArray filters = new JSONArray();
        List<String> filterKeys = keys(t.optJSONArray("filters"));
        for (int i = 0; i < filterKeys.size(); i++) {
            String k = filterKeys.get(i);
            JSONObject def = fieldDef(k);
            String kind = def.optString("filter");
            JSONObject f = new JSONObject().put("type", kind.equals("range") ? "range" : "text").put("key", k)
                    .put("title", def.optString("name")).put("section", i + 1);
            if (kind.equals("range")) {
                List<Double> nums = new ArrayList<>();
                for (JSONObject l : listings(t)) {
                    if (number(l.opt(k)) != null) nums.add(number(l.opt(k)));
                }
                Collections.sort(nums);
                double min = Math.floor(nums.get(0)), max = Math.ceil(nums.get(nums.size() - 1));
                // quartiles, kept rising, so each quarter of the bar covers a quarter of the listings
                JSONArray medians = new JSONArray().put(min);
                for (int p = 1; p <= 3; p++) {
                    double m = nums.get(nums.size() * p / 4);
                    if (m > medians.getDouble(medians.length() - 1) && m < max) medians.put(m);
                }
                f.put("prefix", def.optString("prefix")).put("suffix", unit(def))
                        .put("min", min).put("max", max).put("commas", false).put("medians", medians.put(max));
            } else {
                f.put("exact", kind.equals("exact")).put("f_name", k)
                        .put("placeholder_text", "e.g. " + listings(t).get(0).optString(k));
            }
            filters.put(f);
        }
        return new JSONObject().put("app_id", t.optInt("id")).put("app_name", t.optString("name"))
                .put("title", t.optString("title")).put("url", url(t, null))
                .put("search_enabled", t.optBoolean("search_enabled")).put("can_compare", t.optBoolean("can_compare"))
                .put("logged_in", true).put("sort_options", t.get("sort_options"))
                .put("sort_index", t.optInt("sort_index")).put("sort_ascending", t.optBoolean("sort_ascending"))
                .put("grid", grid).put("fields", fieldInfos(keys(t.optJSONArray("fields")))).put("filters", filters);
    }

    private JSONObject results(JSONObject t, int page, Map<String, List<String>> q) throws JSONException {
        if (t == null) return null;
        // clauses: index -> {field, operator} and values
        TreeMap<Integer, String[]> clauses = new TreeMap<>();
        Map<Integer, List<String>> values = new LinkedHashMap<>();
        for (Map.Entry<String, List<String>> e : q.entrySet()) {
            Matcher m = FILTER.matcher(e.getKey());
            if (!m.matches()) continue;
            int index = Integer.parseInt(m.group(1)), part = Integer.parseInt(m.group(2));
            if (part == 2) {
                values.computeIfAbsent(index, x -> new ArrayList<String>()).addAll(e.getValue());
            } else {
                clauses.computeIfAbsent(index, x -> new String[2])[part] = e.getValue().get(0);
            }
        }
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject l : listings(t)) {
            boolean match = true;
            for (Map.Entry<Integer, String[]> c : clauses.entrySet()) {
                match &= matches(l.opt(c.getValue()[0]), c.getValue()[1], values.getOrDefault(c.getKey(), new ArrayList<String>()));
            }
            if (match) rows.add(l);
        }
        // sort: the one asked for, else the topic's default
        JSONObject defaultSort = t.optJSONArray("sort_options").optJSONObject(t.optInt("sort_index"));
        final String sortBy = q.containsKey("sort_by") ? param(q, "sort_by") : defaultSort.optString("key");
        boolean ascending = q.containsKey("sort_dir") ? "ASC".equalsIgnoreCase(param(q, "sort_dir")) : t.optBoolean("sort_ascending");
        if (!sortBy.isEmpty()) {
            Comparator<JSONObject> byValue = (a, b) -> compare(a.opt(sortBy), b.opt(sortBy));
            rows.sort(Comparator.comparing((JSONObject l) -> l.has(sortBy) ? 0 : 1)
                    .thenComparing(ascending ? byValue : byValue.reversed()));
        }
        JSONArray out = new JSONArray();
        for (int i = page * PAGE_SIZE; i < Math.min(rows.size(), (page + 1) * PAGE_SIZE); i++) {
            out.put(listingJson(t, rows.get(i)));
        }
        return new JSONObject().put("listings", out).put("page", page).put("total", rows.size());
    }

    private static int compare(Object a, Object b) {
        Double x = number(a), y = number(b);
        if (x != null && y != null) return Double.compare(x, y);
        return String.valueOf(a).compareToIgnoreCase(String.valueOf(b));
    }

    private static boolean matches(Object v, String op, List<String> values) {
        if (op == null) throw new IllegalArgumentException("filter without operator");
        if (v == null) return false;
        String text = v.toString().toLowerCase(Locale.US);
        switch (op) {
            case "=":
                for (String s : values) {
                    if (text.equals(s.trim().toLowerCase(Locale.US)) || number(v) != null && number(s) != null && number(v).equals(number(s))) return true;
                }
                return false;
            case "LIKE":
                for (String s : values) {
                    if (text.contains(s.replace("%", "").trim().toLowerCase(Locale.US))) return true;
                }
                return false;
            case "BETWEEN":
                if (values.size() != 2 || number(values.get(0)) == null || number(values.get(1)) == null) {
                    throw new IllegalArgumentException("BETWEEN takes two numbers");
                }
                Double d = number(v);
                return d != null && d >= number(values.get(0)) - 1e-6 && d <= number(values.get(1)) + 1e-6;
            default:
                throw new IllegalArgumentException("unknown operator " + op);
        }
    }

    private JSONObject suggest(String s, int appId) throws JSONException {
        JSONObject scope = appId > 0 ? topic(appId) : null;
        if (appId > 0 && scope == null) return null;
        String text = s == null ? "" : s.trim().toLowerCase(Locale.US);
        JSONArray results = new JSONArray();
        for (int i = 0; i < topics().length() && !text.isEmpty(); i++) {
            JSONObject t = topics().optJSONObject(i);
            if (scope != null && scope != t) continue;
            List<JSONObject> hits = new ArrayList<>();
            for (JSONObject l : listings(t)) {
                if (l.optString("name").toLowerCase(Locale.US).contains(text)) hits.add(l);
            }
            // names that start with the text first
            hits.sort(Comparator.comparing((JSONObject l) -> l.optString("name").toLowerCase(Locale.US).startsWith(text) ? 0 : 1));
            for (int j = 0; j < hits.size() && results.length() < 10; j++) {
                JSONObject l = hits.get(j);
                results.put(new JSONObject().put("type", 4).put("app_id", t.optInt("id")).put("listing_id", l.optInt("id"))
                        .put("name", l.optString("name")).put("url", url(t, l)).put("img", img("l" + l.optInt("id")))
                        .put("label", l.optString("name")).put("header", j == 0 ? t.optString("name") : ""));
            }
        }
        return new JSONObject().put("val", s == null ? "" : s).put("results", results);
    }

    // ---- detail, reviews, compare

    private static List<JSONObject> reviewList(JSONObject l, boolean expert) {
        List<JSONObject> list = new ArrayList<>();
        JSONArray a = l.optJSONArray("reviews");
        for (int i = 0; a != null && i < a.length(); i++) {
            if (a.optJSONObject(i).optBoolean("expert") == expert) list.add(a.optJSONObject(i));
        }
        return list;
    }

    /** Average, count and star counts of the user reviews, and the average of each rated category. */
    private static JSONObject reviewSummary(JSONObject l) throws JSONException {
        List<JSONObject> users = reviewList(l, false);
        int[] counts = new int[6];
        double sum = 0;
        Map<String, double[]> categories = new LinkedHashMap<>();
        for (JSONObject r : users) {
            sum += r.optDouble("stars", 0);
            counts[(int) Math.max(1, Math.min(5, Math.round(r.optDouble("stars", 0))))]++;
            JSONObject scores = r.optJSONObject("scores");
            for (String name : scores == null ? new ArrayList<String>() : keys(scores.names())) {
                double[] c = categories.computeIfAbsent(name, x -> new double[2]);
                c[0] += scores.optDouble(name, 0);
                c[1]++;
            }
        }
        JSONObject stars = new JSONObject();
        for (int i = 5; i >= 1; i--) stars.put("" + i, counts[i]);
        JSONArray cats = new JSONArray();
        for (Map.Entry<String, double[]> c : categories.entrySet()) {
            cats.put(new JSONObject().put("name", c.getKey()).put("stars", round(c.getValue()[0] / c.getValue()[1])));
        }
        return new JSONObject().put("average", users.isEmpty() ? 0 : round(sum / users.size())).put("count", users.size())
                .put("stars", stars).put("categories", cats);
    }

    private static double round(double d) {
        return Math.round(d * 10) / 10.0;
    }

    private static JSONArray reviewJson(List<JSONObject> reviews, int max) throws JSONException {
        JSONArray a = new JSONArray();
        for (int i = 0; i < Math.min(max, reviews.size()); i++) {
            a.put(new JSONObject(reviews.get(i).toString()).put("expert", reviews.get(i).optBoolean("expert")));
        }
        return a;
    }

    private static JSONObject card(String style) throws JSONException {
        return new JSONObject().put("style", style);
    }

    private JSONObject overview(String key, JSONObject l) throws JSONException {
        return card("Overview").put("data", new JSONArray().put(l.has(key) ? l.get(key).toString() : ""))
                .put("fields", new JSONArray().put(fieldInfo(key)));
    }

    private JSONObject detail(JSONObject[] tl) throws JSONException {
        if (tl == null) return null;
        JSONObject t = tl[0], l = tl[1];
        JSONArray keylines = t.optJSONArray("keylines");
        List<String> top = keys(keylines.optJSONArray(0)), fields = keys(t.optJSONArray("fields"));
        top.remove("name");
        StringBuilder subtitle = new StringBuilder();
        for (String k : keys(keylines.optJSONArray(1))) {
            if (l.has(k)) subtitle.append(subtitle.length() > 0 ? " · " : "").append(format(k, l.opt(k)));
        }
        JSONObject summary = reviewSummary(l);
        List<String> values = new ArrayList<>();
        for (String k : top) values.add(l.has(k) ? l.get(k).toString() : "");
        JSONArray images = new JSONArray().put(new JSONObject().put("src", img("l" + l.optInt("id"))));
        for (String p : keys(l.optJSONArray("photos"))) images.put(new JSONObject().put("src", img("l" + l.optInt("id") + "-" + p)));
        JSONObject header = new JSONObject().put("title", l.optString("name")).put("subtitle", subtitle.toString())
                .put("images", images)
                .put("reviews", new JSONObject().put("stars", summary.get("average")).put("count", summary.get("count")))
                .put("components", new JSONArray().put(card("Overview").put("data", new JSONArray(values)).put("fields", fieldInfos(top))));

        JSONArray sections = new JSONArray();
        JSONArray facts = new JSONArray();
        JSONArray rows = new JSONArray();
        for (String k : fields) {
            if (k.equals("name") || !l.has(k)) continue;
            facts.put(card("Field").put("label", fieldDef(k).optString("name")).put("value", new JSONArray().put(format(k, l.opt(k)))));
            if (number(l.opt(k)) != null && fieldDef(k).has("data_type")) {
                double sum = 0;
                int n = 0;
                for (JSONObject o : listings(t)) {
                    if (number(o.opt(k)) != null) { sum += number(o.opt(k)); n++; }
                }
                rows.put(new JSONArray().put(fieldDef(k).optString("name")).put(format(k, l.opt(k))).put(format(k, sum / n)));
            }
        }
        // the second keyline as a row of three, then every fact under a header
        JSONObject split = card("TriSplitRow").put("header", t.optJSONArray("titles").optString(1));
        List<String> second = keys(keylines.optJSONArray(1));
        String[] sides = {"children_left", "children_mid", "children_right"};
        for (int i = 0; i < Math.min(3, second.size()); i++) {
            String k = second.get(i);
            split.put(sides[i], new JSONArray().put(card("Field").put("label", fieldDef(k).optString("name"))
                    .put("value", new JSONArray().put(l.has(k) ? format(k, l.opt(k)) : "-"))));
        }
        JSONArray overview = new JSONArray();
        if (l.has("notes")) overview.put(card("Narrative").put("html", "<p>" + l.optString("notes") + "</p>"));
        overview.put(split).put(card("Header").put("header", "All facts").put("children", facts));
        sections.put(new JSONObject().put("title", "Overview").put("cards", overview));
        sections.put(new JSONObject().put("title", "Against the average").put("cards", new JSONArray().put(card("Table")
                .put("header", new JSONArray().put("").put(l.optString("name")).put("All " + t.optString("name").toLowerCase(Locale.US)))
                .put("rows", rows))));
        // other listings with the same value in the topic's group field, best rated first
        String group = t.optString("group_field");
        List<JSONObject> similar = new ArrayList<>();
        for (JSONObject o : listings(t)) {
            if (o != l && o.optString(group).equals(l.optString(group))) similar.add(o);
        }
        similar.sort((a, b) -> compare(b.opt("rating"), a.opt("rating")));
        if (!similar.isEmpty()) {
            JSONArray data = new JSONArray();
            for (int i = 0; i < Math.min(5, similar.size()); i++) {
                JSONObject row = listingJson(t, similar.get(i));
                data.put(row.put("values", row.getJSONObject("values").put("img", row.get("img"))));
            }
            List<String> template = new ArrayList<>(Collections.singletonList("name"));
            template.addAll(top);
            JSONObject best = similar.get(0);
            sections.put(new JSONObject().put("title", "Similar").put("cards", new JSONArray()
                    .put(card("Field").put("label", "Best rated").put("value", best.optString("name"))
                            .put("link", "app://dd/" + t.optInt("id") + "/" + best.optInt("id")))
                    .put(card("SRPWidget")
                    .put("title", fieldDef(group).optString("name") + ": " + l.optString(group)).put("fields", fieldInfos(template)
                            .put(new JSONObject().put("key", "img").put("name", "").put("data_type", 4)))
                    .put("options", new JSONObject().put("title_field", "name").put("image_field", "img"))
                    .put("template", new JSONArray(template)).put("data", data))));
        }
        // where it is made: a map of the region and the photos, as two tabs
        if (l.has("region")) {
            String place = l.optString("region") + ", " + l.optString("country");
            sections.put(new JSONObject().put("title", "Where it's from").put("cards", new JSONArray().put(card("TabArea")
                    .put("title", new JSONArray().put("Map").put("Photos"))
                    .put("children", new JSONArray().put(card("MapComponent").put("address", place).put("full_address", place))
                            .put(card("Images").put("images", images))))));
        }
        JSONArray highlight = reviewJson(reviewList(l, true), 1);
        JSONArray users = reviewJson(reviewList(l, false), 1);
        if (users.length() > 0) highlight.put(users.get(0));
        return new JSONObject().put("appId", t.optInt("id")).put("listingId", l.optInt("id")).put("url", url(t, l))
                .put("app_name", t.optString("name")).put("title", l.optString("name")).put("header", header)
                .put("sections", sections).put("reviews", summary.put("highlight", highlight));
    }

    private JSONObject reviews(JSONObject[] tl) throws JSONException {
        if (tl == null) return null;
        return new JSONObject().put("reviews", reviewSummary(tl[1]).put("expert", reviewJson(reviewList(tl[1], true), 100))
                .put("user", reviewJson(reviewList(tl[1], false), 100)));
    }

    private JSONObject compare(JSONObject t, int id1, int id2) throws JSONException {
        JSONObject a = t == null ? null : listing(t, id1), b = t == null ? null : listing(t, id2);
        if (a == null || b == null) return null;
        JSONArray heads = new JSONArray(), facts = new JSONArray();
        for (JSONObject l : new JSONObject[] {a, b}) {
            heads.put(new JSONObject().put("title", l.optString("name")).put("url", url(t, l))
                    .put("image", new JSONObject().put("src", img("l" + l.optInt("id")))));
        }
        for (String k : keys(t.optJSONArray("fields"))) {
            if (k.equals("name")) continue;
            JSONArray pair = new JSONArray();
            for (JSONObject l : new JSONObject[] {a, b}) {
                pair.put(fieldDef(k).has("visual_type") ? overview(k, l)
                        : card("Field").put("value", new JSONArray().put(l.has(k) ? format(k, l.opt(k)) : "-")));
            }
            facts.put(card("CompareRow").put("header", fieldDef(k).optString("name")).put("children", pair));
        }
        JSONArray ratings = new JSONArray(), notes = new JSONArray();
        for (JSONObject l : new JSONObject[] {a, b}) {
            JSONObject s = reviewSummary(l);
            ratings.put(card("Field").put("value", new JSONArray().put(s.optInt("count") == 0 ? "No reviews yet"
                    : s.optDouble("average") + " of 5 (" + s.optInt("count") + (s.optInt("count") == 1 ? " review)" : " reviews)"))));
            notes.put(card("Narrative").put("html", "<p>" + l.optString("notes") + "</p>"));
        }
        JSONArray sections = new JSONArray()
                .put(new JSONObject().put("title", "Overview").put("cards", facts))
                .put(new JSONObject().put("title", "Reviews").put("cards", new JSONArray().put(card("CompareRow").put("header", "User rating").put("children", ratings))))
                .put(new JSONObject().put("title", "Tasting notes").put("cards", new JSONArray().put(card("CompareRow").put("header", "").put("children", notes))));
        return new JSONObject().put("appId", t.optInt("id")).put("url", url(t, a) + "/" + id2).put("listings", heads).put("sections", sections);
    }

    // ---- sync, stories, pages, images

    private JSONObject sync() throws JSONException {
        JSONArray apps = new JSONArray();
        for (int i = 0; i < topics().length(); i++) {
            JSONObject t = topics().optJSONObject(i);
            apps.put(new JSONObject().put("id", t.optInt("id")).put("label", t.optString("name"))
                    .put("title", t.optString("title")).put("icon_url", img("topic" + t.optInt("id"))));
        }
        return new JSONObject().put("apps", apps);
    }

    private JSONObject stories() throws JSONException {
        JSONArray in = catalog.optJSONArray("stories"), out = new JSONArray();
        long now = System.currentTimeMillis() / 1000;
        for (int i = 0; i < in.length(); i++) {
            JSONObject s = in.optJSONObject(i), t = topic(s.optInt("app"));
            String type = s.optString("type");
            JSONObject item = new JSONObject().put("type", type);
            if (type.equals("SectionHeader")) {
                item.put("label", s.optString("label"));
            } else if (type.equals("Story")) {
                item.put("title", s.optString("title")).put("description", s.optString("description"))
                        .put("date", now - s.optLong("hours_ago") * 3600).put("author", s.optString("author"))
                        .put("url", host + "/web/story/" + i).put("img", s.has("img") ? img(s.optString("img")) : "")
                        .put("graphiq", s.optBoolean("graphiq"));
            } else if (type.equals("Topic")) {
                item.put("id", t.optInt("id")).put("name", t.optString("name")).put("img", img("topic" + t.optInt("id")));
            } else if (type.equals("TopicList")) {
                JSONArray data = new JSONArray();
                for (int j = 0; j < topics().length(); j++) {
                    JSONObject o = topics().optJSONObject(j);
                    data.put(new JSONObject().put("id", o.optInt("id")).put("name", o.optString("name")).put("img", img("topic" + o.optInt("id"))));
                }
                item.put("data", data);
            } else if (type.equals("Listing")) {
                JSONObject l = listing(t, s.optInt("listing"));
                JSONObject data = new JSONObject();
                for (int g = 0; g < 2; g++) {
                    for (String k : keys(t.optJSONArray("keylines").optJSONArray(g))) {
                        if (l.has(k)) data.put(fieldDef(k).optString("name"), format(k, l.opt(k)));
                    }
                }
                item.put("appId", t.optInt("id")).put("listingId", l.optInt("id")).put("appName", t.optString("name"))
                        .put("listingName", l.optString("name")).put("data", data).put("url", url(t, l))
                        .put("img", img("l" + l.optInt("id"))).put("reviews", reviewJson(reviewList(l, false), 2));
            } else if (type.equals("ListingList")) {
                final String key = s.optString("sort");
                List<JSONObject> best = listings(t);
                best.sort((a, b) -> compare(b.opt(key), a.opt(key)));
                JSONArray data = new JSONArray();
                for (int j = 0; j < Math.min(s.optInt("count"), best.size()); j++) {
                    JSONObject l = best.get(j);
                    data.put(new JSONObject().put("id", l.optInt("id")).put("name", l.optString("name"))
                            .put("img", img("l" + l.optInt("id"))).put("url", url(t, l)));
                }
                item.put("background", img("bg" + t.optInt("id"))).put("title", s.optString("title")).put("data", data);
            } else if (type.equals("Viz")) {
                item.put("app_name", t.optString("name")).put("url", url(t, null)).put("img", img(s.optString("img")))
                        .put("title", s.optString("title")).put("width", s.optInt("width")).put("height", s.optInt("height"));
            }
            out.put(item);
        }
        return new JSONObject().put("stories", out);
    }

    /** The sign-in page: a form for the email, then a page that hands the user's id to the app's login bridge. */
    private synchronized String login(String email) {
        if (email == null || email.trim().isEmpty()) {
            return "<html><body><form method=\"post\"><input name=\"email\" type=\"email\"><button>Sign in</button></form></body></html>";
        }
        if (!accounts.contains(email.trim())) accounts.add(email.trim());
        return "<html><body><p>Signed in</p><script>android.login(" + (accounts.indexOf(email.trim()) + 1) + ")</script></body></html>";
    }

    /** A page title for the web urls the answers carry: a story, a topic or a listing. */
    private String webTitle(String path) {
        Matcher story = Pattern.compile("/web/story/(\\d+)").matcher(path);
        if (story.find()) {
            JSONObject s = catalog.optJSONArray("stories").optJSONObject(Integer.parseInt(story.group(1)));
            return s == null ? "Not found" : s.optString("title");
        }
        JSONObject[] tl = listing(0, 0, path);
        JSONObject t = topicByUrl(path);
        return tl != null ? tl[1].optString("name") : t != null ? t.optString("title") : "Not found";
    }

    /** A small solid-colour PNG; the colour follows from the name. */
    private static byte[] png(String name) throws IOException {
        BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        int rgb = Color.HSBtoRGB((name.hashCode() & 0xffff) / 65536f, 0.45f, 0.8f);
        for (int x = 0; x < 64; x++) {
            for (int y = 0; y < 64; y++) image.setRGB(x, y, rgb);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }
}
