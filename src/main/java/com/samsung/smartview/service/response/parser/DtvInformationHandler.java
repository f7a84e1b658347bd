/*
 * Requests the TV's DTV capability report and turns the reply into a DTVInformation object stored
 * in the result's params. buildRequest only writes an empty root element. parseResponse extracts
 * the escaped XML string inside the DTVInformation element, reparses it with the supplied
 * DocumentBuilder and passes it to parseDtvInformation. That method walks the root's direct
 * children, converting each recognised tag to an int, boolean, enum or set. It delegates the
 * nested SupportStream and SupportEditNumMode blocks to parseStreamInfo and parseEditNumModes, the
 * latter calling parseEditNumMode once per entry.
 */
package com.samsung.smartview.service.response.parser;

import com.samsung.smartview.device.TagNormalizer;
import com.samsung.smartview.service.channel.model.AntennaMode;
import com.samsung.smartview.service.channel.model.DTVInformation;
import com.samsung.smartview.service.channel.model.DrmType;
import com.samsung.smartview.service.channel.model.EditNumMode;
import com.samsung.smartview.service.channel.model.StreamInfo;
import com.samsung.smartview.service.command.BundleAccessors;
import com.samsung.smartview.service.command.RemoteCommand;
import com.samsung.smartview.service.emp.message.HandlerMessage;
import com.samsung.smartview.service.emp.message.ResultMessage;

import java.io.IOException;
import java.io.StringReader;
import java.util.HashSet;
import java.util.Set;

import javax.xml.parsers.DocumentBuilder;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Handles GetDTVInformation command
 */
public final class DtvInformationHandler extends ResponseHandler {

    @Override
    public void buildRequest(Document doc, HandlerMessage msg, DocumentBuilder docBuilder) {
        // Other operations leave doc unchanged; this request carries no parameters.
        if (msg.getOperation().equals(RemoteCommand.GET_DTV_INFORMATION)) {
            Element requestNode = doc.createElement(RemoteCommand.GET_DTV_INFORMATION.getName());
            doc.appendChild(requestNode);
        }
    }

    @Override
    public ResultMessage parseResponse(Document response, DocumentBuilder docBuilder) throws IOException, SAXException {
        ResultMessage resultMessage = new ResultMessage();

        Element responseNode = response.getDocumentElement();
        // A reply with another root tag returns a ResultMessage that this method has not filled
        // in.
        if (responseNode.getTagName().equals("GetDTVInformationResponse")) {
            resultMessage.setOperation(RemoteCommand.GET_DTV_INFORMATION);
            resultMessage.setResult(parseResult(responseNode));
            if (!resultMessage.isError()) {
                // The inner document arrives as escaped text, so getTextContent returns plain
                // markup that is parsed as a separate document. A malformed string makes parse
                // throw SAXException to the caller.
                String innerXml = responseNode.getElementsByTagName("DTVInformation").item(0).getTextContent();
                StringReader stringReader = new StringReader(innerXml);
                Document dtvInformationXml = docBuilder.parse(new InputSource(stringReader));
                DTVInformation dtvInformation = parseDtvInformation(dtvInformationXml);
                BundleAccessors.setDtvInformation(dtvInformation, resultMessage.getParams());
            }
        }

        return resultMessage;
    }

    /**
     * Builds a fresh DTVInformation from the root's direct children only. Unrecognised tags and
     * whitespace text nodes are ignored, and any tag with empty text leaves the matching field at
     * its default.
     */
    private DTVInformation parseDtvInformation(Document dtvInformationXml) {

        DTVInformation dtvInformation = new DTVInformation();
        NodeList infoList = dtvInformationXml.getDocumentElement().getChildNodes();

        for (int i = 0, n = infoList.getLength(); i < n; i++) {

            Node infoNode = infoList.item(i);
            String nodeName = infoNode.getNodeName();
            String nodeValue = infoNode.getTextContent();

            if (nodeName.equals("SupportTVVersion")) {
                if (nodeValue != null && !nodeValue.isEmpty()) {
                    // Integer.decode also accepts hex and octal forms, e.g. "0x3" is 3.
                    dtvInformation.setSupportTVVersion(Integer.decode(nodeValue));
                }
            } else if (nodeName.equals("SupportGetAvailableActions")) {
                if (nodeValue != null && !nodeValue.isEmpty()) {
                    // Boolean flags are interpreted by TagNormalizer.isTruthy rather than
                    // Boolean.parseBoolean, so what counts as true is decided there.
                    dtvInformation.setSupportGetAvailableActions(TagNormalizer.isTruthy(nodeValue));
                }
            } else if (nodeName.equals("SupportBluetooth")) {
                if (nodeValue != null && !nodeValue.isEmpty()) {
                    dtvInformation.setSupportBluetooth(TagNormalizer.isTruthy(nodeValue));
                }
            } else if (nodeName.equals("TargetLocation")) {
                if (nodeValue != null && !nodeValue.isEmpty()) {
                    dtvInformation.setTargetLocation(nodeValue);
                }
            } else if (nodeName.equals("SupportAntMode")) {
                if (nodeValue != null && !nodeValue.isEmpty()) {
                    // The value is a comma-separated list such as "0,1", split into "0" and "1"
                    // without trimming. So "0, 1" would pass " 1" with its leading space to
                    // AntennaMode.getFromArray.
                    String[] availableAntennaModes = nodeValue.split(",");
                    dtvInformation.setSupportAntMode(AntennaMode.getFromArray(availableAntennaModes));
                }
            } else if (nodeName.equals("SupportChSort")) {
                if (nodeValue != null && !nodeValue.isEmpty()) {
                    dtvInformation.setSupportChSort(TagNormalizer.isTruthy(nodeValue));
                }
            } else if (nodeName.equals("SupportChannelLock")) {
                if (nodeValue != null && !nodeValue.isEmpty()) {
                    // Channel lock and channel info support are mapped to nested enum types by
                    // their fromValue methods.
                    dtvInformation.setSupportChannelLock(DTVInformation.SupportChannelLock.fromValue(nodeValue));
                }
            } else if (nodeName.equals("SupportChannelInfo")) {
                if (nodeValue != null && !nodeValue.isEmpty()) {
                    dtvInformation.setSupportChannelInfo(DTVInformation.SupportChannelInfo.fromValue(nodeValue));
                }
            } else if (nodeName.equals("SupportChannelDelete")) {
                if (nodeValue != null && !nodeValue.isEmpty()) {
                    dtvInformation.setSupportChannelDelete(TagNormalizer.isTruthy(nodeValue));
                }
            } else if (nodeName.equals("SupportRegionalVariant")) {
                if (nodeValue != null && !nodeValue.isEmpty()) {
                    dtvInformation.setSupportRegionalVariant(TagNormalizer.isTruthy(nodeValue));
                }
            } else if (nodeName.equals("SupportPVR")) {
                if (nodeValue != null && !nodeValue.isEmpty()) {
                    dtvInformation.setSupportPVR(TagNormalizer.isTruthy(nodeValue));
                }
            }

            // This starts a second if chain rather than continuing the first, so every node is
            // tested against both. Because all tag names differ, at most one setter runs per node.
            if (nodeName.equals("NumberOfRecord")) {
                if (nodeValue != null && !nodeValue.isEmpty()) {
                    dtvInformation.setNumberOfRecord(Integer.decode(nodeValue));
                }
            } else if (nodeName.equals("SupportDTV")) {
                if (nodeValue != null && !nodeValue.isEmpty()) {
                    dtvInformation.setSupportDTV(TagNormalizer.isTruthy(nodeValue));
                }
            } else if (nodeName.equals("SupportStream")) {
                // For an element with children, getTextContent joins all descendant text. This
                // check therefore only requires some non-empty text somewhere inside before the
                // children are parsed.
                if (nodeValue != null && !nodeValue.isEmpty()) {
                    dtvInformation.setSupportStream(parseStreamInfo(infoNode));
                }
            } else if (nodeName.equals("SupportDRMType")) {
                if (nodeValue != null && !nodeValue.isEmpty()) {
                    // Split on commas with no trimming, as for SupportAntMode, and mapped by
                    // DrmType.getFromArray.
                    String[] availableDrmTypes = nodeValue.split(",");
                    dtvInformation.setSupportDRMType(DrmType.getFromArray(availableDrmTypes));
                }
            } else if (nodeName.equals("SupportGUICloneView")) {
                if (nodeValue != null && !nodeValue.isEmpty()) {
                    dtvInformation.setSupportGUICloneView(TagNormalizer.isTruthy(nodeValue));
                }
            } else if (nodeName.equals("SupportEditNumMode")) {
                if (nodeValue != null && !nodeValue.isEmpty()) {
                    // The text check is again on the joined descendant text; the individual modes
                    // are read from child EditNumMode elements.
                    dtvInformation.setSupportEditNumMode(parseEditNumModes(infoNode));
                }
            }
        }

        return dtvInformation;
    }

    /**
     * Reads stream capabilities from the SupportStream element's direct children. Tags are matched
     * exactly as spelled here, including XResoultion and YResoultion.
     */
    private StreamInfo parseStreamInfo(Node node) {

        StreamInfo streamInfo = new StreamInfo();
        NodeList infoList = node.getChildNodes();

        for (int i = 0, n = infoList.getLength(); i < n; i++) {

            Node childNode = infoList.item(i);
            String nodeName = childNode.getNodeName();
            String nodeValue = childNode.getTextContent();

            if (nodeName.equals("Container")) {
                // The three format strings are stored as given with no empty check, so an empty
                // element sets an empty string rather than leaving the default.
                streamInfo.setContainer(nodeValue);
            } else if (nodeName.equals("VideoFormat")) {
                streamInfo.setVideoFormat(nodeValue);
            } else if (nodeName.equals("AudioFormat")) {
                streamInfo.setAudioFormat(nodeValue);
            } else if (nodeName.equals("XResoultion")) {
                if (nodeValue != null && !nodeValue.isEmpty()) {
                    streamInfo.setXResolution(Integer.decode(nodeValue));
                }
            } else if (nodeName.equals("YResoultion")) {
                if (nodeValue != null && !nodeValue.isEmpty()) {
                    streamInfo.setYResolution(Integer.decode(nodeValue));
                }
            } else if (nodeName.equals("AudioSamplingRate")) {
                if (nodeValue != null && !nodeValue.isEmpty()) {
                    streamInfo.setAudioSamplingRate(Integer.decode(nodeValue));
                }
            } else if (nodeName.equals("AudioChannel")) {
                if (nodeValue != null && !nodeValue.isEmpty()) {
                    streamInfo.setAudioChannel(Integer.decode(nodeValue));
                }
            }
        }

        return streamInfo;
    }

    /**
     * Collects one EditNumMode per EditNumMode child and ignores any other child. The HashSet
     * keeps no document order, and an element without such children gives an empty set.
     */
    private Set<EditNumMode> parseEditNumModes(Node editNumModes) {

        Set<EditNumMode> editNumModeSet = new HashSet<>();
        NodeList editNumModeList = editNumModes.getChildNodes();

        for (int i = 0, n = editNumModeList.getLength(); i < n; i++) {

            Node editNumModeNode = editNumModeList.item(i);
            String nodeName = editNumModeNode.getNodeName();

            if (nodeName.equals("EditNumMode")) {
                editNumModeSet.add(parseEditNumMode(editNumModeNode));
            }
        }

        return editNumModeSet;
    }

    /**
     * Fills one EditNumMode from its NumMode, MinValue and MaxValue children; a child that is
     * missing or empty leaves that field at its default.
     */
    private EditNumMode parseEditNumMode(Node node) {

        EditNumMode editNumMode = new EditNumMode();
        NodeList infoList = node.getChildNodes();

        for (int i = 0, n = infoList.getLength(); i < n; i++) {

            Node infoNode = infoList.item(i);
            String nodeName = infoNode.getNodeName();
            String nodeValue = infoNode.getTextContent();

            if (nodeName.equals("NumMode")) {
                if (nodeValue != null && !nodeValue.isEmpty()) {
                    // Enum.valueOf needs the exact constant name, case included. Any other text
                    // throws IllegalArgumentException, which escapes parseResponse.
                    editNumMode.setNumMode(EditNumMode.NumMode.valueOf(nodeValue));
                }
            } else if (nodeName.equals("MinValue")) {
                if (nodeValue != null && !nodeValue.isEmpty()) {
                    // Integer.decode accepts hex and octal as well as decimal, so "0x10" gives 16.
                    editNumMode.setMinValue(Integer.decode(nodeValue));
                }
            } else if (nodeName.equals("MaxValue")) {
                if (nodeValue != null && !nodeValue.isEmpty()) {
                    editNumMode.setMaxValue(Integer.decode(nodeValue));
                }
            }
        }

        return editNumMode;
    }
}
