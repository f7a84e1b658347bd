/*
 * Builds the bare GetCurrentExternalSource request and turns its XML reply into an ExternalSource
 * stored in the result's params. buildRequest appends a single empty root element when the
 * message's operation matches. parseResponse checks the root tag, then records the operation and
 * the parsed result. It reads the three value elements only when no error is reported.
 */
package com.samsung.smartview.service.response.parser;

import com.samsung.smartview.service.channel.model.ExternalSource;
import com.samsung.smartview.service.channel.model.SourceType;
import com.samsung.smartview.service.command.BundleAccessors;
import com.samsung.smartview.service.command.RemoteCommand;
import com.samsung.smartview.service.emp.message.HandlerMessage;
import com.samsung.smartview.service.emp.message.ResultMessage;

import javax.xml.parsers.DocumentBuilder;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Handles GetCurrentExternalSource command
 */
public final class CurrentExternalSourceHandler extends ResponseHandler {

    @Override
    public void buildRequest(Document doc, HandlerMessage msg, DocumentBuilder docBuilder) {
        // Any other operation leaves doc unchanged.
        if (msg.getOperation().equals(RemoteCommand.GET_CURRENT_EXTERNAL_SOURCE)) {
            Element requestNode = doc.createElement(RemoteCommand.GET_CURRENT_EXTERNAL_SOURCE.getName());
            doc.appendChild(requestNode);
        }
    }

    @Override
    public ResultMessage parseResponse(Document response, DocumentBuilder docBuilder) {
        ResultMessage resultMessage = new ResultMessage();

        Element responseNode = response.getDocumentElement();
        // A reply with any other root tag returns a ResultMessage that this method has not filled
        // in.
        if (responseNode.getTagName().equals("GetCurrentExternalSourceResponse")) {
            resultMessage.setOperation(RemoteCommand.GET_CURRENT_EXTERNAL_SOURCE);
            resultMessage.setResult(parseResult(responseNode));

            if (!resultMessage.isError()) {
                ExternalSource externalSource = new ExternalSource();
                // Each element is looked up anywhere under the root and the first match is used.
                // The code expects all three to be present, since item(0) returns null when no
                // element matches.
                Node sourceNode = responseNode.getElementsByTagName("CurrentExternalSource").item(0);
                Node activityIndexNode = responseNode.getElementsByTagName("CurrentMBRActivityIndex").item(0);
                Node idNode = responseNode.getElementsByTagName("ID").item(0);
                SourceType source = SourceType.fromValue(sourceNode.getTextContent());
                // Integer.decode accepts hex and octal prefixes as well as decimal, so "0x1F"
                // gives 31 and "010" gives 8.
                int activityIndex = Integer.decode(activityIndexNode.getTextContent());
                int id = Integer.decode(idNode.getTextContent());

                externalSource.setCurrentExternalSource(source);
                externalSource.setCurrentMbrActivityIndex(activityIndex);
                externalSource.setId(id);
                BundleAccessors.setExternalSource(externalSource, resultMessage.getParams());
            }
        }
        return resultMessage;
    }
}
