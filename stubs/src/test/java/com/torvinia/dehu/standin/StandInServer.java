/*
 * Stand-in (test and start-command code, not part of the app): one small HTTP server that replaces
 * the web servers the app talks to and that can't be reached here:
 *   - the download site (module and price start files, module and price XML, module zips, price
 *     images) and its download ping (code=downloads.php),
 *   - the blog site (blogs.xml, the feed) and the personalised feed (code=blogs),
 *   - the registration / licence web service (code=prgreg), which always refuses,
 *   - the sync service (code=prgsync), a refusal until a sync stand-in is plugged in with
 *     setCodeHandler("prgsync", ...).
 * It listens on 127.0.0.1 on a free port and is reached as the app's HTTP proxy (the http.proxyHost
 * / http.proxyPort properties), so requests arrive with the app's own absolute URLs
 * (http://host/path?query); it answers by path and by the "code" parameter whatever the host is.
 * A request without a code is answered with the file of that path under the first root folder
 * that has it (stubs/site/ for the static files, the StandInSiteBuilder output for the built ones).
 */
package com.torvinia.dehu.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public final class StandInServer {

    /** One request as the server saw it. */
    public static final class Request {
        public final String method;
        /** The request target as sent (absolute through a proxy, e.g. http://host/path?q). */
        public final String target;
        /** Host of an absolute target, or the Host header; "" if none. */
        public final String host;
        /** Decoded path, e.g. /download_dehu/module/dehu_files.xml. */
        public final String path;
        /** Query and (for a form POST) body parameters, decoded; the first value of a name wins. */
        public final Map<String, String> params;
        /** Status code of the answer (filled in after handling). */
        public volatile int status;

        Request(String method, String target, String host, String path, Map<String, String> params) {
            this.method = method;
            this.target = target;
            this.host = host;
            this.path = path;
            this.params = Collections.unmodifiableMap(params);
        }

        public String param(String name) {
            return params.get(name);
        }

        /** The "code" parameter, or null for a plain file request. */
        public String code() {
            return params.get("code");
        }

        @Override
        public String toString() {
            return method + " " + target + " -> " + status;
        }
    }

    /** An answer: status, content type and body. */
    public static final class Response {
        public final int status;
        public final String contentType;
        public final byte[] body;

        public Response(int status, String contentType, byte[] body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body == null ? new byte[0] : body;
        }

        public static Response xml(String xml) {
            return new Response(200, "text/xml; charset=UTF-8", xml.getBytes(StandardCharsets.UTF_8));
        }

        public static Response notFound(String what) {
            return new Response(404, "text/plain; charset=UTF-8",
                    ("Not found: " + what).getBytes(StandardCharsets.UTF_8));
        }
    }

    /** Answers the requests with one value of the code parameter. */
    public interface CodeHandler {
        Response handle(Request request) throws IOException;
    }

    /** Path of the blog feed that code=blogs answers with. */
    public static final String BLOG_FEED_PATH = "/download_dehu/module/blog_news.xml";

    /** The text of every refusal of the registration service. */
    public static final String REG_REFUSAL = "Registration is not available (stand-in server).";

    /** The text of the sync refusal (until a sync stand-in is plugged in). */
    public static final String SYNC_REFUSAL = "Synchronization is not available (stand-in server).";

    private final List<File> roots;
    private final Map<String, CodeHandler> codeHandlers = new ConcurrentHashMap<>();
    private final List<Request> requests = new CopyOnWriteArrayList<>();
    private HttpServer server;
    private ExecutorService executor;

    /** roots: folders searched in order for a plain path (e.g. stubs/site, then the build folder). */
    public StandInServer(List<File> roots) {
        this.roots = new ArrayList<>(roots);
        codeHandlers.put("downloads.php", r -> new Response(200, "text/html; charset=UTF-8", new byte[0]));
        codeHandlers.put("blogs", r -> {
            Response feed = file(BLOG_FEED_PATH);
            return feed != null ? feed : Response.notFound(BLOG_FEED_PATH);
        });
        codeHandlers.put("prgreg", r -> Response.xml(refusal(REG_REFUSAL)));
        codeHandlers.put("prgsync", r -> Response.xml(refusal(SYNC_REFUSAL)));
    }

    /** The reply the registration and sync clients read as an error (MyRegWeb/MySync importXML). */
    public static String refusal(String text) {
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<source>\n<error error=\""
                + text.replace("&", "and").replace("\"", "'").replace("<", "(").replace(">", ")")
                + "\"/>\n</source>\n";
    }

    /** Replaces (or with null, removes) the handler of one code value, e.g. "prgsync". */
    public void setCodeHandler(String code, CodeHandler handler) {
        if (handler == null) codeHandlers.remove(code);
        else codeHandlers.put(code, handler);
    }

    public synchronized StandInServer start() throws IOException {
        if (server != null) return this;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stand-in-server");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        server.start();
        return this;
    }

    public synchronized void stop() {
        if (server == null) return;
        server.stop(0);
        executor.shutdownNow();
        try {
            executor.awaitTermination(5, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        server = null;
        executor = null;
    }

    public synchronized boolean isRunning() {
        return server != null;
    }

    /** The address to use as http.proxyHost. */
    public String getHost() {
        return "127.0.0.1";
    }

    /** The bound port (http.proxyPort); -1 when not running. */
    public synchronized int getPort() {
        return server == null ? -1 : server.getAddress().getPort();
    }

    public List<File> getRoots() {
        return Collections.unmodifiableList(roots);
    }

    /** Every request so far, oldest first. */
    public List<Request> getRequests() {
        return new ArrayList<>(requests);
    }

    /** The requests so far with this code value (null: the plain file requests). */
    public List<Request> getRequests(String code) {
        List<Request> out = new ArrayList<>();
        for (Request r : requests) {
            if (code == null ? r.code() == null : code.equals(r.code())) out.add(r);
        }
        return out;
    }

    public void clearRequests() {
        requests.clear();
    }

    // ------------------------------------------------------------------ handling

    private void handle(HttpExchange ex) throws IOException {
        Request req = null;
        Response res;
        try {
            req = parse(ex);
            requests.add(req);
            res = answer(req);
        } catch (Throwable t) {
            res = new Response(500, "text/plain; charset=UTF-8",
                    ("Stand-in server error: " + t).getBytes(StandardCharsets.UTF_8));
        }
        if (req != null) req.status = res.status;
        try {
            ex.getResponseHeaders().set("Content-Type", res.contentType);
            boolean head = "HEAD".equalsIgnoreCase(ex.getRequestMethod());
            ex.sendResponseHeaders(res.status, head ? -1 : (res.body.length == 0 ? -1 : res.body.length));
            if (!head && res.body.length > 0) {
                try (OutputStream os = ex.getResponseBody()) {
                    os.write(res.body);
                }
            }
        } finally {
            ex.close();
        }
    }

    private Response answer(Request req) throws IOException {
        String code = req.code();
        if (code != null) {
            CodeHandler h = codeHandlers.get(code);
            return h != null ? h.handle(req) : Response.notFound("code=" + code);
        }
        Response f = file(req.path);
        return f != null ? f : Response.notFound(req.path);
    }

    /** The file of a URL path under the first root that has it, or null. */
    private Response file(String path) throws IOException {
        if (path == null || path.isEmpty() || path.contains("\0")) return null;
        for (File root : roots) {
            File base = root.getCanonicalFile();
            File f = new File(base, path.startsWith("/") ? path.substring(1) : path).getCanonicalFile();
            if (!f.toPath().startsWith(base.toPath()) || !f.isFile()) continue;
            return new Response(200, contentType(f.getName()), Files.readAllBytes(f.toPath()));
        }
        return null;
    }

    static String contentType(String name) {
        String n = name.toLowerCase(Locale.ROOT);
        if (n.endsWith(".xml")) return "text/xml; charset=UTF-8";
        if (n.endsWith(".html") || n.endsWith(".htm")) return "text/html; charset=UTF-8";
        if (n.endsWith(".zip")) return "application/zip";
        if (n.endsWith(".png")) return "image/png";
        if (n.endsWith(".txt")) return "text/plain; charset=UTF-8";
        return "application/octet-stream";
    }

    private static Request parse(HttpExchange ex) throws IOException {
        URI uri = ex.getRequestURI();
        String target = uri.toString();
        String host = uri.getHost();
        if (host == null) {
            host = ex.getRequestHeaders().getFirst("Host");
            if (host == null) host = "";
        }
        String path = uri.getPath();
        if (path == null || path.isEmpty()) path = "/";
        Map<String, String> params = new LinkedHashMap<>();
        addParams(params, uri.getRawQuery());
        String ctype = ex.getRequestHeaders().getFirst("Content-Type");
        if ("POST".equalsIgnoreCase(ex.getRequestMethod())) {
            byte[] body = readAll(ex.getRequestBody());
            if (ctype == null || ctype.toLowerCase(Locale.ROOT).startsWith("application/x-www-form-urlencoded")) {
                addParams(params, new String(body, StandardCharsets.UTF_8));
            }
        }
        return new Request(ex.getRequestMethod(), target, host, path, params);
    }

    private static void addParams(Map<String, String> params, String raw) {
        if (raw == null || raw.isEmpty()) return;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String name = decode(eq < 0 ? pair : pair.substring(0, eq));
            String value = eq < 0 ? "" : decode(pair.substring(eq + 1));
            params.putIfAbsent(name, value);
        }
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (IllegalArgumentException | IOException e) {
            return s;
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
        return out.toByteArray();
    }
}
