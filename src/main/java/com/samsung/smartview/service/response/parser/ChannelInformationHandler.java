/*
 * Asks for information about one channel and parses the reply into a Channel. In both directions,
 * channel XML is nested inside a CH element's text. buildRequest embeds the markup that
 * ChannelXml.toEmbeddedXml produces from the channel in the command params. parseResponse
 * re-parses the first CH element's text as its own document before reading the fields.
 */
package com.samsung.smartview.service.response.parser;

import com.samsung.smartview.service.channel.model.Channel;
import com.samsung.smartview.service.channel.xml.ChannelXml;
import com.samsung.smartview.service.channel.xml.ChannelXml.ChannelXmlTag;
import com.samsung.smartview.service.command.BundleAccessors;
import com.samsung.smartview.service.command.RemoteCommand;
import com.samsung.smartview.service.emp.message.HandlerMessage;
import com.samsung.smartview.service.emp.message.OperationType;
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

/**
 * Handler for Channel information Get services. {@link BundleAccessors#setChannel} &
 * {@link BundleAccessors#getChannel} used to put & get channel
 * information.
 */
public final class ChannelInformationHandler extends ResponseHandler {

	@Override
	public void buildRequest(Document request, HandlerMessage command, DocumentBuilder builder) {
		OperationType operation = command.getOperation();
		if (operation.equals(RemoteCommand.GET_CHANNEL_INFORMATION)) {
			Element channel = request.createElement(RemoteCommand.GET_CHANNEL_INFORMATION.getName());
			request.appendChild(channel);

			Element ch = request.createElement(ChannelXmlTag.CH_TAG.getTag());
			Channel frame = BundleAccessors.getChannel(command.getParams());
			// With no channel in the params an empty CH element is sent. If serialization returns
			// null, the CH element is still appended, with no text.
			if (frame != null) {
				String nestedXml = ChannelXml.toEmbeddedXml(frame, builder, false);
				if (nestedXml != null) {
					// setTextContent stores the markup as character data, not as child elements,
					// so the receiver must parse it again.
					ch.setTextContent(nestedXml);
				}
			}
			else {
				ch.setTextContent("");
			}
			channel.appendChild(ch);
		}
	}

	/**
	 * @return {@link ResultMessage} containing parsed {@link Channel}
	 *         or an error result.
	 */
	@Override
	public ResultMessage parseResponse(Document response, DocumentBuilder builder) throws IOException, SAXException {
		ResultMessage message = new ResultMessage();
		Element body = response.getDocumentElement();
		if (body.getTagName().equals("GetChannelInformationResponse")) {
			message.setOperation(RemoteCommand.GET_CHANNEL_INFORMATION);
			message.setResult(parseResult(body));
			if (message.isError() == false) {

				NodeList nodeList = body.getElementsByTagName(ChannelXmlTag.CH_TAG.getTag());
				// The outer CH text is itself an XML document, and builder.parse throws
				// SAXException if it is empty or malformed.
				String info = nodeList.item(0).getTextContent();
				Document channelDocument = builder.parse(new InputSource(new StringReader(info)));

				// The nested CH element is found by tag at any depth. When it is missing, nothing
				// is stored and the message carries only the result.
				Node node = channelDocument.getElementsByTagName(ChannelXmlTag.CH_TAG.getTag()).item(0);

				Channel channel = new Channel();
				if (node != null) {
					ChannelXml.readChannelFields(node, channel);
					BundleAccessors.setChannel(channel, message.getParams());
				}
			}
		}
		return message;
	}

}
