/*
 * Part of the TV stand-in (stubs/java/tvstandin), not the TV maker's code: its discovery side.
 * It answers the UDP discover message (port 8001) with an "up" message that names its service
 * document, and afterwards sends "alive" to each asker every ttl/2 (a test may have it send "down"
 * or "up" to them, as a TV that goes off or comes back); it serves that document
 * (GET /api/v2/ on TCP 8001, the service with its "device" description) and accepts connections
 * on 7676, the port that the IP scan probes. Name, model, id and address come from its data file
 * (stubs/tv/device.json). What it receives is printed.
 */
package tvstandin;

import com.sun.net.httpserver.HttpServer;

import org.json.simple.JSONObject;
import org.json.simple.JSONValue;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

public class DiscoveryResponder {
    public static final int PORT = 8001;
    public static final int SCAN_PORT = 7676;

    private static DatagramSocket udp;
    private static HttpServer http;
    private static ServerSocket scan;
    private static ScheduledExecutorService alive;
    private static Consumer<String> announcer;

    /** Starts all three listeners on the address that the data file names. */
    @SuppressWarnings("unchecked")
    public static synchronized void start(File deviceJson) throws IOException {
        stop();
        Map<String, Object> data = (Map<String, Object>) JSONValue.parse(
                new String(Files.readAllBytes(deviceJson.toPath()), StandardCharsets.UTF_8));
        String address = (String) data.get("address");
        InetAddress host = InetAddress.getByName(address);
        String uri = "http://" + address + ":" + PORT + "/api/v2/";
        long ttl = ((Number) data.get("ttl")).longValue();

        JSONObject device = new JSONObject();
        device.put("id", data.get("id"));
        device.put("name", data.get("name"));
        device.put("modelName", data.get("model"));
        device.put("type", data.get("type"));
        device.put("ip", address);
        device.put("channelPort", data.get("channelPort"));
        JSONObject service = new JSONObject();
        service.put("id", data.get("id"));
        service.put("name", data.get("name"));
        service.put("type", data.get("type"));
        // The version string and the empty isSupport value are fixed here, not read from the data
        // file like the other fields.
        service.put("version", "2.0.0");
        service.put("isSupport", "{}");
        service.put("uri", uri);
        service.put("device", device);
        final byte[] document = service.toJSONString().getBytes(StandardCharsets.UTF_8);

        http = HttpServer.create(new InetSocketAddress(host, PORT), 0);
        http.createContext("/api/v2/", exchange -> {
            System.out.println("tv discovery: " + exchange.getRequestMethod() + " " + exchange.getRequestURI());
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(200, document.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(document);
            }
        });
        http.start();

        udp = new DatagramSocket(null);
        udp.setReuseAddress(true);
        udp.bind(new InetSocketAddress(host, PORT));
        final Set<SocketAddress> askers = new CopyOnWriteArraySet<SocketAddress>();
        final DatagramSocket socket = udp;
        final String id = (String) data.get("id");
        Thread answer = new Thread(() -> {
            byte[] buffer = new byte[1024];
            while (!socket.isClosed()) {
                DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                try {
                    socket.receive(packet);
                    String text = new String(packet.getData(), 0, packet.getLength(), StandardCharsets.UTF_8);
                    Object message = JSONValue.parse(text);
                    System.out.println("tv discovery: " + text + " from " + packet.getSocketAddress());
                    if (message instanceof Map && "discover".equals(((Map<?, ?>) message).get("type"))) {
                        askers.add(packet.getSocketAddress());
                        send(socket, "up", id, ttl, uri, packet.getSocketAddress());
                    }
                } catch (IOException e) {
                    // closed by stop()
                }
            }
        }, "tv-discovery");
        answer.setDaemon(true);
        answer.start();
        announcer = type -> {
            for (SocketAddress asker : askers) {
                send(socket, type, id, ttl, uri, asker);
            }
        };
        alive = Executors.newSingleThreadScheduledExecutor();
        alive.scheduleAtFixedRate(() -> announce("alive"), ttl / 2, ttl / 2, TimeUnit.MILLISECONDS);

        scan = new ServerSocket();
        scan.setReuseAddress(true);
        scan.bind(new InetSocketAddress(host, SCAN_PORT));
        final ServerSocket probes = scan;
        Thread accept = new Thread(() -> {
            while (!probes.isClosed()) {
                // A probe is accepted and closed at once, with nothing read or written, so a scan
                // of port 7676 learns only that the port is open.
                try (Socket probe = probes.accept()) {
                    System.out.println("tv discovery: probe from " + probe.getRemoteSocketAddress());
                } catch (IOException e) {
                    // closed by stop()
                }
            }
        }, "tv-scan");
        accept.setDaemon(true);
        accept.start();
        System.out.println("tv discovery: " + data.get("name") + " at " + address);
    }

    /** Sends each asker a message of this type. */
    public static void announce(String type) {
        announcer.accept(type);
    }

    @SuppressWarnings("unchecked")
    private static void send(DatagramSocket socket, String type, String id, long ttl, String uri, SocketAddress to) {
        JSONObject v2 = new JSONObject();
        v2.put("uri", uri);
        JSONObject data = new JSONObject();
        data.put("v2", v2);
        JSONObject message = new JSONObject();
        message.put("type", type);
        message.put("sid", id);
        message.put("ttl", ttl);
        message.put("data", data);
        byte[] bytes = message.toJSONString().getBytes(StandardCharsets.UTF_8);
        try {
            socket.send(new DatagramPacket(bytes, bytes.length, to));
        } catch (IOException e) {
            System.out.println("tv discovery: " + e);
        }
    }

    public static synchronized void stop() {
        if (alive != null) {
            alive.shutdownNow();
            alive = null;
        }
        if (udp != null) {
            udp.close();
            udp = null;
        }
        if (http != null) {
            http.stop(0);
            http = null;
        }
        if (scan != null) {
            try {
                scan.close();
            } catch (IOException e) {
                // already closed
            }
            scan = null;
        }
    }
}
