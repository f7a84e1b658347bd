/*
 * Sends STOP_VIEW naming the view URL to stop and reads back only the StopViewResponse status. The
 * URL comes from the message params and is the only request field.
 */
package com.samsung.smartview.service.response.parser;

import com.samsung.smartview.service.command.BundleAccessors;
import com.samsung.smartview.service.command.RemoteCommand;
import com.samsung.smartview.service.emp.message.HandlerMessage;
import com.samsung.smartview.service.emp.message.ResultMessage;

import javax.xml.parsers.DocumentBuilder;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public final class StopViewCodec extends ResponseHandler {

    @Override
    public void buildRequest(Document doc, HandlerMessage message, DocumentBuilder db) {
        if (message.getOperation().equals(RemoteCommand.STOP_VIEW)) {
            Element operation = doc.createElement(RemoteCommand.STOP_VIEW.getName());
            doc.appendChild(operation);

            String viewUrl = BundleAccessors.getStopViewUrl(message.getParams());
            // A null URL omits the ViewURL element entirely, while an empty string still sends it
            // with no text.
            if (viewUrl != null) {
                Element viewUrlElement = doc.createElement("ViewURL");
                viewUrlElement.setTextContent(viewUrl);
                operation.appendChild(viewUrlElement);
            }
        }
    }

    @Override
    public ResultMessage parseResponse(Document doc, DocumentBuilder db) {
        ResultMessage resultMessage = new ResultMessage();
        Element body = doc.getDocumentElement();

        if (body.getTagName().equals("StopViewResponse")) {
            resultMessage.setOperation(RemoteCommand.STOP_VIEW);
            // No params are set; callers get just the operation and the parsed result.
            resultMessage.setResult(parseResult(body));
        }
        return resultMessage;
    }
}
