// Stand-in for a cast receiver on the home network (no real device here): an HTTP server on a
// 127.0.0.x address that prints and records each request, keeps a transport state, and fetches
// the media it is told to play the way a player would.
package castreceivers;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Executors;

public abstract class Receiver implements HttpHandler {
    public final String name;
    public final String host;
    final String udn;
    final List<HttpServer> servers = new ArrayList<>();

    public final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
    public volatile String state = "STOPPED";
    public volatile String uri;
    public volatile int volume = 100;
    /** Bytes and content type of the last media fetched; -1 until one arrives. */
    public volatile long fetchedBytes = -1;
    public volatile String fetchedType;
    long positionMillis;
    long playingSince;

    Receiver(String name, String host, int... ports) throws IOException {
        this.name = name;
        this.host = host;
        this.udn = "uuid:" + getClass().getSimpleName().toLowerCase() + "-" + host;
        for (int port : ports) {
            HttpServer server = HttpServer.create(new InetSocketAddress(host, port), 0);
            server.createContext("/", this);
            server.setExecutor(Executors.newCachedThreadPool());
            server.start();
            servers.add(server);
        }
    }

    /** The device description URL that SSDP announces. */
    public abstract String location();

    /** The SSDP search targets this device answers. */
    abstract String[] searchTargets();

    abstract void answer(HttpExchange exchange, String method, String path, String body) throws IOException;

    public void stop() {
        for (HttpServer server : servers)
            server.stop(0);
    }

    void log(String line) {
        requests.add(line);
        System.out.println("[" + name + "] " + line);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String body = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
        String path = exchange.getRequestURI().getPath();
        log(exchange.getRequestMethod() + " " + path + (body.isEmpty() ? "" : " " + body));
        try {
            answer(exchange, exchange.getRequestMethod(), path, body);
        }
        catch (RuntimeException e) {
            log("error: " + e);
            reply(exchange, 500, "text/plain", e.toString());
        }
    }

    static void reply(HttpExchange exchange, int code, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; )
            out.write(buffer, 0, n);
        return out.toByteArray();
    }

    /**
     * The description has no modelName element, which UPnP requires in a device element and real
     * devices send.
     */
    String description(String deviceType, String manufacturer, String services) {
        return "<?xml version=\"1.0\"?><root xmlns=\"urn:schemas-upnp-org:device-1-0\">"
                + "<specVersion><major>1</major><minor>0</minor></specVersion><device>"
                + "<deviceType>" + deviceType + "</deviceType><friendlyName>" + name + "</friendlyName>"
                + "<manufacturer>" + manufacturer + "</manufacturer><UDN>" + udn + "</UDN>"
                + "<serviceList>" + services + "</serviceList></device></root>";
    }

    /**
     * The position grows with wall time for as long as the state is PLAYING. It never stops at the
     * media's length, as a real player's would.
     */
    synchronized long position() {
        return "PLAYING".equals(state) ? positionMillis + System.currentTimeMillis() - playingSince : positionMillis;
    }

    synchronized void setState(String newState) {
        positionMillis = position();
        playingSince = System.currentTimeMillis();
        state = newState;
        log("state " + newState + " at " + positionMillis + " ms");
    }

    synchronized void seek(long millis) {
        positionMillis = millis;
        playingSince = System.currentTimeMillis();
        log("seek to " + millis + " ms");
    }

    /** Fetches a URL as a player does (subtitles, artwork); null when that fails. */
    byte[] fetch(String url) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            byte[] content = readAll(connection.getInputStream());
            log("fetched " + content.length + " bytes of " + connection.getContentType() + " from " + url);
            return content;
        }
        catch (IOException e) {
            log("fetch failed: " + e);
            return null;
        }
    }

    /** Starts playing a URL: the media is fetched in the background, as a player streams it. */
    void play(final String url) {
        synchronized (this) {
            uri = url;
            positionMillis = 0;
            playingSince = System.currentTimeMillis();
            state = "PLAYING";
        }
        log("playing " + url);
        new Thread(name + " player") {
            @Override
            public void run() {
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    byte[] media = readAll(connection.getInputStream());
                    fetchedType = connection.getContentType();
                    fetchedBytes = media.length;
                    log("fetched " + media.length + " bytes of " + fetchedType + " from " + url);
                }
                catch (IOException e) {
                    log("fetch failed: " + e);
                }
            }
        }.start();
    }
}
