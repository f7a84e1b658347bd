/*
 * Requests the TV's banner information and parses the reply, whose BannerInformation element holds
 * a second XML document as text. parseResponse strips empty "<></>" pairs from that text, parses
 * it with the supplied builder and passes the result to parseBannerInformation. That method walks
 * the root's direct children and routes each tag to a field of BannerInformation. Source, channel
 * and program details are sub-objects created by the getOrCreate helpers the first time one of
 * their tags appears, so absent sections stay null. The result is stored in the message params
 * only when the result code is not an error.
 */
package com.samsung.smartview.service.response.parser;

import com.samsung.smartview.service.channel.model.AuxInfo;
import com.samsung.smartview.service.channel.model.BannerInformation;
import com.samsung.smartview.service.channel.model.Channel;
import com.samsung.smartview.service.channel.model.ChannelInfo;
import com.samsung.smartview.service.channel.model.ChannelListType;
import com.samsung.smartview.service.channel.model.CurrentMode;
import com.samsung.smartview.service.channel.model.DetailProgramInformation;
import com.samsung.smartview.service.channel.model.DetailProgramInformation.DetailInfoTag;
import com.samsung.smartview.service.channel.model.OtherMode;
import com.samsung.smartview.service.channel.model.SourceInfo;
import com.samsung.smartview.service.channel.model.SourceType;
import com.samsung.smartview.service.channel.xml.ChannelXml;
import com.samsung.smartview.service.channel.xml.ChannelXml.ChannelXmlTag;
import com.samsung.smartview.service.command.BundleAccessors;
import com.samsung.smartview.service.command.RemoteCommand;
import com.samsung.smartview.service.emp.message.HandlerMessage;
import com.samsung.smartview.service.emp.message.OperationType;
import com.samsung.smartview.service.emp.message.ResultMessage;

import java.io.IOException;
import java.io.StringReader;
import java.util.EnumSet;

import javax.xml.parsers.DocumentBuilder;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Handler for Banner information. (current mode, SOURCE, OTHER MODE, AUXILLIARY info,
 * source ID, CHANNEL, program info etc.)
 */
public final class BannerInformationHandler extends ResponseHandler {

	@Override
	public void buildRequest(Document request, HandlerMessage command, DocumentBuilder builder) {
		OperationType operation = command.getOperation();

		if (operation.equals(RemoteCommand.GET_BANNER_INFORMATION)) {
			request.appendChild(request.createElement(RemoteCommand.GET_BANNER_INFORMATION.getName()));
		}
	}

	/**
	 * @return {@link ResultMessage} containing parsed {@link BannerInformation}
	 *         or an error result.
	 */
	@Override
	public ResultMessage parseResponse(Document response, DocumentBuilder builder) throws IOException, SAXException {
		ResultMessage message = new ResultMessage();
		Element body = response.getDocumentElement();
		if (body.getTagName().equals("GetBannerInformationResponse")) {
			message.setOperation(RemoteCommand.GET_BANNER_INFORMATION);
			message.setResult(parseResult(body));

			if (!message.isError()) {
				// The nested document arrives as text, so getTextContent yields raw markup that
				// must be parsed a second time.
				String bannerInfoString = body.getElementsByTagName("BannerInformation").item(0).getTextContent();
				if (bannerInfoString != null) {
					// An empty tag pair "<></>" is not well-formed XML, so these pairs are removed
					// first; otherwise builder.parse would throw SAXException.
					bannerInfoString = bannerInfoString.replaceAll("<></>", "");
					// Parsing reuses the caller's builder, and malformed text surfaces as
					// SAXException from parseResponse.
					BannerInformation bannerInfo = parseBannerInformation(builder.parse(new InputSource(new StringReader(bannerInfoString))));
					BundleAccessors.setBannerInformation(bannerInfo, message.getParams());
				}
			}
		}
		return message;
	}

	/**
	 * Reads only the direct children of the root element and ignores unlisted tags. Text nodes
	 * such as whitespace are named "#text" and so fall through every branch. A repeated tag
	 * overwrites the value set by the earlier one.
	 */
	private BannerInformation parseBannerInformation(Document xmlDocument) {
		BannerInformation bannerInfo = new BannerInformation();

		NodeList nodes = xmlDocument.getDocumentElement().getChildNodes();
		int nodesCount = nodes.getLength();
		for (int i = 0; i < nodesCount; i++) {
			Node node = nodes.item(i);
			String nodeName = node.getNodeName();
			String nodeValue = node.getTextContent();

			if (nodeName.equals("CurMode")) {
				bannerInfo.setCurrentMode(CurrentMode.fromValue(nodeValue));
			}
			else if (nodeName.equals("OtherMode")) {
				bannerInfo.setOtherMode(OtherMode.fromValue(nodeValue));
			}
			else if (nodeName.equals("AuxInfo")) {
				bannerInfo.setAuxInfo(AuxInfo.fromValue(nodeValue));
			}
			else if (nodeName.equals("ExtSource")) {
				getOrCreateSource(bannerInfo).setSourceType(SourceType.fromValue(nodeValue));
			}
			else if (nodeName.equals("ID")) {
				// Integer.decode accepts decimal, "0x" or "#" hex and leading-zero octal, so
				// "0x10" gives 16 and "010" gives 8. Empty text throws NumberFormatException.
				getOrCreateSource(bannerInfo).setId(Integer.decode(nodeValue));
			}
			else if (nodeName.equals(ChannelXmlTag.CH_TAG.getTag())) {
				Channel channel = getOrCreateChannel(bannerInfo);
				// ChannelXml fills fields into the shared channel, so values set by the display
				// name, number or program number tags before or after this one stay in the same
				// object.
				ChannelXml.readChannelFields(node, channel);
			}
			else if (nodeName.equals(ChannelXmlTag.CH_INFORMATION_TAG.getTag()) || nodeName.equals(ChannelXmlTag.CH_INFO_TAG.getTag())) {
				Channel channel = getOrCreateChannel(bannerInfo);
				DetailProgramInformation programInfo = getOrCreateProgramInformation(bannerInfo);
				// The decoded integer is a composite value expanded into ChannelInfo flags, and
				// the same set instance is given to both the channel and the program information.
				EnumSet<ChannelInfo> channelInfo = ChannelInfo.parseCompositeValue(Integer.decode(nodeValue));

				channel.setChannelInfo(channelInfo);
				programInfo.setChannelInfo(channelInfo);
			}
			else if (nodeName.equals("ChListType")) {
				bannerInfo.setChannelListType(ChannelListType.valueOf(Integer.decode(nodeValue)));
			}
			else if (nodeName.equals(ChannelXmlTag.DISPLAY_CH_NAME_TAG.getTag()) || nodeName.equals(ChannelXmlTag.DISP_CH_NAME_TAG.getTag())) {
				getOrCreateChannel(bannerInfo).setDisplayChannelName(nodeValue);
			}
			else if (nodeName.equals(ChannelXmlTag.DISPLAY_CH_NUM_TAG.getTag()) || nodeName.equals(ChannelXmlTag.DISP_CH_NUM_TAG.getTag())) {
				getOrCreateChannel(bannerInfo).setDisplayChannelNumber(nodeValue);
			}
			else if (nodeName.equals(ChannelXmlTag.PROG_NUM_TAG.getTag()) || nodeName.equals(ChannelXmlTag.PROGRAM_NUM_TAG.getTag())) {
				// Unlike the other numeric tags, the program number uses Integer.valueOf, so hex
				// text such as "0x1F" is rejected here.
				getOrCreateChannel(bannerInfo).setProgramNumber(Integer.valueOf(nodeValue));
			}
			else if (nodeName.equals(DetailInfoTag.PROGRAM_TITLE_TAG.getTag())) {
				getOrCreateProgramInformation(bannerInfo).setPrgTitle(nodeValue);
			}
			else if (nodeName.equals(DetailInfoTag.START_TIME_TAG.getTag())) {
				getOrCreateProgramInformation(bannerInfo).setStartTime(nodeValue);
			}
			else if (nodeName.equals(DetailInfoTag.END_TIME_TAG.getTag())) {
				getOrCreateProgramInformation(bannerInfo).setEndTime(nodeValue);
			}
		}

		return bannerInfo;
	}

	/**
	 * Returns the banner's source, creating and attaching an empty SourceInfo on first use, so
	 * ExtSource and ID tags in either order fill one object.
	 */
	private SourceInfo getOrCreateSource(BannerInformation bannerInfo) {
		SourceInfo source = bannerInfo.getSource();
		if (source == null) {
			source = new SourceInfo();
			bannerInfo.setSource(source);
		}
		return source;
	}

	/**
	 * Uses the same lazy creation for the channel, which is shared by the CH, channel info,
	 * display name, display number and program number tags.
	 */
	private Channel getOrCreateChannel(BannerInformation bannerInfo) {
		Channel channel = bannerInfo.getChannel();
		if (channel == null) {
			channel = new Channel();
			bannerInfo.setChannel(channel);
		}
		return channel;
	}

	/**
	 * Uses the same lazy creation for the program information, which is shared by the channel
	 * info, title, start time and end time tags.
	 */
	private DetailProgramInformation getOrCreateProgramInformation(BannerInformation bannerInfo) {
		DetailProgramInformation programInformation = bannerInfo.getProgramInformation();
		if (programInformation == null) {
			programInformation = new DetailProgramInformation();
			bannerInfo.setProgramInformation(programInformation);
		}
		return programInformation;
	}

}
