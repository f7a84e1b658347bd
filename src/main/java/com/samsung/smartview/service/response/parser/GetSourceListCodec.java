/*
 * Sends a bare GET_SOURCE_LIST request and reads the reply's source list, which arrives as a
 * second XML document held in the text of a SourceList element. parseResponse parses that text
 * with the caller's DocumentBuilder. parseSourceList then walks the inner SourceList's direct
 * children for the current source type and ID, and hands each Source child with text to
 * parseSource, which fills a SourceInfo. The finished SourceList goes into the result params only
 * when the result is not an error.
 */
package com.samsung.smartview.service.response.parser;

import com.samsung.smartview.device.TagNormalizer;
import com.samsung.smartview.service.channel.model.SourceInfo;
import com.samsung.smartview.service.channel.model.SourceList;
import com.samsung.smartview.service.channel.model.SourceNameType;
import com.samsung.smartview.service.channel.model.SourceType;
import com.samsung.smartview.service.command.BundleAccessors;
import com.samsung.smartview.service.command.RemoteCommand;
import com.samsung.smartview.service.emp.message.HandlerMessage;
import com.samsung.smartview.service.emp.message.ResultMessage;

import java.io.IOException;
import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public final class GetSourceListCodec extends ResponseHandler {

    @Override
    public void buildRequest(Document doc, HandlerMessage message, DocumentBuilder db) {
        // Other operations leave doc unchanged; the command element becomes the document root.
        if (message.getOperation().equals(RemoteCommand.GET_SOURCE_LIST)) {
            Element operation = doc.createElement(RemoteCommand.GET_SOURCE_LIST.getName());
            doc.appendChild(operation);
        }
    }

    @Override
    public ResultMessage parseResponse(Document doc, DocumentBuilder db) throws IOException, SAXException {
        ResultMessage resultMessage = new ResultMessage();
        Element body = doc.getDocumentElement();

        // Any other root tag yields a ResultMessage with nothing set.
        if (body.getTagName().equals("GetSourceListResponse")) {
            resultMessage.setOperation(RemoteCommand.GET_SOURCE_LIST);
            resultMessage.setResult(parseResult(body));

            if (!resultMessage.isError()) {
                // The source list arrives as an XML document embedded in the element's text
                String content = body.getElementsByTagName("SourceList").item(0).getTextContent();
                // getElementsByTagName just above searches all descendants, so the first
                // SourceList at any depth is used, and a successful response is expected to
                // contain one; text that is not well-formed XML makes db.parse throw SAXException
                // to the caller.
                Document sourceList = db.parse(new InputSource(new StringReader(content)));
                // The inner document is searched again for its first SourceList element, which may
                // be its root.
                SourceList sl = parseSourceList(sourceList.getElementsByTagName("SourceList").item(0));
                BundleAccessors.setSourceList(sl, resultMessage.getParams());
            }
        }
        return resultMessage;
    }

    /**
     * Unknown child names and non-element nodes such as whitespace text match no branch and are
     * ignored, leaving those SourceList fields at their defaults.
     */
    private SourceList parseSourceList(Node sourceList) {
        SourceList sl = new SourceList();
        NodeList sourceListNodes = sourceList.getChildNodes();
        int count = sourceListNodes.getLength();

        for (int i = 0; i < count; i++) {
            Node sourceListNode = sourceListNodes.item(i);
            // getTextContent concatenates the text of the node and all its descendants, so a
            // Source is parsed only if some descendant holds text.
            String value = sourceListNode.getTextContent();

            if (sourceListNode.getNodeName().equals("CurrentSourceType")) {
                if (value != null && !value.isEmpty()) {
                    sl.setCurrentSourceType(SourceType.fromValue(value));
                }
            } else if (sourceListNode.getNodeName().equals("ID")) {
                if (value != null && !value.isEmpty()) {
                    // parseInt needs a bare decimal: <ID>3</ID> sets 3, while surrounding spaces
                    // or letters throw NumberFormatException.
                    sl.setCurrentSourceId(Integer.parseInt(value));
                }
            } else if (sourceListNode.getNodeName().equals("Source")) {
                if (value != null && !value.isEmpty()) {
                    SourceInfo si = parseSource(sourceListNode);
                    // Sources are passed to addSource in document order.
                    sl.addSource(si);
                }
            }
        }
        return sl;
    }

    /**
     * Reads one Source element's direct children into a new SourceInfo; a field whose child is
     * missing or empty keeps its default.
     */
    private SourceInfo parseSource(Node source) {
        SourceInfo si = new SourceInfo();
        NodeList sourceNodes = source.getChildNodes();
        int count = sourceNodes.getLength();

        for (int i = 0; i < count; i++) {
            Node sourceNode = sourceNodes.item(i);
            String value = sourceNode.getTextContent();

            if (sourceNode.getNodeName().equals("SourceType")) {
                if (value != null && !value.isEmpty()) {
                    si.setSourceType(SourceType.fromValue(value));
                }
            } else if (sourceNode.getNodeName().equals("ID")) {
                if (value != null && !value.isEmpty()) {
                    si.setId(Integer.parseInt(value));
                }
            } else if (sourceNode.getNodeName().equals("Editable")) {
                if (value != null && !value.isEmpty()) {
                    // Editable, Connected and SupportView all go through TagNormalizer.isTruthy,
                    // so they share one text-to-boolean rule.
                    si.setEditable(TagNormalizer.isTruthy(value));
                }
            } else if (sourceNode.getNodeName().equals("Connected")) {
                if (value != null && !value.isEmpty()) {
                    si.setConnected(TagNormalizer.isTruthy(value));
                }
            } else if (sourceNode.getNodeName().equals("SupportView")) {
                if (value != null && !value.isEmpty()) {
                    si.setSupportView(TagNormalizer.isTruthy(value));
                }
            } else if (sourceNode.getNodeName().equals("EditNameType")) {
                if (value != null && !value.isEmpty()) {
                    // valueOf needs the exact constant name, case included; any other text throws
                    // IllegalArgumentException and aborts the whole response parse.
                    si.setEditNameType(SourceNameType.valueOf(value));
                }
            } else if (sourceNode.getNodeName().equals("DeviceName")) {
                if (value != null && !value.isEmpty()) {
                    // DeviceName is copied as it stands, with no trimming.
                    si.setDeviceName(value);
                }
            }
        }

        return si;
    }
}
