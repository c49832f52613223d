/*
 * Stands in for the app's backend (the server behind http(s)://<placeholder host>/user/<name>.do and the /share/
 * web pages), which is not available. A small HTTP/1.1 server on 127.0.0.1: the app's URLs stay as written and the
 * JVM's proxy settings point them here (-Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=P -Dhttps.proxyHost=127.0.0.1
 * -Dhttps.proxyPort=P); requests are routed by path only. https:// URLs arrive as CONNECT and are answered inside a
 * TLS tunnel with the certificate in server.p12; clients trust it through truststore.p12
 * (-Djavax.net.ssl.trustStore=stubs/server/truststore.p12 -Djavax.net.ssl.trustStorePassword=backend123
 * -Djavax.net.ssl.trustStoreType=PKCS12). The endpoints and their state live in Api.
 *
 * Start: java -cp <gson jar>:<classes> server.Backend [port]   (port also -Dbackend.port, default 8080;
 * -Dbackend.home = folder of seed.json, pic/, share.html, server.p12, default stubs/server; -Dbackend.data = folder
 * for uploads, default a temp folder). Tests: Backend.start(0), port(), stop().
 *
 * The two keystores were made with (run in stubs/server):
 *   keytool -genkeypair -alias backend -keyalg RSA -keysize 2048 -validity 3650 -dname "CN=backend.example"
 *     -ext "SAN=dns:www.shop.example,dns:shop.example,dns:api.service.example,dns:api.healthcare-app.example,dns:www.server.example,dns:www.shop-api.example,
 *       dns:api.example,dns:www.app-backend.example,dns:www.app-server.example,dns:www.app-service.example,dns:www.app.example,
 *       dns:www.backend.example,dns:www.clinic-service.example,dns:www.health-app.example,dns:www.mall.example,
 *       dns:www.service-host.example,dns:www.service.example"
 *     -storetype PKCS12 -keystore server.p12 -storepass backend123 -keypass backend123
 *   keytool -exportcert -rfc -alias backend -keystore server.p12 -storepass backend123 -file /tmp/backend.crt
 *   keytool -importcert -noprompt -alias backend -file /tmp/backend.crt -storetype PKCS12 -keystore truststore.p12 -storepass backend123
 */
package server;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;

/**
 * Runs a loopback HTTP/1.1 server. One daemon thread accepts connections, and each connection gets
 * its own daemon thread. That thread reads requests byte by byte, switches to a TLS socket after
 * CONNECT, and keeps answering on the same connection until it closes. Requests are routed by path
 * only: GET and HEAD outside /user/ and /admin/ read static files from the home folder or the
 * upload folder. Every other request is parsed from its query, form or multipart body into an
 * Api.Req and handed to Api.call, whose JSON becomes the reply. The shared socket set lets stop()
 * close every open connection.
 */
public final class Backend {

    static final String STORE_PASSWORD = "backend123";

    private final ServerSocket server;
    private final Api api;
    private final File home;
    private final boolean tempData;
    private final Set<Socket> sockets = ConcurrentHashMap.newKeySet();
    private final List<String> cleartext = java.util.Collections.synchronizedList(new ArrayList<>());
    private SSLSocketFactory tls;

    private Backend(int port, File home, File data, boolean tempData) throws IOException {
        this.home = home;
        this.tempData = tempData;
        this.api = new Api(read(home, "seed.json"), data);
        this.server = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        Thread accept = new Thread(this::acceptLoop, "backend-accept");
        accept.setDaemon(true);
        accept.start();
    }

    /** Starts the backend on 127.0.0.1:port (0 = a free port), with the seed data and a fresh upload folder. */
    public static Backend start(int port) throws IOException {
        String h = System.getProperty("backend.home");
        File home = new File(h != null ? h : "stubs/server");
        String d = System.getProperty("backend.data");
        File data = d != null ? new File(d) : Files.createTempDirectory("backend").toFile();
        return new Backend(port, home, data, d == null);
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("backend.port", 8080);
        Backend b = start(port);
        System.out.println("[backend] listening on 127.0.0.1:" + b.port() + ", uploads in " + b.api.dataDir);
        Thread.currentThread().join(); // serve until the process is stopped
    }

    public int port() {
        return server.getLocalPort();
    }

    public void stop() {
        try {
            server.close();
        } catch (IOException ignored) {
        }
        for (Socket s : sockets) {
            try {
                s.close();
            } catch (IOException ignored) {
            }
        }
        if (tempData) { // the upload folder start() made goes with the server
            File[] files = new File(api.dataDir, "upload").listFiles();
            for (File f : files == null ? new File[0] : files) {
                f.delete();
            }
            new File(api.dataDir, "upload").delete();
            api.dataDir.delete();
        }
    }

    /** The verification code the SMS stand-in last sent to this mobile (null if none). */
    public String lastCode(String mobile) {
        return api.lastCode(mobile);
    }

    /** The API requests (/user/...) that came in plain http, outside a TLS tunnel: tokens and passwords in clear. */
    public List<String> cleartext() {
        return new ArrayList<>(cleartext);
    }

    /** Back office: ids of the orders waiting for shipping, oldest first. */
    public List<Integer> pendingOrders() {
        return api.pendingOrders();
    }

    /** Back office: ids of the articles waiting for verification, oldest first. */
    public List<Integer> pendingArticles() {
        return api.pendingArticles();
    }

    /** Back office: ships a waiting order (status 0 -> 1) and notifies the buyer. */
    public void shipOrder(int orderId, String transCompany, String transNo) {
        api.shipOrder(orderId, transCompany, transNo);
    }

    /** Back office: passes (status 1) or rejects (status 2, with reason) a pending article and notifies its author. */
    public void verifyArticle(int articleId, boolean pass, String reason) {
        api.verifyArticle(articleId, pass, reason);
    }

    /** Back office: certifies (clerk 2) or refuses (clerk 0) a salesman application. */
    public void certifyClerk(int userId, boolean pass) {
        api.certifyClerk(userId, pass);
    }

    /** Back office: certifies (dealer 2) or refuses (dealer 0) a dealer application. */
    public void certifyDealer(int userId, boolean pass) {
        api.certifyDealer(userId, pass);
    }

    private void acceptLoop() {
        while (!server.isClosed()) {
            try {
                Socket s = server.accept();
                sockets.add(s);
                Thread t = new Thread(() -> serve(s), "backend-conn");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private void serve(Socket socket) {
        Socket s = socket;
        try {
            InputStream in = s.getInputStream();
            OutputStream out = s.getOutputStream();
            while (true) {
                Map<String, String> head = new HashMap<>();
                String line = readHead(in, head);
                if (line == null) {
                    break;
                }
                String[] parts = line.split(" ");
                if (parts.length < 3) {
                    break;
                }
                if ("CONNECT".equals(parts[0])) {
                    out.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
                    out.flush();
                    String[] hp = parts[1].split(":");
                    // The same certificate from server.p12 is served whatever host the CONNECT
                    // names. The host and port only label the TLS session, so the client checks
                    // its host against that one certificate's names.
                    SSLSocket t = (SSLSocket) tls().createSocket(s, hp[0], hp.length > 1 ? Integer.parseInt(hp[1]) : 443, true);
                    t.setUseClientMode(false);
                    sockets.add(t);
                    s = t;
                    in = t.getInputStream();
                    out = t.getOutputStream();
                    continue;
                }
                if ("100-continue".equalsIgnoreCase(head.get("expect"))) {
                    out.write("HTTP/1.1 100 Continue\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
                    out.flush();
                }
                byte[] body = readBody(in, head);
                // Only requests read on the original socket are recorded as cleartext. After a
                // CONNECT, s is the tunnel socket and nothing is recorded.
                if (s == socket && parts[1].contains("/user/")) {
                    cleartext.add(parts[1]);
                }
                boolean close = "close".equalsIgnoreCase(head.get("connection")) || "HTTP/1.0".equals(parts[2]);
                Answer a = handle(parts[0], parts[1], head, body);
                OutputStream o = new BufferedOutputStream(out);
                // Only 200 and 404 get their usual reason phrase; every other status, such as the
                // 500 from handle, is sent as Error.
                String h = "HTTP/1.1 " + a.status + (a.status == 200 ? " OK" : a.status == 404 ? " Not Found" : " Error")
                        + "\r\nContent-Type: " + a.type + "\r\nContent-Length: " + a.body.length
                        + "\r\nConnection: " + (close ? "close" : "keep-alive") + "\r\n\r\n";
                o.write(h.getBytes(StandardCharsets.ISO_8859_1));
                if (!"HEAD".equals(parts[0])) {
                    o.write(a.body);
                }
                o.flush();
                if (close) {
                    break;
                }
            }
        } catch (Exception e) {
            // connection dropped or TLS failed: nothing to answer
        } finally {
            try {
                s.close();
            } catch (IOException ignored) {
            }
            sockets.remove(s);
            sockets.remove(socket);
        }
    }

    private synchronized SSLSocketFactory tls() throws Exception {
        if (tls == null) {
            KeyStore ks = KeyStore.getInstance("PKCS12");
            try (InputStream in = new java.io.ByteArrayInputStream(read(home, "server.p12"))) {
                ks.load(in, STORE_PASSWORD.toCharArray());
            }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(ks, STORE_PASSWORD.toCharArray());
            SSLContext ctx = SSLContext.getInstance("TLS");
            // No trust managers are set and client authentication is left at its default, so the
            // server never asks a client for a certificate.
            ctx.init(kmf.getKeyManagers(), new TrustManager[0], null);
            tls = ctx.getSocketFactory();
        }
        return tls;
    }

    /** Reads the request line and headers byte by byte (so no byte after the head is taken); null at end of stream. */
    private static String readHead(InputStream in, Map<String, String> head) throws IOException {
        String first = readLine(in);
        while (first != null && first.isEmpty()) {
            first = readLine(in);
        }
        if (first == null) {
            return null;
        }
        String line;
        while ((line = readLine(in)) != null && !line.isEmpty()) {
            int c = line.indexOf(':');
            if (c > 0) {
                head.put(line.substring(0, c).trim().toLowerCase(Locale.ROOT), line.substring(c + 1).trim());
            }
        }
        return first;
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        int c;
        while ((c = in.read()) != -1) {
            if (c == '\n') {
                byte[] a = b.toByteArray();
                int n = a.length > 0 && a[a.length - 1] == '\r' ? a.length - 1 : a.length;
                return new String(a, 0, n, StandardCharsets.UTF_8);
            }
            b.write(c);
        }
        return b.size() == 0 ? null : b.toString(StandardCharsets.UTF_8);
    }

    private static byte[] readBody(InputStream in, Map<String, String> head) throws IOException {
        if ("chunked".equalsIgnoreCase(head.get("transfer-encoding"))) {
            ByteArrayOutputStream b = new ByteArrayOutputStream();
            while (true) {
                String size = readLine(in);
                // Chunk extensions after ';' are dropped. After the zero-size chunk, any trailer
                // lines are read and discarded rather than added to the headers.
                int n = Integer.parseInt(size.split(";")[0].trim(), 16);
                if (n == 0) {
                    while (size != null && !size.isEmpty()) {
                        size = readLine(in);
                    }
                    return b.toByteArray();
                }
                b.write(in.readNBytes(n));
                readLine(in);
            }
        }
        String len = head.get("content-length");
        return len == null ? new byte[0] : in.readNBytes(Integer.parseInt(len));
    }

    static final class Answer {
        final int status;
        final String type;
        final byte[] body;

        Answer(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }
    }

    private Answer handle(String method, String target, Map<String, String> head, byte[] body) {
        // proxy-style requests carry the absolute URL: only the path counts
        String path = target;
        int scheme = path.indexOf("://");
        if (scheme >= 0) {
            int slash = path.indexOf('/', scheme + 3);
            path = slash < 0 ? "/" : path.substring(slash);
        }
        String query = "";
        int q = path.indexOf('?');
        if (q >= 0) {
            query = path.substring(q + 1);
            path = path.substring(0, q);
        }
        int hash = path.indexOf('#');
        if (hash >= 0) {
            path = path.substring(0, hash);
        }
        try {
            if (("GET".equals(method) || "HEAD".equals(method)) && !path.startsWith("/user/") && !path.startsWith("/admin/")) {
                return get(path);
            }
            // Any method other than GET or HEAD, and any path under /user/ or /admin/, reaches
            // Api.call. A null reply becomes 404 and an exception becomes 500, both with a failure
            // JSON body.
            Api.Req req = new Api.Req(head.get("token"));
            parseForm(query, req.params);
            String type = head.getOrDefault("content-type", "");
            if (type.toLowerCase(Locale.ROOT).startsWith("multipart/form-data")) {
                parseMultipart(type, body, req);
            } else {
                parseForm(new String(body, StandardCharsets.UTF_8), req.params);
            }
            String json = api.call(path, req);
            if (json == null) {
                return new Answer(404, "application/json; charset=utf-8", Api.failure("接口不存在").getBytes(StandardCharsets.UTF_8));
            }
            return new Answer(200, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            e.printStackTrace();
            return new Answer(500, "application/json; charset=utf-8", Api.failure("服务器错误").getBytes(StandardCharsets.UTF_8));
        }
    }

    private Answer get(String path) throws IOException {
        byte[] data = null;
        String name = path.substring(path.lastIndexOf('/') + 1);
        if (path.equals("/share") || path.equals("/share/") || path.equals("/share/index.html")) {
            data = read(home, "share.html");
            name = "share.html";
        } else if (path.equals("/share/agreement.json")) {
            return new Answer(200, "application/json; charset=utf-8", api.agreement().getBytes(StandardCharsets.UTF_8));
        } else if (path.startsWith("/pic/") && name.equals(path.substring(5)) && !name.startsWith(".")) {
            data = read(home, "pic/" + name);
        } else if (path.startsWith("/upload/") && name.equals(path.substring(8)) && !name.startsWith(".")) {
            File f = new File(api.dataDir, "upload/" + name);
            data = f.isFile() ? Files.readAllBytes(f.toPath()) : null;
        }
        if (data == null) {
            return new Answer(404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
        }
        // The type comes from the extension alone. html, png, gif and webp are named; anything
        // else, including a name with no dot, is sent as image/jpeg.
        String ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT);
        String type = ext.equals("html") ? "text/html; charset=utf-8" : ext.equals("png") ? "image/png"
                : ext.equals("gif") ? "image/gif" : ext.equals("webp") ? "image/webp" : "image/jpeg";
        return new Answer(200, type, data);
    }

    /** A file of the backend's own folder, or the same file as a class path resource under /server/; null if neither. */
    static byte[] read(File home, String name) throws IOException {
        File f = new File(home, name);
        if (f.isFile()) {
            return Files.readAllBytes(f.toPath());
        }
        try (InputStream in = Backend.class.getResourceAsStream("/server/" + name)) {
            return in == null ? null : in.readAllBytes();
        }
    }

    private static void parseForm(String s, Map<String, List<String>> params) {
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            String v = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            params.computeIfAbsent(k, x -> new ArrayList<>()).add(v);
        }
    }

    /** multipart/form-data: text parts become params, parts with a filename become files. */
    private static void parseMultipart(String contentType, byte[] body, Api.Req req) {
        String boundary = null;
        for (String p : contentType.split(";")) {
            p = p.trim();
            if (p.toLowerCase(Locale.ROOT).startsWith("boundary=")) {
                boundary = p.substring(9).replace("\"", "");
            }
        }
        if (boundary == null) {
            return;
        }
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] next = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] crlf2 = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            pos += delim.length;
            if (pos + 1 < body.length && body[pos] == '-' && body[pos + 1] == '-') {
                return;
            }
            pos += 2; // CRLF after the boundary
            int headEnd = indexOf(body, crlf2, pos);
            if (headEnd < 0) {
                return;
            }
            String headers = new String(body, pos, headEnd - pos, StandardCharsets.UTF_8);
            int start = headEnd + 4;
            int end = indexOf(body, next, start);
            if (end < 0) {
                return;
            }
            Map<String, String> disp = new LinkedHashMap<>();
            String partType = "application/octet-stream";
            for (String h : headers.split("\r\n")) {
                String lower = h.toLowerCase(Locale.ROOT);
                if (lower.startsWith("content-disposition:")) {
                    for (String a : h.substring(h.indexOf(':') + 1).split(";")) {
                        int eq = a.indexOf('=');
                        if (eq > 0) {
                            disp.put(a.substring(0, eq).trim().toLowerCase(Locale.ROOT), a.substring(eq + 1).trim().replace("\"", ""));
                        }
                    }
                } else if (lower.startsWith("content-type:")) {
                    partType = h.substring(h.indexOf(':') + 1).trim();
                }
            }
            String name = disp.get("name");
            if (name != null) {
                byte[] data = java.util.Arrays.copyOfRange(body, start, end);
                if (disp.containsKey("filename")) {
                    req.files.computeIfAbsent(name, x -> new ArrayList<>()).add(new Api.Part(disp.get("filename"), partType, data));
                } else {
                    req.params.computeIfAbsent(name, x -> new ArrayList<>()).add(new String(data, StandardCharsets.UTF_8));
                }
            }
            pos = end + 2;
        }
    }

    private static int indexOf(byte[] a, byte[] b, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= a.length - b.length; i++) {
            for (int j = 0; j < b.length; j++) {
                if (a[i + j] != b[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
