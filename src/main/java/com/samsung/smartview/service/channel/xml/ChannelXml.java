/*
 * Converts channel data between Channel objects and XML. toEmbeddedXml writes a subset of a
 * channel's fields as a one-line Channel document string. readChannelFields fills a Channel from
 * the children of a node and accepts either a long or a short element name for most fields.
 * ChannelXmlTag holds the element names both methods match, and neither method keeps state between
 * calls.
 */
package com.samsung.smartview.service.channel.xml;

import com.samsung.smartview.device.TagNormalizer;
import com.samsung.smartview.service.channel.model.Channel;
import com.samsung.smartview.service.channel.model.ChannelInfo;
import com.samsung.smartview.service.channel.model.ChannelType;

import java.io.StringWriter;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ChannelXml
{

    /**
     * Shared static logger, used only by toEmbeddedXml for serialization failures.
     */
    private static final Logger logger = Logger.getLogger(ChannelXml.class.getSimpleName());

    /**
     * Returns the channel serialized as XML text, or null if serialization fails; channel must be
     * non-null. Only non-null fields become child elements, always in the order ChType, MajorCh,
     * MinorCh, PTC, ProgNum. A channel with only major 7 and minor 1 yields
     * <Channel><MajorCh>7</MajorCh><MinorCh>1</MinorCh></Channel>, after any declaration the
     * transformer writes.
     */
    public static String toEmbeddedXml(Channel channel, DocumentBuilder documentBuilder, boolean isRecord)
    {
        try
        {
            Document document = documentBuilder.newDocument();
            Element rootElement = document.createElement(ChannelXmlTag.CH_TAG.getTag());
            document.appendChild(rootElement);
            if (channel.getType() != null)
            {
                Element typeElement = document.createElement(ChannelXmlTag.CH_TYPE_TAG.getTag());
                // isRecord selects the type's hex string; otherwise its library name is written.
                if (isRecord)
                {
                    typeElement.setTextContent(channel.getType().getHexString());
                }
                else
                {
                    typeElement.setTextContent(channel.getType().getLibName());
                }
                rootElement.appendChild(typeElement);
            }

            if (channel.getMajorChannel() != null)
            {
                Element majorChannelElement = document.createElement(ChannelXmlTag.MAJOR_CH_TAG.getTag());
                // Numeric fields are written through String.valueOf, so each appears in its
                // toString form.
                majorChannelElement.setTextContent(String.valueOf(channel.getMajorChannel()));

                rootElement.appendChild(majorChannelElement);
            }

            if (channel.getMinorChannel() != null)
            {
                Element minorChannelElement = document.createElement(ChannelXmlTag.MINOR_CH_TAG.getTag());
                minorChannelElement.setTextContent(String.valueOf(channel.getMinorChannel()));

                rootElement.appendChild(minorChannelElement);
            }

            if (channel.getPtc() != null)
            {
                Element ptcNumElement = document.createElement(ChannelXmlTag.PTC_TAG.getTag());
                ptcNumElement.setTextContent(String.valueOf(channel.getPtc()));

                rootElement.appendChild(ptcNumElement);
            }

            if (channel.getProgramNumber() != null)
            {
                Element programNumberElement = document.createElement(ChannelXmlTag.PROG_NUM_TAG.getTag());
                programNumberElement.setTextContent(String.valueOf(channel.getProgramNumber()));

                rootElement.appendChild(programNumberElement);
            }

            // A fresh identity transformer is created per call and copies the DOM to text with
            // default output settings.
            Transformer transformer = TransformerFactory.newInstance().newTransformer();
            StringWriter stringWriter = new StringWriter();
            transformer.transform(new DOMSource(document), new StreamResult(stringWriter));
            // Every CR and LF is stripped, including any inside element text, so the result fits
            // on one line when embedded.
            return stringWriter.getBuffer().toString().replaceAll("\n|\r", "");
        }
        catch (TransformerException e)
        {
            // A configuration failure in newTransformer is also a TransformerException, so it ends
            // here as well; the error is logged and null is returned below.
            logger.logp(Level.SEVERE, Channel.class.getSimpleName(), "toEmbeddedXml", e.getMessage(), e);
        }
        return null;
    }

    /**
     * Copies the recognized child elements of child onto channel in place, in document order.
     * Children matching no tag, such as text nodes, are ignored, and fields with no element keep
     * their earlier values. A repeated element overwrites the value set before it. Numbers go
     * through Integer.decode, so "0x1F" gives 31, "010" gives 8 and "12" gives 12. Text it cannot
     * decode throws NumberFormatException out of this method, and fields read before that point
     * stay set.
     */
    public static void readChannelFields(Node child, Channel channel)
    {
        NodeList fields = child.getChildNodes();
        for (int i = 0, len = fields.getLength(); i < len; i++)
        {
            Node item = fields.item(i);
            String fieldName = item.getNodeName();
            // getTextContent joins all descendant text, so any nested markup inside a field is
            // flattened into one string.
            String textContent = item.getTextContent();
            // Most fields accept a long and a short element name; matching is exact and
            // case-sensitive.
            if (fieldName.equals(ChannelXmlTag.CH_TYPE_TAG.getTag())
                    || fieldName.equals(ChannelXmlTag.CHANNEL_TYPE_TAG.getTag()))
            {
                // For numeric fields, null or empty text leaves the current value unchanged.
                if (textContent != null && !textContent.isEmpty())
                {
                    try
                    {
                        // A numeric type code maps through ChannelType.valueOf. Text that
                        // Integer.decode rejects, such as a type name, falls back to
                        // ChannelType.fromValue.
                        channel.setType(ChannelType.valueOf(Integer.decode(textContent)));
                    }
                    catch (NumberFormatException e)
                    {
                        channel.setType(ChannelType.fromValue(textContent));
                    }
                }
            }
            else if (fieldName.equals(ChannelXmlTag.MAJOR_CH_TAG.getTag())
                    || fieldName.equals(ChannelXmlTag.MAJOR_CHANNEL_TAG.getTag()))
            {
                if (textContent != null && !textContent.isEmpty())
                {
                    channel.setMajorChannel(Integer.decode(textContent));
                }
            }
            else if (fieldName.equals(ChannelXmlTag.MINOR_CH_TAG.getTag())
                    || fieldName.equals(ChannelXmlTag.MINOR_CHANNEL_TAG.getTag()))
            {
                if (textContent != null && !textContent.isEmpty())
                {
                    channel.setMinorChannel(Integer.decode(textContent));
                }
            }
            else if (fieldName.equals(ChannelXmlTag.PTC_TAG.getTag()))
            {
                if (textContent != null && !textContent.isEmpty())
                {
                    channel.setPtc(Integer.decode(textContent));
                }
            }
            else if (fieldName.equals(ChannelXmlTag.PROG_NUM_TAG.getTag())
                    || fieldName.equals(ChannelXmlTag.PROGRAM_NUM_TAG.getTag()))
            {
                if (textContent != null && !textContent.isEmpty())
                {
                    channel.setProgramNumber(Integer.decode(textContent));
                }
            }
            else if (fieldName.equals(ChannelXmlTag.PREDEFINED_CH_NUM_TAG.getTag()))
            {
                if (textContent != null && !textContent.isEmpty())
                {
                    channel.setPredefinedChannelNumber(Integer.decode(textContent));
                }
            }
            else if (fieldName.equals(TagNormalizer.ReplacementRule.ASTRA_HD_PLUS_TAG.getReplacement()))
            {
                // Text fields are stored without an emptiness check, so an empty element sets an
                // empty string.
                channel.setAstraHdPlusBouquetInfo(textContent);
            }
            else if (fieldName.equals(ChannelXmlTag.DISPLAY_CH_NUM_TAG.getTag())
                    || fieldName.equals(ChannelXmlTag.DISP_CH_NUM_TAG.getTag()))
            {
                channel.setDisplayChannelNumber(textContent);
            }
            else if (fieldName.equals(ChannelXmlTag.DISPLAY_CH_NAME_TAG.getTag())
                    || fieldName.equals(ChannelXmlTag.DISP_CH_NAME_TAG.getTag()))
            {
                channel.setDisplayChannelName(textContent);
            }
            else if (fieldName.equals(ChannelXmlTag.CH_INFORMATION_TAG.getTag())
                    || fieldName.equals(ChannelXmlTag.CH_INFO_TAG.getTag()))
            {
                if (textContent != null && !textContent.isEmpty())
                {
                    // The decoded integer is handed to ChannelInfo.parseCompositeValue, and its
                    // result is stored as the channel info.
                    channel.setChannelInfo(ChannelInfo.parseCompositeValue(Integer.decode(textContent)));
                }
            }
            else if (fieldName.equals(ChannelXmlTag.CH_NAME_LENGTH_TAG.getTag()))
            {
                if (textContent != null && !textContent.isEmpty())
                {
                    channel.setChannelNameLength(Integer.decode(textContent));
                }
            }
            else if (fieldName.equals(ChannelXmlTag.FAVORITE1_ORDER_TAG.getTag()))
            {
                // Favorite orders are checked after trimming, so whitespace-only text is skipped
                // here, unlike the other numeric fields.
                if (textContent != null && !textContent.trim().isEmpty())
                {
                    channel.setFavorite1order(Integer.decode(textContent));
                }
            }
            else if (fieldName.equals(ChannelXmlTag.FAVORITE2_ORDER_TAG.getTag()))
            {
                if (textContent != null && !textContent.trim().isEmpty())
                {
                    channel.setFavorite2order(Integer.decode(textContent));
                }
            }
            else if (fieldName.equals(ChannelXmlTag.FAVORITE3_ORDER_TAG.getTag()))
            {
                if (textContent != null && !textContent.trim().isEmpty())
                {
                    channel.setFavorite3order(Integer.decode(textContent));
                }
            }
            else if (fieldName.equals(ChannelXmlTag.FAVORITE4_ORDER_TAG.getTag()))
            {
                if (textContent != null && !textContent.trim().isEmpty())
                {
                    channel.setFavorite4order(Integer.decode(textContent));
                }
            }
            else if (fieldName.equals(ChannelXmlTag.FAVORITE5_ORDER_TAG.getTag()))
            {
                if (textContent != null && !textContent.trim().isEmpty())
                {
                    channel.setFavorite5order(Integer.decode(textContent));
                }
            }
            else if (fieldName.equals(ChannelXmlTag.SATELLITE_ID_TAG.getTag()))
            {
                if (textContent != null && !textContent.isEmpty())
                {
                    channel.setSatelliteId(Integer.decode(textContent));
                }
            }
            else if (fieldName.equals(ChannelXmlTag.TSID_TAG.getTag()))
            {
                if (textContent != null && !textContent.isEmpty())
                {
                    channel.setTsId(Integer.decode(textContent));
                }
            }
        }
    }

    /**
     * XML element names. Several fields have a long and a short spelling; toEmbeddedXml writes the
     * short ones (ChType, MajorCh, MinorCh, ProgNum), while readChannelFields accepts both.
     */
    public static enum ChannelXmlTag
    {
        PREDEFINED_CH_NUM_TAG("PredefinedChannelNumber"),
        CH_NAME_LENGTH_TAG("ChannelNameLength"),
        FAVORITE1_ORDER_TAG("Favorite1Order"),
        FAVORITE2_ORDER_TAG("Favorite2Order"),
        FAVORITE3_ORDER_TAG("Favorite3Order"),
        FAVORITE4_ORDER_TAG("Favorite4Order"),
        FAVORITE5_ORDER_TAG("Favorite5Order"),
        SATELLITE_ID_TAG("SatelliteId"),
        CH_TAG("Channel"),
        TSID_TAG("TSID"),
        PTC_TAG("PTC"),
        DISPLAY_CH_NUM_TAG("DisplayChannelNumber"),
        DISP_CH_NUM_TAG("DispChNum"),
        DISPLAY_CH_NAME_TAG("DisplayChannelName"),
        DISP_CH_NAME_TAG("DispChName"),
        CH_INFORMATION_TAG("ChannelInformation"),
        CH_INFO_TAG("ChInfo"),
        PROGRAM_NUM_TAG("ProgramNumber"),
        PROG_NUM_TAG("ProgNum"),
        CHANNEL_TYPE_TAG("ChannelType"),
        CH_TYPE_TAG("ChType"),
        MAJOR_CHANNEL_TAG("MajorChannel"),
        MAJOR_CH_TAG("MajorCh"),
        MINOR_CHANNEL_TAG("MinorChannel"),
        MINOR_CH_TAG("MinorCh");

        private final String tag;

        private ChannelXmlTag(String tag)
        {
            this.tag = tag;
        }

        /**
         * Returns the exact element name that ChannelXml compares and writes.
         */
        public String getTag()
        {
            return tag;
        }
    }
}
