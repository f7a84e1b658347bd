// Stand-in for Cling's DIDL PlaylistItem (not served): a type the media list tells apart.
package org.fourthline.cling.support.model.item;

public class PlaylistItem extends Item {
}
