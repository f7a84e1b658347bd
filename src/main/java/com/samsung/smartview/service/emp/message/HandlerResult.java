/*
 * Base for the XML codec of one command: a subclass encodes an outgoing HandlerMessage into XML
 * and decodes the reply, read from an InputSource, into a ResultMessage. The helpers a subclass
 * has for this are getBuilder, which parses with builders from one shared DocumentBuilderFactory,
 * and toXmlString, which turns a DOM Document back into text.
 */
package com.samsung.smartview.service.emp.message;

import java.io.IOException;
import java.io.StringWriter;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * What a handler chain hands back for a command: encodes the request message into its XML content
 * and decodes the XML reply into a result message.
 */
public abstract class HandlerResult {

    /**
     * Shared by every instance and thread; getBuilder locks on it because a DocumentBuilderFactory
     * is not guaranteed to be thread-safe.
     */
    private static final DocumentBuilderFactory FACTORY = DocumentBuilderFactory.newInstance();

    public abstract HandlerMessage encode(HandlerMessage msg) throws ParserConfigurationException, SAXException,
            IOException, TransformerException;

    public abstract ResultMessage decode(InputSource src) throws ParserConfigurationException, SAXException,
            IOException;

    /**
     * A new builder per call, since one instance serves requests and replies on several threads.
     */
    protected DocumentBuilder getBuilder() throws ParserConfigurationException {
        synchronized (FACTORY) {
            return FACTORY.newDocumentBuilder();
        }
    }

    /**
     * A TransformerFactory and a Transformer are made on each call, so nothing is shared between
     * threads; a Transformer made without a stylesheet copies the tree unchanged into the writer.
     */
    public static String toXmlString(Document doc) throws TransformerException {
        StringWriter writer = new StringWriter();
        TransformerFactory.newInstance().newTransformer().transform(new DOMSource(doc), new StreamResult(writer));
        return writer.toString();
    }
}
