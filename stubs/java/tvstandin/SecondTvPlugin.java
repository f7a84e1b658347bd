/*
 * Stand-in for the TV's SecondTV plugin, not the TV maker's code: it answers every SecondTV command
 * that the app's codecs send (param1 = command, param3 = request XML) from its own state, read from
 * stubs/tv/secondtv.xml, in the reply XML that the app's response parsers read. SetMainTVSource,
 * SetMainTVChannel, SetAntennaMode, the views and StopRecord change that state in memory; each
 * change queues the push event that a TV raises for it. What it receives is kept for a run to read.
 */
package tvstandin;

import java.io.File;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

public class SecondTvPlugin {

    private static final String[] CHANNEL_KEYS = {"MajorCh", "MinorCh", "PTC", "ProgNum"};

    private final DocumentBuilder builder;
    private final Element state;
    private final List<String> received = new ArrayList<>();
    private final List<String> events = new ArrayList<>();

    public SecondTvPlugin(File data) throws Exception {
        builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
        state = builder.parse(data).getDocumentElement();
    }

    /**
     * Answers one request: api is the command name (param1), xml the request document (param3).
     * Returns the reply document, the "result" of the call.
     */
    public synchronized String handle(String api, String xml) throws Exception {
        received.add(api + " " + xml);
        Element request = xml == null || xml.isEmpty() ? null : parse(xml);
        Document out = builder.newDocument();
        Element reply = out.createElement(api + "Response");
        out.appendChild(reply);
        Element result = add(reply, "Result", "");
        result.setTextContent(answer(api, request, reply));
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>" + write(reply);
    }

    /** The text of a state element, e.g. state("CurrentSource", "SourceType"). */
    public synchronized String state(String... path) {
        Element e = state;
        for (String tag : path) {
            e = child(e, tag);
        }
        return e == null ? null : e.getTextContent();
    }

    public synchronized List<String> received() {
        return new ArrayList<>(received);
    }

    /** Push events (EmpEvent names) raised by state changes since the last call. */
    public synchronized List<String> takeEvents() {
        List<String> taken = new ArrayList<>(events);
        events.clear();
        return taken;
    }

    private String answer(String api, Element req, Element reply) throws Exception {
        switch (api) {
            // EnforceAKE is answered OK without reading the request or changing any state.
            case "EnforceAKE":
                return "OK";
            case "GetCurrentAntennaMode":
                add(reply, "AntennaMode", state("AntennaMode"));
                return "OK";
            case "SetAntennaMode":
                String mode = text(req, "AntennaMode");
                if (mode == null || mode.isEmpty()) {
                    return "NOTOK_InvalidArgs";
                }
                set("AntennaMode", mode);
                events.add("EMP_CHANNEL_LIST_CHANGED");
                return "OK";
            case "GetChannelTypeWithAntennaMode":
                String asked = text(req, "AntennaMode");
                if (asked != null && !same(asked, state("AntennaMode"))) {
                    return "NOTOK_InvalidAntMode";
                }
                for (Node n = child(state, "ChannelTypes").getFirstChild(); n != null; n = n.getNextSibling()) {
                    if (n instanceof Element) {
                        add(reply, "ChannelType", n.getTextContent());
                    }
                }
                return "OK";
            case "GetCurrentChListType":
                add(reply, "ChListType", state("ChListType"));
                add(reply, "SatelliteID", state("SatelliteID"));
                return "OK";
            case "GetChannelList":
                add(reply, "ChannelListType", state("ChListType"));
                add(reply, "SatelliteId", state("SatelliteID"));
                Element list = add(reply, "ChannelList", null);
                List<Element> channels = children(child(state, "ChannelList"), "Channel");
                add(list, "ChannelCount", String.valueOf(channels.size()));
                for (Element channel : channels) {
                    list.appendChild(reply.getOwnerDocument().importNode(channel, true));
                }
                return "OK";
            case "GetCurrentMainTVChannel":
                add(reply, "CurrentChannel", write(currentChannel()));
                return "OK";
            case "SetMainTVChannel":
                Element wanted = findChannel(embedded(req, "Channel"));
                if (wanted == null) {
                    return "NOTOK_InvalidCh";
                }
                set("CurrentChannel", text(wanted, "MajorCh"));
                setSource("TV", "0", "0");
                events.add("EMP_TV_CHANNEL_CHANGED");
                return "OK";
            case "GetChannelInformation":
                Element given = embedded(req, "Channel");
                Element found = given == null ? currentChannel() : findChannel(given);
                if (found == null) {
                    return "NOTOK_InvalidCh";
                }
                add(reply, "Channel", write(found));
                return "OK";
            case "GetBannerInformation":
                add(reply, "BannerInformation", write(banner()));
                return "OK";
            case "GetCurrentExternalSource":
                add(reply, "CurrentExternalSource", state("CurrentSource", "SourceType"));
                add(reply, "ID", state("CurrentSource", "ID"));
                add(reply, "CurrentMBRActivityIndex", state("CurrentSource", "ActivityIndex"));
                return "OK";
            case "GetSourceList":
                Document doc = builder.newDocument();
                Element sources = doc.createElement("SourceList");
                doc.appendChild(sources);
                add(sources, "CurrentSourceType", state("CurrentSource", "SourceType"));
                add(sources, "ID", state("CurrentSource", "ID"));
                for (Element source : children(child(state, "SourceList"), "Source")) {
                    sources.appendChild(doc.importNode(source, true));
                }
                add(reply, "SourceList", write(sources));
                return "OK";
            case "SetMainTVSource":
                Element source = findSource(text(req, "Source"), text(req, "ID"));
                if (source == null) {
                    return "NOTOK_InvalidArgs";
                }
                if (!"true".equalsIgnoreCase(text(source, "Connected"))) {
                    return "NOTOK_NotConnected";
                }
                String activity = "0";
                for (Element device : children(child(state, "MBRDeviceList"), "MBRDevice")) {
                    if (same(text(device, "SourceType"), text(source, "SourceType")) && same(text(device, "ID"), text(source, "ID"))) {
                        activity = text(device, "ActivityIndex");
                        break;
                    }
                }
                setSource(text(source, "SourceType"), text(source, "ID"), activity);
                events.add("EMP_TV_CHANNEL_CHANGED");
                return "OK";
            case "GetMBRDeviceList":
                add(reply, "MBRDeviceList", write(child(state, "MBRDeviceList")));
                return "OK";
            // SendMBRIRKey only checks that a listed device has the given ActivityIndex and
            // DeviceType; no key is passed on, no state changes and no event is queued.
            case "SendMBRIRKey":
                for (Element device : children(child(state, "MBRDeviceList"), "MBRDevice")) {
                    if (same(text(device, "ActivityIndex"), text(req, "ActivityIndex"))
                            && text(device, "DeviceType").equals(text(req, "MBRDevice"))) {
                        return "OK";
                    }
                }
                return "NOTOK_InvalidDevice";
            case "GetDTVInformation":
                add(reply, "DTVInformation", write(child(state, "DTVInformation")));
                return "OK";
            case "GetDetailProgramInformation":
                Element of = embedded(req, "Channel");
                Element channel = of == null ? currentChannel() : findChannel(of);
                Element program = channel == null ? null : program(text(channel, "MajorCh"), text(req, "StartTime"));
                if (program == null) {
                    return "NOTOK_InvalidArgs";
                }
                Document info = builder.newDocument();
                Element detail = info.createElement("DetailProgramInformation");
                info.appendChild(detail);
                for (Node n = program.getFirstChild(); n != null; n = n.getNextSibling()) {
                    if (n instanceof Element && !"MajorCh".equals(n.getNodeName())) {
                        detail.appendChild(info.importNode(n, true));
                    }
                }
                add(detail, "ChInfo", text(channel, "ChInfo"));
                add(reply, "DetailProgramInformation", write(detail));
                return "OK";
            case "GetAvailableActions":
                add(reply, "AvailableActions", state("AvailableActions"));
                return "OK";
            case "GetRecordChannel":
                Element recorded = channelByNumber(state("Recording"));
                if (recorded == null) {
                    return "NOTOK_NotRecording";
                }
                add(reply, "RecordChannel", write(recorded));
                return "OK";
            // StopRecord only clears Recording and, unlike SetAntennaMode, SetMainTVChannel and
            // SetMainTVSource, queues no event.
            case "StopRecord":
                if (channelByNumber(state("Recording")) == null) {
                    return "NOTOK_NotRecording";
                }
                set("Recording", "");
                return "OK";
            // The view commands only record the mode in View and return the URL stored in the data
            // file; nothing here starts or serves a stream at that URL.
            case "StartCloneView":
                set("View", "CloneView");
                add(reply, "CloneViewURL", state("CloneViewURL"));
                return "OK";
            case "StartExtSourceView":
                Element viewed = findSource(text(req, "Source"), text(req, "ID"));
                if (viewed == null || !"true".equalsIgnoreCase(text(viewed, "Connected"))) {
                    return "NOTOK_NotConnected";
                }
                set("View", "ExtSourceView");
                add(reply, "ExtSourceViewURL", state("ExtSourceViewURL"));
                return "OK";
            case "StartSecondTVView":
                set("View", "SecondTVView");
                add(reply, "SecondTVURL", state("SecondTVURL"));
                return "OK";
            case "StopView":
                if (state("View").isEmpty()) {
                    return "NOTOK";
                }
                set("View", "");
                return "OK";
            default:
                // Any command not handled above gets NOTOK_NotSupport.
                return "NOTOK_NotSupport";
        }
    }

    /** The now-playing banner: the view mode, then the channel and its programme or the source. */
    private Element banner() {
        Document doc = builder.newDocument();
        Element banner = doc.createElement("BannerInformation");
        doc.appendChild(banner);
        if (!state("View").isEmpty()) {
            add(banner, "CurMode", state("View"));
        }
        if ("TV".equals(state("CurrentSource", "SourceType"))) {
            Element channel = currentChannel();
            banner.appendChild(doc.importNode(channel, true));
            add(banner, "ChListType", state("ChListType"));
            Element program = program(text(channel, "MajorCh"), null);
            if (program != null) {
                add(banner, "ProgTitle", text(program, "ProgTitle"));
                add(banner, "StartTime", text(program, "StartTime"));
                add(banner, "EndTime", text(program, "EndTime"));
            }
        } else {
            add(banner, "ExtSource", state("CurrentSource", "SourceType"));
            add(banner, "ID", state("CurrentSource", "ID"));
        }
        return banner;
    }

    private Element currentChannel() {
        return channelByNumber(state("CurrentChannel"));
    }

    private Element channelByNumber(String major) {
        for (Element channel : children(child(state, "ChannelList"), "Channel")) {
            if (same(text(channel, "MajorCh"), major)) {
                return channel;
            }
        }
        return null;
    }

    /** The channel whose numbers match every number that the request gives. */
    private Element findChannel(Element given) {
        if (given == null) {
            return null;
        }
        for (Element channel : children(child(state, "ChannelList"), "Channel")) {
            boolean match = false;
            for (String key : CHANNEL_KEYS) {
                String value = text(given, key);
                if (value != null) {
                    match = same(value, text(channel, key));
                    if (!match) {
                        break;
                    }
                }
            }
            if (match) {
                return channel;
            }
        }
        return null;
    }

    private Element findSource(String type, String id) {
        for (Element source : children(child(state, "SourceList"), "Source")) {
            if (text(source, "SourceType").equals(type) && same(text(source, "ID"), id)) {
                return source;
            }
        }
        return null;
    }

    private Element program(String major, String startTime) {
        for (Element program : children(child(state, "Programs"), "Program")) {
            if (same(text(program, "MajorCh"), major)
                    && (startTime == null || startTime.equals(text(program, "StartTime")))) {
                return program;
            }
        }
        return null;
    }

    private void setSource(String type, String id, String activity) {
        Element current = child(state, "CurrentSource");
        child(current, "SourceType").setTextContent(type);
        child(current, "ID").setTextContent(id);
        child(current, "ActivityIndex").setTextContent(activity);
    }

    private void set(String tag, String value) {
        child(state, tag).setTextContent(value);
    }

    /** The channel embedded as text in the request's element, or null when it is absent or empty. */
    private Element embedded(Element req, String tag) throws Exception {
        String xml = text(req, tag);
        return xml == null || xml.trim().isEmpty() ? null : parse(xml);
    }

    private Element parse(String xml) throws Exception {
        return builder.parse(new InputSource(new StringReader(xml))).getDocumentElement();
    }

    private static boolean same(String a, String b) {
        if (a == null || b == null) {
            return false;
        }
        try {
            return Integer.decode(a.trim()).equals(Integer.decode(b.trim()));
        } catch (NumberFormatException e) {
            return a.trim().equals(b.trim());
        }
    }

    private static Element child(Element parent, String tag) {
        if (parent != null) {
            for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
                if (n instanceof Element && n.getNodeName().equals(tag)) {
                    return (Element) n;
                }
            }
        }
        return null;
    }

    private static List<Element> children(Element parent, String tag) {
        List<Element> found = new ArrayList<>();
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element && n.getNodeName().equals(tag)) {
                found.add((Element) n);
            }
        }
        return found;
    }

    private static String text(Element parent, String tag) {
        Element e = child(parent, tag);
        return e == null ? null : e.getTextContent();
    }

    private static Element add(Element parent, String tag, String text) {
        Element e = parent.getOwnerDocument().createElement(tag);
        if (text != null) {
            e.setTextContent(text);
        }
        parent.appendChild(e);
        return e;
    }

    private static String write(Node node) throws Exception {
        Transformer t = TransformerFactory.newInstance().newTransformer();
        t.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
        StringWriter out = new StringWriter();
        t.transform(new DOMSource(node), new StreamResult(out));
        return out.toString();
    }
}
