// Stand-in for Cling's DIDL resource (not served): the duration and resolution the media list shows.
package org.fourthline.cling.support.model;

public class Res {
    protected String duration;
    protected String resolution;

    public String getDuration() {
        return duration;
    }

    public String getResolution() {
        return resolution;
    }
}
