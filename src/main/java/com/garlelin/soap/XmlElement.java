/*
 * Contract shared by XmlSerializer, EnvelopeWrapper and the actions: each object creates its node
 * inside the caller's document.
 */
package com.garlelin.soap;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

/**
 * An object that XmlSerializer can write: it builds its own element in the given document.
 */
public interface XmlElement {
    Node toXml(Document document);
}
