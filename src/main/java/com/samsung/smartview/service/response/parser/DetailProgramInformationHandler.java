/*
 * Sends a program's antenna mode, channel and start time to ask for detailed program information,
 * and parses the reply into a DetailProgramInformation placed in the result's params. buildRequest
 * reads the Program from the message params and writes child elements under the request root.
 * parseResponse pulls an escaped XML string out of the DetailProgramInformation element and parses
 * it as a second document with the same DocumentBuilder. It then hands that document's first node
 * to parseProgramInfo, which maps known child tags onto setters.
 */
package com.samsung.smartview.service.response.parser;

import com.samsung.smartview.service.channel.model.Channel;
import com.samsung.smartview.service.channel.model.ChannelInfo;
import com.samsung.smartview.service.channel.model.DetailProgramInformation;
import com.samsung.smartview.service.channel.model.Program;
import com.samsung.smartview.service.channel.xml.ChannelXml;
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
 * Handles GetDetailProgramInformation command
 */
public final class DetailProgramInformationHandler extends ResponseHandler {

    @Override
    public void buildRequest(Document doc, HandlerMessage msg, DocumentBuilder docBuilder) {
        if (msg.getOperation().equals(RemoteCommand.GET_DETAIL_PROGRAM_INFORMATION)) {
            Element requestNode = doc.createElement(RemoteCommand.GET_DETAIL_PROGRAM_INFORMATION.getName());
            doc.appendChild(requestNode);
            // Without a Program in the params the request is sent as a bare root element with no
            // children.
            Program program = BundleAccessors.getProgram(msg.getParams());

            if (program != null) {
                Element antennaModeTag = doc.createElement("AntennaMode");
                // The antenna mode goes out as its integer value in decimal text, e.g. a mode
                // whose getIntValue is 2 becomes "2".
                antennaModeTag.setTextContent(String.valueOf(program.getAntennaMode().getIntValue()));
                requestNode.appendChild(antennaModeTag);

                Channel channel = program.getChannel();

                if (channel != null) {
                    Element channelNode = doc.createElement(ChannelXml.ChannelXmlTag.CH_TAG.getTag());
                    // The channel is serialized to an XML string and placed as text content, so
                    // the DOM escapes it and it travels as embedded markup. If serialization
                    // returns null the channel element is left out, while AntennaMode and
                    // StartTime are still sent.
                    String channelXmlStr = ChannelXml.toEmbeddedXml(channel, docBuilder, false);

                    if (null != channelXmlStr) {
                        channelNode.setTextContent(channelXmlStr);
                        requestNode.appendChild(channelNode);
                    }
                }

                // StartTime is appended last, so child order is AntennaMode, then the optional
                // channel element, then StartTime.
                Element startTimeTag = doc.createElement("StartTime");
                startTimeTag.setTextContent(program.getStartTime());
                requestNode.appendChild(startTimeTag);
            }
        }
    }

    @Override
    public ResultMessage parseResponse(Document response, DocumentBuilder docBuilder) throws IOException, SAXException {
        ResultMessage resultMessage = new ResultMessage();

        Element responseNode = response.getDocumentElement();
        if (responseNode.getTagName().equals("GetDetailProgramInformationResponse")) {
            resultMessage.setOperation(RemoteCommand.GET_DETAIL_PROGRAM_INFORMATION);
            resultMessage.setResult(parseResult(responseNode));
            // The payload is read only when the result does not report an error; otherwise the
            // message carries just the operation and result.
            if (!resultMessage.isError()) {
                // The DetailProgramInformation element holds XML as escaped text, so
                // getTextContent yields the unescaped markup, which must be parsed again as its
                // own document.
                String programInfoStr = responseNode.getElementsByTagName("DetailProgramInformation").item(0).getTextContent();
                StringReader stringReader = new StringReader(programInfoStr);
                Document programInfoXml = docBuilder.parse(new InputSource(stringReader));
                // getFirstChild of the parsed document is normally its root element. A null here
                // skips storing anything, leaving params without program information.
                Node programInfo = programInfoXml.getFirstChild();

                if (programInfo != null) {
                    DetailProgramInformation detailProgramInformation = parseProgramInfo(programInfo);
                    BundleAccessors.setDetailProgramInformation(detailProgramInformation, resultMessage.getParams());
                }
            }
        }

        return resultMessage;
    }

    /**
     * Walks only the direct children of the program node and copies recognised tags into a fresh
     * object. Unknown tags and whitespace text nodes fall through every branch, and empty values
     * are skipped so the object keeps its defaults for them.
     */
    private static DetailProgramInformation parseProgramInfo(Node programInfo) {

        DetailProgramInformation detailProgramInformation = new DetailProgramInformation();
        NodeList programInfoNodes = programInfo.getChildNodes();

        for (int i = 0, n = programInfoNodes.getLength(); i < n; i++) {

            Node node = programInfoNodes.item(i);
            String nodeName = node.getNodeName();
            String nodeValue = node.getTextContent();

            // Both tag spellings fill the same title field; if both appear, the later one in
            // document order wins.
            if (nodeName.equals("ProgTitle") || nodeName.equals("ProgramTitle")) {
                if (nodeValue != null && !nodeValue.isEmpty()) {
                    detailProgramInformation.setPrgTitle(nodeValue);
                }
            } else if (nodeName.equals("StartTime")) {
                if (nodeValue != null && !nodeValue.isEmpty()) {
                    detailProgramInformation.setStartTime(nodeValue);
                }
            } else if (nodeName.equals("EndTime")) {
                if (nodeValue != null && !nodeValue.isEmpty()) {
                    detailProgramInformation.setEndTime(nodeValue);
                }
            } else if (nodeName.equals("DetailInfo")) {
                if (nodeValue != null && !nodeValue.isEmpty()) {
                    detailProgramInformation.setDetailInfo(nodeValue);
                }
            } else if (nodeName.equals("FreeCAMode")) {
                if (nodeValue != null && !nodeValue.isEmpty()) {
                    detailProgramInformation.setFreeCAMode(nodeValue);
                }
            } else if (nodeName.equals("Genre")) {
                if (nodeValue != null && !nodeValue.isEmpty()) {
                    detailProgramInformation.setGenre(nodeValue);
                }
            } else if (nodeName.equals("SeriesID")) {
                if (nodeValue != null && !nodeValue.isEmpty()) {
                    // Integer.decode accepts hex and octal prefixes, so "0x0A" gives 10. Text that
                    // is not a number throws NumberFormatException out of parseResponse.
                    detailProgramInformation.setSeriesId(Integer.decode(nodeValue));
                }
            } else if (nodeName.equals("ChInfo")) {
                if (nodeValue != null && !nodeValue.isEmpty()) {
                    // ChInfo is decoded to a single integer first and then split into its parts by
                    // ChannelInfo.parseCompositeValue.
                    detailProgramInformation.setChannelInfo(ChannelInfo.parseCompositeValue(Integer.decode(nodeValue)));
                }
            }
        }

        return detailProgramInformation;
    }
}
