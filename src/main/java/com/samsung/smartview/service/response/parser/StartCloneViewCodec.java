/*
 * Sends START_CLONE_VIEW with the forced flag and DRM type from a CloneViewInfo in the params, and
 * reads the clone view URL from a successful StartCloneViewResponse. The reply's URL is wrapped in
 * a new CloneViewInfo and stored back in the result params. The request and the response therefore
 * use the same type with different fields set.
 */
package com.samsung.smartview.service.response.parser;

import com.samsung.smartview.service.channel.model.CloneViewInfo;
import com.samsung.smartview.service.command.BundleAccessors;
import com.samsung.smartview.service.command.RemoteCommand;
import com.samsung.smartview.service.emp.message.HandlerMessage;
import com.samsung.smartview.service.emp.message.ResultMessage;

import java.util.Objects;

import javax.xml.parsers.DocumentBuilder;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public final class StartCloneViewCodec extends ResponseHandler {

    @Override
    public void buildRequest(Document doc, HandlerMessage message, DocumentBuilder db) {
        if (message.getOperation().equals(RemoteCommand.START_CLONE_VIEW)) {
            Element operation = doc.createElement(RemoteCommand.START_CLONE_VIEW.getName());
            doc.appendChild(operation);

            CloneViewInfo cloneViewInfo = BundleAccessors.getCloneViewInfo(message.getParams());
            if (cloneViewInfo != null) {
                Element forcedFlag = doc.createElement("ForcedFlag");
                // Each enum is sent by getName; a null flag or DRM type still produces the
                // element, with empty text.
                String flagName = Objects.nonNull(cloneViewInfo.getForcedFlag()) ? cloneViewInfo.getForcedFlag().getName() : "";
                forcedFlag.setTextContent(flagName);
                operation.appendChild(forcedFlag);

                Element drmType = doc.createElement("DRMType");
                String drmName = Objects.nonNull(cloneViewInfo.getDrmType()) ? cloneViewInfo.getDrmType().getName() : "";
                drmType.setTextContent(drmName);
                operation.appendChild(drmType);
            }
        }
    }

    @Override
    public ResultMessage parseResponse(Document doc, DocumentBuilder db) {
        ResultMessage resultMessage = new ResultMessage();
        Element body = doc.getDocumentElement();

        if (body.getTagName().equals("StartCloneViewResponse")) {
            resultMessage.setOperation(RemoteCommand.START_CLONE_VIEW);
            resultMessage.setResult(parseResult(body));

            if (!resultMessage.isError()) {
                // getElementsByTagName searches every descendant, so the first CloneViewURL at any
                // depth is taken; if there is none, the params stay empty.
                Node node = body.getElementsByTagName("CloneViewURL").item(0);

                if (node != null) {
                    // Only the URL is set on this new CloneViewInfo; its flag and DRM type are
                    // left unset.
                    CloneViewInfo cloneViewInfo = new CloneViewInfo().setCloneVewUrl(node.getTextContent());
                    BundleAccessors.setCloneViewInfo(cloneViewInfo, resultMessage.getParams());
                }
            }
        }
        return resultMessage;
    }
}
