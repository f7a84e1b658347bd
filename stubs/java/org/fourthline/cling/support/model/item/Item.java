// Stand-in for Cling's DIDL Item (not served): a type the media list tells apart.
package org.fourthline.cling.support.model.item;

import org.fourthline.cling.support.model.DIDLObject;

public class Item extends DIDLObject {
}
