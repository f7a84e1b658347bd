/*
 * Classifies the device as phone or tablet; toString gives the lowercase label, while name() stays
 * upper-case.
 */
package com.samsung.smartview.device;

public enum DeviceType {

    TABLET("tablet"),
    PHONE("phone");

    private final String label;

    private DeviceType(String label) {
        this.label = label;
    }

    @Override
    public String toString() {
        return label;
    }

}
