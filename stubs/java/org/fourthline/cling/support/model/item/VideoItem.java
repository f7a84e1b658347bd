// Stand-in for Cling's DIDL VideoItem (not served): its description, as the media list shows it.
package org.fourthline.cling.support.model.item;

public class VideoItem extends Item {
    protected String description;

    public String getDescription() {
        return description;
    }
}
