/*
 * Builds the bare GET_RECORD_CHANNEL request and turns a GetRecordChannelResponse into a
 * ResultMessage whose params hold a channel list. parseResponse checks the root tag and records
 * the parsed result. On success it parses the text of each RecordChannel or RecordChannel2 child
 * as its own XML document, reusing the caller's DocumentBuilder. It then reads the first channel
 * element of that document into a Channel.
 */
package com.samsung.smartview.service.response.parser;

import com.samsung.smartview.service.channel.model.Channel;
import com.samsung.smartview.service.channel.xml.ChannelXml;
import com.samsung.smartview.service.command.BundleAccessors;
import com.samsung.smartview.service.command.RemoteCommand;
import com.samsung.smartview.service.emp.message.HandlerMessage;
import com.samsung.smartview.service.emp.message.ResultMessage;

import java.io.IOException;
import java.io.StringReader;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.xml.parsers.DocumentBuilder;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public final class GetRecordChannelCodec extends ResponseHandler {

    @Override
    public void buildRequest(Document doc, HandlerMessage message, DocumentBuilder db) {
        // Any other operation leaves doc untouched; doc must have no root element yet, because a
        // DOM document accepts only one.
        if (message.getOperation().equals(RemoteCommand.GET_RECORD_CHANNEL)) {
            Element operation = doc.createElement(RemoteCommand.GET_RECORD_CHANNEL.getName());
            doc.appendChild(operation);
        }
    }

    @Override
    public ResultMessage parseResponse(Document doc, DocumentBuilder db) throws IOException, SAXException {
        ResultMessage resultMessage = new ResultMessage();
        Element body = doc.getDocumentElement();

        // A different root tag returns a ResultMessage with no operation or result set.
        if (body.getTagName().equals("GetRecordChannelResponse")) {
            resultMessage.setOperation(RemoteCommand.GET_RECORD_CHANNEL);
            resultMessage.setResult(parseResult(body));

            if (!resultMessage.isError()) {
                NodeList nodes = body.getChildNodes();
                int count = nodes.getLength();
                CopyOnWriteArrayList<Channel> channels = new CopyOnWriteArrayList<Channel>();

                // Only direct children are scanned, so a RecordChannel nested deeper is ignored.
                for (int i = 0; i < count; i++) {
                    Node node = nodes.item(i);

                    if (node.getNodeName().equals("RecordChannel") || node.getNodeName().equals("RecordChannel2")) {
                        String value = node.getTextContent();

                        // Missing or empty text skips the child without parsing; malformed
                        // embedded XML makes db.parse throw SAXException, which ends the whole
                        // parse.
                        if (value != null && !value.isEmpty()) {
                            // Each record channel carries its channel description as an embedded XML document
                            Node channelXml = db.parse(new InputSource(new StringReader(value)))
                                    .getElementsByTagName(ChannelXml.ChannelXmlTag.CH_TAG.getTag()).item(0);

                            Channel channel = new Channel();
                            // An embedded document without a channel element adds nothing, so the
                            // list can be shorter than the number of RecordChannel children.
                            if (channelXml != null) {
                                ChannelXml.readChannelFields(channelXml, channel);
                                channels.add(channel);
                            }
                        }
                    }
                }

                // The list is stored even when empty, so every successful response carries a
                // channel list.
                BundleAccessors.setChannelArrayList(channels, resultMessage.getParams());
            }
        }
        return resultMessage;
    }
}
