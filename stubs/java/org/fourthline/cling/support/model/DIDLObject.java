// Stand-in for Cling's DIDL model (org.fourthline.cling.support.model, not served): a DIDL-Lite object with
// its title, resources and properties, only the members the media list reads.
package org.fourthline.cling.support.model;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

public abstract class DIDLObject {
    protected String title;
    protected List<Res> resources = new ArrayList<Res>();
    protected List<Property> properties = new ArrayList<Property>();

    public String getTitle() {
        return title;
    }

    public List<Res> getResources() {
        return resources;
    }

    @SuppressWarnings("unchecked")
    public <V> V getFirstPropertyValue(Class<? extends Property<V>> propertyClass) {
        for (Property property : properties) {
            if (propertyClass.isInstance(property))
                return (V) property.value;
        }
        return null;
    }

    public static abstract class Property<V> {
        protected V value;

        public static class UPNP {
            public static class ALBUM_ART_URI extends Property<URI> {
            }
        }
    }
}
