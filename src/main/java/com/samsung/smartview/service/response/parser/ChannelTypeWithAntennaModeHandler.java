/*
 * Asks which channel types are available for an antenna mode and collects the reply's ChannelType
 * elements into an EnumSet. buildRequest adds an AntennaMode child only when the params hold a
 * mode. parseResponse stores the set only when it is non-empty, so code reading the params must
 * treat a missing set as no types.
 */
package com.samsung.smartview.service.response.parser;

import com.samsung.smartview.service.channel.model.AntennaMode;
import com.samsung.smartview.service.channel.model.ChannelType;
import com.samsung.smartview.service.command.BundleAccessors;
import com.samsung.smartview.service.command.RemoteCommand;
import com.samsung.smartview.service.emp.message.HandlerMessage;
import com.samsung.smartview.service.emp.message.OperationType;
import com.samsung.smartview.service.emp.message.ResultMessage;

import java.util.EnumSet;

import javax.xml.parsers.DocumentBuilder;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Handler for {@link RemoteCommand#GET_CH_TYPE_WITH_ANT_MODE} service.
 */
public final class ChannelTypeWithAntennaModeHandler extends ResponseHandler {

	@Override
	public void buildRequest(Document request, HandlerMessage command, DocumentBuilder builder) {
		OperationType operation = command.getOperation();
		if (operation.equals(RemoteCommand.GET_CH_TYPE_WITH_ANT_MODE)) {
			Element channelType = request.createElement(RemoteCommand.GET_CH_TYPE_WITH_ANT_MODE.getName());
			request.appendChild(channelType);

			AntennaMode antennaMode = BundleAccessors.getAntennaMode(command.getParams());
			if (antennaMode != null) {
				Element mode = request.createElement("AntennaMode");
				// The mode goes out as its decimal integer value, so a mode with int value 1 is
				// sent as <AntennaMode>1</AntennaMode>.
				mode.setTextContent(String.valueOf(antennaMode.getIntValue()));
				channelType.appendChild(mode);
			}
		}
	}

	/**
	 * @return {@link ResultMessage} containing parsed set of {@link ChannelType}
	 *         or an error result.
	 */
	@Override
	public ResultMessage parseResponse(Document response, DocumentBuilder builder) {
		ResultMessage message = new ResultMessage();
		Element body = response.getDocumentElement();
		if (body.getTagName().equals("GetChannelTypeWithAntennaModeResponse")) {
			message.setOperation(RemoteCommand.GET_CH_TYPE_WITH_ANT_MODE);
			message.setResult(parseResult(body));
			if (message.isError() == false) {
				NodeList elements = body.getChildNodes();
				int elementsCount = elements.getLength();

				EnumSet<ChannelType> channelTypes = EnumSet.noneOf(ChannelType.class);
				// Only direct children named ChannelType count, and repeated values collapse into
				// one entry of the EnumSet.
				for (int i = 0; i < elementsCount; i++) {
					Node element = elements.item(i);
					if (element.getNodeName().equals("ChannelType")) {
						String value = element.getTextContent();
						// Empty or missing text is skipped rather than passed to Integer.decode,
						// which would throw NumberFormatException on "".
						if (value != null && value.isEmpty() == false) {
							// Integer.decode accepts hex such as "0x2" as well as decimal.
							ChannelType channelType = ChannelType.valueOf(Integer.decode(value));
							channelTypes.add(channelType);
						}
					}
				}

				// If every ChannelType element was empty, or none appeared, no set is stored even
				// though the result is a success.
				if (channelTypes.isEmpty() == false) {
					BundleAccessors.setChannelTypes(channelTypes, message.getParams());
				}
			}
		}
		return message;
	}

}
