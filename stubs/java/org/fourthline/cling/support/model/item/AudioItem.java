// Stand-in for Cling's DIDL AudioItem (not served): a type the media list tells apart.
package org.fourthline.cling.support.model.item;

public class AudioItem extends Item {
}
