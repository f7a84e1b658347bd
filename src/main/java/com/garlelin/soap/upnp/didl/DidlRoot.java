/*
 * Builds a DIDL-Lite document that describes one item from the fields of a DidlObject.
 * XmlSerializer turns the result into text.
 */
package com.garlelin.soap.upnp.didl;

import com.garlelin.soap.XmlElement;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * A DIDL-Lite document holding one item.
 */
public class DidlRoot implements XmlElement {
    static final String DIDL_NS = "urn:schemas-upnp-org:metadata-1-0/DIDL-Lite/";
    static final String DC_NS = "http://purl.org/dc/elements/1.1/";
    static final String UPNP_NS = "urn:schemas-upnp-org:metadata-1-0/upnp/";

    public DidlObject item = new DidlObject();

    /**
     * A null value is left out entirely, so an unset field makes no element at all rather than an
     * empty one.
     */
    private static void add(Element parent, String ns, String name, String value) {
        if (value == null)
            return;
        Element element = parent.getOwnerDocument().createElementNS(ns, name);
        element.setTextContent(value);
        parent.appendChild(element);
    }

    @Override
    public Node toXml(Document document) {
        Element root = document.createElementNS(DIDL_NS, "DIDL-Lite");
        // The dc and upnp prefixes are declared on the root explicitly, so the child elements that
        // use them are written with their namespaces bound.
        root.setAttributeNS("http://www.w3.org/2000/xmlns/", "xmlns:dc", DC_NS);
        root.setAttributeNS("http://www.w3.org/2000/xmlns/", "xmlns:upnp", UPNP_NS);
        Element element = document.createElementNS(DIDL_NS, "item");
        // The item always has id 0, parent -1 and restricted 1, and only one item is ever written.
        element.setAttribute("id", "0");
        element.setAttribute("parentID", "-1");
        element.setAttribute("restricted", "1");
        root.appendChild(element);
        // Child order is fixed: title, creator, artist, album, album art and class, then each
        // resource in list order.
        add(element, DC_NS, "dc:title", item.title);
        add(element, DC_NS, "dc:creator", item.creator);
        add(element, UPNP_NS, "upnp:artist", item.artist);
        add(element, UPNP_NS, "upnp:album", item.album);
        add(element, UPNP_NS, "upnp:albumArtURI", item.albumArtUri);
        add(element, UPNP_NS, "upnp:class", item.upnpClass);
        for (DidlResource resource : item.resources) {
            Element res = document.createElementNS(DIDL_NS, "res");
            res.setAttribute("protocolInfo", resource.protocolInfo);
            res.setTextContent(resource.uri);
            element.appendChild(res);
        }
        return root;
    }
}
