/*
 * Stand-in for the shop API servers (the https://api.*.example/api/v1.0/ hosts), the Aegis ingest
 * server and the MoEngage report and device endpoints, for runs and tests on this machine.
 *
 * ShopStub.start() serves all three on a free port of 127.0.0.1 and points the app at it through
 * the settings the code reads for its base URLs: esd.api.url (<base>api/v1.0/), aegis.api.url
 * (<base>) and moengage.api.url (<base> without the last slash). stop() ends it and clears them.
 * Data: catalogue.json and config.json beside this class, read from the class path. State (searches,
 * wishlists, profiles, addresses, OTPs, orders, received ingest/MoEngage/tracker bodies) is kept in
 * memory; a run reads it through received(kind) and otp(mobile), or GET /stub/received/{kind} and
 * GET /stub/otp?mobile_number=.
 * Endpoints: the paths of the SamsungServerInterfaceFor* interfaces (configs, categories, products,
 * products/hybrid, suggestions, trendings, pickbox, curated_listing, curated_campaign, deal, review,
 * aggregateproductinfo, productdetails, users, user_profiles, wishlists, buys, carts, orders,
 * tracker/webview, ondevice_indexes), Aegis ingestion/{tracker}/v2 and ingestion/config/{tracker},
 * MoEngage /v2/device/add and /v2/report/add, and /generate_204 (the device's internet probe, which the
 * device stand-in sends here through the JVM's HTTP proxy setting). A keyword search's answer carries
 * deals_results and trending_results rows where the catalogue's deals and the trending searches match
 * the query; deal offers carry their end time (status). Errors use the RestError shape {code, title, message,
 * key_values} with the codes of errors.CameraConfig; an x-uats more than five minutes off gets
 * code 400301 with key_values.current_time. The app then signs with the corrected time (in the hidden
 * signature, which the stand-in can't read), so that answer goes only to the requests signed before
 * the app was first sent current_time: any until then, and after it those whose x-uats (whole
 * seconds) is not later than the second it was sent in.
 * Image search can't be done for real here: products/hybrid answers with the leaf category whose
 * index is the byte length of the uploaded image modulo the number of leaf categories (a later page
 * by image_id uses the same length), and echoes the roi query ("l,t,r,b") as x-roi, or the middle
 * half of the image for auto_roi.
 * The request signature (x-app-sig) rests on hidden values: it is not checked.
 */
package com.samsungmall.stub;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.stream.Collectors;
import javax.crypto.Cipher;
import javax.imageio.ImageIO;

public final class ShopStub {

    private static final Gson G = new Gson();
    private static final String API = "/api/v1.0/";
    private static HttpServer server;
    private static String base;
    private static JsonObject catalogue, config;
    private static final Map<String, JsonObject> products = new LinkedHashMap<>(), stores = new LinkedHashMap<>(),
            nodes = new LinkedHashMap<>(), campaigns = new LinkedHashMap<>(), deals = new LinkedHashMap<>();
    private static final Map<String, String> parents = new HashMap<>();
    private static final List<String> leaves = new ArrayList<>();
    private static KeyPair keys;

    private static final Map<String, Integer> searched = new LinkedHashMap<>();
    private static final Map<String, JsonArray> wishlists = new HashMap<>();
    private static final Map<String, JsonObject> profiles = new HashMap<>(), orders = new LinkedHashMap<>();
    private static final Map<String, String> devices = new HashMap<>(), otps = new HashMap<>(), verified = new HashMap<>();
    private static final Map<String, List<JsonElement>> received = new HashMap<>();
    private static int seq = 1000;
    private static long skew;
    /** When the app was first sent current_time for this skew (0: not yet); it then signs with the corrected time. */
    private static long syncedAt;
    /** Requests being answered, and when the last one ended. */
    private static int busy;
    private static long lastEnded;
    private static String indexing = "ON";

    private ShopStub() {
    }

    /** Starts the stand-in (once per process) and returns the shop API base URL. */
    public static synchronized String start() throws IOException {
        if (server == null) {
            load();
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            server.createContext("/", ShopStub::handle);
            server.start();
            base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        }
        // Set on every start: the settings are JVM-wide, and a test sandbox of another configuration
        // loads its own copy of this class with its own server.
        System.setProperty("esd.api.url", base + API.substring(1));
        System.setProperty("aegis.api.url", base);
        System.setProperty("moengage.api.url", base.substring(0, base.length() - 1));
        return base + API.substring(1);
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
            System.clearProperty("esd.api.url");
            System.clearProperty("aegis.api.url");
            System.clearProperty("moengage.api.url");
        }
    }

    /** Sets what ondevice_indexes answers: "ON" (the catalogue, the default) or "OFF" (indexing switched off). */
    public static synchronized void setIndexingStatus(String status) {
        indexing = status;
    }

    /** Sets how far the stand-in's clock is from this machine's (a device with a wrong clock); 0 resets. */
    public static synchronized void setClockSkew(long millis) {
        skew = millis;
        syncedAt = 0;
    }

    /** Forgets what was searched: the trending searches, and the suggestions taken from them. */
    public static synchronized void forgetSearches() {
        searched.clear();
    }

    /** How long the stand-in has had no request to answer (0 while it answers one). */
    public static synchronized long quietMillis() {
        return busy > 0 ? 0 : System.currentTimeMillis() - lastEnded;
    }

    /** Bodies received so far: "ingest" (Aegis), "moengage", "tracker" (web-view tracker), "api" (every shop API request: method, path, query, x-* headers, body). */
    public static synchronized List<JsonElement> received(String kind) {
        return new ArrayList<>(received.getOrDefault(kind, Collections.emptyList()));
    }

    /** The OTP last sent to this mobile number, or null. */
    public static synchronized String otp(String mobile) {
        for (Map.Entry<String, String> e : otps.entrySet())
            if (e.getKey().endsWith("|" + mobile)) return e.getValue();
        return null;
    }

    private static JsonObject json(String name) throws IOException {
        try (InputStream in = ShopStub.class.getResourceAsStream(name)) {
            if (in == null) throw new IOException(name + " is not on the class path");
            return JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
    }

    private static void load() throws IOException {
        catalogue = json("catalogue.json");
        config = json("config.json");
        for (JsonElement e : catalogue.getAsJsonArray("stores")) stores.put(s(e, "id"), e.getAsJsonObject());
        for (JsonElement e : catalogue.getAsJsonArray("products")) products.put(s(e, "mpid"), e.getAsJsonObject());
        for (JsonElement e : catalogue.getAsJsonArray("campaigns")) campaigns.put(s(e, "id"), e.getAsJsonObject());
        for (JsonElement e : catalogue.getAsJsonArray("deals")) deals.put(s(e, "id"), e.getAsJsonObject());
        walk(catalogue.getAsJsonObject("categories"), null);
        try {
            KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
            g.initialize(1024);
            keys = g.generateKeyPair();
        } catch (Exception e) {
            throw new IOException(e);
        }
    }

    private static void walk(JsonObject n, String parent) {
        String id = s(n, "id");
        nodes.put(id, n);
        if (parent != null) parents.put(id, parent);
        if (!n.has("nodes")) leaves.add(id);
        else for (JsonElement c : n.getAsJsonArray("nodes")) walk(c.getAsJsonObject(), id);
    }

    // ---------------------------------------------------------------- plumbing

    private static final class Err extends RuntimeException {
        final int status;
        final JsonObject body = new JsonObject();

        Err(int status, int code, String title, String message) {
            super(message);
            this.status = status;
            body.addProperty("code", code);
            body.addProperty("title", title);
            body.addProperty("message", message);
        }
    }

    private static Err notFound(String what) {
        return new Err(404, 400216, "Product not found", what + " is not in the catalogue");
    }

    private static final class Req {
        String method, path;
        final Map<String, String> q = new LinkedHashMap<>();
        HttpExchange ex;
        byte[] body;
        JsonObject json;
        String[] seg;

        String q(String k) {
            return q.get(k);
        }

        String h(String k) {
            return ex.getRequestHeaders().getFirst(k);
        }

        String luid() {
            String l = h("x-luid");
            return l == null || l.isEmpty() ? "guest" : l;
        }

        String user() {
            String r = h("x-ruto");
            return r == null || r.isEmpty() ? luid() : r;
        }

        String text() {
            return new String(body, StandardCharsets.UTF_8);
        }
    }

    private static void handle(HttpExchange ex) throws IOException {
        synchronized (ShopStub.class) {
            busy++;
        }
        try {
            answer(ex);
        } finally {
            synchronized (ShopStub.class) {
                busy--;
                lastEnded = System.currentTimeMillis();
            }
        }
    }

    private static void answer(HttpExchange ex) throws IOException {
        Object out;
        int status = 200;
        Req r = new Req();
        try {
            r.ex = ex;
            r.method = ex.getRequestMethod();
            r.path = ex.getRequestURI().getPath();
            String query = ex.getRequestURI().getRawQuery();
            if (query != null) for (String kv : query.split("&")) {
                int i = kv.indexOf('=');
                r.q.put(dec(i < 0 ? kv : kv.substring(0, i)), i < 0 ? "" : dec(kv.substring(i + 1)));
            }
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            byte[] chunk = new byte[8192];
            for (int n; (n = ex.getRequestBody().read(chunk)) > 0; ) buf.write(chunk, 0, n);
            r.body = buf.toByteArray();
            String ct = r.h("Content-Type");
            if (r.body.length > 0 && (ct == null || ct.contains("json"))) {
                try {
                    JsonElement e = JsonParser.parseString(r.text());
                    if (e.isJsonObject()) r.json = e.getAsJsonObject();
                } catch (RuntimeException ignored) {
                }
            }
            if (r.json == null) r.json = new JsonObject();
            ex.getResponseHeaders().add("x-did", "did-" + (++seq));
            synchronized (ShopStub.class) {
                out = route(r);
            }
        } catch (Err e) {
            status = e.status;
            out = e.body;
        } catch (RuntimeException e) {
            status = 500;
            out = new Err(500, 500000, "Server error", String.valueOf(e)).body;
        }
        byte[] bytes;
        String type = "application/json; charset=utf-8";
        if (out instanceof byte[]) {
            bytes = (byte[]) out;
            type = "image/png";
        } else if (out instanceof String) {
            bytes = ((String) out).getBytes(StandardCharsets.UTF_8);
            type = r.path.endsWith(".js") ? "application/javascript" : "text/html; charset=utf-8";
        } else {
            bytes = G.toJson((JsonElement) out).getBytes(StandardCharsets.UTF_8);
        }
        if (status == 304 || status == 204) bytes = new byte[0];
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }

    private static String dec(String s) throws IOException {
        return URLDecoder.decode(s, "UTF-8");
    }

    private static void header(Req r, String k, Object v) {
        r.ex.getResponseHeaders().add(k, String.valueOf(v));
    }

    private static Object route(Req r) {
        String p = r.path;
        // The device's internet probe (an outside http address), sent here through the JVM's proxy setting.
        if (p.equals("/generate_204")) throw new Err(204, 0, "No Content", p);
        if (p.startsWith(API)) return api(r, p.substring(API.length()).replaceAll("/+$", ""));
        if (p.startsWith("/ingestion/")) return ingest(r, p.split("/"));
        if (p.startsWith("/v2/")) {
            JsonObject got = obj("path", p, "query", G.toJsonTree(r.q), "body", r.json);
            keep("moengage", got);
            return obj("status", "success");
        }
        if (p.startsWith("/stub/")) return stub(r, p.substring(6).split("/"));
        throw new Err(404, 404000, "Not found", p);
    }

    private static void keep(String kind, JsonElement e) {
        received.computeIfAbsent(kind, k -> new ArrayList<>()).add(e);
    }

    // ---------------------------------------------------------------- Aegis ingest

    private static Object ingest(Req r, String[] seg) {
        if (seg.length > 3 && seg[2].equals("config")) return config.get("aegis");
        JsonObject got = obj("tracker_id", seg[2], "pf_token", r.h("pf_token"), "security_token", r.h("security_token"), "body", r.json);
        keep("ingest", got);
        String logTime = String.valueOf(System.currentTimeMillis());
        // The SDK sends a batch's log time as GET.DEVICE_TS and deletes the batch by the time echoed.
        JsonObject in = r.json.has("GET") ? r.json.getAsJsonObject("GET") : r.json;
        for (String k : new String[]{"LOG_TIME", "logTime", "DEVICE_TS", "DATE", "WEB_SERVER_TIME"})
            if (in.has(k) && s(in, k).matches("\\d+")) {
                logTime = s(in, k);
                break;
            }
        return obj("log_time", logTime);
    }

    // ---------------------------------------------------------------- shop API

    private static Object api(Req r, String p) {
        JsonObject h = new JsonObject();
        r.ex.getRequestHeaders().forEach((k, v) -> { if (k.toLowerCase().startsWith("x-")) h.addProperty(k.toLowerCase(), v.get(0)); });
        keep("api", obj("method", r.method, "path", p, "query", G.toJsonTree(r.q), "headers", h, "body", r.json));
        clock(r);
        r.seg = p.split("/");
        String m = r.method, s0 = r.seg[0], last = r.seg[r.seg.length - 1];
        switch (s0) {
            case "configs":
                return configData();
            case "categories":
                return images(catalogue.getAsJsonObject("categories").deepCopy());
            case "products":
                if (p.equals("products/hybrid")) return imageSearch(r);
                if (m.equals("GET")) return search(r, products.values(), r.q("q"), r.q("c"), null).get("results");
                JsonObject found = search(r, products.values(), r.q("q"), r.q("c"), null);
                if (r.q("select") == null || r.q("select").isEmpty()) rows(r, found, r.q("q"));
                return found;
            case "suggestions":
                return suggestions(r.q("q"));
            case "trendings":
                return trendingKeywords().limit(10).map(k -> obj("value", k)).collect(JsonArray::new, JsonArray::add, JsonArray::addAll);
            case "pickbox":
            case "curated_listing":
            case "curated_campaign":
                return campaign(r, last);
            case "deal":
                return dealSrp(r, deal(last));
            case "review":
                return review(r.q("pid"), r.q("review_id"));
            case "aggregateproductinfo":
                return pcp(r, last);
            case "productdetails":
                return pdp(r);
            case "users":
                return users(r, p);
            case "user_profiles":
                return profile(r, p);
            case "wishlists":
                return wishlist(r, last);
            case "buys":
                return buy(r);
            case "carts":
                return cartCheckout(r);
            case "orders":
                return order(r, last);
            case "tracker":
                keep("tracker", r.json);
                return new JsonObject();
            case "ondevice_indexes":
                return indexes(r);
            default:
                throw new Err(404, 404000, "Not found", p);
        }
    }

    /** x-uats (UTC, yyyy-MM-dd'T'HH:mm:ss'Z') more than five minutes off: the skew error with current_time. */
    private static void clock(Req r) {
        String uats = r.h("x-uats");
        if (uats == null || uats.isEmpty()) return;
        try {
            SimpleDateFormat in = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
            in.setTimeZone(TimeZone.getTimeZone("UTC"));
            long signed = in.parse(uats).getTime();
            if (Math.abs(signed - System.currentTimeMillis() - skew) <= 5 * 60_000) return;
            // Signed in a later second than the one the app was sent current_time in: it carries the corrected time.
            if (syncedAt != 0 && signed / 1000 > syncedAt / 1000) return;
        } catch (Exception ignored) {
        }
        SimpleDateFormat now = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");
        now.setTimeZone(TimeZone.getTimeZone("UTC"));
        Err e = new Err(401, 400301, "Time mismatch", "The request time " + uats + " is too far from the server time");
        e.body.add("key_values", obj("current_time", now.format(new Date(System.currentTimeMillis() + skew))));
        if (syncedAt == 0) syncedAt = System.currentTimeMillis();
        throw e;
    }

    /** A category node as the server sends it: its images, and an empty nodes list on a leaf. */
    private static JsonObject images(JsonObject n) {
        n.addProperty("card_img_url", img("card-" + s(n, "id")));
        n.addProperty("banner_img_url", img("banner-" + s(n, "id")));
        if (n.has("nodes")) for (JsonElement c : n.getAsJsonArray("nodes")) images(c.getAsJsonObject());
        else n.add("nodes", new JsonArray());
        return n;
    }

    private static JsonObject configData() {
        JsonObject c = JsonParser.parseString(G.toJson(config).replace("{base}", base)).getAsJsonObject();
        c.remove("_about");
        c.remove("aegis");
        JsonArray st = new JsonArray();
        for (JsonObject s : stores.values())
            st.add(obj("store_id", s(s, "id"), "name", s(s, "title"), "logo", img("store-" + s(s, "id")), "banner", img("banner-" + s(s, "id"))));
        c.add("stores", st);
        String key = Base64.getMimeEncoder(64, "\n".getBytes()).encodeToString(keys.getPublic().getEncoded());
        c.add("pubkeys", arr(obj("text", G.toJsonTree(key.split("\n")))));
        return c;
    }

    // ---------------------------------------------------------------- catalogue views

    private static String img(String name) {
        return base + "stub/img/" + name + ".png";
    }

    private static JsonObject price(double selling, double mrp) {
        return obj("selling_price", selling, "maximum_price", mrp, "formatted_selling_price", String.format("\u20b9%,.0f", selling));
    }

    private static String catPath(String id) {
        LinkedList<String> names = new LinkedList<>();
        for (String c = id; c != null && !c.equals("root"); c = parents.get(c)) names.addFirst(s(nodes.get(c), "name"));
        return String.join(">", names);
    }

    private static boolean inCategory(JsonObject p, String c) {
        for (String x = s(p, "cat"); x != null; x = parents.get(x)) if (x.equals(c)) return true;
        return false;
    }

    /** Selected value per variant: the request's choice, else the first value. */
    private static Map<String, String> chosen(JsonObject p, JsonObject wanted) {
        Map<String, String> sel = new LinkedHashMap<>();
        if (!p.has("variants")) return sel;
        for (Map.Entry<String, JsonElement> v : p.getAsJsonObject("variants").entrySet()) {
            String w = null;
            JsonElement e = wanted == null ? null : wanted.get(v.getKey());
            if (e != null && e.isJsonArray() && e.getAsJsonArray().size() > 0) e = e.getAsJsonArray().get(0);
            if (e != null && e.isJsonPrimitive()) w = e.getAsString();
            List<String> values = strings(v.getValue());
            sel.put(v.getKey(), values.contains(w) ? w : values.get(0));
        }
        return sel;
    }

    private static double factor(JsonObject p, Map<String, String> sel) {
        double f = 1;
        for (Map.Entry<String, String> e : sel.entrySet())
            f += 0.05 * strings(p.getAsJsonObject("variants").get(e.getKey())).indexOf(e.getValue());
        return f;
    }

    private static JsonArray facets(JsonObject p, Map<String, String> sel, boolean onlySelected) {
        JsonArray out = new JsonArray();
        if (!p.has("variants")) return out;
        for (Map.Entry<String, JsonElement> v : p.getAsJsonObject("variants").entrySet()) {
            JsonArray values = new JsonArray();
            for (String x : strings(v.getValue()))
                if (!onlySelected || x.equals(sel.get(v.getKey())))
                    values.add(obj("value_id", x, "dsp_value", x, "isSelected", x.equals(sel.get(v.getKey()))));
            out.add(obj("id", v.getKey(), "dsp_name", v.getKey(), "filterType", "variant", "mode", "SINGLE", "values", values));
        }
        return out;
    }

    /** One product as SearchMainData; stores sorted by price, limited to onlyStores when given. */
    private static JsonObject item(Req r, JsonObject p, Collection<String> onlyStores, JsonObject wanted, int maxStores) {
        String mpid = s(p, "mpid");
        Map<String, String> sel = chosen(p, wanted);
        double f = factor(p, sel);
        String title = s(p, "title") + (sel.isEmpty() ? "" : " (" + String.join(", ", sel.values()) + ")");
        JsonArray reviews = p.has("reviews") ? p.getAsJsonArray("reviews") : new JsonArray();
        List<JsonArray> offers = new ArrayList<>();
        for (JsonElement o : p.getAsJsonArray("offers"))
            if (onlyStores == null || onlyStores.isEmpty() || onlyStores.contains(o.getAsJsonArray().get(0).getAsString()))
                offers.add(o.getAsJsonArray());
        offers.sort(Comparator.comparingDouble(o -> o.get(1).getAsDouble()));
        if (maxStores > 0 && offers.size() > maxStores) offers = offers.subList(0, maxStores);
        JsonArray st = new JsonArray(), indices = new JsonArray();
        for (JsonArray o : offers) {
            String sid = o.get(0).getAsString();
            JsonObject store = stores.get(sid);
            double sp = Math.round(o.get(1).getAsDouble() * f), mrp = Math.round(o.get(2).getAsDouble() * f);
            JsonObject offer = obj("pid", mpid, "offer_id", mpid + "." + sid, "title", title, "price", price(sp, mrp),
                    "old_price", price(mrp, mrp), "dispatch", obj("shipping_text", "Delivery in 2-4 days"),
                    "image", obj("main", img(mpid), "set", arr(img(mpid), img(mpid + "-2"))),
                    "rating", obj("avg", p.get("rating")), "prod_url", base + "stub/page/" + sid + "-" + mpid,
                    "desc", s(p, "desc"), "reviews", reviews, "show_price_drop_badge", sp <= mrp * 0.7,
                    "selected_variant", facets(p, sel, true));
            if (store.has("fulfilled_by")) offer.add("promotion", obj("fulfilled_by", s(store, "fulfilled_by")));
            indices.add(st.size());
            st.add(obj("store_id", sid, "title", title, "store_logo", img("store-" + sid), "offers", arr(offer)));
        }
        return obj("mpid", mpid, "cat_id", s(p, "cat"), "cat_path", catPath(s(p, "cat")), "prod_meta", s(p, "brand"),
                "engine", r.q("engine") == null ? "stub" : r.q("engine"), "xdid", r.ex.getResponseHeaders().getFirst("x-did"),
                "prod_url", base + "stub/page/" + mpid, "offer_count", st.size(), "store_count", st.size(),
                "display_count", st.size(), "stores", st, "store_indices", indices,
                "selected_variant", facets(p, sel, true), "available_variants", facets(p, sel, false),
                "combinational_variants", new JsonArray());
    }

    private static String words(JsonObject p) {
        String variants = p.has("variants") ? p.getAsJsonObject("variants").toString() : "";
        return (s(p, "title") + " " + s(p, "brand") + " " + catPath(s(p, "cat")).replace('>', ' ') + " " + variants).toLowerCase();
    }

    private static List<String> tokens(String q) {
        return q == null ? Collections.emptyList()
                : Arrays.stream(q.toLowerCase().split("[^\\p{L}\\p{N}]+")).filter(t -> !t.isEmpty()).collect(Collectors.toList());
    }

    private static boolean matches(JsonObject p, List<String> toks) {
        List<String> w = Arrays.asList(words(p).split("[^\\p{L}\\p{N}]+"));
        for (String t : toks) if (w.stream().noneMatch(x -> x.startsWith(t) || t.length() > 3 && x.contains(t) || t.equals(x + "s"))) return false;
        return true;
    }

    private static int distance(String a, String b) {
        int[] d = new int[b.length() + 1];
        for (int j = 0; j <= b.length(); j++) d[j] = j;
        for (int i = 1; i <= a.length(); i++) {
            int prev = d[0];
            d[0] = i;
            for (int j = 1; j <= b.length(); j++) {
                int t = d[j];
                d[j] = Math.min(Math.min(d[j] + 1, d[j - 1] + 1), prev + (a.charAt(i - 1) == b.charAt(j - 1) ? 0 : 1));
                prev = t;
            }
        }
        return d[b.length()];
    }

    /** Each unknown word replaced by the nearest catalogue word (at most two edits), or null. */
    private static String corrected(List<String> toks) {
        Set<String> vocab = new TreeSet<>();
        for (JsonObject p : products.values()) vocab.addAll(tokens(words(p)));
        List<String> out = new ArrayList<>();
        boolean changed = false;
        for (String t : toks) {
            String best = t;
            int bd = 3;
            if (!vocab.contains(t)) for (String v : vocab) {
                int d = distance(t, v);
                if (d < bd) {
                    bd = d;
                    best = v;
                }
            }
            changed |= !best.equals(t);
            out.add(best);
        }
        return changed ? String.join(" ", out) : null;
    }

    private static double best(JsonObject p, Collection<String> only) {
        double b = Double.MAX_VALUE;
        for (JsonElement o : p.getAsJsonArray("offers"))
            if (only == null || only.isEmpty() || only.contains(o.getAsJsonArray().get(0).getAsString()))
                b = Math.min(b, o.getAsJsonArray().get(1).getAsDouble());
        return b;
    }

    private static Object attr(JsonObject p, String key) {
        if (key.equals("brand")) return s(p, "brand");
        if (key.equals("storeId"))
            return list(p.getAsJsonArray("offers")).stream().map(o -> o.getAsJsonArray().get(0).getAsString()).collect(Collectors.toList());
        if (p.has("variants") && p.getAsJsonObject("variants").has(key)) return strings(p.getAsJsonObject("variants").get(key));
        return null;
    }

    private static List<JsonElement> list(JsonArray a) {
        List<JsonElement> l = new ArrayList<>();
        a.forEach(l::add);
        return l;
    }

    private static boolean keepFor(JsonObject p, String key, List<String> wanted) {
        Object a = attr(p, key);
        if (wanted.isEmpty()) return true;
        if (a == null) return false;
        List<String> have = a instanceof List ? strings(G.toJsonTree(a)) : Collections.singletonList((String) a);
        return have.stream().anyMatch(wanted::contains);
    }

    private static JsonObject facet(String id, String name, String type, String mode, JsonArray values) {
        return obj("id", id, "dsp_name", name, "filterType", type, "mode", mode, "values", values);
    }

    private static JsonArray counted(List<JsonObject> ps, String key, List<String> sel) {
        Map<String, Integer> n = new TreeMap<>();
        for (JsonObject p : ps) {
            Object a = attr(p, key);
            for (String v : a instanceof List ? strings(G.toJsonTree(a)) : Collections.singletonList((String) a)) n.merge(v, 1, Integer::sum);
        }
        JsonArray out = new JsonArray();
        n.forEach((v, c) -> out.add(obj("value_id", v, "dsp_value", key.equals("storeId") ? s(stores.get(v), "title") : v,
                "count", c, "isSelected", sel.contains(v))));
        return out;
    }

    /**
     * Keyword/category search over pool: filters (gen_filters: sort, price [min,max], storeId, brand;
     * cat_filters: variant names), sorting and paging, with the facets of the matched set.
     */
    private static JsonObject search(Req r, Collection<JsonObject> pool, String q, String c, Map<String, Integer> dealPct) {
        List<String> toks = tokens(q);
        List<JsonObject> hit = pool.stream().filter(p -> (c == null || c.isEmpty() || inCategory(p, c)) && matches(p, toks))
                .collect(Collectors.toList());
        String revised = null;
        if (hit.isEmpty() && !toks.isEmpty() && !"false".equals(r.q("auto_correct")) && (revised = corrected(toks)) != null) {
            List<String> t2 = tokens(revised);
            hit = pool.stream().filter(p -> (c == null || c.isEmpty() || inCategory(p, c)) && matches(p, t2)).collect(Collectors.toList());
        }
        if (q != null && !q.trim().isEmpty() && !hit.isEmpty()) searched.merge((revised != null ? revised : q.trim()).toLowerCase(), 1, Integer::sum);
        JsonObject gen = r.json.has("gen_filters") ? r.json.getAsJsonObject("gen_filters") : new JsonObject();
        JsonObject catf = r.json.has("cat_filters") ? r.json.getAsJsonObject("cat_filters") : new JsonObject();
        List<String> storeSel = strings(gen.get("storeId"));
        String sort = strings(gen.get("sort")).stream().findFirst().orElse("relevance");
        List<String> range = strings(gen.get("price"));
        double min = range.size() > 0 && range.get(0) != null ? Double.parseDouble(range.get(0)) : 0;
        double max = range.size() > 1 && range.get(1) != null ? Double.parseDouble(range.get(1)) : Double.MAX_VALUE;

        List<JsonObject> all = hit;
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject p : all) {
            boolean ok = keepFor(p, "storeId", storeSel) && keepFor(p, "brand", strings(gen.get("brand")));
            for (Map.Entry<String, JsonElement> e : catf.entrySet()) ok &= keepFor(p, e.getKey(), strings(e.getValue()));
            double b = best(p, storeSel);
            if (ok && b >= min && b <= max) out.add(p);
        }
        if (sort.equals("price_asc")) out.sort(Comparator.comparingDouble(p -> best(p, storeSel)));
        if (sort.equals("price_desc")) out.sort(Comparator.comparingDouble(p -> -best(p, storeSel)));
        if (sort.equals("rating")) out.sort(Comparator.comparingDouble(p -> -p.get("rating").getAsDouble()));

        int size = intq(r, "page_size", 20), page = intq(r, "page", 1);
        JsonArray results = new JsonArray();
        JsonObject wanted = r.json.has("selected_variant") ? r.json.getAsJsonObject("selected_variant") : null;
        for (JsonObject p : out.subList(Math.min(out.size(), (page - 1) * size), Math.min(out.size(), page * size))) {
            JsonObject it = item(r, p, storeSel, wanted, 0);
            if (dealPct != null) discount(it, dealPct.get(s(p, "mpid")));
            results.add(it);
        }
        double lo = all.stream().mapToDouble(p -> best(p, null)).min().orElse(0), hi = all.stream().mapToDouble(p -> best(p, null)).max().orElse(0);
        JsonArray sorts = new JsonArray();
        String[][] sv = {{"relevance", "Relevance"}, {"price_asc", "Price Low to High"}, {"price_desc", "Price High to Low"}, {"rating", "Rating"}};
        for (String[] v : sv) sorts.add(obj("value_id", v[0], "dsp_value", v[1], "isSelected", v[0].equals(sort)));
        JsonArray genFacets = arr(facet("sort", "Sort", "standard", "SORT", sorts),
                facet("price", "Price", "standard", "RANGE", arr(obj("value_id", "min", "dsp_value", String.valueOf((long) lo)),
                        obj("value_id", "max", "dsp_value", String.valueOf((long) hi)))),
                facet("storeId", "Store", "standard", "MULTI", counted(all, "storeId", storeSel)),
                facet("brand", "Brand", "standard", "MULTI", counted(all, "brand", strings(gen.get("brand")))));
        JsonArray catFacets = new JsonArray();
        Set<String> names = new TreeSet<>();
        for (JsonObject p : all) if (p.has("variants")) names.addAll(p.getAsJsonObject("variants").keySet());
        for (String n : names)
            catFacets.add(facet(n, n, "dynamic", "MULTI", counted(all.stream().filter(p -> attr(p, n) != null).collect(Collectors.toList()), n, strings(catf.get(n)))));
        Map<String, Long> cats = out.stream().collect(Collectors.groupingBy(p -> s(p, "cat"), Collectors.counting()));
        String dominant = c == null || c.isEmpty() ? cats.entrySet().stream().max(Map.Entry.comparingByValue()).map(Map.Entry::getKey).orElse(null) : null;

        header(r, "Total-Count", out.size());
        header(r, "x-res-type", "SRP");
        JsonObject res = obj("results", results, "revised_q", revised, "engine", r.q("engine") == null ? "stub" : r.q("engine"),
                "xdid", r.ex.getResponseHeaders().getFirst("x-did"), "dominant_cat", dominant, "req_pcp", false,
                "gen_facets_values", genFacets, "cat_facets_values", catFacets, "res_type", "SRP");
        String select = r.q("select");
        if (select != null && !select.isEmpty()) {
            List<String> keep = Arrays.asList(select.split("[.,]"));
            for (String k : new ArrayList<>(res.keySet())) if (!keep.contains(k)) res.remove(k);
        }
        return res;
    }

    private static void discount(JsonObject item, int pct) {
        for (JsonElement st : item.getAsJsonArray("stores"))
            for (JsonElement o : st.getAsJsonObject().getAsJsonArray("offers")) {
                JsonObject pr = o.getAsJsonObject().getAsJsonObject("price");
                double mrp = pr.get("maximum_price").getAsDouble();
                o.getAsJsonObject().add("price", price(Math.round(pr.get("selling_price").getAsDouble() * (100 - pct) / 100), mrp));
            }
    }

    private static int intq(Req r, String k, int d) {
        try {
            int v = Integer.parseInt(r.q(k));
            return v < 1 ? d : v;
        } catch (RuntimeException e) {
            return d;
        }
    }

    private static JsonObject suggestions(String q) {
        String pre = q == null ? "" : q.trim().toLowerCase();
        Set<String> out = new LinkedHashSet<>();
        List<String> candidates = new ArrayList<>(searched.keySet());
        for (JsonObject p : products.values()) {
            candidates.add(s(p, "title"));
            candidates.add(s(p, "brand"));
        }
        for (JsonObject n : nodes.values()) if (n.has("name")) candidates.add(s(n, "name"));
        for (String cnd : candidates) {
            String l = cnd.toLowerCase();
            if (!pre.isEmpty() && (l.startsWith(pre) || l.contains(" " + pre))) out.add(l);
        }
        JsonArray list = new JsonArray();
        out.stream().limit(8).forEach(x -> list.add(obj("suggestion", x)));
        return obj("result", obj("suggestions", list));
    }

    private static JsonObject product(String id) {
        String mpid = id == null ? null : id.split("\\.")[0];
        JsonObject p = mpid == null ? null : products.get(mpid);
        if (p == null) throw notFound("Product " + id);
        return p;
    }

    private static Object review(String pid, String reviewId) {
        for (JsonObject p : pid == null ? products.values() : Collections.singletonList(product(pid)))
            if (p.has("reviews")) for (JsonElement e : p.getAsJsonArray("reviews"))
                if (s(e, "review_id").equals(reviewId)) return e;
        throw new Err(404, 400216, "Review not found", "Review " + reviewId + " is not in the catalogue");
    }

    private static JsonObject wanted(Req r, JsonObject p, int code) {
        JsonObject wanted = r.json.has("selected_variant") ? r.json.getAsJsonObject("selected_variant") : null;
        if (wanted != null)
            for (Map.Entry<String, JsonElement> e : wanted.entrySet()) {
                List<String> values = p.has("variants") ? strings(p.getAsJsonObject("variants").get(e.getKey())) : Collections.emptyList();
                List<String> asked = strings(e.getValue());
                if (!asked.isEmpty() && !values.contains(asked.get(0)))
                    throw new Err(404, code, "Variant not available", e.getKey() + " " + asked + " is not offered");
            }
        return wanted;
    }

    /** Product comparison: all stores of the product (offer_count of them), the requested variant. */
    private static Object pcp(Req r, String mpid) {
        JsonObject p = product(mpid);
        return item(r, p, null, wanted(r, p, 400217), intq(r, "offer_count", 0));
    }

    /** Product details: by the body (mpid, pid or offer_id; storeId filter) or productdetails/{id_type}/{id}?store_id. */
    private static Object pdp(Req r) {
        String id = r.seg.length > 2 ? r.seg[2] : s(r.json, "mpid") != null ? s(r.json, "mpid")
                : s(r.json, "offer_id") != null ? s(r.json, "offer_id") : s(r.json, "pid");
        JsonObject p = product(id);
        List<String> only = r.q("store_id") != null ? Collections.singletonList(r.q("store_id"))
                : r.json.has("gen_filters") ? strings(r.json.getAsJsonObject("gen_filters").get("storeId")) : null;
        if (only != null && !only.isEmpty() && best(p, only) == Double.MAX_VALUE)
            throw new Err(404, 400214, "Offer not available", s(p, "title") + " is not sold by " + only);
        return item(r, p, only, wanted(r, p, 400219), 0);
    }

    private static JsonObject deal(String id) {
        JsonObject d = deals.get(id);
        if (d == null) throw new Err(404, 400216, "Deal not found", "Deal " + id + " is not in the catalogue");
        return d;
    }

    private static long dealEnd(JsonObject d) {
        // The end is worked out afresh from each request's time, so a deal never runs out: with
        // minutes 30, every answer gives end_time = now + 1,800,000 ms, unlike a deal with one
        // fixed end.
        return System.currentTimeMillis() + d.get("minutes").getAsLong() * 60_000;
    }

    /** The deal's items as deal rows, those whose product matches toks (all for null). */
    private static JsonArray dealRows(JsonObject d, List<String> toks) {
        long end = dealEnd(d);
        JsonArray list = new JsonArray();
        for (JsonElement e : d.getAsJsonArray("items")) {
            JsonArray it = e.getAsJsonArray();
            JsonObject p = product(it.get(0).getAsString());
            if (toks != null && !matches(p, toks)) continue;
            String sid = it.get(1).getAsString();
            double mrp = 0, sp = 0;
            for (JsonElement o : p.getAsJsonArray("offers"))
                if (o.getAsJsonArray().get(0).getAsString().equals(sid)) {
                    sp = Math.round(o.getAsJsonArray().get(1).getAsDouble() * (100 - it.get(2).getAsInt()) / 100);
                    mrp = o.getAsJsonArray().get(2).getAsDouble();
                }
            list.add(obj("title", s(p, "title"), "store_id", sid, "store_logo", img("store-" + sid),
                    "cta", base + "stub/page/" + sid + "-" + s(p, "mpid"), "display_count", 1, "price", price(sp, mrp),
                    "image", obj("main", img(s(p, "mpid")), "set", arr(img(s(p, "mpid")))), "status", obj("end_time", end)));
        }
        return list;
    }

    /**
     * The rows a keyword search shows above its results: deals_results (the deal items whose product
     * matches the query) and trending_results (matching products that other trending searches also find).
     */
    private static void rows(Req r, JsonObject res, String q) {
        List<String> toks = tokens(q);
        if (toks.isEmpty() || res.getAsJsonArray("results").size() == 0) return;
        JsonArray dealList = new JsonArray();
        String title = null;
        for (JsonObject d : deals.values()) {
            JsonArray rows = dealRows(d, toks);
            if (rows.size() > 0 && title == null) title = s(d, "title");
            dealList.addAll(rows);
        }
        if (dealList.size() > 0) res.add("deals_results", obj("title", title, "deals", dealList, "gen_facets_values", new JsonArray()));
        Set<String> shown = new LinkedHashSet<>();
        String own = q.trim().toLowerCase();
        trendingKeywords().filter(t -> !t.equals(own))
                .forEach(t -> products.values().stream().filter(p -> matches(p, toks) && matches(p, tokens(t))).forEach(p -> shown.add(s(p, "mpid"))));
        JsonArray trending = new JsonArray();
        shown.stream().limit(6).forEach(id -> trending.add(item(r, products.get(id), null, null, 0)));
        if (trending.size() > 0) res.add("trending_results", obj("title", "Trending now", "results", trending));
    }

    /** What was searched, the most searched first. */
    private static java.util.stream.Stream<String> trendingKeywords() {
        return searched.entrySet().stream().sorted((a, b) -> b.getValue() - a.getValue()).map(Map.Entry::getKey);
    }

    private static Object dealSrp(Req r, JsonObject d) {
        List<JsonObject> ps = new ArrayList<>();
        Map<String, Integer> pct = new HashMap<>();
        for (JsonElement e : d.getAsJsonArray("items")) {
            ps.add(product(e.getAsJsonArray().get(0).getAsString()));
            pct.put(e.getAsJsonArray().get(0).getAsString(), e.getAsJsonArray().get(2).getAsInt());
        }
        JsonObject res = search(r, ps, null, null, pct);
        long end = dealEnd(d);
        if (res.has("results")) for (JsonElement it : res.getAsJsonArray("results"))
            for (JsonElement st : it.getAsJsonObject().getAsJsonArray("stores"))
                for (JsonElement o : st.getAsJsonObject().getAsJsonArray("offers")) o.getAsJsonObject().add("status", obj("end_time", end));
        res.addProperty("title", s(d, "title"));
        return res;
    }

    /** pickbox, curated_listing and curated_campaign: a product listing (SRP) or a deals listing. */
    private static Object campaign(Req r, String id) {
        JsonObject c = campaigns.get(id);
        if (c == null) throw new Err(404, 400216, "Listing not found", "Listing " + id + " is not in the catalogue");
        if (c.has("deal")) {
            JsonArray list = dealRows(deal(s(c, "deal")), null);
            header(r, "Total-Count", list.size());
            header(r, "x-res-type", s(c, "res_type"));
            return obj("title", s(c, "title"), "deals", list, "gen_facets_values", new JsonArray());
        }
        Collection<JsonObject> pool = products.values();
        if (c.has("mpids")) pool = strings(c.get("mpids")).stream().map(ShopStub::product).collect(Collectors.toList());
        JsonObject res = search(r, pool, s(c, "q"), s(c, "c"), null);
        res.addProperty("title", s(c, "title"));
        return res;
    }

    private static Object imageSearch(Req r) {
        Map<String, byte[]> parts = multipart(r);
        byte[] image = parts.get("image");
        String imageId = r.q("image_id");
        long len = image != null ? image.length : imageId != null && imageId.startsWith("img-") ? Long.parseLong(imageId.substring(4)) : 0;
        if (parts.containsKey("condition")) {
            try {
                r.json = JsonParser.parseString(new String(parts.get("condition"), StandardCharsets.UTF_8)).getAsJsonObject();
            } catch (RuntimeException ignored) {
            }
        }
        String cat = leaves.get((int) (len % leaves.size()));
        header(r, "x-image_id", "img-" + len);
        String roi = r.q("roi");
        List<String> box = roi == null ? Collections.emptyList() : Arrays.asList(roi.split(","));
        if (box.size() != 4 && "true".equals(r.q("auto_roi")) && image != null) {
            try {
                BufferedImage bi = ImageIO.read(new ByteArrayInputStream(image));
                int w = bi.getWidth(), h = bi.getHeight();
                box = Arrays.asList("" + w / 4, "" + h / 4, "" + 3 * w / 4, "" + 3 * h / 4);
            } catch (Exception ignored) {
            }
        }
        if (box.size() == 4) for (String v : box) header(r, "x-roi", v.trim());
        return search(r, products.values(), null, cat, null);
    }

    private static Map<String, byte[]> multipart(Req r) {
        Map<String, byte[]> parts = new HashMap<>();
        String ct = r.h("Content-Type");
        if (ct == null || !ct.contains("boundary=")) return parts;
        String boundary = "--" + ct.substring(ct.indexOf("boundary=") + 9).replace("\"", "");
        String all = new String(r.body, StandardCharsets.ISO_8859_1);
        for (String part : all.split(java.util.regex.Pattern.quote(boundary))) {
            int split = part.indexOf("\r\n\r\n");
            int n = part.indexOf("name=\"");
            if (split < 0 || n < 0 || n > split) continue;
            String name = part.substring(n + 6, part.indexOf('"', n + 6));
            String data = part.substring(split + 4);
            if (data.endsWith("\r\n")) data = data.substring(0, data.length() - 2);
            parts.put(name, data.getBytes(StandardCharsets.ISO_8859_1));
        }
        return parts;
    }

    // ---------------------------------------------------------------- users, profile, OTP

    private static Object users(Req r, String p) {
        if (p.equals("users")) {
            String androidId = s(r.json, "android_id");
            if (r.json.has("euid")) try {
                Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
                rsa.init(Cipher.DECRYPT_MODE, keys.getPrivate());
                androidId = new String(rsa.doFinal(Base64.getMimeDecoder().decode(s(r.json, "euid"))), StandardCharsets.UTF_8);
            } catch (Exception ignored) {
            }
            String id = devices.computeIfAbsent(String.valueOf(androidId), k -> "luid-" + (++seq));
            return obj("device_id", id, "android_id", androidId);
        }
        if (p.endsWith("/session")) {
            String ruto = r.h("x-ruto");
            // Any non-empty x-ruto is accepted without being checked against a sign-in, and
            // ruid_hash is just the hex hashCode of that value.
            if (ruto == null || ruto.isEmpty()) throw new Err(401, 400103, "Sign in needed", "x-ruto is missing");
            return obj("device_id", r.luid(), "ruid_hash", "ruid-" + Integer.toHexString(ruto.hashCode()));
        }
        String mobile = s(r.json, "mobile_number");
        if (r.method.equals("POST")) {
            if (mobile == null || !mobile.matches("\\d{10}")) throw new Err(400, 400000, "Invalid number", "Give a 10-digit mobile number");
            otps.keySet().removeIf(k -> k.startsWith(r.luid() + "|"));
            // Nothing reaches the phone: the random six-digit code is only kept in memory under
            // luid|mobile, and any earlier code for the same device is dropped first.
            otps.put(r.luid() + "|" + mobile, String.format("%06d", new Random().nextInt(1_000_000)));
            return obj("mobile_number", mobile);
        }
        String otp = s(r.json, "otp");
        if (otp == null || !otp.matches("\\d{6}")) throw new Err(400, 400210, "Wrong OTP length", "The OTP has 6 digits");
        for (Map.Entry<String, String> e : otps.entrySet())
            if (e.getKey().startsWith(r.luid() + "|") && (mobile == null || e.getKey().endsWith("|" + mobile)) && e.getValue().equals(otp)) {
                String m = e.getKey().substring(e.getKey().indexOf('|') + 1);
                otps.remove(e.getKey());
                verified.put(r.luid(), m);
                return obj("mobile_number", m, "device_id", r.luid());
            }
        throw new Err(400, 400211, "Incorrect OTP", "The OTP does not match");
    }

    private static JsonObject me(Req r) {
        JsonObject p = profiles.computeIfAbsent(r.user(), k -> obj("addresses", new JsonArray(), "address_indices", new JsonArray()));
        if (!p.has("mobile_number") && verified.containsKey(r.luid())) p.addProperty("mobile_number", verified.get(r.luid()));
        return p;
    }

    private static Object profile(Req r, String p) {
        JsonObject me = me(r);
        JsonArray addresses = me.getAsJsonArray("addresses");
        if (p.equals("user_profiles/@self")) {
            if (r.method.equals("PUT"))
                for (Map.Entry<String, JsonElement> e : r.json.entrySet())
                    if (!e.getValue().isJsonNull() && !e.getKey().startsWith("address")) me.add(e.getKey(), e.getValue());
            return me;
        }
        String id = r.seg[r.seg.length - 1];
        int at = -1;
        for (int i = 0; i < addresses.size(); i++) if (s(addresses.get(i), "id").equals(id)) at = i;
        if (!r.method.equals("POST") && at < 0) throw new Err(404, 400201, "Address not found", "Address " + id + " is unknown");
        if (r.method.equals("DELETE")) addresses.remove(at);
        else {
            JsonObject a = r.json.deepCopy();
            if (r.method.equals("POST")) a.addProperty("id", String.valueOf(++seq));
            else a.addProperty("id", id);
            if (at < 0) addresses.add(a);
            else addresses.set(at, a);
            if ("DEFAULT".equals(s(a, "tag")))
                for (JsonElement o : addresses) if (o != a) o.getAsJsonObject().addProperty("tag", "NA");
        }
        JsonArray order = new JsonArray();
        for (int i = 0; i < addresses.size(); i++) if ("DEFAULT".equals(s(addresses.get(i), "tag"))) order.add(i);
        for (int i = 0; i < addresses.size(); i++) if (!"DEFAULT".equals(s(addresses.get(i), "tag"))) order.add(i);
        me.add("address_indices", order);
        return me;
    }

    // ---------------------------------------------------------------- wishlist, carts, buys, orders

    private static Object wishlist(Req r, String last) {
        JsonArray items = wishlists.computeIfAbsent(r.user(), k -> new JsonArray());
        if (r.method.equals("GET"))
            return obj("luid", r.luid(), "state", "ACTIVE", "totalItemsCount", items.size(), "items", items);
        if (r.method.equals("DELETE")) {
            for (int i = 0; i < items.size(); i++)
                if (s(items.get(i), "id").equals(last)) {
                    items.remove(i);
                    return obj("id", Integer.parseInt(last));
                }
            throw new Err(404, 400201, "Item not found", "Wishlist item " + last + " is unknown");
        }
        JsonObject offer = r.json.has("offer") ? r.json.getAsJsonObject("offer") : new JsonObject();
        String mpid = r.json.has("mpid") ? s(r.json, "mpid") : s(offer, "pid");
        product(mpid);
        JsonObject it = r.json.deepCopy();
        it.addProperty("id", ++seq);
        it.addProperty("db_id", String.valueOf(seq));
        it.addProperty("mpid", mpid);
        it.addProperty("_did", r.h("x-did"));
        if (!it.has("quantity") || it.get("quantity").getAsInt() < 1) it.addProperty("quantity", 1);
        if (it.has("store_id")) it.addProperty("store_logo", img("store-" + s(it, "store_id")));
        items.add(it);
        return obj("id", seq);
    }

    private static JsonObject newOrder(Req r, String store, String type, JsonArray items) {
        String id = "ORD" + (++seq);
        JsonObject o = obj("order_id", id, "ts", String.valueOf(System.currentTimeMillis()), "state", "CREATED", "store_id", store,
                "luid", r.luid(), "ruid", r.h("x-ruto") == null ? null : "ruid-" + Integer.toHexString(r.h("x-ruto").hashCode()),
                "poly_type", type, "order_url", base + "stub/checkout/" + id, "items", items);
        orders.put(id, o);
        return obj("checkout_url", base + "stub/checkout/" + id, "checkout_dummy_url", null, "checkout_dummy_url_loading", 0,
                "checkout_synthetic_click", 0, "order_id", id, "items", items);
    }

    private static Object buy(Req r) {
        JsonObject offer = r.json.has("offer") ? r.json.getAsJsonObject("offer") : new JsonObject();
        JsonObject p = product(offer.has("offer_id") ? s(offer, "offer_id") : s(offer, "pid"));
        String store = s(r.json, "store_id");
        if (best(p, Collections.singletonList(store)) == Double.MAX_VALUE)
            throw new Err(400, 400214, "Offer not available", s(p, "title") + " is not sold by " + store);
        int qty = r.json.has("quantity") ? Math.max(1, r.json.get("quantity").getAsInt()) : 1;
        return newOrder(r, store, "direct_buy", arr(obj("mpid", s(p, "mpid"), "store_id", store, "quantity", qty, "offer", offer)));
    }

    private static Object cartCheckout(Req r) {
        String store = r.q("store_id");
        JsonArray items = new JsonArray();
        for (JsonElement e : wishlists.getOrDefault(r.user(), new JsonArray()))
            if (store != null && store.equals(s(e, "store_id"))) items.add(e);
        if (items.size() == 0) throw new Err(400, 400205, "Cart is empty", "No items of " + store + " to check out");
        JsonObject res = newOrder(r, store, "cart", items);
        res.add("cookies", arr("stub_cart=" + s(res, "order_id") + "; Path=/"));
        return res;
    }

    private static Object order(Req r, String last) {
        if (r.method.equals("GET")) {
            long since = 0;
            String range = r.q("time_range");
            if (range != null && range.matches("\\d+d?")) since = System.currentTimeMillis() - Long.parseLong(range.replace("d", "")) * 86_400_000L;
            final long from = since;
            List<JsonObject> mine = orders.values().stream().filter(o -> s(o, "luid").equals(r.luid()) && Long.parseLong(s(o, "ts")) >= from)
                    .sorted(Comparator.comparing(o -> Long.parseLong(s(o, "ts")))).collect(Collectors.toList());
            if (!"asc".equalsIgnoreCase(r.q("sort"))) Collections.reverse(mine);
            JsonArray out = new JsonArray();
            mine.forEach(out::add);
            return out;
        }
        JsonObject o = orders.get(last);
        if (o == null) throw new Err(404, 400201, "Order not found", "Order " + last + " is unknown");
        if (r.json.has("order_id")) o.add("anid", r.json.get("order_id"));
        if (r.json.has("items")) o.add("items", r.json.get("items"));
        o.addProperty("state", "PLACED");
        return o;
    }

    private static Object indexes(Req r) {
        if (!indexing.equals("ON")) return obj("status", indexing, "ts", System.currentTimeMillis());
        long ts = 0;
        try {
            ts = Long.parseLong(r.q("ts"));
        } catch (RuntimeException ignored) {
        }
        JsonArray added = new JsonArray();
        if (ts == 0)
            for (JsonObject p : products.values())
                added.add(obj("title", s(p, "title"), "desc", s(p, "desc"), "keyword", arr(s(p, "brand"), s(nodes.get(s(p, "cat")), "name")),
                        "image", img(s(p, "mpid")), "cta", base + "stub/page/" + s(p, "mpid")));
        return obj("status", "ON", "ts", System.currentTimeMillis(), "added_list", added, "deleted_list", new JsonArray(), "modified_list", new JsonArray());
    }

    // ---------------------------------------------------------------- pages, scripts, images

    private static Object stub(Req r, String[] seg) {
        switch (seg[0]) {
            case "received":
                return G.toJsonTree(received(seg[1]));
            case "otp":
                return obj("otp", otp(r.q("mobile_number")));
            case "img":
                return png(seg[1]);
            case "js":
                String js = seg[1].equals("payment_status.js") ? PAYMENT_STATUS : "/* stand-in parser " + seg[1] + " */ function parse(){return document.title;}";
                String tag = "\"" + Integer.toHexString(js.hashCode()) + "\"";
                r.ex.getResponseHeaders().set("Etag", tag);
                if (tag.equals(r.h("If-None-Match"))) throw new Err(304, 0, "", "");
                return js;
            case "checkout":
                return checkout(r, seg);
            default:
                return "<html><head><title>" + seg[1] + "</title></head><body><h1>" + seg[1] + "</h1><p>Stand-in page.</p></body></html>";
        }
    }

    /** The store's checkout page; /done places the order, and its script reports it through OrderCB. */
    private static Object checkout(Req r, String[] seg) {
        JsonObject o = orders.get(seg[1]);
        if (o == null) throw new Err(404, 400201, "Order not found", "Order " + seg[1] + " is unknown");
        String store = s(o, "store_id");
        if (seg.length > 2) {
            int status = "cancel".equals(r.q("action")) ? -1 : 1;
            if (status == 1) {
                o.addProperty("anid", "S-" + s(o, "order_id"));
                o.addProperty("state", "PLACED");
            }
            String report = G.toJson(obj("order_status", status, "order_id", status == 1 ? s(o, "anid") : null, "store_id", store));
            return "<html><head><title>Order " + (status == 1 ? "placed" : "cancelled") + "</title></head><body data-order='" + report + "'>"
                    + "<h1>" + (status == 1 ? "Thank you, order " + s(o, "anid") + " is placed" : "Order cancelled") + "</h1>"
                    + "<script>if(window.OrderCB){OrderCB.echo(document.body.getAttribute('data-order'));window.orderReported=true;}</script></body></html>";
        }
        StringBuilder rows = new StringBuilder();
        for (JsonElement it : o.getAsJsonArray("items")) {
            JsonObject i = it.getAsJsonObject();
            JsonObject offer = i.has("offer") ? i.getAsJsonObject("offer") : new JsonObject();
            rows.append("<li>").append(s(offer, "title") != null ? s(offer, "title") : s(i, "mpid")).append(" x ").append(i.has("quantity") ? i.get("quantity").getAsString() : "1").append("</li>");
        }
        return "<html><head><title>" + s(stores.get(store), "title") + " checkout</title></head><body><h1>" + s(stores.get(store), "title")
                + " checkout</h1><ul>" + rows + "</ul><a id='place' href='" + s(o, "order_id") + "/done'>Place order</a> "
                + "<a id='cancel' href='" + s(o, "order_id") + "/done?action=cancel'>Cancel</a></body></html>";
    }

    /** Served as js_fragments[0]: the app evaluates get_status(url, firstLoad) on each page. */
    private static final String PAYMENT_STATUS = "function get_status(url, first){if(url.indexOf('/stub/checkout/')<0)return;"
            + "if(url.indexOf('/done')<0){window.OrderCB&&OrderCB.echo(JSON.stringify({order_status:0,store_id:null}));return;}"
            + "var d=document.body&&document.body.getAttribute('data-order');if(d&&!window.orderReported&&window.OrderCB){OrderCB.echo(d);window.orderReported=true;}}";

    private static byte[] png(String name) {
        // Every image is a flat 16×16 square, not a picture, whose colour comes from the name's
        // hash, so each channel stays between 0x60 and 0x7f and one name always gives the same
        // colour.
        BufferedImage im = new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB);
        int rgb = 0x404040 | (name.hashCode() & 0x7f7f7f) | 0x202020;
        for (int x = 0; x < 16; x++) for (int y = 0; y < 16; y++) im.setRGB(x, y, rgb);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(im, "png", out);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        return out.toByteArray();
    }

    // ---------------------------------------------------------------- JSON helpers

    private static String s(JsonElement o, String k) {
        JsonElement e = o == null || !o.isJsonObject() ? null : o.getAsJsonObject().get(k);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static List<String> strings(JsonElement e) {
        List<String> l = new ArrayList<>();
        if (e == null || e.isJsonNull()) return l;
        if (!e.isJsonArray()) l.add(e.getAsString());
        else for (JsonElement x : e.getAsJsonArray()) l.add(x.isJsonNull() ? null : x.getAsString());
        return l;
    }

    private static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2)
            o.add((String) kv[i], kv[i + 1] == null ? JsonNull.INSTANCE : kv[i + 1] instanceof JsonElement ? (JsonElement) kv[i + 1] : G.toJsonTree(kv[i + 1]));
        return o;
    }

    private static JsonArray arr(Object... items) {
        JsonArray a = new JsonArray();
        for (Object x : items) a.add(x instanceof JsonElement ? (JsonElement) x : G.toJsonTree(x));
        return a;
    }
}
