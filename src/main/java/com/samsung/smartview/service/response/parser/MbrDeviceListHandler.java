/*
 * Requests the list of MBR devices and turns the reply into an MbrDeviceList stored in the
 * result's params. buildRequest writes an empty root element. parseResponse reparses the escaped
 * XML held in the MBRDeviceList element, then parseMbrDeviceList creates one MbrDevice per
 * MBRDevice child through parseMbrDevice. getOrCreateSource lets a device's SourceType and ID tags
 * fill one shared SourceInfo in either order.
 */
package com.samsung.smartview.service.response.parser;

import com.samsung.smartview.service.channel.model.MbrDevice;
import com.samsung.smartview.service.channel.model.MbrDeviceList;
import com.samsung.smartview.service.channel.model.SourceInfo;
import com.samsung.smartview.service.channel.model.SourceType;
import com.samsung.smartview.service.command.BundleAccessors;
import com.samsung.smartview.service.command.RemoteCommand;
import com.samsung.smartview.service.emp.message.HandlerMessage;
import com.samsung.smartview.service.emp.message.ResultMessage;

import java.io.IOException;
import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Handles GetMBRDeviceList command
 */
public final class MbrDeviceListHandler extends ResponseHandler {

    @Override
    public void buildRequest(Document doc, HandlerMessage msg, DocumentBuilder docBuilder) {
        if (msg.getOperation().equals(RemoteCommand.GET_MBR_DEVICE_LIST)) {
            Element requestNode = doc.createElement(RemoteCommand.GET_MBR_DEVICE_LIST.getName());
            doc.appendChild(requestNode);
        }
    }

    @Override
    public ResultMessage parseResponse(Document response, DocumentBuilder docBuilder) throws IOException, SAXException {
        ResultMessage resultMessage = new ResultMessage();

        Element responseNode = response.getDocumentElement();
        // A reply with another root tag returns a ResultMessage this method has not filled in; the
        // list is parsed only when no error is reported.
        if (responseNode.getTagName().equals("GetMBRDeviceListResponse")) {
            resultMessage.setOperation(RemoteCommand.GET_MBR_DEVICE_LIST);
            resultMessage.setResult(parseResult(responseNode));

            if (!resultMessage.isError()) {
                // The device list arrives as escaped text and is parsed as a separate document
                // with the same DocumentBuilder. Malformed markup throws SAXException to the
                // caller.
                String innerXml = responseNode.getElementsByTagName("MBRDeviceList").item(0).getTextContent();
                StringReader stringReader = new StringReader(innerXml);
                Document deviceListXml = docBuilder.parse(new InputSource(stringReader));
                MbrDeviceList mbrDeviceList = parseMbrDeviceList(deviceListXml);
                BundleAccessors.setMbrDeviceList(mbrDeviceList, resultMessage.getParams());
            }
        }

        return resultMessage;
    }

    /**
     * Only direct children named MBRDevice become devices, added in document order. Other children
     * and whitespace text are skipped, and a root with none gives an empty list.
     */
    private MbrDeviceList parseMbrDeviceList(Document deviceListXml) {
        MbrDeviceList mbrDeviceList = new MbrDeviceList();
        NodeList deviceList = deviceListXml.getDocumentElement().getChildNodes();

        for (int i = 0, n = deviceList.getLength(); i < n; i++) {

            Node deviceNode = deviceList.item(i);
            String nodeName = deviceNode.getNodeName();

            if (nodeName.equals("MBRDevice")) {
                MbrDevice mbrDevice = parseMbrDevice(deviceNode);
                mbrDeviceList.addMbrDevice(mbrDevice);
            }
        }

        return mbrDeviceList;
    }

    /**
     * Maps the known child tags of one device element onto a new MbrDevice. Unknown tags are
     * ignored, and empty values leave fields at their defaults, except BrandName.
     */
    private MbrDevice parseMbrDevice(Node node) {

        MbrDevice mbrDevice = new MbrDevice();
        NodeList elList = node.getChildNodes();

        for (int i = 0, n = elList.getLength(); i < n; i++) {

            Node infoNode = elList.item(i);
            String nodeValue = infoNode.getTextContent();

            if (infoNode.getNodeName().equals("ActivityIndex")) {
                if (nodeValue != null && !nodeValue.isEmpty()) {
                    // Integer.parseInt takes plain decimal only, unlike the Integer.decode used in
                    // the other handlers. So "0x10" throws NumberFormatException, which escapes
                    // parseResponse.
                    mbrDevice.setActivityIndex(Integer.parseInt(nodeValue));
                }
            } else if (infoNode.getNodeName().equals("SourceType")) {
                if (nodeValue != null && !nodeValue.isEmpty()) {
                    // Source fields go through getOrCreateSource so SourceType and ID end up on
                    // the same SourceInfo whichever comes first.
                    getOrCreateSource(mbrDevice).setSourceType(SourceType.fromValue(nodeValue));
                }
            } else if (infoNode.getNodeName().equals("ID")) {
                if (nodeValue != null && !nodeValue.isEmpty()) {
                    getOrCreateSource(mbrDevice).setId(Integer.parseInt(nodeValue));
                }
            } else if (infoNode.getNodeName().equals("DeviceType")) {
                if (nodeValue != null && !nodeValue.isEmpty()) {
                    mbrDevice.setMbrDeviceType(MbrDevice.MbrDeviceType.fromValue(nodeValue));
                }
            } else if (infoNode.getNodeName().equals("BrandName")) {
                // BrandName is stored without an empty check, so an empty element sets an empty
                // string.
                mbrDevice.setBrandName(nodeValue);
            } else if (infoNode.getNodeName().equals("ModelNumber")) {
                if (nodeValue != null && !nodeValue.isEmpty()) {
                    mbrDevice.setModelNumber(Integer.parseInt(nodeValue));
                }
            }
        }

        return mbrDevice;
    }

    /**
     * Returns the device's existing SourceInfo or attaches a new one, so repeated calls for one
     * device share a single object. A device whose element has neither a non-empty SourceType nor
     * a non-empty ID never gets one from this parser.
     */
    private SourceInfo getOrCreateSource(MbrDevice mbrDevice) {
        SourceInfo source = mbrDevice.getSource();
        if (source == null) {
            source = new SourceInfo();
            mbrDevice.setSource(source);
        }
        return source;
    }
}
