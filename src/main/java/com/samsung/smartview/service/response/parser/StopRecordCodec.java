/*
 * Sends STOP_RECORD with the channel to stop, taken from the message params, and reads back only
 * the StopRecordResponse status. The channel travels as embedded XML text inside a channel-tag
 * element. That element is appended even when no channel was given.
 */
package com.samsung.smartview.service.response.parser;

import com.samsung.smartview.service.channel.model.Channel;
import com.samsung.smartview.service.channel.xml.ChannelXml;
import com.samsung.smartview.service.command.BundleAccessors;
import com.samsung.smartview.service.command.RemoteCommand;
import com.samsung.smartview.service.emp.message.HandlerMessage;
import com.samsung.smartview.service.emp.message.ResultMessage;

import javax.xml.parsers.DocumentBuilder;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public final class StopRecordCodec extends ResponseHandler {

    @Override
    public void buildRequest(Document doc, HandlerMessage message, DocumentBuilder db) {
        if (message.getOperation().equals(RemoteCommand.STOP_RECORD)) {
            Element operation = doc.createElement(RemoteCommand.STOP_RECORD.getName());
            doc.appendChild(operation);

            // The element is created before the channel lookup, so both branches fill the same
            // node.
            Element channelXmlInfoElement = doc.createElement(ChannelXml.ChannelXmlTag.CH_TAG.getTag());
            Channel channel = BundleAccessors.getChannel(message.getParams());
            if (channel != null) {
                // A null from toEmbeddedXml leaves the element without text, matching the empty
                // text written when there is no channel.
                String channelXml = ChannelXml.toEmbeddedXml(channel, db, false);
                if (channelXml != null) {
                    channelXmlInfoElement.setTextContent(channelXml);
                }
            } else {
                channelXmlInfoElement.setTextContent("");
            }
            operation.appendChild(channelXmlInfoElement);
        }
    }

    @Override
    public ResultMessage parseResponse(Document doc, DocumentBuilder db) {
        ResultMessage resultMessage = new ResultMessage();
        Element body = doc.getDocumentElement();

        // Only operation and result are set, and only for a StopRecordResponse root.
        if (body.getTagName().equals("StopRecordResponse")) {
            resultMessage.setOperation(RemoteCommand.STOP_RECORD);
            resultMessage.setResult(parseResult(body));
        }
        return resultMessage;
    }
}
