/*
 * Base for the AVTransport actions. Each subclass gives the action name and may add arguments, and
 * toXml writes the action element with one child per argument for EnvelopeWrapper.
 */
package com.garlelin.soap.upnp;

import com.garlelin.soap.XmlElement;

import java.util.LinkedHashMap;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * One action of the AVTransport service: its name and its arguments, InstanceID first.
 */
public abstract class AvTransportAction implements XmlElement {
    static final String SERVICE_TYPE = "urn:schemas-upnp-org:service:AVTransport:1";

    final String name;

    AvTransportAction(String name) {
        this.name = name;
    }

    public String getSoapAction() {
        // For example, the Pause action gives urn:schemas-upnp-org:service:AVTransport:1#Pause.
        return SERVICE_TYPE + "#" + name;
    }

    /** The arguments after InstanceID, in the order the service declares them. */
    void putArguments(Map<String, String> arguments) {
    }

    @Override
    public Node toXml(Document document) {
        Element action = document.createElementNS(SERVICE_TYPE, "u:" + name);
        // A LinkedHashMap keeps insertion order, so InstanceID, always 0, is written first.
        // Subclass arguments follow in the order they are put.
        Map<String, String> arguments = new LinkedHashMap<String, String>();
        arguments.put("InstanceID", "0");
        putArguments(arguments);
        for (Map.Entry<String, String> argument : arguments.entrySet()) {
            Element element = document.createElement(argument.getKey());
            // Argument elements get no namespace. A null value is written as an empty element
            // rather than left out.
            element.setTextContent(argument.getValue() != null ? argument.getValue() : "");
            action.appendChild(element);
        }
        return action;
    }
}
