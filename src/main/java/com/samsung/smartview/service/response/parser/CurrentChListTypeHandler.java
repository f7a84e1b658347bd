/*
 * Requests the channel list type currently in use and returns it as a ChannelList holding only the
 * type and the satellite ID. These are read from the ChListType and SatelliteID children of the
 * reply. The ChannelList is stored whenever the result is not an error, even if neither child was
 * present.
 */
package com.samsung.smartview.service.response.parser;

import com.samsung.smartview.service.channel.model.ChannelList;
import com.samsung.smartview.service.channel.model.ChannelListType;
import com.samsung.smartview.service.command.BundleAccessors;
import com.samsung.smartview.service.command.RemoteCommand;
import com.samsung.smartview.service.emp.message.HandlerMessage;
import com.samsung.smartview.service.emp.message.OperationType;
import com.samsung.smartview.service.emp.message.ResultMessage;

import javax.xml.parsers.DocumentBuilder;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Handler for {@link RemoteCommand#GET_CURRENT_CH_LIST_TYPE} service.
 */
public final class CurrentChListTypeHandler extends ResponseHandler {

	@Override
	public void buildRequest(Document request, HandlerMessage command, DocumentBuilder builder) {
		OperationType operation = command.getOperation();
		if (operation.equals(RemoteCommand.GET_CURRENT_CH_LIST_TYPE)) {
			request.appendChild(request.createElement(RemoteCommand.GET_CURRENT_CH_LIST_TYPE.getName()));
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
		if (body.getTagName().equals("GetCurrentChListTypeResponse")) {
			message.setOperation(RemoteCommand.GET_CURRENT_CH_LIST_TYPE);
			message.setResult(parseResult(body));
			if (message.isError() == false) {
				NodeList elements = body.getChildNodes();
				int elementsCount = elements.getLength();

				ChannelList chList = new ChannelList();
				for (int i = 0; i < elementsCount; i++) {
					Node element = elements.item(i);
					// Text is read for every child, including the Result element and whitespace
					// nodes, but only the two matching branches use it.
					String value = element.getTextContent();

					if (element.getNodeName().equals("ChListType")) {
						// Empty values are skipped so Integer.decode never sees ""; the method
						// accepts decimal or hex text such as "0x3".
						if (value != null && value.isEmpty() == false) {
							chList.setChListType(ChannelListType.valueOf(Integer.decode(value)));
						}
					}
					else if (element.getNodeName().equals("SatelliteID")) {
						if (value != null && value.isEmpty() == false) {
							chList.setSatelliteId(Integer.decode(value));
						}
					}
				}
				// The list is stored after the loop, so both fields are set before the params are
				// filled, whichever order the two tags come in.
				BundleAccessors.setCurrentChListType(chList, message.getParams());
			}
		}
		return message;
	}

}
