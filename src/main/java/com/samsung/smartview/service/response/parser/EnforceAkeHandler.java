/*
 * Sends a parameterless EnforceAKE request and reads back only the status of its reply.
 * buildRequest appends an empty root element when the operation matches. parseResponse records the
 * operation and result for an EnforceAKEResponse root.
 */
package com.samsung.smartview.service.response.parser;

import com.samsung.smartview.service.command.RemoteCommand;
import com.samsung.smartview.service.emp.message.HandlerMessage;
import com.samsung.smartview.service.emp.message.ResultMessage;

import javax.xml.parsers.DocumentBuilder;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public final class EnforceAkeHandler extends ResponseHandler {

    @Override
    public void buildRequest(Document doc, HandlerMessage msg, DocumentBuilder docBuilder) {
        if (msg.getOperation().equals(RemoteCommand.ENFORCE_AKE)) {
            Element requestNode = doc.createElement(RemoteCommand.ENFORCE_AKE.getName());
            doc.appendChild(requestNode);
        }
    }

    @Override
    public ResultMessage parseResponse(Document response, DocumentBuilder docBuilder) {
        ResultMessage resultMessage = new ResultMessage();

        Element responseNode = response.getDocumentElement();
        // Any other root tag returns a ResultMessage that this method leaves unset. No payload is
        // read, even on success.
        if (responseNode.getTagName().equals("EnforceAKEResponse")) {
            resultMessage.setOperation(RemoteCommand.ENFORCE_AKE);
            resultMessage.setResult(parseResult(responseNode));
        }

        return resultMessage;
    }
}
