// Stand-in for Cling's DIDL person (not served): an artist's name.
package org.fourthline.cling.support.model;

public class PersonWithRole {
    protected String name;

    public String getName() {
        return name;
    }
}
