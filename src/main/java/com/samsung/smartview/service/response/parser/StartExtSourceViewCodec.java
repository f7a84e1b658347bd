/*
 * Sends START_EXT_SOURCE_VIEW built from an ExtSourceViewInfo in the params and, on success,
 * returns the external source view URL in a new ExtSourceViewInfo. The request writes Source, ID,
 * ForcedFlag and DRMType in that order, each present whenever the info exists. With no info, the
 * command element goes out empty.
 */
package com.samsung.smartview.service.response.parser;

import com.samsung.smartview.service.channel.model.ExtSourceViewInfo;
import com.samsung.smartview.service.command.BundleAccessors;
import com.samsung.smartview.service.command.RemoteCommand;
import com.samsung.smartview.service.emp.message.HandlerMessage;
import com.samsung.smartview.service.emp.message.ResultMessage;

import java.util.Objects;

import javax.xml.parsers.DocumentBuilder;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public final class StartExtSourceViewCodec extends ResponseHandler {

    @Override
    public void buildRequest(Document doc, HandlerMessage message, DocumentBuilder db) {
        if (message.getOperation().equals(RemoteCommand.START_EXT_SOURCE_VIEW)) {
            Element operation = doc.createElement(RemoteCommand.START_EXT_SOURCE_VIEW.getName());
            doc.appendChild(operation);

            ExtSourceViewInfo extSourceViewInfo = BundleAccessors.getExtSourceViewInfo(message.getParams());
            if (extSourceViewInfo != null) {
                Element source = doc.createElement("Source");
                // Source uses the source type's library name; a null type gives empty text.
                String sourceName = Objects.nonNull(extSourceViewInfo.getSourceType()) ?
                        extSourceViewInfo.getSourceType().getLibName() : "";
                source.setTextContent(sourceName);
                operation.appendChild(source);

                Element id = doc.createElement("ID");
                // Unlike the other fields, ID is written with no null check, in String.valueOf
                // form.
                id.setTextContent(String.valueOf(extSourceViewInfo.getId()));
                operation.appendChild(id);

                Element forcedFlag = doc.createElement("ForcedFlag");
                // ForcedFlag and DRMType are sent by getName, each falling back to empty text when
                // null.
                String flagName = Objects.nonNull(extSourceViewInfo.getForcedFlag()) ?
                        extSourceViewInfo.getForcedFlag().getName() : "";
                forcedFlag.setTextContent(flagName);
                operation.appendChild(forcedFlag);

                Element drmType = doc.createElement("DRMType");
                String drmName = Objects.nonNull(extSourceViewInfo.getDrmType()) ?
                        extSourceViewInfo.getDrmType().getName() : "";
                drmType.setTextContent(drmName);
                operation.appendChild(drmType);
            }
        }
    }

    @Override
    public ResultMessage parseResponse(Document doc, DocumentBuilder db) {
        ResultMessage resultMessage = new ResultMessage();
        Element body = doc.getDocumentElement();

        // A different root tag returns a ResultMessage with nothing set and skips the URL lookup.
        if (body.getTagName().equals("StartExtSourceViewResponse")) {
            resultMessage.setOperation(RemoteCommand.START_EXT_SOURCE_VIEW);
            resultMessage.setResult(parseResult(body));

            // On success, the text of the first ExtSourceViewURL under the body is stored as a new
            // ExtSourceViewInfo; a response without that element stores nothing.
            Node node = body.getElementsByTagName("ExtSourceViewURL").item(0);
            if (!resultMessage.isError() && node != null) {
                // Only the URL is set on the stored info; its source, ID, flag and DRM type stay
                // unset.
                BundleAccessors.setExtSourceViewInfo(new ExtSourceViewInfo()
                        .setExtSourceViewUrl(node.getTextContent()),
                        resultMessage.getParams());
            }
        }
        return resultMessage;
    }
}
