// Stand-in for a DLNA media renderer (no real TV here): a UPnP device description with AVTransport
// and RenderingControl, answering their SOAP actions from its own transport state.
package castreceivers;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

public class DlnaRenderer extends Receiver {
    static final String AV_TRANSPORT = "urn:schemas-upnp-org:service:AVTransport:1";
    static final String RENDERING_CONTROL = "urn:schemas-upnp-org:service:RenderingControl:1";

    final int port;
    public volatile String metadata;

    public DlnaRenderer(String host, int port) throws IOException {
        super("Living Room Renderer", host, port);
        this.port = port;
    }

    @Override
    public String location() {
        return "http://" + host + ":" + port + "/description.xml";
    }

    @Override
    String[] searchTargets() {
        return new String[] { "urn:schemas-upnp-org:device:MediaRenderer:1", AV_TRANSPORT, RENDERING_CONTROL };
    }

    static String time(long millis) {
        long s = millis / 1000;
        return String.format("%d:%02d:%02d", s / 3600, s / 60 % 60, s % 60);
    }

    static long millis(String time) {
        String[] parts = time.split(":");
        return ((Long.parseLong(parts[0]) * 60 + Long.parseLong(parts[1])) * 60 + Long.parseLong(parts[2])) * 1000;
    }

    static String argument(Document request, String name) {
        NodeList nodes = request.getElementsByTagName(name);
        return nodes.getLength() > 0 ? nodes.item(0).getTextContent() : null;
    }

    @Override
    void answer(HttpExchange exchange, String method, String path, String body) throws IOException {
        if (method.equals("GET") && path.equals("/description.xml")) {
            reply(exchange, 200, "text/xml", description("urn:schemas-upnp-org:device:MediaRenderer:1", "Stand-in",
                    "<service><serviceType>" + AV_TRANSPORT + "</serviceType><controlURL>/AVTransport/control</controlURL></service>"
                    + "<service><serviceType>" + RENDERING_CONTROL + "</serviceType><controlURL>/RenderingControl/control</controlURL></service>"));
            return;
        }
        String soapAction = exchange.getRequestHeaders().getFirst("SOAPACTION");
        if (!method.equals("POST") || soapAction == null) {
            reply(exchange, 404, "text/plain", "");
            return;
        }
        soapAction = soapAction.replace("\"", "");
        String service = soapAction.substring(0, soapAction.indexOf('#'));
        String action = soapAction.substring(soapAction.indexOf('#') + 1);
        Document request;
        try {
            request = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(body.getBytes(StandardCharsets.UTF_8)));
        }
        catch (Exception e) {
            throw new RuntimeException(e);
        }

        String out = "";
        if (path.equals("/RenderingControl/control") && action.equals("SetVolume")) {
            volume = Integer.parseInt(argument(request, "DesiredVolume"));
            log("volume " + volume);
        }
        else if (!path.equals("/AVTransport/control")) {
            // Any RenderingControl action other than SetVolume, such as GetVolume or GetMute, gets
            // the 701 fault here. Real renderers answer those actions.
            fault(exchange);
            return;
        }
        else if (action.equals("SetAVTransportURI")) {
            uri = argument(request, "CurrentURI");
            metadata = argument(request, "CurrentURIMetaData");
            setState("STOPPED");
        }
        else if (action.equals("Play")) {
            if (uri == null || uri.isEmpty()) {
                fault(exchange);
                return;
            }
            if ("PAUSED_PLAYBACK".equals(state))
                setState("PLAYING");
            else
                play(uri);
        }
        else if (action.equals("Pause")) {
            setState("PAUSED_PLAYBACK");
        }
        else if (action.equals("Stop")) {
            setState("STOPPED");
        }
        else if (action.equals("Seek")) {
            // The Unit argument is not read, so Target is always parsed as H:MM:SS.
            seek(millis(argument(request, "Target")));
        }
        else if (action.equals("GetTransportInfo")) {
            out = "<CurrentTransportState>" + state + "</CurrentTransportState><CurrentTransportStatus>OK</CurrentTransportStatus><CurrentSpeed>1</CurrentSpeed>";
        }
        else if (action.equals("GetPositionInfo")) {
            String position = time(position());
            // TrackDuration is fixed at 0:00:00 whatever the media is, while a renderer reports
            // the length of the track.
            out = "<Track>1</Track><TrackDuration>0:00:00</TrackDuration><TrackURI>" + (uri == null ? "" : uri.replace("&", "&amp;"))
                    + "</TrackURI><RelTime>" + position + "</RelTime><AbsTime>" + position + "</AbsTime>";
        }
        else {
            // An unknown action gets error 701 here, where UPnP uses 401 Invalid Action.
            fault(exchange);
            return;
        }
        reply(exchange, 200, "text/xml; charset=\"utf-8\"", "<?xml version=\"1.0\"?><s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\" "
                + "s:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\"><s:Body><u:" + action + "Response xmlns:u=\"" + service + "\">"
                + out + "</u:" + action + "Response></s:Body></s:Envelope>");
    }

    void fault(HttpExchange exchange) throws IOException {
        reply(exchange, 500, "text/xml", "<?xml version=\"1.0\"?><s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\"><s:Body><s:Fault>"
                + "<faultcode>s:Client</faultcode><faultstring>UPnPError</faultstring><detail><UPnPError xmlns=\"urn:schemas-upnp-org:control-1-0\">"
                + "<errorCode>701</errorCode><errorDescription>Transition not available</errorDescription></UPnPError></detail></s:Fault></s:Body></s:Envelope>");
    }
}
