// Stand-in for an ECP streaming box (no real box here): a device description, the receiver
// channel's /input/15985 play and stop commands, and the Play/Fwd/Rev keypresses. On each change
// of its state the box calls the h= address of the play request: /state-change/<type>/play or
// /pause, and /event/song/finished when it stops.
package castreceivers;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class EcpBox extends Receiver {
    final int port;
    /** The media type of what plays: "v", "a" or "p". */
    public volatile String mediaType;
    /** The h= address of the play request, host:port. */
    volatile String callback;

    public EcpBox(String host, int port) throws IOException {
        super("Bedroom Box", host, port);
        this.port = port;
    }

    @Override
    public String location() {
        return "http://" + host + ":" + port + "/";
    }

    @Override
    String[] searchTargets() {
        return new String[] { "roku:ecp" };
    }

    static Map<String, String> form(String body) {
        Map<String, String> fields = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0)
                fields.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return fields;
    }

    @Override
    void setState(String newState) {
        super.setState(newState);
        report();
    }

    /** Tells the app at the h= address the state the box is in now, before it answers the request that changed it. */
    void report() {
        if (callback == null)
            return;
        String path = "STOPPED".equals(state) ? "/event/song/finished" : "/state-change/" + mediaType + ("PLAYING".equals(state) ? "/play" : "/pause");
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL("http://" + callback + path).openConnection();
            log("reported " + path + ": " + connection.getResponseCode());
        }
        catch (IOException e) {
            log("report failed: " + e);
        }
    }

    @Override
    void answer(HttpExchange exchange, String method, String path, String body) throws IOException {
        if (method.equals("GET") && path.equals("/")) {
            reply(exchange, 200, "text/xml", description("urn:roku-com:device:player:1-0", "Roku", ""));
            return;
        }
        if (!method.equals("POST")) {
            reply(exchange, 404, "text/plain", "");
            return;
        }
        if (path.equals("/input/15985")) {
            Map<String, String> fields = form(body);
            if ("sta".equals(fields.get("a"))) {
                mediaType = fields.get("t");
                callback = fields.get("h");
                play(fields.get("u"));
                report();
            }
            else if ("sto".equals(fields.get("a")) && mediaType != null && mediaType.equals(fields.get("t"))) {
                setState("STOPPED");
            }
        }
        else if (path.equals("/keypress/Play")) {
            setState("PLAYING".equals(state) ? "PAUSED" : "PLAYING");
        }
        else if (path.equals("/keypress/Fwd") || path.equals("/keypress/Rev")) {
            seek(Math.max(0, position() + (path.endsWith("Fwd") ? 10000 : -10000)));
        }
        else {
            reply(exchange, 404, "text/plain", "");
            return;
        }
        reply(exchange, 200, "text/plain", "");
    }
}
