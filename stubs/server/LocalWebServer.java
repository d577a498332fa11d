// Replacement for the app's web server (weather reports, landscape files, showcase JSON): a small
// HTTP server on 127.0.0.1 with a free port. GET serves files from a root folder that a test or
// the start command fills; every POST is kept (path, body) and answered with
// {"result":"ok"}. Point the app's server URL setting at getBaseUrl().
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

public final class LocalWebServer {

    /** One request body received by POST. */
    public static final class Post {
        public final String path;
        public final byte[] body;

        Post(String path, byte[] body) {
            this.path = path;
            this.body = body;
        }

        public String text() {
            return new String(body, StandardCharsets.UTF_8);
        }

        /** The body read as an application/x-www-form-urlencoded form. */
        public Map<String, String> form() {
            Map<String, String> map = new LinkedHashMap<>();
            String text = text();
            if (text.isEmpty()) {
                return map;
            }
            for (String pair : text.split("&")) {
                int i = pair.indexOf('=');
                String key = i < 0 ? pair : pair.substring(0, i);
                String value = i < 0 ? "" : pair.substring(i + 1);
                map.put(decode(key), decode(value));
            }
            return map;
        }

        @Override
        public String toString() {
            return "POST " + path + " " + text();
        }
    }

    private final File root;
    private final List<Post> posts = new ArrayList<>();
    private HttpServer server;
    private boolean echoPosts;

    public LocalWebServer(File root) {
        this.root = root;
    }

    /** Binds a free port on 127.0.0.1 and starts serving. */
    public synchronized LocalWebServer start() throws IOException {
        if (server != null) {
            throw new IllegalStateException("already started");
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "local-web-server");
            t.setDaemon(true);
            return t;
        }));
        server.start();
        return this;
    }

    public synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    public synchronized int getPort() {
        if (server == null) {
            throw new IllegalStateException("not started");
        }
        return server.getAddress().getPort();
    }

    /** e.g. "http://127.0.0.1:41234", without a trailing slash. */
    public String getBaseUrl() {
        return "http://127.0.0.1:" + getPort();
    }

    public String url(String path) {
        return getBaseUrl() + (path.startsWith("/") ? path : "/" + path);
    }

    /** Writes a file under the root, making folders as needed. */
    public File putFile(String path, byte[] content) throws IOException {
        File file = resolve(path);
        if (file == null) {
            throw new IllegalArgumentException("path outside the root: " + path);
        }
        File dir = file.getParentFile();
        if (dir != null && !dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("cannot make " + dir);
        }
        Files.write(file.toPath(), content);
        return file;
    }

    public File putFile(String path, String text) throws IOException {
        return putFile(path, text.getBytes(StandardCharsets.UTF_8));
    }

    public List<Post> getPosts() {
        synchronized (posts) {
            return new ArrayList<>(posts);
        }
    }

    /** Waits until at least count posts arrived or the time is up; returns the posts so far. */
    public List<Post> awaitPosts(int count, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        synchronized (posts) {
            while (posts.size() < count) {
                long left = end - System.currentTimeMillis();
                if (left <= 0) {
                    break;
                }
                posts.wait(left);
            }
            return new ArrayList<>(posts);
        }
    }

    private File resolve(String path) {
        try {
            File file = new File(root, path).getCanonicalFile();
            String rootPath = root.getCanonicalPath();
            if (!file.getPath().equals(rootPath) && !file.getPath().startsWith(rootPath + File.separator)) {
                return null;
            }
            return file;
        } catch (IOException e) {
            return null;
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String method = exchange.getRequestMethod();
            String path = exchange.getRequestURI().getPath();
            if ("POST".equals(method)) {
                Post post = new Post(path, readAll(exchange.getRequestBody()));
                synchronized (posts) {
                    posts.add(post);
                    posts.notifyAll();
                }
                if (echoPosts) {
                    System.out.println("[server] " + post);
                }
                send(exchange, 200, "application/json", "{\"result\":\"ok\"}".getBytes(StandardCharsets.UTF_8));
                return;
            }
            if (!"GET".equals(method)) {
                send(exchange, 405, "text/plain", "method not allowed".getBytes(StandardCharsets.UTF_8));
                return;
            }
            File file = resolve(path);
            if (file == null || !file.isFile()) {
                send(exchange, 404, "text/plain", ("not found: " + path).getBytes(StandardCharsets.UTF_8));
                return;
            }
            send(exchange, 200, contentType(file.getName()), Files.readAllBytes(file.toPath()));
        } finally {
            exchange.close();
        }
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
    }

    private static String contentType(String name) {
        String n = name.toLowerCase();
        if (n.endsWith(".json") || n.endsWith(".ywlj")) {
            return "application/json; charset=utf-8";
        }
        if (n.endsWith(".png")) {
            return "image/png";
        }
        if (n.endsWith(".jpg") || n.endsWith(".jpeg")) {
            return "image/jpeg";
        }
        return "application/octet-stream";
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Runs the server until the process ends: args are the root folder (default ".") and an
     * optional file to which the base URL is written once the server listens.
     */
    public static void main(String[] args) throws Exception {
        File root = new File(args.length > 0 ? args[0] : ".");
        LocalWebServer server = new LocalWebServer(root);
        server.echoPosts = true;
        server.start();
        System.out.println("[server] serving " + root.getAbsolutePath() + " at " + server.getBaseUrl());
        if (args.length > 1) {
            Files.write(new File(args[1]).toPath(), server.getBaseUrl().getBytes(StandardCharsets.UTF_8));
        }
        Thread.currentThread().join();
    }
}
