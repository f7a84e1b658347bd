/*
 * Carrier of AVTransport actions. Its fields must stay public, since EnvelopeWrapper finds them
 * through getFields; unset fields stay null and are skipped.
 */
package com.garlelin.soap.upnp;

/**
 * The body of one AVTransport call: the action that is set is sent.
 */
public class ActionRequest {
    public TransportActions setAvTransportUri;
    public TransportStateActions stop;
    public PositionActions transportInfo;
    public PositionInfoActions positionInfo;
    public ResumeActions resume;
    public PauseActions pause;
    public SeekPayload seek;
}
