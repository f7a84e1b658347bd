/*
 * Builds the two main TV channel commands and parses their replies. A set request carries the
 * channel list type, a satellite ID and the list's first channel as embedded XML; a get request is
 * an empty root element. A set reply yields only its result. A get reply has its escaped
 * CurrentChannel XML reparsed and read into a Channel stored in the result's params.
 */
package com.samsung.smartview.service.response.parser;

import com.samsung.smartview.service.channel.model.Channel;
import com.samsung.smartview.service.channel.model.ChannelList;
import com.samsung.smartview.service.channel.model.ChannelListType;
import com.samsung.smartview.service.channel.xml.ChannelXml;
import com.samsung.smartview.service.command.BundleAccessors;
import com.samsung.smartview.service.command.RemoteCommand;
import com.samsung.smartview.service.emp.message.HandlerMessage;
import com.samsung.smartview.service.emp.message.OperationType;
import com.samsung.smartview.service.emp.message.ResultMessage;

import java.io.IOException;
import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Handles SetMainTvChannel, GetCurrentMainTvChannel commands
 */
public final class MainTvChannelHandler extends ResponseHandler {

    @Override
    public void buildRequest(Document doc, HandlerMessage msg, DocumentBuilder docBuilder) {
        OperationType operation = msg.getOperation();

        if (operation.equals(RemoteCommand.SET_MAIN_TV_CHANNEL)) {
            Element requestNode = doc.createElement(RemoteCommand.SET_MAIN_TV_CHANNEL.getName());
            doc.appendChild(requestNode);

            // Without a ChannelList in the params the set request goes out as a bare root element.
            ChannelList channelList = BundleAccessors.getChannelList(msg.getParams());

            if (channelList != null) {
                Element channelListTypeTag = doc.createElement("ChannelListType");
                channelListTypeTag.setTextContent(channelList.getChListType().getHexString());
                requestNode.appendChild(channelListTypeTag);

                Element satelliteIDTag = doc.createElement("SatelliteID");

                // Only the two satellite list types send the real ID, written as lower-case hex
                // without a prefix, e.g. 255 becomes "ff". Every other type sends "0".
                if (channelList.getChListType() == ChannelListType.SATELLITE
                        || channelList.getChListType() == ChannelListType.SATELLITE_ASTRA_HD_PLUS) {
                    satelliteIDTag.setTextContent(Integer.toHexString(channelList.getSatelliteId()));
                } else {
                    satelliteIDTag.setTextContent("0");
                }

                requestNode.appendChild(satelliteIDTag);

                // Only the first channel of the list is sent. A non-null list must hold at least
                // one entry, since get(0) on an empty list throws IndexOutOfBoundsException.
                if (channelList.getChannels() != null && channelList.getChannels().get(0) != null) {
                    Channel mainTvChannel = channelList.getChannels().get(0);
                    Element chTag = doc.createElement(ChannelXml.ChannelXmlTag.CH_TAG.getTag());
                    // The channel is serialized to a string and set as text, so it travels
                    // escaped. A null result omits the channel element, while the type and
                    // satellite tags stay.
                    String channelXmlStr = ChannelXml.toEmbeddedXml(mainTvChannel, docBuilder, false);

                    if (null != channelXmlStr) {
                        chTag.setTextContent(channelXmlStr);
                        requestNode.appendChild(chTag);
                    }
                }
            }
        } else if (operation.equals(RemoteCommand.GET_CURRENT_MAIN_TV_CHANNEL)) {
            // The get request carries no parameters.
            Element requestNode = doc.createElement(RemoteCommand.GET_CURRENT_MAIN_TV_CHANNEL.getName());
            doc.appendChild(requestNode);
        }
    }

    @Override
    public ResultMessage parseResponse(Document response, DocumentBuilder docBuilder) throws IOException, SAXException {
        ResultMessage resultMessage = new ResultMessage();

        Element responseNode = response.getDocumentElement();
        if (responseNode.getTagName().equals("SetMainTVChannelResponse")) {
            resultMessage.setOperation(RemoteCommand.SET_MAIN_TV_CHANNEL);
            // A set reply carries no payload, so only the operation and result are recorded.
            resultMessage.setResult(parseResult(responseNode));
        } else if (responseNode.getTagName().equals("GetCurrentMainTVChannelResponse")) {
            resultMessage.setOperation(RemoteCommand.GET_CURRENT_MAIN_TV_CHANNEL);
            resultMessage.setResult(parseResult(responseNode));

            if (!resultMessage.isError()) {
                // The CurrentChannel element holds escaped XML, and its text is parsed as its own
                // document. The first child, normally the root element, is read field by field
                // into a new Channel by ChannelXml.readChannelFields.
                String innerXml = responseNode.getElementsByTagName("CurrentChannel").item(0).getTextContent();
                StringReader stringReader = new StringReader(innerXml);
                Document currentChannelXml = docBuilder.parse(new InputSource(stringReader));
                Node channelNode = currentChannelXml.getFirstChild();
                Channel channel = new Channel();
                ChannelXml.readChannelFields(channelNode, channel);
                BundleAccessors.setChannel(channel, resultMessage.getParams());
            }
        }
        return resultMessage;
    }
}
