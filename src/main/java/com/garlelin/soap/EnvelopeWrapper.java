/*
 * Builds the SOAP envelope for an ActionRequest. It finds the actions by reflection over the
 * request's public fields, and each action writes its own element. XmlSerializer turns the
 * returned element into text.
 */
package com.garlelin.soap;

import com.garlelin.soap.upnp.ActionRequest;
import com.garlelin.soap.upnp.AvTransportAction;

import java.lang.reflect.Field;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * The SOAP 1.1 envelope around a request: each action that the request sets becomes one body
 * element in the service's namespace.
 */
public class EnvelopeWrapper implements XmlElement {
    static final String SOAP_NS = "http://schemas.xmlsoap.org/soap/envelope/";

    final ActionRequest request;

    public EnvelopeWrapper(ActionRequest request) {
        this.request = request;
    }

    @Override
    public Node toXml(Document document) {
        Element envelope = document.createElementNS(SOAP_NS, "s:Envelope");
        envelope.setAttributeNS(SOAP_NS, "s:encodingStyle", "http://schemas.xmlsoap.org/soap/encoding/");
        Element body = document.createElementNS(SOAP_NS, "s:Body");
        envelope.appendChild(body);
        try {
            // Every public field is read, and null fields and values that are not an
            // AvTransportAction are skipped. getFields returns fields in no fixed order, so a
            // request with several actions set may list them in any order.
            for (Field field : ActionRequest.class.getFields()) {
                Object action = field.get(request);
                if (action instanceof AvTransportAction)
                    body.appendChild(((AvTransportAction) action).toXml(document));
            }
        }
        catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
        return envelope;
    }
}
