/*
 * Builds the SEND_MBR_IR_KEY request from the MbrIrKeyInfo in the message params and reads back
 * only the status of the SendMBRIRKeyResponse. The request children are written in the order
 * ActivityIndex, MBRDevice, MBRIRKey. Without an MbrIrKeyInfo the command element is sent empty.
 */
package com.samsung.smartview.service.response.parser;

import com.samsung.smartview.service.channel.model.MbrIrKeyInfo;
import com.samsung.smartview.service.command.BundleAccessors;
import com.samsung.smartview.service.command.RemoteCommand;
import com.samsung.smartview.service.emp.message.HandlerMessage;
import com.samsung.smartview.service.emp.message.ResultMessage;

import java.util.Objects;

import javax.xml.parsers.DocumentBuilder;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public final class SendMbrIrKeyCodec extends ResponseHandler {

    @Override
    public void buildRequest(Document doc, HandlerMessage message, DocumentBuilder db) {
        if (message.getOperation().equals(RemoteCommand.SEND_MBR_IR_KEY)) {
            Element operation = doc.createElement(RemoteCommand.SEND_MBR_IR_KEY.getName());
            doc.appendChild(operation);

            MbrIrKeyInfo mbrIrKeyInfo = BundleAccessors.getMbrIrKeyInfo(message.getParams());
            if (mbrIrKeyInfo != null) {
                Element activityIndex = doc.createElement("ActivityIndex");
                activityIndex.setTextContent(String.valueOf(mbrIrKeyInfo.getActivityIndex()));
                operation.appendChild(activityIndex);

                Element mbrDevice = doc.createElement("MBRDevice");
                // A missing device type writes an empty MBRDevice element instead of omitting it,
                // so all three children are present whenever the info exists.
                String mbrDeviceType = Objects.nonNull(mbrIrKeyInfo.getMbrDeviceType()) ? mbrIrKeyInfo.getMbrDeviceType().toString() : "";
                mbrDevice.setTextContent(mbrDeviceType);
                operation.appendChild(mbrDevice);

                Element mbrIRKey = doc.createElement("MBRIRKey");
                // Under the DOM setTextContent rules, a null key leaves MBRIRKey with no text.
                mbrIRKey.setTextContent(mbrIrKeyInfo.getMbrIrKey());
                operation.appendChild(mbrIRKey);
            }
        }
    }

    @Override
    public ResultMessage parseResponse(Document doc, DocumentBuilder db) {
        ResultMessage resultMessage = new ResultMessage();
        Element body = doc.getDocumentElement();

        if (body.getTagName().equals("SendMBRIRKeyResponse")) {
            resultMessage.setOperation(RemoteCommand.SEND_MBR_IR_KEY);
            // No params are filled from this response; callers get only the operation and result.
            resultMessage.setResult(parseResult(body));
        }
        return resultMessage;
    }
}
