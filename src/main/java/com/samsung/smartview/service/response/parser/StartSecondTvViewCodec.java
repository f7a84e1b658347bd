/*
 * Sends START_SECOND_TV_VIEW built from a SecondTvViewInfo in the params and, on success, returns
 * the second TV view URL in a new SecondTvViewInfo. When the info exists, the request holds five
 * children in fixed order: channel list type, satellite ID, the channel as embedded XML text,
 * forced flag and DRM type. Each child is written even when its source value is null, and then
 * carries empty text.
 */
package com.samsung.smartview.service.response.parser;

import com.samsung.smartview.service.channel.model.SecondTvViewInfo;
import com.samsung.smartview.service.channel.xml.ChannelXml;
import com.samsung.smartview.service.command.BundleAccessors;
import com.samsung.smartview.service.command.RemoteCommand;
import com.samsung.smartview.service.emp.message.HandlerMessage;
import com.samsung.smartview.service.emp.message.ResultMessage;

import java.util.Objects;

import javax.xml.parsers.DocumentBuilder;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public final class StartSecondTvViewCodec extends ResponseHandler {

    @Override
    public void buildRequest(Document doc, HandlerMessage message, DocumentBuilder db) {
        if (message.getOperation().equals(RemoteCommand.START_SECOND_TV_VIEW)) {
            Element operation = doc.createElement(RemoteCommand.START_SECOND_TV_VIEW.getName());
            doc.appendChild(operation);

            SecondTvViewInfo secondTvViewInfo = BundleAccessors.getSecondTvViewInfo(message.getParams());
            if (secondTvViewInfo != null) {
                Element channelListType = doc.createElement("ChannelListType");
                // The channel list type is sent as its getHexString value.
                String channelList = Objects.nonNull(secondTvViewInfo.getChannelListType()) ?
                        String.valueOf(secondTvViewInfo.getChannelListType().getHexString()) : "";
                channelListType.setTextContent(channelList);
                operation.appendChild(channelListType);

                Element satelliteId = doc.createElement("SatelliteID");
                // The null check comes before String.valueOf, so a missing satellite ID gives
                // empty text instead of the word null.
                String satellite = Objects.nonNull(secondTvViewInfo.getSatelliteId()) ?
                        String.valueOf(secondTvViewInfo.getSatelliteId()) : "";
                satelliteId.setTextContent(satellite);
                operation.appendChild(satelliteId);

                // The element is named by ChannelXml's channel tag and is appended whichever
                // branch below runs.
                Element channel = doc.createElement(ChannelXml.ChannelXmlTag.CH_TAG.getTag());
                if (secondTvViewInfo.getChannel() != null) {
                    // The channel is serialized with the caller's DocumentBuilder and set as text,
                    // so its markup is escaped inside the outer document; a null result leaves the
                    // element empty, the same as a missing channel.
                    String xml = ChannelXml.toEmbeddedXml(secondTvViewInfo.getChannel(), db, false);
                    if (xml != null) {
                        channel.setTextContent(xml);
                    }
                } else {
                    channel.setTextContent("");
                }
                operation.appendChild(channel);

                Element forcedFlag = doc.createElement("ForcedFlag");
                String flagName = Objects.nonNull(secondTvViewInfo.getForcedFlag()) ?
                        secondTvViewInfo.getForcedFlag().getName() : "";
                forcedFlag.setTextContent(flagName);
                operation.appendChild(forcedFlag);

                Element drmType = doc.createElement("DRMType");
                String drmName = Objects.nonNull(secondTvViewInfo.getDrmType()) ?
                        secondTvViewInfo.getDrmType().getName() : "";
                drmType.setTextContent(drmName);
                operation.appendChild(drmType);
            }
        }
    }

    @Override
    public ResultMessage parseResponse(Document doc, DocumentBuilder db) {
        ResultMessage resultMessage = new ResultMessage();
        Element body = doc.getDocumentElement();

        // Other root tags get a ResultMessage with nothing set.
        if (body.getTagName().equals("StartSecondTVViewResponse")) {
            resultMessage.setOperation(RemoteCommand.START_SECOND_TV_VIEW);
            resultMessage.setResult(parseResult(body));

            if (!resultMessage.isError()) {
                // The first SecondTVURL at any depth under the body is used; without one, nothing
                // is added to params.
                Node node = body.getElementsByTagName("SecondTVURL").item(0);

                if (node != null) {
                    // Only the URL is set on this new info; the request-side fields stay unset.
                    SecondTvViewInfo secondTvViewInfo = new SecondTvViewInfo().setSecondTvUrl(node.getTextContent());
                    BundleAccessors.setSecondTvViewInfo(secondTvViewInfo, resultMessage.getParams());
                }
            }
        }
        return resultMessage;
    }
}
