// Stand-in for a DIAL streaming stick with its receiver app (no real stick here): the DIAL server on
// 8008 launches the app (the launch body may carry the media to play) and the app's API on 53515
// answers pause, resume, seek, stop and status from its own state. The app fetches the media's
// subtitles and album art as it fetches the media.
package castreceivers;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

public class DialReceiver extends Receiver {
    /** Whether the receiver app is installed; the DIAL server answers 404 for it when not. */
    public volatile boolean appInstalled = true;
    public volatile boolean appRunning;
    /** The subtitles of what plays, as fetched; null until they arrive. */
    public volatile String subtitles;

    public DialReceiver(String host) throws IOException {
        super("Den Stick", host, 8008, 53515);
    }

    @Override
    public String location() {
        return "http://" + host + ":8008/dd.xml";
    }

    @Override
    String[] searchTargets() {
        return new String[] { "urn:dial-multiscreen-org:service:dial:1" };
    }

    /** Plays the media of a play request, and fetches its subtitles and album art in the background, as the app shows them. */
    void play(final JsonObject media) {
        play(media.get("url").getAsString());
        subtitles = null;
        new Thread(name + " subtitles and art") {
            @Override
            public void run() {
                if (media.has("subtitles")) {
                    byte[] text = fetch(media.get("subtitles").getAsString());
                    subtitles = text == null ? null : new String(text, StandardCharsets.UTF_8);
                }
                if (media.has("albumArt"))
                    fetch(media.get("albumArt").getAsString());
            }
        }.start();
    }

    @Override
    void answer(HttpExchange exchange, String method, String path, String body) throws IOException {
        int port = exchange.getLocalAddress().getPort();
        if (port == 8008 && method.equals("GET") && path.equals("/dd.xml")) {
            // The reply carries no Application-URL header. A DIAL server sends that header with
            // its device description so that clients can find the app URLs.
            reply(exchange, 200, "text/xml", description("urn:dial-multiscreen-org:device:dial:1", "Amazon", ""));
        }
        else if (port == 8008 && method.equals("POST") && path.startsWith("/apps/")) {
            if (!appInstalled) {
                reply(exchange, 404, "text/plain", "");
                return;
            }
            appRunning = true;
            log("app launched");
            if (body.startsWith("{"))
                play(JsonParser.parseString(body).getAsJsonObject());
            exchange.getResponseHeaders().set("Location", "http://" + host + ":8008" + path + "/run");
            reply(exchange, 201, "text/plain", "");
        }
        else if (port == 53515 && method.equals("POST") && path.startsWith("/api/v1/") && appRunning) {
            String action = path.substring("/api/v1/".length());
            JsonObject request = body.isEmpty() ? new JsonObject() : JsonParser.parseString(body).getAsJsonObject();
            if (action.equals("play"))
                play(request);
            else if (action.equals("pause"))
                setState("PAUSED");
            else if (action.equals("resume"))
                setState("PLAYING");
            else if (action.equals("stop"))
                setState("STOPPED");
            else if (action.equals("seek"))
                seek(request.get("position").getAsLong());
            else if (action.equals("die"))
                appRunning = false;
            else if (!action.equals("status") && !action.equals("launch") && !action.equals("captions")) {
                reply(exchange, 404, "text/plain", "");
                return;
            }
            JsonObject status = new JsonObject();
            status.addProperty("stopped", "STOPPED".equals(state));
            status.addProperty("paused", "PAUSED".equals(state));
            status.addProperty("position", position());
            status.addProperty("duration", 0);
            status.addProperty("captions", false);
            reply(exchange, 200, "application/json", status.toString());
        }
        else {
            reply(exchange, 404, "text/plain", "");
        }
    }
}
