/*
 * Requests the full channel list and builds a ChannelList from the reply's direct children. These
 * give the list type, the satellite ID, and a ChannelList element whose children supply the
 * channel count and one CH element per channel. Channels are read in document order into a
 * CopyOnWriteArrayList. The list is attached to the ChannelList and stored in the message params
 * whenever the result is not an error, even if no channels were found.
 */
package com.samsung.smartview.service.response.parser;

import com.samsung.smartview.service.channel.model.Channel;
import com.samsung.smartview.service.channel.model.ChannelList;
import com.samsung.smartview.service.channel.model.ChannelListType;
import com.samsung.smartview.service.channel.xml.ChannelXml;
import com.samsung.smartview.service.channel.xml.ChannelXml.ChannelXmlTag;
import com.samsung.smartview.service.command.BundleAccessors;
import com.samsung.smartview.service.command.RemoteCommand;
import com.samsung.smartview.service.emp.message.HandlerMessage;
import com.samsung.smartview.service.emp.message.OperationType;
import com.samsung.smartview.service.emp.message.ResultMessage;

import java.util.concurrent.CopyOnWriteArrayList;

import javax.xml.parsers.DocumentBuilder;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Handler for {@link RemoteCommand#GET_CHANNEL_LIST} service.
 * 
 */
public final class ChannelListHandler extends ResponseHandler {

	@Override
	public void buildRequest(Document request, HandlerMessage command, DocumentBuilder builder) {
		OperationType operation = command.getOperation();
		if (operation.equals(RemoteCommand.GET_CHANNEL_LIST)) {
			request.appendChild(request.createElement(RemoteCommand.GET_CHANNEL_LIST.getName()));
		}
	}

	/**
	 * @return {@link ResultMessage} containing parsed {@link ChannelList} or
	 *         an error result.
	 */
	@Override
	public ResultMessage parseResponse(Document response, DocumentBuilder builder) {
		ResultMessage message = new ResultMessage();
		Element body = response.getDocumentElement();
		if (body.getTagName().equals("GetChannelListResponse")) {
			message.setOperation(RemoteCommand.GET_CHANNEL_LIST);
			message.setResult(parseResult(body));
			if (message.isError() == false) {
				ChannelList chList = new ChannelList();
				CopyOnWriteArrayList<Channel> channels = new CopyOnWriteArrayList<Channel>();

				// Only direct children of the response root are examined; the Result element and
				// whitespace text nodes match no branch.
				NodeList nodeList = body.getChildNodes();
				int nodesCount = nodeList.getLength();
				for (int i = 0; i < nodesCount; i++) {
					Node node = nodeList.item(i);
					String nodeName = node.getNodeName();
					String nodeValue = node.getTextContent();

					if (nodeName.equals("ChannelListType")) {
						chList.setChListType(ChannelListType.valueOf(Integer.decode(nodeValue)));
					}
					else if (nodeName.equals(ChannelXmlTag.SATELLITE_ID_TAG.getTag())) {
						chList.setSatelliteId(Integer.decode(nodeValue));
					}
					else if (nodeName.equals("ChannelList")) {
						NodeList channelNodes = node.getChildNodes();
						int channelsCount = channelNodes.getLength();
						// Walks the ChannelList element's children and skips any child whose name
						// matches neither ChannelCount nor CH.
						for (int k = 0; k < channelsCount; k++) {
							Node chElement = channelNodes.item(k);
							String childName = chElement.getNodeName();

							if (childName.equals("ChannelCount")) {
								String countValue = chElement.getTextContent();
								// ChannelCount is taken as reported rather than counted from the
								// CH elements, so it can differ from the size of the channel list.
								if (countValue != null) {
									chList.setChannelCount(Integer.decode(countValue));
								}
							}
							else if (childName.equals(ChannelXmlTag.CH_TAG.getTag())) {
								// A fresh Channel is made for each CH element so entries stay
								// independent; ChannelXml.readChannelFields fills it from that
								// element.
								Channel channel = new Channel();
								ChannelXml.readChannelFields(chElement, channel);
								channels.add(channel);
							}
						}
					}
				}
				// The channel list is set even when empty, so a reply without channels yields a
				// ChannelList with zero entries rather than no list.
				chList.setChannels(channels);
				BundleAccessors.setChannelList(chList, message.getParams());
			}
		}
		return message;
	}

}
