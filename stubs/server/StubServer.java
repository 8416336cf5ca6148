// Stand-in for the app's backend: the Retrofit API (AlpineUrl.baseUrl), the serial-number licence service
// (TypeActivity.Url), the IP look-up (www.ipplus360.com) and the file hosts. One HTTPS server on 127.0.0.1.
// Every answer is HTTP 200 with the outcome in the envelope, as the app's LogInterceptor expects.

package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import java.io.FileInputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.*;
import java.util.concurrent.Executors;

public final class StubServer {
    static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();

    /** How a route's result is wrapped: BaseResponse, NewBaseResponse, or as it is. */
    enum Env { BR, NBR, RAW }

    interface Handler { Object handle(Req r) throws Exception; }

    record Route(String method, String[] parts, Env env, Handler h) {}

    /** An error answer: the code goes into code/errcode. */
    static final class ApiError extends RuntimeException {
        final int code;
        ApiError(int code, String msg) { super(msg); this.code = code; }
    }

    /** One page of a list, with the NewBaseResponse paging fields. */
    record Page(List<?> list, int total, int lastPage) {}

    /** A file answer; files (not API envelopes) may carry a real HTTP status. */
    record Blob(String type, byte[] bytes, int status) {
        Blob(String type, byte[] bytes) { this(type, bytes, 200); }
    }

    static final List<Route> ROUTES = new ArrayList<>();

    static void route(String method, String path, Env env, Handler h) {
        ROUTES.add(new Route(method, path.replaceAll("^/", "").split("/"), env, h));
    }

    public static void main(String[] args) throws Exception {
        String data = args.length > 0 ? args[0] : "stubs/server/data.json";
        String keystore = args.length > 1 ? args[1] : "target/stub-server/server.p12";
        int port = args.length > 2 ? Integer.parseInt(args[2]) : 443;
        Store.load(data);
        Accounts.register();
        Music.register();
        Social.register();
        Devices.register();
        Files.register();

        char[] pass = "changeit".toCharArray();
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(keystore)) { ks.load(in, pass); }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, pass);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);

        HttpsServer server;
        try {
            server = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 64);
        } catch (BindException e) {
            System.out.println("stub server: port " + port + " on 127.0.0.1 is already in use (" + e.getMessage()
                    + "); is another stub server running? Stop it first.");
            System.exit(3);
            return;
        }
        server.setHttpsConfigurator(new HttpsConfigurator(OneSlash.context(ssl)));
        server.setExecutor(Executors.newFixedThreadPool(8));
        server.createContext("/", StubServer::serve);
        server.start();
        System.out.println("stub server ready on https://127.0.0.1:" + port + " (" + ROUTES.size() + " routes)");
    }

    static void serve(HttpExchange ex) {
        try (ex) {
            Req r = new Req(ex);
            Object out;
            Env env = Env.BR;
            Route route = find(r);
            Blob page = route == null ? Files.fallback(r) : null;
            if (page != null) {
                log(r, "page");
                out = page;
            } else if (route == null) {
                log(r, "no route");
                out = Map.of("code", 404, "errcode", 404, "msg", "no such route: " + r.method + " /" + r.path);
                env = Env.RAW;
            } else {
                env = route.env;
                try {
                    out = wrap(env, route.h.handle(r));
                    log(r, out instanceof Blob b && b.status != 200 ? String.valueOf(b.status) : "ok");
                } catch (ApiError e) {
                    out = error(env, e.code, e.getMessage());
                    log(r, e.code + " " + e.getMessage());
                } catch (Exception e) {
                    out = error(env, 500, "server error: " + e);
                    log(r, "500 " + e);
                    e.printStackTrace(System.out);
                }
            }
            byte[] body;
            String type;
            int status = 200;
            if (out instanceof Blob b) {
                body = b.bytes;
                type = b.type;
                status = b.status;
            } else {
                body = GSON.toJson(out).getBytes(StandardCharsets.UTF_8);
                type = "application/json; charset=utf-8";
            }
            ex.getResponseHeaders().set("Content-Type", type);
            ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
            ex.getResponseBody().write(body);
        } catch (Exception e) {
            System.out.println("stub server: " + ex.getRequestMethod() + " " + ex.getRequestURI() + " failed: " + e);
            e.printStackTrace(System.out);
        }
    }

    static void log(Req r, String outcome) {
        System.out.println("request " + r.method + " https://" + r.host + "/" + r.path
                + (r.rawQuery == null ? "" : "?" + r.rawQuery) + " -> " + outcome);
    }

    static Route find(Req r) {
        String[] parts = r.path.split("/");
        for (Route route : ROUTES) {
            if (!route.method.equals(r.method) || route.parts.length != parts.length) continue;
            Map<String, String> vars = new HashMap<>();
            boolean match = true;
            for (int i = 0; i < parts.length && match; i++) {
                String want = route.parts[i];
                if (want.startsWith("{")) vars.put(want.substring(1, want.length() - 1), parts[i]);
                else match = want.equals(parts[i]);
            }
            if (match) {
                r.vars.putAll(vars);
                return route;
            }
        }
        return null;
    }

    static Object wrap(Env env, Object data) {
        if (env == Env.RAW || data instanceof Blob) return data;
        Map<String, Object> m = new LinkedHashMap<>();
        if (env == Env.BR) {
            m.put("code", 0);
            m.put("msg", "success");
            m.put("data", data);
            return m;
        }
        m.put("errcode", 0);
        m.put("msg", "success");
        if (data instanceof Page p) {
            m.put("data", p.list);
            m.put("lastPage", p.lastPage);
            m.put("total", p.total);
        } else {
            m.put("data", data);
            m.put("lastPage", 1);
            m.put("total", data instanceof Collection<?> c ? c.size() : 0);
        }
        return m;
    }

    static Object error(Env env, int code, String msg) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put(env == Env.BR ? "code" : "errcode", code);
        m.put("msg", msg);
        m.put("data", null);
        if (env != Env.BR) {
            m.put("lastPage", 0);
            m.put("total", 0);
        }
        return m;
    }

    /** Pages a whole list by the request's curpage/perpage. */
    static Page page(List<?> all, Req r) {
        int per = Math.max(1, r.i("perpage", 20));
        int cur = Math.max(1, r.i("curpage", 1));
        int from = Math.min(all.size(), (cur - 1) * per);
        int last = Math.max(1, (all.size() + per - 1) / per);
        return new Page(new ArrayList<>(all.subList(from, Math.min(all.size(), from + per))), all.size(), last);
    }

    /** A map from alternating keys and values, keeping their order. */
    static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    /** One parsed request: query, urlencoded or multipart form, JSON body, path variables. */
    static final class Req {
        final String method, host, path, rawQuery;
        final Map<String, String> params = new HashMap<>();
        final Map<String, String> vars = new HashMap<>();
        final Map<String, List<Part>> files = new HashMap<>();
        final String auth;
        JsonElement json;

        record Part(String filename, String type, byte[] bytes) {}

        Req(HttpExchange ex) throws Exception {
            method = ex.getRequestMethod();
            String h = ex.getRequestHeaders().getFirst("Host");
            host = h == null ? "" : h.replaceAll(":\\d+$", "").toLowerCase(Locale.ROOT);
            path = ex.getRequestURI().getRawPath().replaceAll("^/+|/+$", "").replaceAll("/+", "/");
            rawQuery = ex.getRequestURI().getRawQuery();
            auth = ex.getRequestHeaders().getFirst("Authorization");
            parseForm(rawQuery);
            byte[] body = ex.getRequestBody().readAllBytes();
            String ct = Optional.ofNullable(ex.getRequestHeaders().getFirst("Content-Type")).orElse("");
            if (ct.startsWith("multipart/")) parseMultipart(body, ct.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1"));
            else if (ct.contains("json") && body.length > 0) json = JsonParser.parseString(new String(body, StandardCharsets.UTF_8));
            else parseForm(new String(body, StandardCharsets.UTF_8));
        }

        private void parseForm(String s) {
            if (s == null || s.isEmpty()) return;
            for (String pair : s.split("&")) {
                int eq = pair.indexOf('=');
                String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
                params.put(k, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }

        /** Multipart parsing over a Latin-1 view of the bytes, so binary parts stay intact. */
        private void parseMultipart(byte[] body, String boundary) {
            String all = new String(body, StandardCharsets.ISO_8859_1);
            for (String chunk : all.split("--" + java.util.regex.Pattern.quote(boundary))) {
                int split = chunk.indexOf("\r\n\r\n");
                if (split < 0) continue;
                String head = chunk.substring(0, split);
                String content = chunk.substring(split + 4).replaceAll("\r\n$", "");
                String name = head.replaceAll("(?s).*\\bname=\"([^\"]*)\".*", "$1");
                if (name.equals(head)) continue;
                byte[] bytes = content.getBytes(StandardCharsets.ISO_8859_1);
                if (head.contains("filename=\"")) {
                    String fn = head.replaceAll("(?s).*filename=\"([^\"]*)\".*", "$1");
                    String type = head.matches("(?is).*content-type:\\s*([^\\r\\n]+).*")
                            ? head.replaceAll("(?is).*content-type:\\s*([^\\r\\n]+).*", "$1").trim() : "application/octet-stream";
                    files.computeIfAbsent(name, k -> new ArrayList<>()).add(new Part(fn, type, bytes));
                } else {
                    params.put(name, new String(bytes, StandardCharsets.UTF_8));
                }
            }
        }

        /** A parameter from path, form or query; null if absent. */
        String p(String k) {
            String v = vars.get(k);
            return v != null ? v : params.get(k);
        }

        String p(String k, String def) {
            String v = p(k);
            return v == null ? def : v;
        }

        /** A required, non-blank parameter. */
        String need(String k) {
            String v = p(k);
            if (v == null || v.isBlank()) throw new ApiError(422, k + " is required");
            return v.trim();
        }

        int i(String k, int def) {
            try { return Integer.parseInt(p(k, "").trim()); } catch (NumberFormatException e) { return def; }
        }

        /** Files of all parts whose name starts with the given name ("images" takes "images[]" too). */
        List<Part> files(String prefix) {
            List<Part> out = new ArrayList<>();
            files.forEach((k, v) -> { if (k.startsWith(prefix)) out.addAll(v); });
            return out;
        }

        /** The logged-in user, or null for a guest or a stale token. */
        Store.User user() {
            return Store.userByAuth(auth);
        }

        /** The logged-in user; a route that needs login answers 401 in the envelope without one. */
        Store.User login() {
            Store.User u = user();
            if (u == null) throw new ApiError(401, auth == null ? "请先登录" : "登录已过期，请重新登录");
            return u;
        }
    }
}
