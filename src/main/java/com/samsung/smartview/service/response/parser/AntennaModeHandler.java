/*
 * Translates antenna-mode commands to and from XML. buildRequest writes a root element named after
 * the operation, and for a set request adds an AntennaMode child holding the state's integer mode.
 * parseResponse maps the reply's root tag back to the operation and copies the parsed Result; when
 * the result is not an error it also stores an AntennaState in the message params. Any other
 * operation or root tag is ignored, leaving the request empty or returning a message with no
 * operation set.
 */
package com.samsung.smartview.service.response.parser;

import com.samsung.smartview.service.channel.model.AntennaState;
import com.samsung.smartview.service.command.BundleAccessors;
import com.samsung.smartview.service.command.RemoteCommand;
import com.samsung.smartview.service.emp.message.HandlerMessage;
import com.samsung.smartview.service.emp.message.OperationType;
import com.samsung.smartview.service.emp.message.ResultMessage;

import javax.xml.parsers.DocumentBuilder;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Antenna mode information Get/Set services handler. <br />
 * {@link BundleAccessors#setAntennaState} & {@link BundleAccessors#getAntennaState} are used to put & get antenna
 * mode state.
 */
public final class AntennaModeHandler extends ResponseHandler {

	@Override
	public void buildRequest(Document request, HandlerMessage command, DocumentBuilder builder) {
		OperationType operation = command.getOperation();
		if (operation.equals(RemoteCommand.GET_CURRENT_ANTENNA_MODE)) {
			request.appendChild(request.createElement(RemoteCommand.GET_CURRENT_ANTENNA_MODE.getName()));
		}
		else if (operation.equals(RemoteCommand.SET_ANTENNA_MODE)) {
			Element mode = request.createElement(RemoteCommand.SET_ANTENNA_MODE.getName());
			request.appendChild(mode);

			// The params must already hold an AntennaState, because the state and its mode are
			// dereferenced with no null check.
			AntennaState state = BundleAccessors.getAntennaState(command.getParams());

			Element modeValue = request.createElement("AntennaMode");
			// The mode is sent as decimal text, so a mode whose int value is 2 becomes
			// <AntennaMode>2</AntennaMode>.
			modeValue.setTextContent(String.valueOf(state.getMode().getIntValue()));
			mode.appendChild(modeValue);
		}
	}

	@Override
	public ResultMessage parseResponse(Document response, DocumentBuilder builder) {
		ResultMessage message = new ResultMessage();
		Element body = response.getDocumentElement();
		if (body.getTagName().equals("GetCurrentAntennaModeResponse")) {
			message.setOperation(RemoteCommand.GET_CURRENT_ANTENNA_MODE);
			message.setResult(parseResult(body));
			// The mode is read only when parseResult gave a non-error result; an error reply
			// carries just the result code.
			if (message.isError() == false) {
				NodeList nodeList = body.getElementsByTagName("AntennaMode");
				// Only the first AntennaMode element is used. If the element is absent, item(0) is
				// null, and Integer.valueOf throws NumberFormatException on empty or non-numeric
				// text.
				String mode = nodeList.item(0).getTextContent();
				AntennaState antenna = new AntennaState(Integer.valueOf(mode));
				BundleAccessors.setAntennaState(antenna, message.getParams());
			}
		}
		else if (body.getTagName().equals("SetAntennaModeResponse")) {
			message.setOperation(RemoteCommand.SET_ANTENNA_MODE);
			message.setResult(parseResult(body));
		}
		return message;
	}

}
