/*
 * Sends an empty GetAvailableActions request and turns the reply into an AvailableActions set.
 * After a non-error result, the comma-separated text of the first AvailableActions element is
 * split, each name is mapped to a RemoteCommand through RemoteCommand.fromName, and the resulting
 * set is stored in the message params.
 */
package com.samsung.smartview.service.response.parser;

import com.samsung.smartview.service.channel.model.AvailableActions;
import com.samsung.smartview.service.command.BundleAccessors;
import com.samsung.smartview.service.command.RemoteCommand;
import com.samsung.smartview.service.emp.message.HandlerMessage;
import com.samsung.smartview.service.emp.message.OperationType;
import com.samsung.smartview.service.emp.message.ResultMessage;

import java.util.EnumSet;

import javax.xml.parsers.DocumentBuilder;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Handler for {@link RemoteCommand#GET_AVAILABLE_ACTIONS} service.
 *
 */
public final class AvailableActionsHandler extends ResponseHandler {

	@Override
	public void buildRequest(Document request, HandlerMessage command, DocumentBuilder builder) {
		OperationType operation = command.getOperation();

		if (operation.equals(RemoteCommand.GET_AVAILABLE_ACTIONS)) {
			request.appendChild(request.createElement(RemoteCommand.GET_AVAILABLE_ACTIONS.getName()));
		}
	}

	/**
	 * @return {@link ResultMessage} containing parsed {@link AvailableActions} or an error result.
	 */
	@Override
	public ResultMessage parseResponse(Document response, DocumentBuilder builder) {
		ResultMessage message = new ResultMessage();
		Element body = response.getDocumentElement();
		if (body.getTagName().equals("GetAvailableActionsResponse")) {
			message.setOperation(RemoteCommand.GET_AVAILABLE_ACTIONS);
			message.setResult(parseResult(body));
			if (message.isError() == false) {
				String actionsString = body.getElementsByTagName("AvailableActions").item(0).getTextContent();
				if (actionsString != null) {
					// Names are split on bare commas with no trimming, so "A, B" passes " B" with
					// its leading space to fromName. Because trailing empty strings are dropped,
					// the length is zero only when the text consists solely of commas; empty text
					// yields one empty name.
					String[] remoteCommands = actionsString.split(",");
					if (remoteCommands.length != 0) {
						// The EnumSet drops duplicates, so a name listed twice counts once.
						EnumSet<RemoteCommand> availableActions = EnumSet.noneOf(RemoteCommand.class);
						for (String action : remoteCommands) {
							availableActions.add(RemoteCommand.fromName(action));
						}
						BundleAccessors.setAvailableActions(new AvailableActions(availableActions),
								message.getParams());
					}
				}
			}
		}
		return message;
	}

}
