/*
 * Parses a CloudPIN XML reply once, in the constructor, and keeps only whether the first state
 * element reads running; parse and configuration errors propagate to the caller.
 */
package com.samsung.smartview.service.pairing.cloudpin;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

public final class PairingState {

    /**
     * Defaults to false, so a missing state element, or text other than stopped or running, yields
     * not running.
     */
    private boolean running;

    public PairingState(InputStream inputStream) throws ParserConfigurationException, IOException, SAXException {
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        try {
            // Reject DOCTYPE declarations so external entities in the response are never resolved
            dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        } catch (ParserConfigurationException ignored) {
            // The parser does not support this feature
        }
        DocumentBuilder db = dbf.newDocumentBuilder();

        Document doc = db.parse(inputStream);
        // normalize merges adjacent text nodes, so the state text can be compared as one string.
        doc.getDocumentElement().normalize();

        Node item = doc.getElementsByTagName("state").item(0);
        if (item != null) {
            String textContent = item.getTextContent();
            // The comparison is exact and case-sensitive; text with surrounding whitespace such as
            // " running " matches neither branch and leaves false.
            if ("stopped".equals(textContent)) {
                running = false;
            } else if ("running".equals(textContent)) {
                running = true;
            }
        }
    }

    public boolean isRunning() {
        return running;
    }
}
