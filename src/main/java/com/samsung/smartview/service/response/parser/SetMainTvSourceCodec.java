/*
 * Builds the SET_MAIN_TV_SOURCE request from a SourceInfo in the message params and reads back
 * only the SetMainTVSourceResponse status. The request carries Source and then ID. When no
 * SourceInfo is present, it carries only the command element.
 */
package com.samsung.smartview.service.response.parser;

import com.samsung.smartview.service.channel.model.SourceInfo;
import com.samsung.smartview.service.command.BundleAccessors;
import com.samsung.smartview.service.command.RemoteCommand;
import com.samsung.smartview.service.emp.message.HandlerMessage;
import com.samsung.smartview.service.emp.message.ResultMessage;

import java.util.Objects;

import javax.xml.parsers.DocumentBuilder;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public final class SetMainTvSourceCodec extends ResponseHandler {

    @Override
    public void buildRequest(Document doc, HandlerMessage message, DocumentBuilder db) {
        if (message.getOperation().equals(RemoteCommand.SET_MAIN_TV_SOURCE)) {
            Element operation = doc.createElement(RemoteCommand.SET_MAIN_TV_SOURCE.getName());
            doc.appendChild(operation);

            SourceInfo sourceInfo = BundleAccessors.getSourceInfo(message.getParams());
            if (sourceInfo != null) {
                Element source = doc.createElement("Source");
                // Source carries the source type's library name, not its enum name; a null type
                // gives an empty element.
                String sourceType = Objects.nonNull(sourceInfo.getSourceType()) ? sourceInfo.getSourceType().getLibName() : "";
                source.setTextContent(sourceType);
                operation.appendChild(source);

                Element id = doc.createElement("ID");
                // The ID is written with String.valueOf, so an id of 5 becomes the text 5.
                id.setTextContent(String.valueOf(sourceInfo.getId()));
                operation.appendChild(id);
            }
        }
    }

    @Override
    public ResultMessage parseResponse(Document doc, DocumentBuilder db) {
        ResultMessage resultMessage = new ResultMessage();
        Element body = doc.getDocumentElement();

        // A different root tag leaves operation and result unset.
        if (body.getTagName().equals("SetMainTVSourceResponse")) {
            resultMessage.setOperation(RemoteCommand.SET_MAIN_TV_SOURCE);
            resultMessage.setResult(parseResult(body));
        }
        return resultMessage;
    }
}
