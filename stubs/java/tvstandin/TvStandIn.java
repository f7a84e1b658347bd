/*
 * Stand-in for the TV, not the TV maker's code. Bound to 127.0.0.1 and printing what it receives:
 * - 8080: PIN pairing (/ws/pairing steps 0-2, checked against the PIN of its data file with the
 *   exchange that stubs/native/pairing.c describes) and the CloudPIN page (/ws/apps/CloudPINPage
 *   GET, POST shows the PIN, DELETE of /run hides it);
 * - 8000: startService, then the socket.io (protocol 1) session over a WebSocket: plugin
 *   registration (registerPush), calls (callCommon) answered by the plugin of that name in PLUGINS
 *   (receiveCommon), and push events (receivePush). When pairing answered Secure-Mode, event
 *   bodies are AES encrypted with the session key, as the app's PairingCipher does;
 * - the media-share app (MediaShareApp): its page /ws/app/Mediashare on 8080, its channel on the
 *   channelPort of device.json.
 * State comes from stubs/tv/ (session.json: PIN, Secure-Mode, target location; device.json: its id;
 * secondtv.xml; -Dtvstandin.dir=... for another folder).
 * Console commands: poweroff, disconnect, push {json}, quit.
 */
package tvstandin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONObject;

public final class TvStandIn {

    /** A plugin answers the body of a callCommon with the result of the reply, or null for none. */
    public interface Plugin {
        String call(JSONObject body) throws Exception;
    }

    /** Plugins by name; a new one is one put here. */
    public static final Map<String, Plugin> PLUGINS = new ConcurrentHashMap<String, Plugin>();
    /** Names of the plugins that the app registered with registerPush. */
    public static final Set<String> registered = ConcurrentHashMap.newKeySet();

    public static SecondTvPlugin secondTv;
    public static RemoteControlPlugin remoteControl;

    private static JSONObject state;
    private static HttpServer pairing;
    private static ServerSocket sessionServer;
    private static final List<Session> sessions = new CopyOnWriteArrayList<Session>();
    private static final Map<Integer, String> sessionKeys = new ConcurrentHashMap<Integer, String>();
    private static final AtomicInteger nextSessionId = new AtomicInteger(1);
    private static final SecureRandom random = new SecureRandom();
    private static volatile boolean pinShown;
    private static String clientNonce, serverNonce;

    public static void main(String[] args) throws Exception {
        start();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null && !line.trim().equals("quit"); ) {
            line = line.trim();
            if (line.equals("poweroff"))
                powerOff();
            else if (line.equals("disconnect"))
                disconnect();
            else if (line.startsWith("push "))
                push(new JSONObject(line.substring(5)));
            else if (!line.isEmpty())
                log("commands: poweroff, disconnect, push {json}, quit");
        }
        stop();
    }

    public static synchronized void start() throws Exception {
        if (pairing != null)
            return;
        File dir = new File(System.getProperty("tvstandin.dir", "stubs/tv"));
        state = new JSONObject(new String(Files.readAllBytes(new File(dir, "session.json").toPath()), StandardCharsets.UTF_8));
        JSONObject device = new JSONObject(new String(Files.readAllBytes(new File(dir, "device.json").toPath()), StandardCharsets.UTF_8));
        String duid = device.getString("id");
        secondTv = new SecondTvPlugin(new File(dir, "secondtv.xml"));
        remoteControl = new RemoteControlPlugin(System.out);
        PLUGINS.put("NNavi", body -> duid);
        PLUGINS.put("TV", body -> String.valueOf(state.getInt("targetLocation")));
        PLUGINS.put("SecondTV", body -> secondTv.handle(body.getString("param1"), body.optString("param3")));
        PLUGINS.put(RemoteControlPlugin.NAME, body -> String.valueOf(remoteControl.call(toMap(body)).get("result")));
        registered.clear();
        pinShown = false;

        InetAddress local = InetAddress.getByName("127.0.0.1");
        pairing = HttpServer.create(new InetSocketAddress(local, 8080), 0);
        pairing.createContext("/ws/pairing", http -> {
            try {
                pairingStep(http);
            } catch (Exception e) {
                log("pairing error: " + e);
                answer(http, 500, "");
            }
        });
        pairing.createContext("/ws/apps/CloudPINPage", TvStandIn::pinPage);
        pairing.createContext("/ws/app/Mediashare", MediaShareApp::page);
        MediaShareApp.serve(new InetSocketAddress(local, device.getInt("channelPort")));
        pairing.start();
        sessionServer = new ServerSocket();
        sessionServer.setReuseAddress(true);
        sessionServer.bind(new InetSocketAddress(local, 8000));
        ServerSocket server = sessionServer;
        Thread accept = new Thread(() -> {
            while (!server.isClosed()) {
                try {
                    Socket socket = server.accept();
                    new Thread(() -> serve(socket), "tv-session").start();
                } catch (IOException e) {
                    // closed by stop()
                }
            }
        }, "tv-accept");
        accept.setDaemon(true);
        accept.start();
        log("up on 127.0.0.1:8080 (pairing) and 127.0.0.1:8000 (session); PIN " + pin());
    }

    public static synchronized void stop() throws IOException {
        if (pairing == null)
            return;
        disconnect();
        MediaShareApp.shutdown();
        pairing.stop(0);
        sessionServer.close();
        pairing = null;
        log("stopped");
    }

    /** The PIN the TV expects, from its data file. */
    public static String pin() {
        return state.optString("pin");
    }

    public static boolean isPinShown() {
        return pinShown;
    }

    /** The app's sessions that are open. */
    public static int openSessions() {
        return sessions.size();
    }

    /** Tells the app that the TV goes off, then ends its sessions. */
    public static void powerOff() {
        log("power off");
        push(event("SecondTV", 0, "EMP_TV_POWER_OFF", ""));
        disconnect();
    }

    /** Ends every session, as a TV that drops the connection. */
    public static void disconnect() {
        for (Session session : sessions)
            session.close();
    }

    /** Sends a push event (a body with plugin, event, data1, data2) to every session. */
    public static void push(Map<String, ?> event) {
        push(new JSONObject(event));
    }

    public static void push(JSONObject event) {
        log("push " + event);
        for (Session session : sessions)
            session.emit("receivePush", event, false);
    }

    // ---- pairing on 8080

    private static void pairingStep(HttpExchange http) throws Exception {
        String query = http.getRequestURI().getQuery();
        String body = read(http.getRequestBody());
        log(http.getRequestMethod() + " /ws/pairing?" + query + (body.isEmpty() ? "" : " " + body));
        Map<String, String> params = new HashMap<String, String>();
        for (String pair : String.valueOf(query).split("&"))
            params.put(pair.substring(0, pair.indexOf('=') + 1), pair.substring(pair.indexOf('=') + 1));
        String step = params.get("step=");
        if ("0".equals(step)) {
            answer(http, 200, "{}");
        } else if ("1".equals(step)) {
            clientNonce = new JSONObject(body).getString("client_nonce");
            byte[] nonce = new byte[16];
            random.nextBytes(nonce);
            serverNonce = hex(nonce);
            answer(http, 200, new JSONObject().put("server_nonce", serverNonce).toString());
        } else if ("2".equals(step) && clientNonce != null
                && proof("C").equals(new JSONObject(body).optString("client_proof"))) {
            int id = nextSessionId.getAndIncrement();
            sessionKeys.put(id, proof("K").substring(0, 32));
            pinShown = false;
            log("paired " + params.get("device_id=") + " (app " + params.get("app_id=") + "), session " + id);
            http.getResponseHeaders().add("Secure-Mode", String.valueOf(state.optBoolean("secureMode")));
            answer(http, 200, new JSONObject().put("session_id", id).put("server_proof", proof("S")).toString());
        } else {
            log("wrong PIN, pairing refused");
            answer(http, 401, "");
        }
    }

    private static void pinPage(HttpExchange http) throws IOException {
        log(http.getRequestMethod() + " " + http.getRequestURI());
        switch (http.getRequestMethod()) {
            case "GET":
                answer(http, 200, "<?xml version=\"1.0\" encoding=\"UTF-8\"?><service><name>CloudPINPage</name><state>"
                        + (pinShown ? "running" : "stopped") + "</state></service>");
                break;
            case "POST":
                pinShown = true;
                log("shows PIN " + pin());
                http.getResponseHeaders().add("Location", "http://127.0.0.1:8080/ws/apps/CloudPINPage/run");
                answer(http, 201, "");
                break;
            default:
                pinShown = false;
                answer(http, 200, "");
        }
    }

    private static String proof(String tag) {
        return hex(sha256(tag + ":" + pin() + ":" + clientNonce + ":" + serverNonce));
    }

    // ---- session on 8000

    private static void serve(Socket socket) {
        try {
            InputStream in = socket.getInputStream();
            String request = readLine(in);
            Map<String, String> headers = new HashMap<String, String>();
            for (String line; !(line = readLine(in)).isEmpty(); )
                headers.put(line.substring(0, line.indexOf(':')).trim().toLowerCase(), line.substring(line.indexOf(':') + 1).trim());
            log(request);
            String path = request.split(" ")[1];
            if (path.startsWith("/socket.io/1/websocket/") && headers.containsKey("sec-websocket-key")) {
                new Session(socket, headers.get("sec-websocket-key")).run();
                return;
            }
            if (path.startsWith("/common/1.0.0/service/startService"))
                reply(socket, 200, "OK");
            else if (path.startsWith("/socket.io/1/"))
                reply(socket, 200, hex(sha256(String.valueOf(random.nextLong()))).substring(0, 20) + ":60:60:websocket");
            else
                reply(socket, 404, "");
        } catch (Exception e) {
            log("session error: " + e);
        }
        try {
            socket.close();
        } catch (IOException ignored) {
        }
    }

    /** One WebSocket carrying socket.io packets (type:id:endpoint:data). */
    private static final class Session {
        private final Socket socket;
        private final OutputStream out;
        private String endpoint = "";
        private Integer sessionId;

        Session(Socket socket, String key) throws Exception {
            this.socket = socket;
            this.out = socket.getOutputStream();
            String accept = Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA-1").digest(
                    (key + "258EAFA5-E914-47DA-95CA-C5AB0DC85B11").getBytes(StandardCharsets.UTF_8)));
            write(("HTTP/1.1 101 Switching Protocols\r\nUpgrade: websocket\r\nConnection: Upgrade\r\nSec-WebSocket-Accept: "
                    + accept + "\r\n\r\n").getBytes(StandardCharsets.UTF_8));
        }

        void run() throws Exception {
            sessions.add(this);
            send("1::");
            DataInputStream in = new DataInputStream(socket.getInputStream());
            try {
                while (true) {
                    int opcode = in.readUnsignedByte() & 0x0f;
                    int length = in.readUnsignedByte() & 0x7f;
                    long size = length == 126 ? in.readUnsignedShort() : length == 127 ? in.readLong() : length;
                    byte[] mask = new byte[4];
                    in.readFully(mask);
                    byte[] data = new byte[(int) size];
                    in.readFully(data);
                    for (int i = 0; i < data.length; i++)
                        data[i] ^= mask[i % 4];
                    if (opcode == 8)
                        break;
                    if (opcode == 1)
                        onPacket(new String(data, StandardCharsets.UTF_8));
                    if (opcode == 9)
                        frame(0x8A, data);
                }
            } catch (IOException e) {
                // the app closed the socket
            } finally {
                sessions.remove(this);
                log("session closed");
                socket.close();
            }
        }

        private void onPacket(String packet) throws Exception {
            String[] parts = packet.split(":", 4);
            switch (parts[0]) {
                case "0":
                    log("app left " + parts[2]);
                    close();
                    break;
                case "1":
                    endpoint = parts[2];
                    send("1::" + endpoint);
                    break;
                case "5":
                    JSONObject call = new JSONObject(parts[3]);
                    JSONArray args = call.optJSONArray("args");
                    if (args != null && args.length() == 1 && args.opt(0) instanceof JSONObject && args.getJSONObject(0).has("Session_Id")) {
                        sessionId = args.getJSONObject(0).getInt("Session_Id");
                        args = new JSONArray(decrypt(args.getJSONObject(0).getString("body")));
                    }
                    onEvent(call.getString("name"), args == null ? new JSONArray() : args);
                    break;
                default:
                    break;
            }
        }

        private void onEvent(String name, JSONArray args) throws Exception {
            log("received " + name + " " + args);
            JSONObject arg = args.optJSONObject(0);
            if (name.equals("registerPush") && arg != null) {
                registered.add(arg.getString("plugin"));
                log("plugin registered: " + arg.getString("plugin"));
            } else if (name.equals("callCommon") && arg != null) {
                JSONObject body = arg.getJSONObject("body");
                Plugin plugin = PLUGINS.get(body.getString("plugin"));
                String result = plugin == null ? null : plugin.call(body);
                if (result != null) {
                    Map<String, Object> reply = new HashMap<String, Object>();
                    reply.put("plugin", body.getString("plugin"));
                    reply.put("api", body.getString("api"));
                    reply.put("result", result);
                    emit("receiveCommon", new JSONObject(reply), true);
                }
                if (plugin != null && body.getString("plugin").equals("SecondTV"))
                    for (String event : secondTv.takeEvents())
                        push(event("SecondTV", 0, event, ""));
            }
        }

        /** Encrypted args are one string, which the app's EncryptedMessageCodec decodes. */
        void emit(String name, JSONObject body, boolean encrypt) {
            String args = encrypt && sessionId != null ? JSONObject.quote(encrypt(body.toString())) : "[" + body + "]";
            send("5::" + endpoint + ":{\"name\":" + JSONObject.quote(name) + ",\"args\":" + args + "}");
        }

        private String encrypt(String text) {
            byte[] bytes = crypt(Cipher.ENCRYPT_MODE, text.getBytes(StandardCharsets.UTF_8));
            StringBuilder list = new StringBuilder("[");
            for (byte b : bytes)
                list.append(list.length() > 1 ? "," : "").append(b & 0xff);
            return list.append("]").toString();
        }

        private String decrypt(String list) {
            String[] numbers = list.substring(1, list.length() - 1).split(",");
            byte[] bytes = new byte[numbers.length];
            for (int i = 0; i < numbers.length; i++)
                bytes[i] = (byte) Integer.parseInt(numbers[i].trim());
            return new String(crypt(Cipher.DECRYPT_MODE, bytes), StandardCharsets.UTF_8);
        }

        private byte[] crypt(int mode, byte[] bytes) {
            try {
                Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
                cipher.init(mode, new SecretKeySpec(sha256(sessionKeys.get(sessionId)), "AES"));
                return cipher.doFinal(bytes);
            } catch (Exception e) {
                throw new IllegalStateException("session " + sessionId + ": " + e, e);
            }
        }

        void send(String packet) {
            frame(0x81, packet.getBytes(StandardCharsets.UTF_8));
        }

        /** One whole frame: a text packet (0x81), or the pong (0x8A) that answers a ping with its data. */
        synchronized void frame(int first, byte[] data) {
            byte[] head = data.length < 126 ? new byte[]{(byte) first, (byte) data.length}
                    : data.length < 65536 ? new byte[]{(byte) first, 126, (byte) (data.length >> 8), (byte) data.length}
                    : new byte[]{(byte) first, 127, 0, 0, 0, 0, (byte) (data.length >> 24), (byte) (data.length >> 16), (byte) (data.length >> 8), (byte) data.length};
            try {
                write(head);
                write(data);
            } catch (IOException e) {
                log("send failed: " + e);
            }
        }

        void close() {
            try {
                write(new byte[]{(byte) 0x88, 0});
                socket.close();
            } catch (IOException ignored) {
            }
        }

        private synchronized void write(byte[] bytes) throws IOException {
            out.write(bytes);
            out.flush();
        }
    }

    // ---- helpers

    /** A push event body. */
    public static JSONObject event(String plugin, int event, String data1, String data2) {
        Map<String, Object> body = new HashMap<String, Object>();
        body.put("plugin", plugin);
        body.put("event", event);
        body.put("data1", data1);
        body.put("data2", data2);
        return new JSONObject(body);
    }

    private static Map<String, Object> toMap(JSONObject json) {
        Map<String, Object> map = new HashMap<String, Object>();
        for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
            String key = keys.next();
            map.put(key, json.opt(key));
        }
        return map;
    }

    static void answer(HttpExchange http, int code, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        http.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = http.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static void reply(Socket socket, int code, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        OutputStream out = socket.getOutputStream();
        out.write(("HTTP/1.1 " + code + (code == 200 ? " OK" : " Not Found") + "\r\nContent-Type: text/plain\r\nContent-Length: "
                + bytes.length + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.UTF_8));
        out.write(bytes);
        out.flush();
    }

    private static String readLine(InputStream in) throws IOException {
        StringBuilder line = new StringBuilder();
        for (int c; (c = in.read()) != '\n'; ) {
            if (c < 0)
                throw new IOException("connection closed");
            if (c != '\r')
                line.append((char) c);
        }
        return line.toString();
    }

    private static String read(InputStream in) throws IOException {
        return new String(in.readAllBytes(), StandardCharsets.UTF_8);
    }

    private static byte[] sha256(String text) {
        try {
            return MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String hex(byte[] bytes) {
        StringBuilder hex = new StringBuilder();
        for (byte b : bytes)
            hex.append(String.format("%02x", b));
        return hex.toString();
    }

    static void log(String line) {
        System.out.println("[TV] " + line);
    }
}
