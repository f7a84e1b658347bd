/* Stand-in for the TV maker's client SDK (not served by any registry): one media item of the media-share queue. */
package com.samsung.discovery.model;

public class MediaItem {
    public String id;
    public String source;
    public String thumbnail;
    public String type;
    public String name;
    public String albumName;
    public String artistName;
}
