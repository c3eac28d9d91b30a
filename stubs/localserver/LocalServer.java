// Local stand-in for the web services the app calls (TMDB, Trakt, OMDb, Rotten Tomatoes, Foursquare,
// Google, IMDb, YouTube, Tumblr, Twitter, Wikipedia and the image hosts). It answers from the JSON
// records of its data folder (stubs/data), computing each answer from the records and the request;
// account state changed by POSTs is kept in memory. Hosts are told apart by the Host header.
package localserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class LocalServer implements HttpHandler {

    static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    static final int PAGE = 10;
    /** JVM-wide marker (System properties are shared by every class loader, Robolectric's too). */
    private static final String RUNNING = "localserver.running";
    private static boolean mine;

    static File dir;
    static JsonObject meta, media;
    static JsonArray movies, shows, people, lists, users, theaters;

    /** Runs the servers in this JVM: args[0] is the data folder; with --with-parent it ends when its input closes. */
    public static void main(String[] args) throws Exception {
        serve(new File(args.length > 0 ? args[0] : "stubs/data"));
        System.out.println("localserver: listening on 127.0.0.1:" + port("http", 80) + " and :" + port("https", 443));
        if (args.length > 1 && args[1].equals("--with-parent")) {
            while (System.in.read() != -1) { }
            System.exit(0);
        }
        Thread.currentThread().join();
    }

    /**
     * Starts the servers in a JVM of their own, which ends with this one, and waits until they answer;
     * ports held by a running instance mean it is up already. A separate JVM keeps the servers' TLS
     * apart from the security providers the app's host installs.
     */
    public static synchronized void start(File dataDir) {
        if (System.getProperties().get(RUNNING) != null) return;
        try {
            if (!answers()) {
                final Process p = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
                        "-cp", System.getProperty("java.class.path"), LocalServer.class.getName(), dataDir.getPath(), "--with-parent")
                        .redirectOutput(ProcessBuilder.Redirect.DISCARD).redirectError(ProcessBuilder.Redirect.INHERIT).start();
                Runtime.getRuntime().addShutdownHook(new Thread(p::destroy));
                for (int i = 0; i < 300 && !answers(); i++) {
                    if (!p.isAlive()) throw new IllegalStateException("localserver: exited with " + p.exitValue());
                    Thread.sleep(100);
                }
            }
            resolveHosts();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        System.setProperty(RUNNING, "1");
    }

    /**
     * Checks that the hosts-file setting is in force by resolving each host once. With the JVM's
     * cache kept (sun.net.inetaddr.ttl=-1), the file is not read again later: the JDK's reader gives
     * up on a thread that was interrupted, as a cancelled AsyncTask's is.
     */
    private static void resolveHosts() throws Exception {
        String file = System.getProperty("jdk.net.hosts.file");
        if (file == null) throw new IllegalStateException("localserver: run with -Djdk.net.hosts.file=stubs/hosts");
        for (String line : Files.readAllLines(new File(file).toPath())) {
            String[] names = line.trim().split("\\s+");
            for (int i = 1; i < names.length; i++) InetAddress.getAllByName(names[i]);
        }
    }

    private static boolean answers() {
        try (java.net.Socket s = new java.net.Socket(InetAddress.getByName("127.0.0.1"), port("https", 443))) {
            return true;
        } catch (java.io.IOException e) {
            return false;
        }
    }

    /** Starts both listeners in this JVM. */
    static synchronized void serve(File dataDir) {
        load(dataDir);
        final Exception[] err = new Exception[1];
        // Threads inherit the daemon flag of their creator, so the servers' dispatchers become daemons.
        Thread t = new Thread(() -> {
            try {
                InetSocketAddress a = new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port("http", 80));
                HttpServer http = HttpServer.create(a, 50);
                HttpsServer https = HttpsServer.create(new InetSocketAddress(a.getAddress(), port("https", 443)), 50);
                https.setHttpsConfigurator(new HttpsConfigurator(ssl(new File(dataDir.getParentFile(), "server.p12"))));
                LocalServer h = new LocalServer();
                for (HttpServer s : new HttpServer[]{http, https}) {
                    s.createContext("/", h);
                    s.setExecutor(Executors.newCachedThreadPool(r -> { Thread d = new Thread(r); d.setDaemon(true); return d; }));
                    s.start();
                }
                mine = true;
            } catch (java.net.BindException e) {
                System.err.println("localserver: port in use, assuming a running instance");
            } catch (Exception e) {
                err[0] = e;
            }
        });
        t.setDaemon(true);
        t.start();
        try { t.join(); } catch (InterruptedException e) { throw new RuntimeException(e); }
        if (err[0] != null) throw new RuntimeException(err[0]);
    }

    /** Drops all account state: the running instance (maybe in another class loader) re-reads its data folder. */
    public static void reset() {
        if (mine) { synchronized (LocalServer.class) { load(dir); } return; }
        try (java.net.Socket s = new java.net.Socket(InetAddress.getByName("127.0.0.1"), port("http", 80))) {
            s.getOutputStream().write("POST /reset HTTP/1.0\r\nHost: localserver\r\nContent-Length: 0\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
            readAll(s.getInputStream());
        } catch (java.io.IOException e) {
            throw new RuntimeException(e);
        }
    }

    static int port(String k, int def) { return Integer.getInteger("localserver." + k + "Port", def); }

    private static SSLContext ssl(File p12) throws Exception {
        char[] pw = "changeit".toCharArray();
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(p12)) { ks.load(in, pw); }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
        kmf.init(ks, pw);
        SSLContext c = SSLContext.getInstance("TLS", "SunJSSE");
        c.init(kmf.getKeyManagers(), null, null);
        return c;
    }

    static void load(File d) {
        dir = d;
        JsonObject all = new JsonObject();
        for (String n : new String[]{"meta", "media", "movies", "shows", "people", "lists", "users", "theaters"}) {
            try {
                all.add(n, JsonParser.parseString(new String(Files.readAllBytes(new File(d, n + ".json").toPath()), StandardCharsets.UTF_8)));
            } catch (Exception e) {
                throw new RuntimeException("localserver: cannot read " + n + ".json in " + d, e);
            }
        }
        meta = all.getAsJsonObject("meta"); media = all.getAsJsonObject("media");
        movies = all.getAsJsonArray("movies"); shows = all.getAsJsonArray("shows"); people = all.getAsJsonArray("people");
        lists = all.getAsJsonArray("lists"); users = all.getAsJsonArray("users"); theaters = all.getAsJsonArray("theaters");
        Tmdb.sessions.clear(); Tmdb.tokens.clear();
    }

    // ---- HTTP plumbing -------------------------------------------------------------------------

    /** One request: host, method, decoded path segments, query (last value wins), body. */
    static class Req {
        String host, method, path, body, auth, cookie;
        boolean secure;
        String[] seg;
        Map<String, String> q = new LinkedHashMap<>();

        String q(String k) { String v = q.get(k); return v == null ? "" : v; }
        /** Leading digits of a parameter ("17api_key=..." gives 17). */
        int qi(String k, int def) { return num(q.get(k), def); }
        String seg(int i) { return i < seg.length ? seg[i] : ""; }
        JsonObject json() {
            try { JsonElement e = JsonParser.parseString(body); return e.isJsonObject() ? e.getAsJsonObject() : new JsonObject(); }
            catch (Exception e) { return new JsonObject(); }
        }
    }

    /** An answer: status, content type and a body that is never empty. */
    static class Res {
        int code; String type, cookie; byte[] body;
        Res(int code, String type, byte[] body) { this.code = code; this.type = type; this.body = body; }
    }

    @Override
    public void handle(HttpExchange ex) {
        try {
            Req r = new Req();
            r.host = String.valueOf(ex.getRequestHeaders().getFirst("Host")).replaceFirst(":\\d+$", "").toLowerCase(Locale.ROOT);
            r.method = ex.getRequestMethod();
            r.secure = ex instanceof com.sun.net.httpserver.HttpsExchange;
            r.path = ex.getRequestURI().getPath();
            List<String> s = new ArrayList<>();
            for (String p : r.path.split("/")) if (!p.isEmpty()) s.add(p);
            r.seg = s.toArray(new String[0]);
            String raw = ex.getRequestURI().getRawQuery();
            if (raw != null) for (String kv : raw.split("&")) {
                int i = kv.indexOf('=');
                r.q.put(dec(i < 0 ? kv : kv.substring(0, i)), i < 0 ? "" : dec(kv.substring(i + 1)));
            }
            r.body = new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8);
            r.auth = ex.getRequestHeaders().getFirst("Authorization");
            r.cookie = ex.getRequestHeaders().getFirst("Cookie");
            Res res;
            synchronized (LocalServer.class) { res = dispatch(r); }
            if (res.type.startsWith("redirect:")) {
                ex.getResponseHeaders().set("Location", res.type.substring(9));
                res.type = "text/html; charset=utf-8";
            }
            if (res.cookie != null) ex.getResponseHeaders().set("Set-Cookie", res.cookie);
            ex.getResponseHeaders().set("Content-Type", res.type);
            ex.sendResponseHeaders(res.code, res.body.length);
            try (OutputStream o = ex.getResponseBody()) { o.write(res.body); }
        } catch (Throwable t) {
            t.printStackTrace();
            ex.close();
        }
    }

    static Res dispatch(Req r) {
        String h = r.host;
        if (h.equals("localserver") && r.path.equals("/reset")) { load(dir); return text("text/plain", "reset"); }
        if (h.equals("api.themoviedb.org")) return Tmdb.handle(r);
        // The account API answers over https only: a plain-http call is refused.
        if (h.equals("api.trakt.tv")) return r.secure ? TraktApi.handle(r) : json(403, o("status", "failure", "error", "https required"));
        return Web.handle(r);
    }

    // ---- shared helpers --------------------------------------------------------------------------

    static Res json(int code, JsonElement e) { return new Res(code, "application/json; charset=utf-8", GSON.toJson(e).getBytes(StandardCharsets.UTF_8)); }
    static Res json(JsonElement e) { return json(200, e); }
    static Res text(String type, String s) { return new Res(200, type + "; charset=utf-8", s.getBytes(StandardCharsets.UTF_8)); }

    /** Builds an object from key/value pairs; null values become JSON null. */
    static JsonObject o(Object... kv) {
        JsonObject j = new JsonObject();
        for (int i = 0; i + 1 < kv.length; i += 2) j.add((String) kv[i], el(kv[i + 1]));
        return j;
    }

    static JsonElement el(Object v) {
        if (v == null) return JsonNull.INSTANCE;
        if (v instanceof JsonElement) return (JsonElement) v;
        if (v instanceof Number) return new JsonPrimitive((Number) v);
        if (v instanceof Boolean) return new JsonPrimitive((Boolean) v);
        if (v instanceof List) { JsonArray a = new JsonArray(); for (Object x : (List<?>) v) a.add(el(x)); return a; }
        return new JsonPrimitive(String.valueOf(v));
    }

    /** Page {@code page} (1-based) of {@code all}: {page, results, total_results, total_pages}. */
    static JsonObject page(List<JsonElement> all, int page, String key) {
        int p = Math.max(page, 1), pages = Math.max(1, (all.size() + PAGE - 1) / PAGE);
        JsonArray a = new JsonArray();
        for (int i = (p - 1) * PAGE; i < Math.min(all.size(), p * PAGE); i++) a.add(all.get(i));
        return o("page", p, key, a, "total_results", all.size(), "total_pages", pages);
    }

    static List<JsonObject> objs(JsonArray a) {
        List<JsonObject> l = new ArrayList<>();
        if (a != null) for (JsonElement e : a) l.add(e.getAsJsonObject());
        return l;
    }

    static String str(JsonObject o, String k) {
        JsonElement e = o == null ? null : o.get(k);
        return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    static double dbl(JsonObject o, String k) { return num(str(o, k).isEmpty() ? "0" : str(o, k)); }

    static double num(String s) { try { return Double.parseDouble(s); } catch (Exception e) { return 0; } }

    static int num(String s, int def) {
        if (s == null) return def;
        int i = 0;
        while (i < s.length() && Character.isDigit(s.charAt(i))) i++;
        return i == 0 ? def : Integer.parseInt(s.substring(0, Math.min(i, 9)));
    }

    static String dec(String s) {
        try { return URLDecoder.decode(s, "UTF-8"); } catch (Exception e) { return s; }
    }

    /** Decodes until stable: person names reach the server URL-encoded twice. */
    static String decAll(String s) {
        for (int i = 0; i < 3 && s.matches("(?s).*%[0-9A-Fa-f]{2}.*"); i++) s = dec(s);
        return s;
    }

    /** True when every word of the query occurs in the text (case-insensitive). */
    static boolean matches(String text, String query) {
        String t = text.toLowerCase(Locale.ROOT);
        String[] w = decAll(query).toLowerCase(Locale.ROOT).split("[\\s+]+");
        boolean any = false;
        for (String x : w) { if (x.isEmpty()) continue; any = true; if (!t.contains(x)) return false; }
        return any;
    }

    static String sha1(String s) {
        try {
            StringBuilder b = new StringBuilder();
            for (byte x : MessageDigest.getInstance("SHA-1").digest(s.getBytes(StandardCharsets.UTF_8))) b.append(String.format("%02x", x));
            return b.toString();
        } catch (Exception e) { throw new RuntimeException(e); }
    }

    static String basicUser(String auth) {
        if (auth == null || !auth.startsWith("Basic ")) return null;
        return new String(Base64.getDecoder().decode(auth.substring(6).trim()), StandardCharsets.UTF_8);
    }

    static byte[] readAll(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) b.write(buf, 0, n);
        return b.toByteArray();
    }

    // ---- records -----------------------------------------------------------------------------------

    static JsonObject user(String name) {
        for (JsonObject u : objs(users)) if (str(u, "username").equalsIgnoreCase(name)) return u;
        return null;
    }

    static JsonObject person(String id) {
        for (JsonObject p : objs(people)) if (str(p, "id").equals(id)) return p;
        return null;
    }

    /** A movie or show by TMDB id, IMDb id, or (shows) TVDB id; kind "movie", "tv" or null for both. */
    static JsonObject find(String kind, String id) {
        if (id == null || id.isEmpty()) return null;
        for (int pass = 0; pass < 2; pass++) {
            if (kind != null && !kind.equals(pass == 0 ? "movie" : "tv")) continue;
            for (JsonObject m : objs(pass == 0 ? movies : shows)) {
                if (id.equals(str(m, "imdb_id")) || id.equals(str(m, "id")) || (pass == 1 && id.equals(str(m, "tvdb_id")))) return m;
            }
        }
        return null;
    }

    static boolean isShow(JsonObject m) { return m.has("seasons"); }
    static String title(JsonObject m) { return str(m, isShow(m) ? "name" : "title"); }
    static String date(JsonObject m) { return str(m, isShow(m) ? "first_air_date" : "release_date"); }
    static int year(JsonObject m) { return num(date(m), 0); }

    static String name(String table, String id) {
        JsonObject t = meta.getAsJsonObject(table);
        return t != null && t.has(id) ? t.get(id).getAsString() : "";
    }

    static List<String> strs(JsonObject o, String k) {
        List<String> l = new ArrayList<>();
        JsonArray a = o == null ? null : o.getAsJsonArray(k);
        if (a != null) for (JsonElement e : a) l.add(e.isJsonPrimitive() ? e.getAsString() : e.toString());
        return l;
    }

    static JsonArray arr(JsonObject o, String k) {
        if (!o.has(k) || !o.get(k).isJsonArray()) o.add(k, new JsonArray());
        return o.getAsJsonArray(k);
    }

    static JsonObject obj(JsonObject o, String k) {
        if (!o.has(k) || !o.get(k).isJsonObject()) o.add(k, new JsonObject());
        return o.getAsJsonObject(k);
    }

    static boolean contains(JsonArray a, String v) {
        for (JsonElement e : a) if (e.getAsString().equals(v)) return true;
        return false;
    }

    /** Adds or removes v; returns true when the array changed. */
    static boolean toggle(JsonArray a, String v, boolean add) {
        boolean has = contains(a, v);
        if (add && !has) a.add(v);
        if (!add && has) for (int i = 0; i < a.size(); i++) if (a.get(i).getAsString().equals(v)) { a.remove(i); break; }
        return has != add;
    }

    static List<JsonObject> reversed(List<JsonObject> l) { Collections.reverse(l); return l; }

    static long epoch(String ymd) {
        try { return java.time.LocalDate.parse(ymd).atStartOfDay(java.time.ZoneOffset.UTC).toEpochSecond(); }
        catch (Exception e) { return 0; }
    }
}
