/*
 * Plain data for the single item that DidlRoot writes. Null fields are omitted there, and every
 * resource becomes a res element.
 */
package com.garlelin.soap.upnp.didl;

import java.util.ArrayList;
import java.util.List;

/**
 * A DIDL item: its class, descriptive fields and resources. Unset fields are left out.
 */
public class DidlObject {
    public String upnpClass;
    public String title;
    public String artist;
    public String creator;
    public String album;
    public String albumArtUri;
    public List<DidlResource> resources = new ArrayList<DidlResource>();
}
