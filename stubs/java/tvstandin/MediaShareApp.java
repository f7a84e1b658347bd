/*
 * Part of the TV stand-in (stubs/java/tvstandin), not the TV maker's code: its media-share app.
 * Its page /ws/app/Mediashare on 8080 gives its state (stopped until launched) and POST launches
 * it, telling the phones its info (nothing current yet); a test may take it off the TV (installed),
 * and the page then answers 404. Its channel
 * (/api/v2/channels/multiscreen_media_share) is a WebSocket (Java-WebSocket) on the port that
 * stubs/tv/device.json names (channelPort). While it runs, it queues and plays the
 * media that the phone sends (media.new) and answers the queue request (mediaQueuePlayer) with
 * its queue; each change goes back to the phone as the player event that the phone parses. What
 * it receives is printed.
 */
package tvstandin;

import com.sun.net.httpserver.HttpExchange;

import org.java_websocket.WebSocket;
import org.java_websocket.framing.CloseFrame;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.net.InetSocketAddress;

public final class MediaShareApp extends WebSocketServer {
    private static final String CHANNEL = "/api/v2/channels/multiscreen_media_share";

    private static MediaShareApp app;
    private static volatile boolean running;
    public static volatile boolean installed;
    private final JSONArray queue = new JSONArray();

    private MediaShareApp(InetSocketAddress address) {
        super(address);
        setReuseAddr(true);
    }

    static void serve(InetSocketAddress address) {
        running = false;
        installed = true;
        app = new MediaShareApp(address);
        app.start();
    }

    static void shutdown() {
        try {
            app.stop();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    public static boolean isRunning() {
        return running;
    }

    /** GET gives the app's state; POST launches it. */
    static void page(HttpExchange http) throws IOException {
        TvStandIn.log(http.getRequestMethod() + " " + http.getRequestURI() + " SilentLaunch: "
                + http.getRequestHeaders().getFirst("SilentLaunch"));
        if (!installed) {
            TvStandIn.answer(http, 404, "");
        } else if (http.getRequestMethod().equals("POST")) {
            running = true;
            TvStandIn.log("Mediashare launched");
            try {
                app.broadcast(event("multiScreenMediaShare.info").put("mediaPanel", new JSONObject().put("currentMedia", JSONObject.NULL)).toString());
            } catch (JSONException e) {
                TvStandIn.log("Mediashare: " + e);
            }
            TvStandIn.answer(http, 201, "");
        } else {
            TvStandIn.answer(http, 200, "<?xml version=\"1.0\" encoding=\"UTF-8\"?><service><name>Mediashare</name><state>"
                    + (running ? "running" : "stopped") + "</state></service>");
        }
    }

    @Override
    public void onOpen(WebSocket phone, ClientHandshake handshake) {
        TvStandIn.log("channel opened: " + handshake.getResourceDescriptor());
        if (!handshake.getResourceDescriptor().startsWith(CHANNEL)) {
            phone.close(CloseFrame.REFUSE, "no such channel");
        }
    }

    @Override
    public synchronized void onMessage(WebSocket phone, String message) {
        TvStandIn.log("Mediashare received " + message + (running ? "" : " (not running)"));
        try {
            String type = new JSONObject(message).getString("type");
            if (running && type.equals("media.new")) {
                JSONObject media = new JSONObject(message).getJSONObject("media").put("id", String.valueOf(queue.length() + 1));
                JSONObject item = new JSONObject().put("media", media);
                queue.put(item);
                broadcast(event("mediaQueuePlayer.addItems").put("queueItems", new JSONArray().put(item)).toString());
                broadcast(event("mediaQueuePlayer.changeCurrentItem").put("queueItem", item).toString());
                broadcast(event("mediaPanelPlayer.play").toString());
            } else if (running && type.equals("mediaQueuePlayer")) {
                phone.send(event("mediaQueuePlayer").put("mediaqueue", new JSONObject().put("mediaQueue", queue)).toString());
            }
        } catch (JSONException e) {
            TvStandIn.log("Mediashare: " + e);
        }
    }

    private static JSONObject event(String type) throws JSONException {
        return new JSONObject().put("type", type);
    }

    @Override
    public void onClose(WebSocket phone, int code, String reason, boolean remote) {
        TvStandIn.log("channel closed");
    }

    @Override
    public void onError(WebSocket phone, Exception e) {
        TvStandIn.log("channel error: " + e);
    }

    @Override
    public void onStart() {
    }
}
