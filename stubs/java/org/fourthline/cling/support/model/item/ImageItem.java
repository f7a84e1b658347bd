// Stand-in for Cling's DIDL ImageItem (not served): a type the media list tells apart.
package org.fourthline.cling.support.model.item;

public class ImageItem extends Item {
}
