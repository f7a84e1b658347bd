/*
 * Turns one XmlElement into XML text. A fresh DOM document takes the object's node as its root,
 * and a default Transformer writes it out as UTF-8.
 */
package com.garlelin.soap;

import java.io.StringWriter;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;

/**
 * Writes SOAP envelopes and DIDL-Lite documents as XML text, escaping every value.
 */
public class XmlSerializer {
    private static final XmlSerializer instance = new XmlSerializer();

    public static XmlSerializer getInstance() {
        return instance;
    }

    /**
     * The argument must implement XmlElement. Any other object fails the cast, and that error and
     * every parser or transformer error come back wrapped in a RuntimeException.
     */
    public String toXML(Object object) {
        try {
            // A new builder and transformer are made on each call, so the shared instance keeps no
            // state between calls.
            Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
            document.appendChild(((XmlElement) object).toXml(document));
            Transformer transformer = TransformerFactory.newInstance().newTransformer();
            transformer.setOutputProperty(OutputKeys.ENCODING, "utf-8");
            StringWriter writer = new StringWriter();
            transformer.transform(new DOMSource(document), new StreamResult(writer));
            return writer.toString();
        }
        catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
