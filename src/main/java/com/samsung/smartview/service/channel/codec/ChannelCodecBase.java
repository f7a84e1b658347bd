/*
 * Shared encode and decode flow for XML requests and responses, with each subclass supplying the
 * ResponseHandler that knows the document content. encode creates an empty DOM document from the
 * inherited getBuilder, lets the handler fill it, serializes it with HandlerResult.toXmlString and
 * stores the string in a new message. decode passes the source through prepareSource, parses it
 * and returns whatever the handler builds from the document.
 */
package com.samsung.smartview.service.channel.codec;

import com.samsung.smartview.service.response.parser.ResponseHandler;
import com.samsung.smartview.service.emp.message.HandlerMessage;
import com.samsung.smartview.service.emp.message.HandlerResult;
import com.samsung.smartview.service.emp.message.MessageContent;
import com.samsung.smartview.service.emp.message.ResultMessage;

import java.io.IOException;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public abstract class ChannelCodecBase extends HandlerResult
{
    /**
     * Set once by the subclass constructor and used by both encode and decode, so one codec
     * instance always speaks for one handler.
     */
    protected final ResponseHandler converter;

    protected ChannelCodecBase(ResponseHandler converter)
    {
        this.converter = converter;
    }

    @Override
    public HandlerMessage encode(HandlerMessage msg) throws ParserConfigurationException, SAXException, IOException,
            TransformerException
    {

        // The encoded XML goes into a new message that carries msg's operation. Nothing is written
        // to msg itself.
        HandlerMessage copy = new HandlerMessage(msg.getOperation());

        Document doc = getBuilder().newDocument();

        // The handler fills the still-empty document from msg and also receives the same builder.
        converter.buildRequest(doc, msg, getBuilder());

        String xml = HandlerResult.toXmlString(doc);

        // The serialized request travels only in the new message's params, keyed by
        // MessageContent.
        MessageContent.putContent(xml, copy.getParams());

        return copy;
    }

    @Override
    public ResultMessage decode(InputSource src) throws ParserConfigurationException, SAXException, IOException
    {

        InputSource inputSrc = prepareSource(src);

        Document doc = getBuilder().parse(inputSrc);
        
        return converter.parseResponse(doc, getBuilder());
    }

    /**
     * Hook run by decode before parsing; the default passes src through unchanged.
     */
    protected InputSource prepareSource(InputSource src)
    {
        return src;
    }
}
