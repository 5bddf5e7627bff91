/*
 * Serves the files below one folder over loopback HTTP: the constructor binds and starts the
 * server, and handle answers each request, rejecting methods other than GET and HEAD with 405
 * before recording it, and paths that resolve outside the folder or to no file with 404. A Range
 * of the form bytes=N- or bytes=N-M gives 206 with Content-Range, with the end clipped to the
 * file's last byte, or 416 when it starts past the end or after its own end. Any other Range value
 * is ignored, and the whole file goes out with 200.
 */
package ixmetec.chronicbrowser.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the app's content server (the web server that holds the versions file, the
 * database zips, the image packs, the update zips, the info file and the online images). It serves
 * the files of one folder over HTTP on localhost: GET and HEAD, with Content-Length,
 * Last-Modified and single byte ranges ("Range: bytes=N-" or "bytes=N-M"), which the app uses to
 * resume a download.
 *
 * <pre>
 *   ContentServer server = ContentServer.start(folder, 0);   // 0 = any free port
 *   server.getBaseUrl();                                      // http://localhost:PORT/
 *   server.stop();
 * </pre>
 * or from a shell: {@code java -cp target/test-classes ixmetec.chronicbrowser.stubs.ContentServer FOLDER [PORT]}
 */
public class ContentServer {

    private static final Pattern RANGE = Pattern.compile("bytes=(\\d+)-(\\d*)");
    private static final DateTimeFormatter HTTP_DATE = DateTimeFormatter.RFC_1123_DATE_TIME.withZone(ZoneOffset.UTC);

    private final HttpServer server;
    private final File root;
    private final List<String> requests = Collections.synchronizedList(new ArrayList<>());

    private ContentServer(File root, int port) throws IOException {
        this.root = root.getCanonicalFile();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public static ContentServer start(File root, int port) throws IOException {
        return new ContentServer(root, port);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public String getBaseUrl() {
        return "http://localhost:" + getPort() + "/";
    }

    /**
     * Every request so far, as "METHOD /path" plus the Range header's value when one was sent.
     */
    public List<String> getRequests() {
        return requests;
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String method = exchange.getRequestMethod();
            boolean head = method.equals("HEAD");
            if (!head && !method.equals("GET")) {
                send(exchange, 405);
                return;
            }
            String range = exchange.getRequestHeaders().getFirst("Range");
            requests.add(method + " " + exchange.getRequestURI().getRawPath() + (range != null ? " " + range : ""));
            String path = URLDecoder.decode(exchange.getRequestURI().getRawPath(), StandardCharsets.UTF_8.name());
            File file = new File(root, path).getCanonicalFile();
            if (!file.toPath().startsWith(root.toPath()) || !file.isFile()) {
                send(exchange, 404);
                return;
            }
            long length = file.length();
            long from = 0;
            long to = length - 1;
            int status = 200;
            exchange.getResponseHeaders().set("Accept-Ranges", "bytes");
            exchange.getResponseHeaders().set("Last-Modified", HTTP_DATE.format(Instant.ofEpochMilli(file.lastModified())));
            if (range != null) {
                Matcher m = RANGE.matcher(range.trim());
                if (m.matches()) {
                    from = Long.parseLong(m.group(1));
                    if (!m.group(2).isEmpty())
                        to = Math.min(to, Long.parseLong(m.group(2)));
                    if (from >= length || from > to) {
                        exchange.getResponseHeaders().set("Content-Range", "bytes */" + length);
                        send(exchange, 416);
                        return;
                    }
                    status = 206;
                    exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + length);
                }
            }
            long count = to - from + 1;
            exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
            if (head) {
                exchange.getResponseHeaders().set("Content-Length", String.valueOf(count));
                exchange.sendResponseHeaders(status, -1);
                return;
            }
            exchange.sendResponseHeaders(status, count == 0 ? -1 : count);
            try (RandomAccessFile in = new RandomAccessFile(file, "r"); OutputStream out = exchange.getResponseBody()) {
                in.seek(from);
                byte[] buffer = new byte[8192];
                while (count > 0) {
                    int n = in.read(buffer, 0, (int) Math.min(buffer.length, count));
                    if (n < 0) break;
                    out.write(buffer, 0, n);
                    count -= n;
                }
            }
        } finally {
            exchange.close();
        }
    }

    private static void send(HttpExchange exchange, int status) throws IOException {
        exchange.sendResponseHeaders(status, -1);
    }

    public static void main(String[] args) throws IOException {
        if (args.length < 1) {
            System.err.println("usage: ContentServer FOLDER [PORT]");
            System.exit(2);
        }
        ContentServer server = start(new File(args[0]), args.length > 1 ? Integer.parseInt(args[1]) : 0);
        System.out.println("content server: " + server.getBaseUrl() + " serves " + server.root);
    }
}
