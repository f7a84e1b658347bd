// Stand-in for Cling's DIDL MusicTrack (not served): track number and artists, as the media list shows them.
package org.fourthline.cling.support.model.item;

import org.fourthline.cling.support.model.PersonWithRole;

public class MusicTrack extends AudioItem {
    protected Integer originalTrackNumber;
    protected PersonWithRole[] artists = new PersonWithRole[0];

    public Integer getOriginalTrackNumber() {
        return originalTrackNumber;
    }

    public PersonWithRole[] getArtists() {
        return artists;
    }
}
