// Part of the TV stand-in (stubs/java/tvstandin): its "RemoteControl" plugin. It takes the calls
// that the app's RemoteControlPlugin sends (SendRemoteKey, the touch-device calls, SendKeyString,
// SendInputEnd), prints each one (keys by name, text decoded) and keeps it in `received`, and
// builds the keyboard push events 100 (show), 101 (hide) and 102 (sync) for the TV to send.
package tvstandin;

import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class RemoteControlPlugin {
    public static final String NAME = "RemoteControl";

    /** One line a call, as printed: "key KEY_VOLUP Click", "touch move 10,20,5,0", "text abc". */
    public final List<String> received = new CopyOnWriteArrayList<String>();
    private final PrintStream out;
    private boolean touchDevice;
    private String text = "";

    public RemoteControlPlugin(PrintStream out) {
        this.out = out;
    }

    /**
     * Handles one call body ({plugin, version, api, param1..param4}) and returns the reply body
     * ({api, result}); a call that it cannot carry out gets "fail".
     */
    public Map<String, Object> call(Map<String, ?> body) {
        String api = String.valueOf(body.get("api"));
        String line;
        boolean ok = true;
        switch (api) {
            case "SendRemoteKey":
                line = "key " + body.get("param3") + " " + body.get("param2")
                        + (Boolean.TRUE.equals(body.get("param4")) ? " hold" : "");
                break;
            case "CreateTouchDevice":
                touchDevice = true;
                line = "touch device created";
                break;
            case "DestroyTouchDevice":
                touchDevice = false;
                line = "touch device destroyed";
                break;
            case "ProcessTouchDevice":
            case "ProcessMouseDevice":
                ok = touchDevice;
                line = (api.equals("ProcessTouchDevice") ? "touch " : "mouse ") + body.get("param2") + " "
                        + body.get("param3") + (ok ? "" : " (no touch device)");
                break;
            case "SendKeyString":
                String value = String.valueOf(body.get("param2"));
                text = "base64".equals(body.get("param3"))
                        ? new String(Base64.getMimeDecoder().decode(value), StandardCharsets.UTF_8) : value;
                line = "text " + text;
                break;
            case "SendInputEnd":
                line = "input end " + text;
                text = "";
                break;
            default:
                ok = false;
                line = "unknown " + api;
        }
        received.add(line);
        out.println(NAME + ": " + line);
        Map<String, Object> reply = new HashMap<String, Object>();
        reply.put("api", api);
        reply.put("result", ok ? "success" : "fail");
        return reply;
    }

    /**
     * The push event body for code 100 (show the keyboard), 101 (hide it) or 102 (sync its text,
     * given here in plain and sent Base64-encoded, as marked by data2).
     */
    public Map<String, Object> keyboardEvent(int code, String shownText) {
        if (code < 100 || code > 102) {
            throw new IllegalArgumentException("keyboard events are 100-102, not " + code);
        }
        Map<String, Object> event = new HashMap<String, Object>();
        event.put("plugin", NAME);
        event.put("event", code);
        event.put("data1", code == 102 ? Base64.getEncoder().encodeToString(
                (shownText == null ? "" : shownText).getBytes(StandardCharsets.UTF_8)) : "");
        event.put("data2", "base64");
        out.println(NAME + ": push keyboard " + code + (code == 102 ? " " + shownText : ""));
        return Collections.unmodifiableMap(event);
    }
}
